/*
 * Plain holders with public, mutable fields and no checks, plus the callback interfaces that the
 * manager interfaces take. There is no logic here, so fields keep Java defaults (null, 0, false)
 * until someone fills them.
 */
package com.actions.ibluz.manager;

import java.util.List;

/**
 * The entries that the managers hand out and the listeners that they call.
 */
public class BluzManagerData {

    public static class MusicEntry {
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;
        public boolean lyric;
        public int index;
    }

    /**
     * Carries the same text fields as MusicEntry but no lyric flag.
     */
    public static class PListEntry {
        public int index;
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;
    }

    public static class RadioEntry {
        public int channel;
        public String name;
    }

    public static class FolderEntry {
        public int value;
        public String name;
        public int modeCommand;
    }

    /**
     * hour and minute are plain ints with no range check here; repeat starts as seven false flags,
     * so a new entry repeats on no day until set.
     */
    public static class AlarmEntry {
        public String title;
        public int index;
        public boolean state;
        public int hour;
        public int minute;
        /** One flag per day, bit i of the device's repeat mask. */
        public boolean[] repeat = new boolean[7];
        public int ringId;
        public int ringType;
    }

    public static class RingEntry {
        public int source;
        public String name;
        public int id;
    }

    /**
     * A folder is given as a range of music indexes, from musicBeginIndex to musicEndIndex, plus
     * its name.
     */
    public static class RemoteMusicFolder {
        public int musicBeginIndex;
        public int musicEndIndex;
        public String name;
    }

    public static class RemoteMusicFoldersStatus {
        public int showWay;
        public int totalFolderNum;
        public int contentChangeId;
        public int scanStatus;
        public String macAddress;
    }

    public interface OnManagerReadyListener {
        void onReady();
    }

    /**
     * Receives the same four values, key, two ints and data, that
     * FrameParser.MessageListener.dispatchMessage and IBluzManager.sendCustomCommand carry.
     */
    public interface OnCustomCommandListener {
        void onReady(int key, int arg1, int arg2, byte[] data);
    }

    /**
     * Receives only raw bytes, with no key or arguments.
     */
    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }

    public interface OnGlobalUIChangedListener {
        void onEQChanged(int mode);

        void onBatteryChanged(int level, boolean charging);

        void onVolumeChanged(int volume, boolean mute);

        void onModeChanged(int mode);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean visible);

        void onUhostChanged(boolean visible);

        void onLineinChanged(boolean visible);

        void onUSBSoundChanged(boolean visible);
    }

    public interface OnDAEChangedListener {
        void onDAEModeChanged(int mode);

        void onDAEOptionChanged(byte option);
    }

    /**
     * Handed over inside onDialog so that whoever shows the dialog can answer with a value or with
     * a positive or negative choice.
     */
    public interface CallbackListener {
        void onReceive(int value);

        void onPositive();

        void onNegative();
    }

    /**
     * icon and message are ints, not text.
     */
    public interface OnMessageListener {
        void onDialog(int icon, int message, CallbackListener listener);

        void onCancel();

        void onToast(int message);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loop);

        void onStateChanged(int state);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> list);
    }

    public interface OnLyricEntryReadyListener {
        void onReady(byte[] lyric);
    }

    public interface OnRemoteMusicFoldersReadyListener {
        void onReady(List<RemoteMusicFolder> list);
    }

    /**
     * Unlike the other listeners here, failure has its own callback that carries an int error.
     */
    public interface OnRemoteMusicFoldersStatusListener {
        void onSuccess(RemoteMusicFoldersStatus status);

        void onFail(int error);
    }

    public interface OnRadioUIChangedListener {
        void onStateChanged(int state);

        void onChannelChanged(int channel);

        void onBandChanged(int band);
    }

    /**
     * Delivers the whole list of RadioEntry in one call.
     */
    public interface OnScanCompletionListener {
        void onCompletion(List<RadioEntry> list);
    }

    public interface OnAuxUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }

    /**
     * Receives the same three values that IAlarmManager.setSnoozeMessage accepts.
     */
    public interface OnSnoozeMessageReadyListener {
        void onReady(int value, int time, int mod);
    }

    public interface OnRecordUIChangedListener {
        void onRecordTimeChanged(int hours, int minutes, int seconds);

        void onStateChanged(int state);
    }

    public interface OnUSoundUIChangedListener {
        void onStateChanged(int state);
    }
}
