package xjm.fenda_android;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSpeaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class XBassActivityTest extends OnSpeaker {

    @Test
    public void theBassSwitchSetsTheSpeakerAndFollowsItsReplies() throws Exception {
        connect(new StandInSpeaker("W20", 0x38));
        // the W20 on line-in opens its bass screen, titled for it
        MainActivity.mBluzManager.setMode(3);
        await(() -> MainActivity.currentMode == 3);
        XBassActivity bass = (XBassActivity) openStarted();
        assertEquals(bass.getString(R.string.local_music), bass.titleTextView.getText());

        bass.bassButton.performClick();
        // Switching on gives value 2 of 1; value 1 stays 1, both here and in the off report below.
        awaitReply(0x86, 1, 1);
        // another remote turns it off
        setOnSpeaker(0x86, 1, 0);
        await(() -> !bass.bassButton.isChecked());

        SeekBar volume = bass.volumeSeekBar;
        // This is OnSpeaker.drag written out; the volume is checked on the shared currentSound
        // rather than through a custom reply.
        volume.setProgress(9);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        await(() -> MainActivity.currentSound == 9);
    }
}
