package xjm.fenda_android;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.actions.ibluz.manager.BluzManager;

import standin.StandInSpeaker;
import xjm.fenda_android.audio.Constant;
import xjm.fenda_android.audio.MediaPlayerHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest extends OnSpeaker {

    /** The T-88X's remote, opened from its home page once the speaker has reported its source. */
    private RemoteActivity remote(StandInSpeaker speaker) throws Exception {
        connect(speaker);
        // Waiting for the first source report (4) means the remote opens with a known source
        // selected.
        await(() -> MainActivity.t_88xMode == 4);
        home.findViewById(R.id.five_remote_button).performClick();
        return (RemoteActivity) openStarted();
    }

    /**
     * Builds the key the same way as OnSpeaker.setOnSpeaker but returns without waiting for a
     * reply, so the caller waits on the screen's state instead.
     */
    private static void send(int key, int value1, int value2) {
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, key), value1, value2, new byte[0]);
    }

    /**
     * Reads the resource id that the play button's current drawable was made from, so the tests
     * can tell its play icon from its stop icon.
     */
    private static int icon(RemoteActivity remote) {
        return shadowOf(remote.playButton.getDrawable()).getCreatedFromResId();
    }

    /**
     * JUnit runs this before the inherited stop. It releases the player singleton and empties the
     * static song list and index, which would otherwise carry over into the next test.
     */
    @After
    public void stopThePhonesPlayer() {
        MediaPlayerHelper.getInstance(RuntimeEnvironment.getApplication()).release();
        Constant.MusicPlayData.myMusicList.clear();
        Constant.MusicPlayData.CURRENT_PLAY_INDEX = 0;
    }

    @Test
    public void sourcesRadioKeysAndVolumeFollowTheSpeaker() throws Exception {
        RemoteActivity remote = remote(new StandInSpeaker("T-88X", 0x39));
        // Bluetooth: the phone's play row, no radio keys
        await(() -> remote.bluetooth.isSelected());
        assertTrue(remote.playLayout.isShown());
        // Radio keys are disabled while the source is Bluetooth, and only FM enables them.
        assertFalse(remote.scanButton.isEnabled());

        click(remote.fmButton);
        await(() -> MainActivity.t_88xMode == 3);
        assertTrue(remote.fmButton.isSelected() && !remote.bluetooth.isSelected() && remote.scanButton.isEnabled());
        click(remote.scanButton);
        // A category-3 command on key 0x82 follows the scan tap, and the test then waits for the
        // speaker's 0x82 reply with value 1 of 0x0100.
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x82), 0, 0, new byte[0]);
        awaitReply(0x82, 0x0100, 0);

        click(remote.hdmiButton);
        await(() -> MainActivity.t_88xMode == 2);
        assertFalse(remote.playLayout.isShown());
        // another remote picks USB
        send(0x88, 5, 0);
        await(() -> remote.usbButton.isSelected() && !remote.hdmiButton.isSelected() && remote.playLayout.isShown());

        // This is OnSpeaker.drag written out: set the progress, then end the touch so the listener
        // sends the volume.
        remote.volumeSeekBar.setProgress(25);
        shadowOf(remote.volumeSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(remote.volumeSeekBar);
        await(() -> MainActivity.currentSound == 25);
    }

    @Test
    public void theSwitchesAndTheEqBarsSetTheSpeakerAndTheMicSwitchUnlocksItsBars() throws Exception {
        RemoteActivity remote = remote(new StandInSpeaker("T-88X", 0x39));
        // A tap at the top of the mic bar leaves it at 15, because the bar stays locked while the
        // mic switch is off.
        tap(remote.micSeekBar, 1);
        assertEquals(15, remote.micSeekBar.getValue());

        // each switch waits for the speaker's report before it takes another tap
        click(remote.micButton);
        click(remote.moiveButton);
        // Both switches disable themselves as soon as they are tapped and only enable again once
        // the speaker's report has come back.
        assertFalse(remote.micButton.isEnabled() || remote.moiveButton.isEnabled());
        await(() -> remote.micButton.isEnabled() && remote.moiveButton.isEnabled());
        assertTrue(remote.micButton.isChecked() && remote.moiveButton.isChecked());

        // near its bottom the mic bar is 1 of 30: treble 5, bass 5, echo 7, mic 1
        tap(remote.micSeekBar, down(remote.micSeekBar, 0.99f));
        // Value 1 packs treble in the high byte and bass in the low one, and value 2 packs echo
        // and mic, so 5, 5, 7, 1 become 0x0505 and 0x0701.
        awaitReply(0x87, 0x0505, 0x0701);

        // another remote sets treble 7, bass 2, echo 4, mic 20, then turns the mic off
        send(0x87, 0x0702, 0x0414);
        await(() -> remote.bassSeekBar.getValue() == 2 && remote.trebleSeekBar.getValue() == 7
                && remote.echoSeekBar.getValue() == 4 && remote.micSeekBar.getValue() == 20);
        send(0x88, 0, 1);
        await(() -> !remote.micButton.isChecked());
        // With the mic off, taps on the mic and echo bars change nothing, so both keep the 20 and
        // 4 that the report set.
        tap(remote.micSeekBar, 1);
        tap(remote.echoSeekBar, 1);
        assertEquals(20, remote.micSeekBar.getValue());
        assertEquals(4, remote.echoSeekBar.getValue());
    }

    @Test
    public void playGoesToThePhonesPlayerOnBluetoothAndToTheSpeakerOnUsb() throws Exception {
        RemoteActivity remote = remote(new StandInSpeaker("T-88X", 0x39).withSongs("one.mp3", "two.mp3"));
        click(remote.playButton);
        // The song list is still empty, so play only shows a toast.
        assertEquals("Mobile phones don't store music", ShadowToast.getTextOfLatestToast());

        for (String name : new String[]{"one", "two"}) {
            MusicData song = new MusicData();
            song.setFilePath("/sdcard/Music/" + name + ".mp3");
            song.setMusicName(name);
            // Registering each path with ShadowMediaPlayer, with a 60000 ms duration and no
            // preparation delay, lets the phone's player prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFilePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            Constant.MusicPlayData.myMusicList.add(song);
        }
        click(remote.playButton);
        await(() -> icon(remote) == R.drawable.remote_music_stop);
        assertTrue(MediaPlayerHelper.isPlaying());
        click(remote.findViewById(R.id.remote_next_button));
        // On Bluetooth, next and previous only move the static play index, from 0 to 1 and back.
        assertEquals(1, Constant.MusicPlayData.CURRENT_PLAY_INDEX);
        click(remote.findViewById(R.id.remote_before_button));
        assertEquals(0, Constant.MusicPlayData.CURRENT_PLAY_INDEX);
        click(remote.playButton);
        await(() -> icon(remote) == R.drawable.remote_music_play);
        assertFalse(MediaPlayerHelper.isPlaying());

        click(remote.usbButton);
        await(() -> MainActivity.t_88xMode == 5);
        // Emptying the replies here keeps earlier 0x88 reports from satisfying the play and stop
        // waits below.
        replies.clear();
        click(remote.playButton);
        // The icon flips at once on the tap, before the speaker has reported anything.
        assertEquals(R.drawable.remote_music_stop, icon(remote));
        // the speaker's report: bits 16-23 of value 1 are 2 when it plays, 1 when stopped
        await(() -> replies.stream().anyMatch(r -> r[0] == 0x88 && (r[1] >> 16 & 0xff) == 2));
        click(remote.playButton);
        await(() -> replies.stream().anyMatch(r -> r[0] == 0x88 && (r[1] >> 16 & 0xff) == 1));
        assertEquals(R.drawable.remote_music_play, icon(remote));
        // On USB, play never starts the phone's own player.
        assertFalse(MediaPlayerHelper.isPlaying());
        // next and previous go to the speaker as transport keys 3 and 4, which it keeps
        click(remote.findViewById(R.id.remote_next_button));
        // After each transport tap, a category-3 command on key 0x8A is sent, and the test waits
        // for the speaker's 0x8A reply carrying the key it kept.
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x8A), 0, 0, new byte[0]);
        awaitReply(0x8A, 3, 0);
        click(remote.findViewById(R.id.remote_before_button));
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x8A), 0, 0, new byte[0]);
        awaitReply(0x8A, 4, 0);
    }
}
