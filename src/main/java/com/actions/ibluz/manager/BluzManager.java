/*
 * Wraps a BluzClient built on the device's IO and keeps the device's state mirrored in fields. The
 * constructor registers a feature-bit listener and starts a thread that waits on latches for those
 * bits and, when feature 4 is set, for the folder list; it then starts polling and reports ready.
 * Each poll installs a full-status callback that compares every record with the cached fields and
 * calls the matching UI listener only on a difference, then schedules the next poll. The inner
 * managers for alarm, radio, record, music, USB sound and aux send commands through the same
 * client and share these cached fields. They report readiness through notifyManagerReady to a
 * single readyListener that each getter replaces.
 */
package com.actions.ibluz.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import app.pelmetro.BluzClient;
import app.pelmetro.BluzPacket;
import app.pelmetro.BluzPacket.AlarmListCallback;
import app.pelmetro.BluzPacket.AlarmRecord;
import app.pelmetro.BluzPacket.BlockListCallback;
import app.pelmetro.BluzPacket.BlockRecord;
import app.pelmetro.BluzPacket.ByteRecord;
import app.pelmetro.BluzPacket.CommandBuffer;
import app.pelmetro.BluzPacket.DeviceInfo;
import app.pelmetro.BluzPacket.FolderInfo;
import app.pelmetro.BluzPacket.FolderInfoListCallback;
import app.pelmetro.BluzPacket.FolderStatusInfo;
import app.pelmetro.BluzPacket.IntRecord;
import app.pelmetro.BluzPacket.ItemRecord;
import app.pelmetro.BluzPacket.KeyedDataCallback;
import app.pelmetro.BluzPacket.OctetRecord;
import app.pelmetro.BluzPacket.PayloadRecord;
import app.pelmetro.BluzPacket.RangeRecord;
import app.pelmetro.BluzPacket.SegmentListCallback;
import app.pelmetro.BluzPacket.SegmentRecord;
import app.pelmetro.BluzPacket.SettingsRecord;
import app.pelmetro.BluzPacket.SingleCommandBuffer;
import app.pelmetro.BluzPacket.SmallRecord;
import app.pelmetro.BluzPacket.StatusRecord;
import app.pelmetro.BluzPacket.ThreeByteRecord;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.CallbackListener;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnAuxUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomDataListener;
import com.actions.ibluz.manager.BluzManagerData.OnDAEChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMessageListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.OnSnoozeMessageReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnUSoundUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFolder;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFoldersStatus;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * Cached state uses -1 as "unknown": each listener setter writes -1 into its fields, so the next
 * poll always differs and reports current values. The inner managers read and write these same
 * fields, and all getters share one readyListener, so the getter called last decides who receives
 * onReady.
 */
public class BluzManager implements IBluzManager, IGlobalManager {

    private final static String TAG = "BluzManager";

    /**
     * CopyOnWriteArraySet lets the client's data callback iterate a snapshot while listeners are
     * added or removed; adding the same listener twice keeps one copy.
     */
    protected final Set<OnCustomDataListener> onCustomDataListeners =
            new CopyOnWriteArraySet<OnCustomDataListener>();
    /**
     * Indexed by an item or segment type code; codes 0, 5 and 6 all give "MP3", and mimeType
     * returns null for any code outside 0..6.
     */
    private static String[] mimeTypes = {"MP3", "WMA", "WAV", "FLAC", "APE", "MP3", "MP3"};
    /**
     * Indexed by the charset code carried in records; charsetName falls back to "UTF-8" for any
     * code outside 0..3.
     */
    private static String[] charsetNames = {"GBK", "UTF-16LE", "UTF-16BE", "UTF-8"};
    private IBluzDevice device;
    /**
     * Runs waitForReady once; release interrupts it so a wait that is still blocked ends without
     * reporting ready.
     */
    private Thread commandThread;

    private OnGlobalUIChangedListener globalUIListener = null;
    private OnDAEChangedListener daeUIListener = null;
    private OnManagerReadyListener readyListener = null;
    private BluzClient protocol;
    private OnHotplugChangedListener hotplugListener = null;
    private OnMessageListener messageListener = null;

    // Music UI
    private MusicManagerImpl musicManager;
    /**
     * Set from each status record with no callback of its own; MusicManagerImpl.getPListSize
     * returns it, and markSongListReady reads it to decide whether to wait for the current song.
     */
    private int plistSize;
    /**
     * Overwritten on every poll and returned as-is by getCurrentPosition and getDuration; no
     * listener is told about it.
     */
    private int position;
    private int duration;
    /**
     * Compared with each poll's loopMode; setOnMusicUIChangedListener resets it to -1 so the first
     * poll reports the loop mode.
     */
    private int loopMode;
    /**
     * Holds 1 when the device's playState is 2 and 2 for any other value, as mapped in
     * updateMusicState.
     */
    private int musicState;
    private OnCustomCommandListener customCommandListener;
    /**
     * Filled by the folder-list callback on the client's thread and returned live by
     * getMusicFolderList; it stays empty when feature 4 is not supported.
     */
    private ArrayList<FolderEntry> musicFolders = new ArrayList<FolderEntry>();

    /**
     * Created inside the feature callback before featureLatch is counted down, so waitForReady
     * only awaits it after it exists; it stays null when feature 4 is off and is then never read.
     */
    private CountDownLatch folderLatch = null;
    private CountDownLatch featureLatch = null;
    /**
     * Starts true so the first pollTask sends. sendPoll sets it false; a status reply or a timeout
     * retry sets it back through onPollResponse.
     */
    private boolean pollResponded = true;
    /**
     * Counts consecutive poll timeouts; each status reply resets it to 0, and pollTimeoutTask
     * disconnects once it reaches pollMaxTimes.
     */
    private int pollRetries = 0;
    /**
     * pollTask sends only while this is true; nothing reposts pollTask when it skips, so clearing
     * it ends the poll loop at its next tick.
     */
    private boolean foreground = true;
    /**
     * Updated only while isModeActive holds; in the excluded modes it keeps its last value.
     */
    private boolean contentChanged = false;

    // radio ui
    private int radioState;
    private int radioBand;
    private int radioChannel;
    private int radioScanState;
    private RadioManagerImpl radioManager;

    // record ui
    private int recordState;
    private int recordHours;
    private int recordMinutes;
    private int recordSeconds;

    // Aux UI
    private int auxState;
    private AuxManagerImpl auxManager;

    // uhost
    private int uhostState;
    private int cardState;
    private int lineinState;
    private int usbSoundState;

    private int uSoundState;

    // global ui
    private int mode;
    private int eqMode;
    private int volume;
    private int muteState;
    /**
     * Used until the first status reply, after which every poll overwrites it with the device's
     * maxVolume.
     */
    private int maxVolume = 0x1f;
    private int batteryLevel;
    private int batteryCharging;
    private int daeMode;
    private byte daeOption;
    private int alarmState;


    /**
     * Set when the card or uhost state becomes 1; it makes the next poll taken in an active mode
     * report onModeChanged and rebuild managers even though the mode number has not changed.
     */
    private boolean modeChangePending;
    private RecordManagerImpl recordManager;
    private boolean lyricEnabled;
    /**
     * 0 means no song has been loaded yet; updateMusicState ignores a status songIndex of 0, and
     * getMusicManager resets this to 0 so the current song is fetched again.
     */
    private int songIndex;
    private AlarmManagerImpl alarmManager;
    /**
     * A band change is reported only while this is true; setBand clears it until the new channel
     * list arrives.
     */
    private boolean radioListReady = false;
    /**
     * Mask tested by isFeatureSupport until the device reports its own bits; the feature callback
     * replaces it as a whole.
     */
    private long supportFeatures = 0x104C3;

    private OnRadioUIChangedListener radioUIListener = null;

    private OnMusicUIChangedListener musicUIListener = null;
    private OnRecordUIChangedListener recordUIListener = null;
    private OnAlarmUIChangedListener alarmUIListener = null;
    private OnAuxUIChangedListener auxUIListener = null;
    private USoundManagerImpl uSoundManager;
    private OnUSoundUIChangedListener uSoundUIListener = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // What 258 is sent by the getters of managers that are ready at once; each sender
            // removes pending 258 messages first, so several quick calls give one notification.
            if (msg.what == 258) {
                Log.i(TAG, "MESSAGE_MANAGER_READY");
                notifyManagerReady();
            }
        }
    };

    /**
     * Stores the device and listener before initialize, which needs the device's IO; onReady
     * reaches onReadyListener at most once, after the feature bits and, if needed, the folder list
     * have arrived.
     */
    public BluzManager(Context context, IBluzDevice device, OnManagerReadyListener onReadyListener) {
        Log.v(TAG, "BluzManager create");
        this.device = device;
        this.readyListener = onReadyListener;
        initialize();
    }

    /**
     * Used for alarm names, which carry no charset code.
     */
    private static String decodeString(byte[] data) {
        return decodeString(data, "UTF-8");
    }

    /**
     * Maps a record's charset code to a Java charset name: 1 gives "UTF-16LE", 3 gives "UTF-8",
     * and -1 or 7 fall back to "UTF-8".
     */
    private static String charsetName(int index) {
        if (index >= 0 && index < charsetNames.length) {
            return charsetNames[index];
        }
        return "UTF-8";
    }

    private static String mimeType(int index) {
        if (index >= 0 && index < mimeTypes.length) {
            return mimeTypes[index];
        }
        return null;
    }

    /**
     * Decodes up to the first terminator, or the whole array if there is none; data must not be
     * null because its length is read first. UTF-16 text is scanned in two-byte units at even
     * offsets and stops at a 00 00 pair. For example, {'A',0,'B',0,0,0} in UTF-16LE stops at
     * offset 4 and gives "AB". An odd trailing byte is left out: with length 5 the scan ends at
     * offset 4. Other charsets stop at the first zero byte, so {'h','i',0,'x'} gives "hi". An
     * unknown charset name returns null.
     */
    private static String decodeString(byte[] data, String encdingName) {
        int pos = 0;

        int length = data.length;
        if (encdingName.startsWith("UTF-16")) {
            while (pos + 1 < length) {
                if (data[pos] == '\0' && data[pos + 1] == '\0') {
                    break;
                }
                pos += 2;
            }
        } else {
            while (pos < length && data[pos] != (byte) 0x00) {
                pos++;
            }
        }

        try {
            return new String(data, 0, pos, encdingName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Both values apply from the next scheduling: time is the delay in milliseconds for
     * pollTimeoutTask, and times is the retry limit it compares pollRetries with.
     */
    public void setPollTimeoutAndMaxTimes(int time, int times) {
        this.pollTimeout = time;
        this.pollMaxTimes = times;
    }

    private int pollTimeout = 5000;

    private int pollMaxTimes = 5;
    /**
     * Fires pollTimeout ms after a poll is sent and does nothing if the reply already came.
     * Otherwise, while retries remain, it acts as if a reply arrived, so another poll is sent 400
     * ms later. With pollMaxTimes 5, timeouts at retry counts 0 to 4 retry, and the sixth
     * consecutive timeout, at count 5, disconnects the device.
     */
    private Runnable pollTimeoutTask = new Runnable() {

        @Override
        public synchronized void run() {
            if (pollResponded == false) {
                if (pollRetries < pollMaxTimes) {
                    Log.w(TAG, "poll no reponse time out: " + pollTimeout + " ms, current times: " + (pollRetries + 1) + " , max times: " + pollMaxTimes);
                    onPollResponse();
                } else {
                    Log.w(TAG, "poll quit");
                    device.disconnect(null);
                }
                pollRetries++;
            }

        }
    };
    /**
     * Sends only when the previous poll was answered or given up on, so at most one poll is
     * outstanding. The timeout is removed and posted again before sending, so only one timeout is
     * ever pending and a lost reply is always caught.
     */
    private Runnable pollTask = new Runnable() {

        @Override
        public synchronized void run() {
            if (pollResponded && foreground) {
                handler.removeCallbacks(pollTimeoutTask);
                handler.postDelayed(pollTimeoutTask, pollTimeout);
                sendPoll();
            }

        }
    };

    /**
     * Runs on commandThread, not the main thread: it blocks until the feature bits arrive and, if
     * feature 4 is set, until the folder list arrives, then starts polling and reports ready.
     * Interrupted by release, it ends without either.
     */
    private void waitForReady() {
        try {
            featureLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // feature 4: the device reports its music folder list
        if (isFeatureSupport(4)) {
            try {
                folderLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        Log.i(TAG, "confirmReady" + featureLatch.toString());
        Log.i(TAG, "confirmReady() count down 0");

        // The first poll goes out 100 ms later; from then on the loop keeps itself going through
        // onPollResponse.
        postPoll(100);

        // Notifies whichever readyListener is set now; a getter called during the wait has already
        // replaced the constructor's listener.
        notifyManagerReady();
    }

    /**
     * requestFeatureSupport must run before the thread starts, because it creates the featureLatch
     * that waitForReady awaits.
     */
    private void initialize() {
        protocol = new BluzClient(device.getIO());
        requestFeatureSupport();

        commandThread = new Thread(new Runnable() {

            @Override
            public void run() {
                waitForReady();
            }
        });
        commandThread.start();
    }

    @Override
    public void setTransferMode(int mode) {
        boolean enabled = mode == 1;
        protocol.setAlwaysSegment(enabled);
    }

    /**
     * The callback sets the feature mask and, when bit 4 is set, creates folderLatch and its
     * listener before counting featureLatch down. That order guarantees waitForReady sees a
     * non-null folderLatch. For example, value 0x10 with subValue 0 gives the mask 0x10, so bit 4
     * is set and the folder list is requested.
     */
    private void requestFeatureSupport() {
        featureLatch = new CountDownLatch(1);
        Log.i(TAG, featureLatch.toString());
        BluzPacket.KeyedDataCallback listener = new BluzPacket.KeyedDataCallback() {

            @Override
            public void onKeyedData(int what, int value, int subValue, byte[] data) {
                Log.i(TAG, "getSupportFeature onReady");
                // Feature bits arrive as two 32-bit halves: value is the low word, subValue the
                // high word. value is masked when widened, so its bit 31 sets no high bits.
                supportFeatures = ((long) subValue << 32) | (value & 0xFFFFFFFFL);

                Log.i(TAG, "getSupportFeature:" + supportFeatures);
                if (isFeatureSupport(4)) {
                    requestFolderList();
                }
                Log.i(TAG, "onReady" + featureLatch.toString());

                featureLatch.countDown();
            }
        };

        protocol.setSupportFeatureListener(listener);
        Log.i(TAG, "getSupportFeature end" + featureLatch.toString());
    }

    /**
     * Each received folder keeps its device kind in modeCommand, with 0x100 added, and gets a new
     * list value counting up from 0x10. Kinds 3 and 5 become modeCommand 0x103 and 0x105 with
     * values 0x10 and 0x11. A null reply leaves the old list but still counts the latch down, so
     * the ready wait never blocks on it.
     */
    private void requestFolderList() {
        folderLatch = new CountDownLatch(1);
        Log.i(TAG, "mFolderLatch" + folderLatch.toString());
        protocol.setFolderListener(new SegmentListCallback() {

            @Override
            public void onSegments(List<PayloadRecord> segments) {
                int listValue = 0x10;
                if (segments != null) {
                    musicFolders.clear();
                    for (PayloadRecord entry : segments) {
                        FolderEntry folder = toFolderEntry(entry);
                        folder.modeCommand = 0x100 | folder.value;
                        folder.value = listValue++;
                        musicFolders.add(folder);
                    }
                }
                folderLatch.countDown();
            }
        });
    }

    @Override
    public void setSystemTime() {
        Calendar cal = Calendar.getInstance();
        OctetRecord tm = new OctetRecord();
        tm.byte0 = (byte) (cal.get(Calendar.YEAR) % 256);
        tm.byte1 = (byte) (cal.get(Calendar.YEAR) / 256);
        tm.byte2 = (byte) (cal.get(Calendar.MONTH) + 1);
        tm.byte3 = (byte) (cal.get(Calendar.DAY_OF_MONTH));
        tm.byte4 = (byte) (cal.get(Calendar.HOUR_OF_DAY));
        tm.byte5 = (byte) (cal.get(Calendar.MINUTE));
        tm.byte6 = (byte) (cal.get(Calendar.SECOND));

        protocol.sendSystemTime(tm);

    }

    @Override
    public void setSystemTime(Calendar cal) {
        OctetRecord tm = new OctetRecord();
        tm.byte0 = (byte) (cal.get(Calendar.YEAR) % 256);
        tm.byte1 = (byte) (cal.get(Calendar.YEAR) / 256);
        tm.byte2 = (byte) (cal.get(Calendar.MONTH) + 1);
        tm.byte3 = (byte) (cal.get(Calendar.DAY_OF_MONTH));
        tm.byte4 = (byte) (cal.get(Calendar.HOUR_OF_DAY));
        tm.byte5 = (byte) (cal.get(Calendar.MINUTE));
        tm.byte6 = (byte) (cal.get(Calendar.SECOND));

        protocol.sendSystemTime(tm);

    }

    @Override
    public void setMode(int mode) {
        protocol.sendMode(mode);

    }

    @Override
    public void setVolume(int level) {
        protocol.sendVolume(level);
    }

    @Override
    public void switchMute() {
        protocol.sendMute();

    }

    @Override
    public void setEQMode(int mode) {
        protocol.sendEQMode(mode);
    }

    @Override
    public void setEQParam(int[] eq) {
        SingleCommandBuffer cbuf = new SingleCommandBuffer(eq);
        protocol.sendEQParam(cbuf);
    }

    public void setDAENoDigitalSound() {
        // The first CommandBuffer argument selects the DAE sub-command: 0 here, 1 for the EQ
        // setters and 2 for the option.
        CommandBuffer cbuf = new CommandBuffer(0);
        protocol.sendDAE(cbuf);
    }

    public void setDAEEQMode(int mode) {
        CommandBuffer cbuf = new CommandBuffer(1, mode);
        protocol.sendDAE(cbuf);
    }

    public void setDAEEQParam(int[] eq) {
        // Sends the same sub-command as setDAEEQMode with 7 in the mode position, followed by the
        // given parameter array.
        CommandBuffer cbuf = new CommandBuffer(1, 7, eq);
        protocol.sendDAE(cbuf);
    }

    public void setDAEOption(byte option) {
        CommandBuffer cbuf = new CommandBuffer(2, option);
        Log.i(TAG, "setDAEOption" + option);
        protocol.sendDAE(cbuf);
    }

    /**
     * Resets the cached EQ, battery level, volume and mode to -1 so the next poll reports all four
     * to the new listener. The mute state and charge flag are not reset, but they are reported
     * together with volume and battery, which always differ now.
     */
    @Override
    public void setOnGlobalUIChangedListener(OnGlobalUIChangedListener listener) {
        eqMode = -1;
        batteryLevel = -1;
        volume = -1;
        mode = -1;
        globalUIListener = listener;
    }

    /**
     * daeOption is a byte, so -1 is stored as 0xFF; it still differs from any other option the
     * device reports.
     */
    public void setOnDAEChangedListener(OnDAEChangedListener listener) {
        daeMode = -1;
        daeOption = -1;
        daeUIListener = listener;
    }

    /**
     * The -1 values make the next poll report card, uhost, line-in and USB sound state to the new
     * listener.
     */
    @Override
    public void setOnHotplugChangedListener(OnHotplugChangedListener listener) {
        uhostState = -1;
        cardState = -1;
        lineinState = -1;
        usbSoundState = -1;
        hotplugListener = listener;
    }

    @Override
    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    /**
     * Becoming visible schedules a poll in 100 ms. If a poll is still outstanding, pollTask skips,
     * and the pending timeout or reply restarts the loop. Becoming hidden does not cancel
     * anything; the next pollTask simply sends nothing.
     */
    @Override
    public void setForeground(boolean visiable) {
        foreground = visiable;
        if (visiable) {
            postPoll(100);
        }
    }

    @Override
    public void sendCustomCommand(int type, int code, int subCode, byte[] data) {
        protocol.sendCommandRaw(type, code, subCode, data);

    }

    @Override
    public void sendCustomData(byte[] data) {
        protocol.sendBytes(data);
    }

    /**
     * Installs a fresh client callback on each call. The callback reads customCommandListener when
     * data arrives, so setting it to null later silences it.
     */
    @Override
    public void setOnCustomCommandListener(OnCustomCommandListener listener) {
        customCommandListener = listener;
        protocol.setCustomInfoListener(new KeyedDataCallback() {

            @Override
            public void onKeyedData(int what, int value, int subValue, byte[] data) {
                Log.i(TAG, "mOnCustomCommandListener ready");

                if (customCommandListener != null) {
                    customCommandListener.onReady(what, value, subValue, data);
                }

            }
        });
    }

    /**
     * Replaces every registered listener with this one; passing null clears them all but still
     * leaves the client callback installed.
     */
    @Override
    @Deprecated
    public void setOnCustomDataListener(OnCustomDataListener listener) {
        synchronized (onCustomDataListeners) {
            onCustomDataListeners.clear();
        }
        addOnCustomDataListener(listener);
    }

    /**
     * Reinstalls the client callback on every call. The callback hands each incoming array to
     * every listener in the set at delivery time; a null listener is not added.
     */
    @Override
    public void addOnCustomDataListener(OnCustomDataListener listener) {

        if (listener != null) {
            synchronized (onCustomDataListeners) {
                onCustomDataListeners.add(listener);
            }
        }

        protocol.setCustomDataListener(new BluzPacket.DataCallback() {
            @Override
            public void onData(byte[] data) {
                Log.i(TAG, "mOnCustomDataListener ready");
                if (onCustomDataListeners != null) {
                    for (OnCustomDataListener l : onCustomDataListeners) {
                        l.onReady(data);
                    }
                }

            }
        });
    }

    /**
     * Returns whether the listener was registered; the client callback stays installed even when
     * the set becomes empty.
     */
    @Override
    public boolean removeOnCustomDataListener(OnCustomDataListener listener) {
        synchronized (onCustomDataListeners) {
            return onCustomDataListeners.remove(listener);
        }
    }

    /**
     * May be called from any thread; onReady always runs on the handler's thread. Each listener is
     * answered at most once, because it is cleared after its call. The outer null check only
     * avoids posting when no one is waiting.
     */
    private void notifyManagerReady() {
        if (readyListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "mHandler.postDelayed");
                    // An earlier posted run may have answered and cleared the listener already.
                    if (readyListener != null) {
                        readyListener.onReady();
                        readyListener = null;
                    }
                }
            });
        }
    }

    /**
     * The order matters: once foreground is false, a pollTask still queued sends nothing, and the
     * pending timeout is removed. The interrupt ends a ready wait that is still blocked without
     * notifying, and the managers are dropped last.
     */
    @Override
    public void release() {
        protocol.release();
        foreground = false;
        handler.removeCallbacks(pollTimeoutTask);
        commandThread.interrupt();
        clearManagers();
    }

    /**
     * The music manager is released, which cancels its request timeouts and drops waiting
     * listeners. The alarm and radio managers are only unreferenced, so their next getter builds
     * new ones that reload their lists. Aux, record and USB sound managers are rebuilt by every
     * getter anyway.
     */
    private void clearManagers() {
        if (musicManager != null) {
            musicManager.release();
        }

        if (alarmManager != null) {
            alarmManager = null;
        }

        if (radioManager != null) {
            radioManager = null;
        }

    }

    /**
     * Marks the poll outstanding and installs a new full-status callback. The updates run in a
     * fixed order: music state is taken before updateGlobalState, which may clear the managers on
     * a mode change, and plistSize is current when markSongListReady reads it. Each update returns
     * early on a null record, so a partial status updates only what it carries.
     */
    private synchronized void sendPoll() {
        pollResponded = false;

        protocol.setStatusListener(new BluzPacket.FullStatusCallback() {

            @Override
            public void onFullStatus(DeviceInfo dev, SettingsRecord settings, StatusRecord st,
                                     SmallRecord sm, RangeRecord range, ByteRecord u) {
                updateMusicState(settings);
                updateRadioState(st);
                updateAuxState(sm);
                updateGlobalState(dev);
                updateRecordState(range);
                updateUSoundState(u);

                // A reply ends any run of timeouts; the armed timeout still fires later, but only
                // if no new poll has replaced it, and then it finds pollResponded true and does
                // nothing.
                pollRetries = 0;
                onPollResponse();
            }
        });
    }

    /**
     * Device value 2 maps to state 1 and anything else to 2; the listener hears only changes.
     */
    private void updateAuxState(SmallRecord sm) {
        if (sm == null) return;
        int state = 2;
        if (sm.value == 2) {
            state = 1;
        }
        if (auxState != state) {
            auxState = state;
            if (auxUIListener != null) auxUIListener.onStateChanged(auxState);
        }
    }

    private void updateRadioState(StatusRecord st) {
        if (st == null) {
            return;
        }
        // While the channel list is loading, radioBand is left stale on purpose, so the change is
        // reported by a later poll once the list is ready.
        if (radioBand != st.band && radioListReady) {
            radioBand = st.band;
            if (radioUIListener != null) radioUIListener.onBandChanged(radioBand);
        }
        if (radioChannel != st.channel) {
            radioChannel = st.channel;
            if (radioUIListener != null) radioUIListener.onChannelChanged(radioChannel);
        }
        int state;

        // scanState 1 means scanning (state 3); otherwise muteState 0 gives 1 and any other value 2.
        if (st.scanState == 1) {
            state = 3;
        } else {
            if (st.muteState == 0) {
                state = 1;
            } else {
                state = 2;
            }
        }
        if (radioState != state) {
            radioState = state;

            if (radioUIListener != null) radioUIListener.onStateChanged(radioState);
        }

        // reload the channel list once a scan has finished
        if (st.scanState == 1) {
            // Tracks a scan: 1 is set when a completion listener is added, 2 while scanning and 3
            // once done. Polls with scanState 1, 1, 0, 0 give 2, 2, 3, 3 and reload the channel
            // list only on the first 0.
            radioScanState = 2;
        } else if (st.scanState == 0) {
            if (radioScanState == 2) {
                radioScanState = 3;
                if (radioManager != null) {
                    radioManager.loadChannelList();
                }

            }
        }

    }

    /**
     * Saves the old time and state before overwriting them, so each callback fires only on a real
     * change; the -1 values from setOnRecordUIChangedListener make the first poll report both.
     */
    private void updateRecordState(RangeRecord range) {
        if (range == null) {
            return;
        }
        int hours = recordHours;
        int minutes = recordMinutes;
        int seconds = recordSeconds;

        recordHours = range.hours;
        recordMinutes = range.minutes;
        recordSeconds = range.seconds;

        if (recordHours != hours || recordMinutes != minutes || recordSeconds != seconds) {
            if (recordUIListener != null)
                recordUIListener.onRecordTimeChanged(recordHours, recordMinutes, recordSeconds);
        }

        int state = recordState;

        recordState = range.state;

        if (recordState != state) {
            if (recordUIListener != null) recordUIListener.onStateChanged(recordState);
        }

    }

    private void updateUSoundState(ByteRecord u) {
        if (u == null) return;
        // Only device value 1 counts as active; every other value, including 2, maps to 0.
        int state = u.value == 1 ? 1 : 0;
        if (uSoundState != state) {
            uSoundState = state;
            if (uSoundUIListener != null)
                uSoundUIListener.onStateChanged(uSoundState);
        }
    }

    /**
     * A song change is handled only when the reported index is non-zero, differs from songIndex,
     * and a music manager exists with a ready song list. Otherwise songIndex is left stale, so a
     * later poll detects the change once the list is ready. The lyric flag is stored with the
     * index so requestCurrentSong's reply can copy both into the entry.
     */
    private void updateMusicState(SettingsRecord settings) {
        if (settings == null) return;
        position = settings.position;
        duration = settings.duration;

        plistSize = settings.plistSize;

        int state = 2;
        // playState 2 maps to state 1 and every other value to 2.
        if (settings.playState == 2) {
            state = 1;
        }
        if (musicState != state) {
            musicState = state;
            if (musicUIListener != null) musicUIListener.onStateChanged(musicState);
        }
        if (loopMode != settings.loopMode) {
            loopMode = settings.loopMode;
            if (musicUIListener != null) musicUIListener.onLoopChanged(loopMode);
        }

        if (settings.songIndex != 0) {
            if (settings.songIndex != songIndex && musicManager != null &&
                    musicManager.isSongListReady()) {
                Log.i(TAG, "song changed. from " + songIndex + " to " + settings.songIndex + ", lyric:" + settings.lyricFlag);
                songIndex = settings.songIndex;
                lyricEnabled = settings.lyricFlag != 0;
                musicManager.requestCurrentSong();
            }
        }

    }

    /**
     * maxVolume is taken on every poll. Volume and mute, and battery level and charging, are each
     * compared as a pair and reported in one call. The charging flag is true only for chargeState
     * 1, while mute, card, uhost and line-in count as on for any non-zero value.
     */
    private void updateGlobalState(DeviceInfo dev) {
        if (dev == null) return;
        maxVolume = dev.maxVolume;

        if (volume != dev.volume || muteState != dev.muteState) {
            volume = dev.volume;
            muteState = dev.muteState;

            if (globalUIListener != null)
                globalUIListener.onVolumeChanged(volume, muteState != 0);
        }
        if (batteryLevel != dev.batteryLevel || batteryCharging != dev.chargeState) {
            batteryLevel = dev.batteryLevel;
            batteryCharging = dev.chargeState;
            if (globalUIListener != null)
                globalUIListener.onBatteryChanged(batteryLevel, batteryCharging == 1);
        }

        if (eqMode != dev.eqMode) {
            eqMode = dev.eqMode;
            if (globalUIListener != null) globalUIListener.onEQChanged(eqMode);
        }

        if (daeMode != dev.daeMode) {
            daeMode = dev.daeMode;
            if (daeUIListener != null) daeUIListener.onDAEModeChanged(daeMode);
        }

        if (daeOption != dev.daeOption) {
            daeOption = dev.daeOption;
            if (daeUIListener != null) daeUIListener.onDAEOptionChanged(daeOption);
        }

        if (dev.cardState != cardState) {
            cardState = dev.cardState;
            if (cardState == 1) {
                modeChangePending = true;
            }
            if (hotplugListener != null)
                hotplugListener.onCardChanged(cardState != 0);
        }
        if (dev.uhostState != uhostState) {
            uhostState = dev.uhostState;
            if (uhostState == 1) {
                modeChangePending = true;
            }
            if (hotplugListener != null)
                hotplugListener.onUhostChanged(uhostState != 0);
        }

        // isModeActive here still tests the previous mode. For example, a card inserted while in
        // mode 1 reports onModeChanged(1) and rebuilds the managers; if it is inserted in mode 0,
        // the pending flag waits until an active mode. Any real mode change clears the flag.
        if (mode != dev.mode || (isModeActive() && modeChangePending)) {
            modeChangePending = false;
            Log.i(TAG, "mode changed. from " + mode + " to " + dev.mode);
            mode = dev.mode;
            clearManagers();
            if (globalUIListener != null) globalUIListener.onModeChanged(mode);
        }

        // Repeats on every poll while the device sets the flag; markSongListReady notifies ready
        // only once.
        if (dev.songListFlag != 0x00) {
            if (musicManager != null) musicManager.markSongListReady();

        }

        // alarmState is only updated while an alarm listener is set, so the first poll after
        // setting one reports whatever state differs from the last value recorded.
        if (alarmState != dev.alarmState && alarmUIListener != null) {
            alarmState = dev.alarmState;
            alarmUIListener.onStateChanged(alarmState);
        }

        if (dev.usbSoundState != usbSoundState) {
            usbSoundState = dev.usbSoundState;
            if (hotplugListener != null)
                hotplugListener.onUSBSoundChanged(usbSoundState == 1);
        }

        if (dev.lineinState != lineinState) {
            lineinState = dev.lineinState;
            if (hotplugListener != null)
                hotplugListener.onLineinChanged(lineinState != 0);
        }

        // Delivered on every poll whose status carries a non-zero messageType, not just once. Type
        // 1 opens a dialog whose answers send repeat or shuffle commands, type 5 cancels, and any
        // other type is shown as a toast.
        if (dev.messageType != 0x00 && messageListener != null) {

            if (dev.messageType == 0x01) {
                messageListener.onDialog(dev.messageIcon, dev.message, new CallbackListener() {
                    @Override
                    public void onReceive(int repeatMode) {
                        protocol.sendRepeatMode(repeatMode);
                    }

                    @Override
                    public void onPositive() {
                        protocol.sendShuffleMode(0);
                    }

                    @Override
                    public void onNegative() {
                        protocol.sendShuffleMode(1);
                    }

                });
            } else if (dev.messageType == 0x05) {
                messageListener.onCancel();
            } else {
                messageListener.onToast(dev.message);
            }
        }

        // Tested after mode has been updated above, so the flag tracks the device's current mode.
        if (isModeActive()) {
            if (dev.contentChanged == 0x01) {
                contentChanged = true;
            } else {
                contentChanged = false;
            }
        }

    }

    /**
     * Modes 0, 3, 4, 8, 13 and 21 are excluded; every other mode counts as active for the pending
     * hotplug mode change and for contentChanged.
     */
    private boolean isModeActive() {
        return mode != 0 && mode != 3 && mode != 4 && mode != 8
                && mode != 13 && mode != 21;
    }

    /**
     * Removing first keeps at most one pollTask queued; calling this again only moves the pending
     * poll to the new delay.
     */
    private void postPoll(int delay) {
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, delay);
    }

    /**
     * Used both for a real reply and for a timeout retry, so the next poll always goes out 400 ms
     * later.
     */
    private void onPollResponse() {
        pollResponded = true;
        postPoll(400);
    }

    /**
     * The record's kind becomes value and its name is decoded with the charset given by subKind;
     * requestFolderList then rewrites value.
     */
    private FolderEntry toFolderEntry(PayloadRecord record) {
        FolderEntry entry = new FolderEntry();
        entry.value = record.kind;
        entry.name = decodeString(record.payload, charsetName(record.subKind));
        return entry;
    }

    /**
     * Returns the live list, which the folder callback may still be clearing and refilling.
     */
    @Override
    public List<FolderEntry> getMusicFolderList() {
        return musicFolders;
    }

    /**
     * Feature n tests bit n of the 64-bit mask, so feature 4 tests 0x10. Java masks a long shift
     * count to its low six bits, so feature 64 tests bit 0 again.
     */
    @Override
    public boolean isFeatureSupport(int feature) {
        boolean support = (supportFeatures & (1L << feature)) != 0L;
        Log.i(TAG, "isFeature mSupportFeature " + supportFeatures);
        Log.i(TAG, "isFeature " + feature + " Support " + support);
        return support;
    }

    @Override
    public boolean isContentChanged() {
        return contentChanged;
    }


    @Override
    public int getMaxVolume() {
        return maxVolume;
    }

    /**
     * Replaces readyListener and reuses an existing alarm manager. If its alarms are already
     * loaded, the new listener is answered at once through message 258; otherwise it is answered
     * when the first alarm list arrives.
     */
    @Override
    public IAlarmManager getAlarmManager(OnManagerReadyListener listener) {
        readyListener = listener;
        if (alarmManager == null) {
            alarmManager = new AlarmManagerImpl();
        }
        if (alarmManager.isReady()) {
            handler.removeMessages(258);
            handler.sendEmptyMessage(258);
        }
        return alarmManager;
    }

    /**
     * Same pattern as getAlarmManager: one radio manager is kept until clearManagers, and
     * readiness means its channel list has been loaded.
     */
    @Override
    public IRadioManager getRadioManager(OnManagerReadyListener listener) {
        readyListener = listener;
        if (radioManager == null) {
            radioManager = new RadioManagerImpl();
        }
        if (radioManager.isReady()) {
            handler.removeMessages(258);
            handler.sendEmptyMessage(258);
        }
        return radioManager;
    }

    /**
     * Builds a new aux manager on each call and reports ready at once, since it needs no data from
     * the device.
     */
    @Override
    public IAuxManager getAuxManager(OnManagerReadyListener listener) {
        readyListener = listener;
        auxManager = new AuxManagerImpl();
        handler.removeMessages(258);
        handler.sendEmptyMessage(258);
        return auxManager;
    }

    /**
     * Builds a new music manager and resets songIndex to 0, so the next poll with a ready song
     * list fetches the current song. Readiness comes from notifySongListReady, not from message
     * 258.
     */
    @Override
    public IMusicManager getMusicManager(OnManagerReadyListener listener) {
        readyListener = listener;
        musicManager = new MusicManagerImpl();
        songIndex = 0;
        return musicManager;
    }

    /**
     * Record and USB sound managers hold no state of their own, so their getters report ready at
     * once.
     */
    @Override
    public IRecordManager getRecordManager(OnManagerReadyListener listener) {
        readyListener = listener;
        recordManager = new RecordManagerImpl();
        handler.removeMessages(258);
        handler.sendEmptyMessage(258);
        return recordManager;
    }

    @Override
    public IUSoundManager getUSoundManager(OnManagerReadyListener listener) {
        readyListener = listener;
        uSoundManager = new USoundManagerImpl();
        handler.removeMessages(258);
        handler.sendEmptyMessage(258);
        return uSoundManager;
    }

    /**
     * The constructor starts all three loads, but only the alarm list decides readiness. Ring
     * folders and rings may still be empty when onReady fires.
     */
    private class AlarmManagerImpl implements IAlarmManager {
        private ArrayList<AlarmEntry> alarmList = new ArrayList<AlarmEntry>();
        private ArrayList<RingEntry> ringList = new ArrayList<RingEntry>();
        private ArrayList<FolderEntry> ringFolderList = new ArrayList<FolderEntry>();
        private OnSnoozeMessageReadyListener snoozeListener = null;

        private boolean loading = true;

        public AlarmManagerImpl() {
            loadRingFolders();
            loadRingList();
            loadAlarms();

        }

        public boolean isReady() {
            return !loading;
        }

        @Override
        public List<FolderEntry> getRingFolderList() {
            return ringFolderList;
        }

        /**
         * A null reply keeps the previous folder list; a non-null one replaces it in order.
         */
        private void loadRingFolders() {
            protocol.requestFolders(new SegmentListCallback() {

                @Override
                public void onSegments(List<PayloadRecord> segments) {
                    if (segments != null) {
                        ringFolderList.clear();
                        for (PayloadRecord entry : segments) {

                            ringFolderList.add(toFolderEntry(entry));
                        }
                    }

                }
            });
        }

        /**
         * The list is cleared before the null check, so a null reply leaves it empty and does not
         * mark the manager ready. The first non-null reply notifies once, and later replies only
         * refresh the list.
         */
        private void loadAlarms() {
            protocol.setAlarmListener(new AlarmListCallback() {

                @Override
                public void onAlarms(List<AlarmRecord> alarms) {
                    alarmList.clear();
                    if (alarms == null) return;

                    for (AlarmRecord alarmRecord : alarms) {
                        alarmList.add(toAlarmEntry(alarmRecord));
                    }
                    if (loading) {
                        notifyManagerReady();
                        loading = false;
                    }
                }
            });
        }

        /**
         * Ring ids are numbered from 1 separately for each source 0 to 7, in arrival order:
         * sources 0, 1, 0 give ids 1, 1, 2. Entries whose source is outside 0..7 keep the default
         * id.
         */
        private void loadRingList() {
            protocol.setRingListener(new BlockListCallback() {

                @Override
                public void onBlocks(List<BlockRecord> blocks) {
                    ringList.clear();
                    if (blocks == null) return;
                    int[] ids = new int[8];
                    for (BlockRecord block : blocks) {
                        RingEntry entry = toRingEntry(block);
                        if (entry.source >= 0 && entry.source < ids.length) {
                            ids[entry.source]++;
                            entry.id = ids[entry.source];
                        }
                        ringList.add(entry);
                    }

                }
            });
        }

        /**
         * One-shot: the listener is cleared after its first reply, so a later reply with no new
         * request is dropped.
         */
        private void requestSnoozeMessage() {
            protocol.setSnoozeMessageListener(new BluzPacket.ResponseCallback() {

                @Override
                public void onResponse(ThreeByteRecord res) {
                    if (snoozeListener != null) {
                        snoozeListener.onReady(res.first, res.second, res.third);
                        snoozeListener = null;
                    }
                }
            });
        }

        private RingEntry toRingEntry(BlockRecord block) {
            RingEntry entry = new RingEntry();
            entry.source = block.type;
            entry.name = decodeString(block.data, charsetName(block.charset));
            return entry;
        }

        private AlarmEntry toAlarmEntry(AlarmRecord alarmRecord) {
            AlarmEntry entry = new AlarmEntry();

            // The mapping here and in toProtocolAlarm must stay mirrored. Bit i of the record's
            // repeat byte is repeat day i.
            entry.title = decodeString(alarmRecord.name);
            entry.index = alarmRecord.index;

            entry.state = alarmRecord.state != 0;
            entry.hour = alarmRecord.hour;
            entry.minute = alarmRecord.minute;
            for (int i = 0; i < entry.repeat.length; i++) {
                entry.repeat[i] = (alarmRecord.repeat & (1 << i)) != 0;
            }

            entry.ringId = alarmRecord.ringId;
            entry.ringType = alarmRecord.ringType;

            return entry;
        }

        private AlarmRecord toProtocolAlarm(AlarmEntry entry) {
            AlarmRecord r = new AlarmRecord();
            // getBytes() with no argument encodes the title in the platform default charset, while
            // toAlarmEntry decodes names as UTF-8.
            r.name = entry.title.getBytes();
            r.index = (byte) entry.index;

            r.state = (byte) (entry.state ? 1 : 0);
            r.hour = (byte) entry.hour;
            r.minute = (byte) entry.minute;

            // Repeat days pack into bits in index order: days 0 and 2 set give 0x05. index, state,
            // hour, minute and ringType are cast to byte, which keeps only their low eight bits.
            r.repeat = 0;
            for (int i = 0; i < entry.repeat.length; i++) {
                if (entry.repeat[i]) {
                    r.repeat |= (1 << i);
                }
            }

            r.ringType = (byte) entry.ringType;
            r.ringId = entry.ringId;

            return r;
        }

        @Override
        public void remove(AlarmEntry entry) {
            // The device is addressed by the entry's index, while the local list removes by
            // equals.
            protocol.sendAlarmRemove(entry.index);
            alarmList.remove(entry);
        }

        @Override
        public void removeAll() {
            // -1 is sent as the index to remove every alarm; the local list is emptied to match.
            protocol.sendAlarmRemove(-1);
            alarmList.clear();

        }

        @Override
        public void set(AlarmEntry entry) {
            // The entry is appended to the local list only if no equal entry is present, so
            // setting an existing alarm again updates the device without duplicating it locally.
            protocol.sendAlarm(entry.index, entry.state, toProtocolAlarm(entry));
            if (!alarmList.contains(entry)) {
                alarmList.add(entry);
            }
        }

        @Override
        public List<AlarmEntry> getList() {
            return alarmList;
        }

        @Override
        public List<RingEntry> getRingList() {
            return ringList;
        }

        @Override
        public void setOnAlarmUIChangedListener(OnAlarmUIChangedListener listener) {
            // Writes the outer field, which updateGlobalState checks before it records alarmState.
            alarmUIListener = listener;

        }

        @Override
        public void snooze() {

            protocol.sendSnooze();
        }

        @Override
        public void off() {

            protocol.sendAlarmOff();
        }

        @Override
        public void getSnoozeMessage(OnSnoozeMessageReadyListener listener) {
            snoozeListener = listener;
            requestSnoozeMessage();
        }

        @Override
        public void setSnoozeMessage(int value, int time, int mod) {
            protocol.sendSnoozeMessage(new ThreeByteRecord(value, time, mod));
        }

    }

    /**
     * Readiness means the first channel list has arrived; the scan listener stays registered and
     * hears every later list.
     */
    private class RadioManagerImpl implements IRadioManager {
        private ArrayList<RadioEntry> radioList = new ArrayList<RadioEntry>();
        private OnScanCompletionListener scanListener = null;
        private boolean listLoading = true;

        public RadioManagerImpl() {
            loadChannelList();
        }

        public boolean isReady() {
            return !listLoading;
        }

        /**
         * Called by the constructor, by setBand and by updateRadioState after a scan. addresses is
         * iterated directly, so it must not be null. Each reply replaces the list, marks
         * radioListReady, notifies ready once, and passes the new list to the scan listener every
         * time.
         */
        public void loadChannelList() {

            protocol.setChannelListListener(new BluzPacket.AddressListCallback() {

                @Override
                public void onAddresses(List<IntRecord> addresses) {
                    radioList.clear();
                    for (IntRecord intRecord : addresses) {
                        RadioEntry radioEntry = new RadioEntry();
                        radioEntry.channel = intRecord.value;
                        radioList.add(radioEntry);
                    }

                    radioListReady = true;
                    if (listLoading) {
                        Log.i(TAG, "updateChannelList onReady");
                        notifyManagerReady();
                        listLoading = false;
                    }
                    if (scanListener != null) {
                        scanListener.onCompletion(radioList);
                    }
                    return;
                }
            });
        }

        @Override
        public void select(int channel) {
            protocol.sendChannel(channel);
        }

        @Override
        public void switchMute() {
            protocol.sendRadioMute();
        }

        @Override
        public void cancelScan() {
            protocol.sendCancelScan();

        }

        @Override
        public int getCurrentChannel() {
            return radioChannel;
        }

        @Override
        public List<RadioEntry> getList() {
            return radioList;
        }

        @Override
        public void setOnRadioUIChangedListener(OnRadioUIChangedListener listener) {
            // Channel resets to 0 rather than -1, so a device reporting channel 0 is not reported
            // to the new listener; state and band use -1 and are always reported.
            radioChannel = 0;
            radioState = -1;
            radioBand = -1;
            radioUIListener = listener;
        }

        @Override
        public void setBand(int band) {
            // Clearing radioChannel and radioListReady holds back band and channel reports until
            // the new band's list has been reloaded.
            protocol.sendBand(band);
            radioChannel = 0;
            radioListReady = false;
            loadChannelList();
        }

        @Override
        public void scan() {
            protocol.sendScan();
        }

        @Override
        public void setOnScanCompletionListener(OnScanCompletionListener listener) {
            // Arms scan tracking so that updateRadioState can see the 2 to 3 transition; it does
            // not start a scan.
            radioScanState = 1;
            scanListener = listener;
        }

    }

    private class RecordManagerImpl implements IRecordManager {
        @Override
        public void recStart() {
            protocol.sendRecordStart();
        }

        @Override
        public void recPause() {
            protocol.sendRecordPause();
        }

        @Override
        public void recStop() {
            protocol.sendRecordStop();
        }

        @Override
        public void setOnRecordUIChangedListener(OnRecordUIChangedListener listener) {
            // -1 in every field makes the next poll report both the record time and the state.
            recordHours = -1;
            recordMinutes = -1;
            recordSeconds = -1;
            recordState = -1;
            recordUIListener = listener;
        }


    }

    /**
     * Page requests for playlist entries and remote folders share one scheme. Waiting listeners
     * sit in a SparseArray keyed by start | num << 16, only one request is in flight, and each
     * reply sends the next queued key. Asking for one kind drops every listener waiting for the
     * other kind.
     */
    private class MusicManagerImpl implements IMusicManager {
        private MusicEntry currentEntry = null;
        private OnLyricEntryReadyListener lyricListener = null;
        private OnMusicEntryChangedListener musicChangedListener = null;
        private SparseArray<OnPListEntryReadyListener> plistListeners =
                new SparseArray<OnPListEntryReadyListener>();
        private SparseArray<OnRemoteMusicFoldersReadyListener> remoteFolderListeners =
                new SparseArray<OnRemoteMusicFoldersReadyListener>();
        /**
         * Ensures notifySongListReady reports ready only once per music manager.
         */
        private boolean readyPending = true;
        private boolean songListReady = false;
        /**
         * Key of the playlist request now in flight, which plistTimeoutTask resends.
         */
        private int plistKey;
        private boolean plistResponded = true;
        private int remoteFoldersKey;
        private boolean remoteFoldersResponded = true;
        /**
         * Once set, requestPList and requestRemoteFolders return without sending, so timeouts and
         * queued replies cannot start new requests.
         */
        private boolean released = false;

        /**
         * Synchronized on this manager, as the request methods are, so release cannot interleave
         * with a request being set up.
         */
        public synchronized void release() {
            Log.w(TAG, "release: release music manager");
            released = true;
            handler.removeCallbacks(plistTimeoutTask);
            handler.removeCallbacks(remoteFoldersTimeoutTask);
            plistListeners.clear();
            remoteFolderListeners.clear();
        }

        /**
         * Fires 5 s after requestPList; while no reply has arrived it resends the last key, and it
         * keeps rescheduling itself through requestPList until a reply comes or release runs.
         */
        private Runnable plistTimeoutTask = new Runnable() {

            @Override
            public synchronized void run() {
                if (!plistResponded) {
                    Log.w(TAG, "plist no reponse:" + plistKey);
                    requestPList(plistKey);
                }

            }
        };

        /**
         * Null name, title, artist, album or genre arrays leave those entry fields unset; the type
         * code maps through mimeType and may give null.
         */
        private PListEntry toPListEntry(ItemRecord item) {
            PListEntry entry = new PListEntry();

            entry.index = item.id;
            entry.mimeType = mimeType(item.type);
            if (item.name != null)
                entry.name = decodeString(item.name, charsetName(item.nameCharset));
            if (item.title != null)
                entry.title = decodeString(item.title, charsetName(item.titleCharset));
            if (item.artist != null)
                entry.artist = decodeString(item.artist, charsetName(item.artistCharset));
            if (item.album != null)
                entry.album = decodeString(item.album, charsetName(item.albumCharset));
            if (item.genre != null)
                entry.genre = decodeString(item.genre, charsetName(item.genreCharset));

            return entry;
        }

        public boolean isSongListReady() {
            return songListReady;
        }

        @Override
        public void setPList(short[] idArray) {
            // Each id is written as two little-endian bytes: 0x0102 becomes 0x02 then 0x01, and an
            // empty array sends an empty buffer.
            byte[] buf = new byte[idArray.length * 2];
            int i = 0;
            for (short c : idArray) {
                buf[i++] = (byte) (c & 0xff);
                buf[i++] = (byte) ((c >> 8) & 0xff);
            }

            protocol.sendPList(buf);
        }

        @Override
        public void getPList(int start, int num, OnPListEntryReadyListener listener) {
            // A request is sent only if none was waiting; otherwise the key is served after the
            // current reply. start and num must each fit in 16 bits: start 20 with num 10 gives
            // key 655380. A second request for the same page replaces the listener waiting for it.
            boolean stopped = plistListeners.size() == 0;
            remoteFolderListeners.clear();
            int key = start | num << 16;
            plistListeners.append(key, listener);
            if (stopped) {
                requestPList(key);
            }
        }

        /**
         * Picks keyAt(0), the smallest waiting key.
         */
        private void retryPlist() {
            if (plistListeners.size() > 0) {
                requestPList(plistListeners.keyAt(0));
            }
        }

        private Runnable remoteFoldersTimeoutTask = new Runnable() {

            @Override
            public synchronized void run() {
                if (!remoteFoldersResponded) {
                    Log.w(TAG, "remote music folder no reponse:" + remoteFoldersKey);
                    requestRemoteFolders(remoteFoldersKey);
                }
            }
        };

        private void retryRemoteFolders() {
            if (remoteFolderListeners.size() > 0) {
                requestRemoteFolders(remoteFolderListeners.keyAt(0));
            }
        }

        @Override
        public int getPListSize() {
            return plistSize;
        }

        /**
         * Each call installs a new client callback and posts its own 2 s timeout. A reply calls
         * onSuccess and cancels that timeout; otherwise onFail(-1) runs. listener is called
         * directly on success, so it must not be null.
         */
        @Override
        public void getRemoteMusicFoldersStatus(OnRemoteMusicFoldersStatusListener listener) {
            RemoteFoldersTimeoutTask timeoutTask = new RemoteFoldersTimeoutTask(listener);
            protocol.setFolderStatusListener(new BluzPacket.FolderStatusCallback() {

                @Override
                public void onFolderStatus(FolderStatusInfo status) {
                    listener.onSuccess(toRemoteFoldersStatus(status));
                    handler.removeCallbacks(timeoutTask);
                }
            });

            handler.postDelayed(timeoutTask, 2000);

        }

        /**
         * Mirrors getPList, with the same key packing and queueing, for folder pages; it drops any
         * waiting playlist listeners.
         */
        @Override
        public void getRemoteMusicFolders(int startIndex, int num,
                                          OnRemoteMusicFoldersReadyListener listener) {
            boolean stopped = remoteFolderListeners.size() == 0;
            plistListeners.clear();
            int key = startIndex | num << 16;
            remoteFolderListeners.append(key, listener);
            if (stopped) {
                requestRemoteFolders(key);
            }

        }

        /**
         * Records the key, cancels both kinds of timeout and arms a 5 s one, so only one request
         * of either kind is tracked. A null reply is ignored and left to the timeout to resend. A
         * reply that arrives after the queue was emptied is marked answered and dropped. Key
         * 655380 decodes to start 20 and num 10.
         */
        private synchronized void requestPList(final int key) {
            Log.d(TAG, "getPlistFromClient() called with: key = [" + key + "] isRelease " + released);
            if (released) {
                return;
            }

            plistResponded = false;

            plistKey = key;

            int start = key & 0xffff;
            int num = (key >> 16) & 0xffff;
            handler.removeCallbacks(remoteFoldersTimeoutTask);
            handler.removeCallbacks(plistTimeoutTask);
            handler.postDelayed(plistTimeoutTask, 5000);
            protocol.requestItems(start, num, new BluzPacket.ItemListCallback() {

                @Override
                public void onItems(List<ItemRecord> items) {
                    if (items != null) {
                        plistResponded = true;
                        if (plistListeners.size() != 0) {
                            OnPListEntryReadyListener listener =
                                    plistListeners.get(key);
                            if (listener != null) {
                                ArrayList<PListEntry> pList = new ArrayList<PListEntry>();
                                for (ItemRecord itemRecord : items) {
                                    pList.add(toPListEntry(itemRecord));
                                }
                                listener.onReady(pList);
                            }
                            // Removes the answered key only after answering it, then sends the next
                            // queued key; keyAt(0) is the smallest key, so queued pages are served
                            // in ascending key order, not arrival order.
                            plistListeners.remove(key);
                            retryPlist();
                        }

                    }

                }
            });
        }

        /**
         * Mirrors requestPList for folder pages, with the same 5 s resend, null-reply handling and
         * ascending-key order for the next queued page.
         */
        private synchronized void requestRemoteFolders(final int key) {
            Log.d(TAG, "getRemoteMusicFoldersFromClient() called with: key = [" + key + "] isRelease " + released);
            if (released) {
                return;
            }

            remoteFoldersResponded = false;

            remoteFoldersKey = key;

            int start = key & 0xffff;
            int num = (key >> 16) & 0xffff;

            handler.removeCallbacks(plistTimeoutTask);
            handler.removeCallbacks(remoteFoldersTimeoutTask);
            handler.postDelayed(remoteFoldersTimeoutTask, 5000);
            protocol.requestFolderInfos(start, num, new FolderInfoListCallback() {

                @Override
                public void onFolderInfos(List<FolderInfo> folderInfos) {
                    if (folderInfos != null) {
                        remoteFoldersResponded = true;
                        if (remoteFolderListeners.size() != 0) {
                            OnRemoteMusicFoldersReadyListener listener =
                                    remoteFolderListeners.get(key);
                            if (listener != null) {
                                ArrayList<RemoteMusicFolder> folderList =
                                        new ArrayList<RemoteMusicFolder>();
                                for (FolderInfo folderInfo : folderInfos) {
                                    folderList.add(toRemoteMusicFolder(folderInfo));
                                }
                                listener.onReady(folderList);
                            }
                            remoteFolderListeners.remove(key);
                            retryRemoteFolders();
                        }

                    }
                }
            });

        }

        /**
         * Called on every poll while the device flags the list. With an empty playlist there is no
         * current song to fetch, so ready is reported here; otherwise it waits for
         * requestCurrentSong's reply.
         */
        public void markSongListReady() {
            songListReady = true;
            if (plistSize == 0) {
                notifySongListReady();
            }
        }

        /**
         * The entry takes lyricEnabled and songIndex as they are when the reply arrives. Every
         * reply goes to the change listener, and the first one also reports the manager ready.
         */
        public void requestCurrentSong() {
            protocol.setCurrentSongListener(new BluzPacket.SegmentCallback() {

                @Override
                public void onSegment(SegmentRecord segment) {
                    currentEntry = toMusicEntry(segment);
                    currentEntry.lyric = lyricEnabled;
                    currentEntry.index = songIndex;
                    if (musicChangedListener != null) {
                        musicChangedListener.onChanged(currentEntry);
                    }
                    notifySongListReady();
                }

            });
        }

        private void notifySongListReady() {
            if (readyPending) {
                Log.v(TAG, "music notifyReady, songNum:" + plistSize);

                readyPending = false;
                notifyManagerReady();

            }
        }

        /**
         * Unlike toPListEntry, every text array is decoded without a null check, so each must be
         * non-null.
         */
        private MusicEntry toMusicEntry(SegmentRecord segment) {
            MusicEntry entry = new MusicEntry();
            entry.mimeType = mimeType(segment.type);
            entry.name = decodeString(segment.name, charsetName(segment.nameCharset));
            entry.title = decodeString(segment.title, charsetName(segment.titleCharset));
            entry.artist = decodeString(segment.artist, charsetName(segment.artistCharset));
            entry.album = decodeString(segment.album, charsetName(segment.albumCharset));
            entry.genre = decodeString(segment.genre, charsetName(segment.genreCharset));
            return entry;
        }

        private RemoteMusicFoldersStatus toRemoteFoldersStatus(FolderStatusInfo info) {
            RemoteMusicFoldersStatus s = new RemoteMusicFoldersStatus();
            s.showWay = info.showWay;
            // Masking treats the count as an unsigned byte: a raw -1 (0xFF) becomes 255.
            s.totalFolderNum = info.totalFolderNum & 0xff;
            s.contentChangeId = info.contentChangeId;
            s.macAddress = info.macAddress;
            s.scanStatus = info.scanStatus;
            return s;
        }

        private RemoteMusicFolder toRemoteMusicFolder(FolderInfo folderInfo) {
            RemoteMusicFolder folder = new RemoteMusicFolder();
            folder.musicBeginIndex = folderInfo.beginIndex;
            folder.musicEndIndex = folderInfo.endIndex;
            folder.name = decodeString(folderInfo.folderName, charsetName(folderInfo.encType));
            return folder;
        }

        /**
         * A lyric is delivered only if its key matches the current songIndex. A reply for another
         * song is dropped and the listener stays set for a matching one; after one delivery it is
         * cleared.
         */
        public void requestLyric() {
            protocol.setLyricListener(new BluzPacket.IndexedDataCallback() {
                @Override
                public void onIndexedData(int key, byte[] data) {
                    if (lyricListener != null && key == songIndex) {
                        lyricListener.onReady(data);
                        lyricListener = null;
                    }
                }
            });
        }

        @Override
        public void select(int index) {
            protocol.sendSelect(index);
        }

        @Override
        public void next() {
            protocol.sendNext();
        }

        @Override
        public void previous() {
            protocol.sendPrevious();
        }

        @Override
        public void play() {
            protocol.sendPlay();
        }

        @Override
        public void pause() {
            protocol.sendPause();
        }

        @Override
        public int getCurrentPosition() {
            return position;
        }

        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public void setLoopMode(int mode) {
            protocol.sendLoopMode(mode);
        }

        @Override
        public void getLyric(OnLyricEntryReadyListener listener) {
            lyricListener = listener;
            requestLyric();
        }

        @Override
        public void setOnMusicEntryChangedListener(OnMusicEntryChangedListener listener) {
            musicChangedListener = listener;
        }

        @Override
        public void setOnMusicUIChangedListener(OnMusicUIChangedListener listener) {
            // eqMode is shared with the global state, so this reset also makes the next poll send
            // onEQChanged to the global listener.
            eqMode = -1;
            loopMode = -1;
            musicState = -1;
            musicUIListener = listener;
        }

        /**
         * One instance per status request, so the success callback cancels only the timeout posted
         * for that same call.
         */
        private class RemoteFoldersTimeoutTask implements Runnable {
            private final OnRemoteMusicFoldersStatusListener listener;

            public RemoteFoldersTimeoutTask(OnRemoteMusicFoldersStatusListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(-1);
                }

            }
        }

    }

    /**
     * Sends the same transport commands as the music manager; only its state listener differs.
     */
    private class USoundManagerImpl implements IUSoundManager {
        @Override
        public void next() {
            protocol.sendNext();
        }

        @Override
        public void previous() {
            protocol.sendPrevious();
        }

        @Override
        public void play() {
            protocol.sendPlay();
        }

        @Override
        public void pause() {
            protocol.sendPause();
        }

        @Override
        public void setOnUSoundUIChangedListener(OnUSoundUIChangedListener listener) {
            uSoundState = -1;
            uSoundUIListener = listener;
        }
    }

    private class AuxManagerImpl implements IAuxManager {
        @Override
        public void mute() {
            protocol.sendAuxMute();
        }

        @Override
        public void setOnAuxUIChangedListener(OnAuxUIChangedListener listener) {
            // -1 makes the next poll report the aux state.
            auxState = -1;
            auxUIListener = listener;
        }
    }


    /**
     * Adds a per-type offset to a key within that type's range, or returns -1 for an unknown type
     * or an out-of-range key. Every offset is a multiple of 256 and accepted keys are below 256,
     * so the key becomes the low byte. For example, type 5 with key 0x70 gives 0x4170 and type 1
     * with key 24 gives 20504. Type 2 accepts 0..9 and 50..99.
     */
    public static int buildKey(int type, int key) {
        switch (type) {
            case 5:
                if (key >= 112 && key <= 191) {
                    return key + 16640;
                }
                break;
            case 2:
                if ((key >= 0 && key <= 9) || key >= 50 && key <= 99) {
                    return key + 17152;
                }
                break;
            case 3:
                if (key >= 112 && key <= 191) {
                    return key + 20736;
                }
                break;
            case 1:
                if (key >= 24 && key <= 33) {
                    return key + 20480;
                }
                break;
            case 4:
                if (key >= 112 && key <= 191) {
                    return key + 21248;
                }
                break;
            default:
                break;
        }
        return -1;
    }


}
