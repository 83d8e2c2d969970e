/*
 * Tests BluzManager end to end against a speaker reached through Phone. Each test connects, waits
 * for the manager's ready callback, then puts the speaker into a mode and asks for the matching
 * sub-manager for music, radio, line-in, alarms, recording or USB sound. Each sub-manager reports
 * readiness through its own callback. Replies arrive on other threads, so every check waits with
 * await on the shared seen list or on a per-test collection, where listeners record events as
 * short strings such as "mode 4". The @After hook releases the manager before the device link.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnDAEChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFolder;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFoldersStatus;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import standin.Phone;
import standin.StandInSpeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class BluzManagerTest {
    private Phone phone;
    private BluzManager manager;
    /**
     * Collects the reports of every listener in a test; a test clears it only when a state string
     * that is already present has to be seen again.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Builds the link and the manager and blocks until the manager's ready callback fires. Only
     * then is the global listener set, so later mode, volume and EQ reports land in seen.
     */
    private BluzManager connect(StandInSpeaker speaker) {
        phone = Phone.connect(speaker);
        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        final boolean[] ready = {false};
        manager = new BluzManager(RuntimeEnvironment.getApplication(), phone.device, () -> ready[0] = true);
        await(() -> ready[0]);
        manager.setOnGlobalUIChangedListener(new OnGlobalUIChangedListener() {
            @Override
            public void onEQChanged(int mode) {
                seen.add("eq " + mode);
            }

            @Override
            public void onBatteryChanged(int level, boolean charging) {
            }

            @Override
            public void onVolumeChanged(int volume, boolean mute) {
                seen.add("volume " + volume + (mute ? " muted" : ""));
            }

            @Override
            public void onModeChanged(int mode) {
                seen.add("mode " + mode);
            }
        });
        return manager;
    }

    @After
    public void release() {
        // manager is null when a test never built one, or when it released the manager itself and
        // cleared the field, as releaseStopsTheLink does.
        if (manager != null) {
            manager.release();
        }
        if (phone != null) {
            phone.device.release();
        }
    }

    @Test
    public void modeVolumeAndCustomCommandsGoToTheSpeakerAndComeBack() {
        connect(new StandInSpeaker("PA938", 0x40));
        final List<int[]> replies = new ArrayList<>();
        manager.setOnCustomCommandListener(new OnCustomCommandListener() {
            @Override
            public void onReady(int key, int arg1, int arg2, byte[] data) {
                // masked as MainActivity reads it
                replies.add(new int[]{key & 0xFFFFBEFF, arg1, arg2});
            }
        });
        // The first mode and volume reports are awaited before any change is sent, so later waits
        // compare against a known start.
        await(() -> seen.contains("mode 0") && seen.contains("volume 15"));

        manager.setMode(4);
        manager.setVolume(20);
        manager.switchMute();
        // After switchMute the volume report carries the mute flag, giving "volume 20 muted"
        // rather than "volume 20".
        await(() -> seen.contains("mode 4") && seen.contains("volume 20 muted"));

        manager.sendCustomCommand(BluzManager.buildKey(3, 0x83), 0, 0, new byte[0]);
        await(() -> replies.size() == 1);
        // The mask clears bits 0x4100, so a key such as 0x4183 reads as 0x83.
        assertEquals(0x83, replies.get(0)[0]);
        // The second argument carries the value the speaker was built with, 0x40.
        assertEquals(0x40, replies.get(0)[2] & 0xFF);

        // The first command sends 1 and 1 for 0x86, and the second reads 0x86 back. The awaited
        // second reply carries the 1 that was set.
        manager.sendCustomCommand(BluzManager.buildKey(4, 0x86), 1, 1, new byte[0]);
        manager.sendCustomCommand(BluzManager.buildKey(3, 0x86), 0, 0, new byte[0]);
        await(() -> replies.size() == 2);
        assertEquals(0x86, replies.get(1)[0]);
        assertEquals(1, replies.get(1)[2]);
        // The phone's first event still names the speaker and the main link; nothing in the test
        // replaced the connection.
        assertTrue(phone.events.get(0).startsWith("connected PA938 main=true"));
    }

    /** Switches the speaker's mode and waits until the manager reports it. */
    private void switchTo(int mode) {
        manager.setMode(mode);
        await(() -> seen.contains("mode " + mode));
    }

    /**
     * Returns a fresh false flag for a sub-manager's ready callback to set.
     */
    private static boolean[] ready() {
        return new boolean[1];
    }

    @Test
    public void musicListComesInPagesAndTheSpeakerPlaysWhatIsAsked() {
        connect(new StandInSpeaker("F6000X", 0x37)
                .withSongs("one.mp3", "two.wav", "three.flac", "four.mp3", "five.mp3", "six.ape", "seven.mp3"));
        switchTo(2);
        boolean[] ready = ready();
        IMusicManager music = manager.getMusicManager(() -> ready[0] = true);
        final List<MusicEntry> songs = new ArrayList<>();
        // Listeners are set before the wait, so the first entry report after readiness is caught
        // in songs.
        music.setOnMusicEntryChangedListener(songs::add);
        music.setOnMusicUIChangedListener(new OnMusicUIChangedListener() {
            @Override
            public void onLoopChanged(int loop) {
                seen.add("loop " + loop);
            }

            @Override
            public void onStateChanged(int state) {
                seen.add("state " + state);
            }
        });
        await(() -> ready[0]);
        assertEquals(7, music.getPListSize());
        // Indexes start at 1 and the title drops the file extension, so one.mp3 gives title "one"
        // with index 1.
        assertEquals("one.mp3", songs.get(0).name);
        assertEquals("one", songs.get(0).title);
        assertEquals(1, songs.get(0).index);

        final List<List<PListEntry>> pages = new ArrayList<>();
        // A page is asked for by first index and count. (1, 5) gives songs 1 to 5, while (6, 5)
        // gives only 6 and 7 because the list ends at 7.
        music.getPList(1, 5, pages::add);
        music.getPList(6, 5, pages::add);
        await(() -> pages.size() == 2);
        assertEquals(5, pages.get(0).size());
        assertEquals(2, pages.get(1).size());
        assertEquals("three.flac", pages.get(0).get(2).name);
        // Here the mime type is FLAC for three.flac.
        assertEquals("FLAC", pages.get(0).get(2).mimeType);
        assertEquals(7, pages.get(1).get(1).index);
        assertEquals("seven.mp3", pages.get(1).get(1).name);

        music.select(3);
        // select plays the chosen song, so the test waits both for a new entry with index 3 and
        // for state 1.
        await(() -> songs.get(songs.size() - 1).index == 3 && seen.contains("state 1"));
        assertEquals("three.flac", songs.get(songs.size() - 1).name);
        // The duration is the value reported for the current song, 180000 here.
        assertEquals(180000, music.getDuration());
        music.pause();
        await(() -> seen.contains("state 2"));
        // next moves from 3 to 4; the two previous calls then step back to 2, and only the last
        // entry is checked.
        music.next();
        await(() -> songs.get(songs.size() - 1).index == 4);
        music.previous();
        music.previous();
        await(() -> songs.get(songs.size() - 1).index == 2);
        music.setLoopMode(1);
        await(() -> seen.contains("loop 1"));
    }

    @Test
    public void pagesAskedSmallerFirstWhileOneIsOnItsWayEachGoToTheirOwnListener() {
        connect(new StandInSpeaker("F6000X", 0x37)
                .withFolder("Rock", "one.mp3", "two.mp3").withFolder("Jazz", "three.mp3").withFolder("Pop", "four.mp3"));
        switchTo(2);
        boolean[] ready = ready();
        IMusicManager music = manager.getMusicManager(() -> ready[0] = true);
        await(() -> ready[0]);
        final List<String> got = new ArrayList<>();
        // The page from 3 is asked for first and the one from 1 second. Each reply reaches the
        // listener passed with its own request, in that order.
        music.getPList(3, 2, page -> got.add("from 3: " + page.get(0).name));
        music.getPList(1, 2, page -> got.add("from 1: " + page.get(0).name));
        await(() -> got.size() == 2);
        assertEquals(Arrays.asList("from 3: three.mp3", "from 1: one.mp3"), got);

        got.clear();
        // Folders are numbered from 1 like songs, so (2, 2) starts at Jazz and (1, 1) at Rock.
        music.getRemoteMusicFolders(2, 2, folders -> got.add("from 2: " + folders.get(0).name));
        music.getRemoteMusicFolders(1, 1, folders -> got.add("from 1: " + folders.get(0).name));
        await(() -> got.size() == 2);
        assertEquals(Arrays.asList("from 2: Jazz", "from 1: Rock"), got);
    }

    @Test
    public void foldersLyricPlayListAndSoundSettingsAreAnsweredFromWhatWasSetOrSetUp() {
        StandInSpeaker speaker = new StandInSpeaker("F6000X", 0x37)
                .withFolder("Rock", "one.mp3", "two.mp3").withFolder("Jazz", "three.mp3")
                .withLyric("two.mp3", "[00:01]la la");
        connect(speaker);
        // The folder list comes from the speaker's setup before any mode switch; the second
        // folder, Jazz, has mode command 0x102.
        assertEquals(2, manager.getMusicFolderList().size());
        assertEquals("Jazz", manager.getMusicFolderList().get(1).name);
        assertEquals(0x102, manager.getMusicFolderList().get(1).modeCommand);
        switchTo(2);
        boolean[] ready = ready();
        IMusicManager music = manager.getMusicManager(() -> ready[0] = true);
        final List<MusicEntry> songs = new ArrayList<>();
        music.setOnMusicEntryChangedListener(songs::add);
        await(() -> ready[0]);

        final RemoteMusicFoldersStatus[] status = new RemoteMusicFoldersStatus[1];
        music.getRemoteMusicFoldersStatus(new OnRemoteMusicFoldersStatusListener() {
            @Override
            public void onSuccess(RemoteMusicFoldersStatus s) {
                status[0] = s;
            }

            @Override
            public void onFail(int error) {
                seen.add("folder status failed");
            }
        });
        final List<List<RemoteMusicFolder>> folders = new ArrayList<>();
        music.getRemoteMusicFolders(1, 5, folders::add);
        await(() -> status[0] != null && folders.size() == 1);
        // The folder status counts both folders and carries the speaker's own address.
        assertEquals(2, status[0].totalFolderNum);
        assertEquals(speaker.address, status[0].macAddress);
        RemoteMusicFolder rock = folders.get(0).get(0);
        // Rock holds songs 1 and 2, so Jazz starts at 3: folders take consecutive ranges of the
        // overall song numbering.
        assertEquals("Rock 1-2", rock.name + " " + rock.musicBeginIndex + "-" + rock.musicEndIndex);
        assertEquals(3, folders.get(0).get(1).musicBeginIndex);

        music.select(2);
        await(() -> songs.get(songs.size() - 1).index == 2);
        // two.mp3 was set up with a lyric, so its entry has the lyric flag set.
        assertTrue(songs.get(songs.size() - 1).lyric);
        final byte[][] lyric = new byte[1][];
        music.getLyric(l -> lyric[0] = l);
        await(() -> lyric[0] != null);
        // trim removes the surrounding spaces and any zero bytes, since String.trim drops every
        // character at or below a space.
        assertEquals("[00:01]la la", new String(lyric[0], StandardCharsets.UTF_8).trim());

        // the play list leaves out the current song, so its first one plays
        music.setPList(new short[]{3, 1});
        await(() -> music.getPListSize() == 2 && "three.mp3".equals(songs.get(songs.size() - 1).name));
        final List<List<PListEntry>> pages = new ArrayList<>();
        music.getPList(1, 5, pages::add);
        await(() -> pages.size() == 1);
        assertEquals(2, pages.get(0).size());
        assertEquals("one.mp3", pages.get(0).get(1).name);
        // Entries keep their song number, not their place in the play list: one.mp3 is second yet
        // has index 1.
        assertEquals(1, pages.get(0).get(1).index);

        manager.setOnDAEChangedListener(new OnDAEChangedListener() {
            @Override
            public void onDAEModeChanged(int mode) {
                seen.add("dae " + mode);
            }

            @Override
            public void onDAEOptionChanged(byte option) {
                seen.add("option " + option);
            }
        });
        int[] bands = {-3, 0, 2, 5, 0, -1, 4};
        manager.setEQParam(bands);
        manager.setDAEEQParam(new int[]{1, 2, 3, 4, 5, 6, 7});
        manager.setDAEOption((byte) 2);
        // The awaited "eq 7", "dae 7" and "option 2" reports show that each setting reached the
        // speaker before the stored bands are compared.
        await(() -> seen.contains("eq 7") && seen.contains("dae 7") && seen.contains("option 2"));
        // bands(false) holds the plain EQ values and bands(true) the DAE ones, so the two sets
        // must not overwrite each other.
        assertArrayEquals(bands, speaker.bands(false));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7}, speaker.bands(true));
        manager.setDAEEQMode(3);
        await(() -> seen.contains("dae 3"));
        // seen is cleared so that only reports after setDAENoDigitalSound can satisfy the wait for
        // mode 0 and option 0.
        seen.clear();
        manager.setDAENoDigitalSound();
        await(() -> seen.contains("dae 0") && seen.contains("option 0"));

        boolean[] alarmsReady = ready();
        IAlarmManager alarms = manager.getAlarmManager(() -> alarmsReady[0] = true);
        await(() -> alarmsReady[0]);
        // The alarm manager lists the speaker's folders as ring folders; Jazz is again second,
        // with value 2.
        assertEquals("Jazz", alarms.getRingFolderList().get(1).name);
        assertEquals(2, alarms.getRingFolderList().get(1).value);
        assertEquals(2, alarms.getRingList().get(2).source);
    }

    @Test
    public void radioListsItsChannelsTunesAndScans() {
        connect(new StandInSpeaker("W20", 0x38).withChannels(87500, 98000, 101700));
        switchTo(4);
        boolean[] ready = ready();
        IRadioManager radio = manager.getRadioManager(() -> ready[0] = true);
        await(() -> ready[0]);
        // The channel list holds the channels the speaker was set up with, in the same order.
        assertEquals(3, radio.getList().size());
        assertEquals(98000, radio.getList().get(1).channel);

        radio.setOnRadioUIChangedListener(new OnRadioUIChangedListener() {
            @Override
            public void onStateChanged(int state) {
                seen.add("radio " + state);
            }

            @Override
            public void onChannelChanged(int channel) {
                seen.add("channel " + channel);
            }

            @Override
            public void onBandChanged(int band) {
            }
        });
        final List<List<RadioEntry>> scans = new ArrayList<>();
        // Each scan result is copied at callback time, so the recorded list keeps what was
        // reported then.
        radio.setOnScanCompletionListener(list -> scans.add(new ArrayList<>(list)));
        radio.select(101700);
        // Both the reported channel and getCurrentChannel must show 101700 before the test goes
        // on.
        await(() -> seen.contains("channel 101700") && radio.getCurrentChannel() == 101700);
        radio.switchMute();
        await(() -> seen.contains("radio 2"));

        radio.scan();
        // A scan reports state 3 and hands over the channel list, which starts at 87500 and holds
        // all three channels.
        await(() -> seen.contains("radio 3") && !scans.isEmpty());
        assertEquals(3, scans.get(0).size());
        assertEquals(87500, scans.get(0).get(0).channel);
    }

    @Test
    public void lineInMutesAndPlaysAgain() {
        connect(new StandInSpeaker("F580X", 0x32));
        switchTo(3);
        boolean[] ready = ready();
        IAuxManager aux = manager.getAuxManager(() -> ready[0] = true);
        aux.setOnAuxUIChangedListener(state -> seen.add("aux " + state));
        // Line-in reports state 1 once the manager is ready and the listener is set.
        await(() -> ready[0] && seen.contains("aux 1"));
        aux.mute();
        await(() -> seen.contains("aux 2"));
        // "aux 1" is already in seen, so it is cleared before the second mute, which brings the
        // state back to 1.
        seen.clear();
        aux.mute();
        await(() -> seen.contains("aux 1"));
    }

    @Test
    public void alarmsAreSetRingSnoozeStopAndAreRemoved() {
        connect(new StandInSpeaker("T5", 0x36).withSongs("bell.mp3", "birds.mp3"));
        Calendar seven = Calendar.getInstance();
        seven.set(2024, Calendar.MAY, 6, 7, 0, 0);
        // The speaker's clock is set to 7:00 so that the wake alarm set for 7:00 rings without
        // waiting.
        manager.setSystemTime(seven);
        boolean[] ready = ready();
        IAlarmManager alarms = manager.getAlarmManager(() -> ready[0] = true);
        await(() -> ready[0]);
        assertTrue(alarms.getList().isEmpty());
        assertEquals(2, alarms.getRingList().size());
        // The ring list holds the speaker's songs with ids from 1: birds.mp3, the second song, has
        // id 2.
        assertEquals("birds.mp3", alarms.getRingList().get(1).name);
        assertEquals(2, alarms.getRingList().get(1).id);

        alarms.setOnAlarmUIChangedListener(state -> seen.add("alarm " + state));
        AlarmEntry wake = alarm(1, "wake", 7, 0);
        // With the helper's repeat[1], wake repeats on entries 0, 1 and 4 of the repeat array.
        wake.repeat[0] = true;
        wake.repeat[4] = true;
        alarms.set(wake);
        alarms.set(alarm(2, "later", 9, 30));
        // Setting wake makes the alarm ring with state 1; snooze then gives 2 and off gives 0.
        await(() -> seen.contains("alarm 1"));
        alarms.snooze();
        await(() -> seen.contains("alarm 2"));
        alarms.off();
        await(() -> seen.contains("alarm 0"));

        // After wake is removed, a mode switch and a fresh alarm manager load the list again,
        // which now holds only later.
        alarms.remove(wake);
        switchTo(2);
        boolean[] again = ready();
        IAlarmManager reloaded = manager.getAlarmManager(() -> again[0] = true);
        await(() -> again[0]);
        assertEquals(1, reloaded.getList().size());
        AlarmEntry later = reloaded.getList().get(0);
        assertEquals("later", later.title);
        // Every field set through the alarm helper comes back unchanged: index 2, 9:30, switched
        // on, repeating on entry 1 only, and ring id 2.
        assertEquals(2, later.index);
        assertEquals(9, later.hour);
        assertEquals(30, later.minute);
        assertTrue(later.state);
        assertTrue(later.repeat[1]);
        assertFalse(later.repeat[2]);
        assertEquals(2, later.ringId);

        final int[] snooze = new int[3];
        reloaded.setSnoozeMessage(5, 10, 1);
        // The three snooze values are packed into one int: 5 + 100 * 10 + 10000 * 1 = 11005, which
        // is the value the wait checks.
        reloaded.getSnoozeMessage((value, time, mod) -> snooze[0] = value + 100 * time + 10000 * mod);
        await(() -> snooze[0] == 5 + 1000 + 10000);
        reloaded.removeAll();
        // Switching mode before asking again makes a new alarm manager load the emptied list.
        switchTo(0);
        boolean[] third = ready();
        IAlarmManager empty = manager.getAlarmManager(() -> third[0] = true);
        await(() -> third[0]);
        assertTrue(empty.getList().isEmpty());
    }

    /**
     * Builds an alarm that is switched on, repeats on repeat[1] and rings with ring type 0 and
     * ring id 2.
     */
    private static AlarmEntry alarm(int index, String title, int hour, int minute) {
        AlarmEntry entry = new AlarmEntry();
        entry.index = index;
        entry.title = title;
        entry.state = true;
        entry.hour = hour;
        entry.minute = minute;
        entry.repeat[1] = true;
        entry.ringType = 0;
        entry.ringId = 2;
        return entry;
    }

    @Test
    public void recordingStartsPausesAndStops() {
        connect(new StandInSpeaker("T-88X", 0x39));
        switchTo(13);
        boolean[] ready = ready();
        IRecordManager record = manager.getRecordManager(() -> ready[0] = true);
        await(() -> ready[0]);
        record.setOnRecordUIChangedListener(new OnRecordUIChangedListener() {
            @Override
            public void onRecordTimeChanged(int hours, int minutes, int seconds) {
            }

            @Override
            public void onStateChanged(int state) {
                seen.add("record " + state);
            }
        });
        // The record state 0 is reported once the listener is set, before recStart is called.
        await(() -> seen.contains("record 0"));
        record.recStart();
        await(() -> seen.contains("record 1"));
        record.recPause();
        await(() -> seen.contains("record 2"));
        // "record 0" is already in seen, so it is cleared before the stop is checked.
        seen.clear();
        record.recStop();
        await(() -> seen.contains("record 0"));
    }

    @Test
    public void usbSoundKeysPlayPauseAndSkip() {
        connect(new StandInSpeaker("T2", 0x34));
        switchTo(5);
        boolean[] ready = ready();
        IUSoundManager sound = manager.getUSoundManager(() -> ready[0] = true);
        await(() -> ready[0]);
        sound.setOnUSoundUIChangedListener(state -> seen.add("usound " + state));
        // The first USB sound state is 0; play gives 1 and pause gives 0 again.
        await(() -> seen.contains("usound 0"));
        sound.play();
        await(() -> seen.contains("usound 1"));
        // Each clear drops the earlier "usound 1" or "usound 0", so the next wait needs a new
        // report.
        seen.clear();
        sound.pause();
        await(() -> seen.contains("usound 0"));
        // next and previous go to the host, whose track then plays
        sound.next();
        await(() -> seen.contains("usound 1"));
        seen.clear();
        sound.pause();
        await(() -> seen.contains("usound 0"));
        sound.previous();
        await(() -> seen.contains("usound 1"));
    }

    @Test
    public void aManagerAskedForBeforeTheLinkIsReadyIsToldOnce() throws Exception {
        phone = Phone.connect(new StandInSpeaker("F580X", 0x32));
        final List<String> calls = new ArrayList<>();
        // The manager's own ready callback records "start" and the aux manager's records "aux".
        manager = new BluzManager(RuntimeEnvironment.getApplication(), phone.device, () -> calls.add("start"));
        manager.getAuxManager(() -> calls.add("aux"));
        // the link's own ready call is posted while the aux manager's ready message waits
        Field commandThread = BluzManager.class.getDeclaredField("commandThread");
        commandThread.setAccessible(true);
        ((Thread) commandThread.get(manager)).join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Only "aux" is recorded: the aux manager's ready call comes once, and the manager's own
        // ready call to "start" does not come.
        assertEquals(Collections.singletonList("aux"), calls);
    }

    @Test
    public void releaseStopsTheLink() throws Exception {
        StandInSpeaker speaker = new StandInSpeaker("T200X", 0x31);
        connect(speaker);
        manager.release();
        // framesHeard is read after release, so any frame the speaker gets from now on would
        // change the count.
        int heard = speaker.framesHeard();
        manager.setVolume(3);
        // Twenty rounds advance the main looper by 100 ms each and sleep 20 ms of real time,
        // giving any background thread the chance to send.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(heard, speaker.framesHeard());
        // Clearing the field keeps the @After hook from releasing the manager a second time.
        manager = null;
    }
}
