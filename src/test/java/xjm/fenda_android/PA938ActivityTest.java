package xjm.fenda_android;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSpeaker;

import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class PA938ActivityTest extends OnSpeaker {

    @Test
    public void aLineInReportOpensTheMixerWhichSetsTheSpeakerAndFollowsIt() throws Exception {
        connect(new StandInSpeaker("PA938", 0x40));
        MainActivity.mBluzManager.setMode(3);
        await(() -> MainActivity.currentMode == 3);
        PA938Activity mixer = (PA938Activity) openStarted();

        // mic in the high byte, echo in the low one, bass apart
        drag(mixer.micSeekBar, 12);
        // Mic 12 is 0x0C, so it fills the high byte and gives 0x0C00; echo 5 then fills the low
        // byte, which gives 0x0C05.
        awaitReply(0x87, 0x0C00, 0);
        drag(mixer.echoSeekBar, 5);
        awaitReply(0x87, 0x0C05, 0);
        mixer.bassButton.performClick();
        awaitReply(0x87, 0x0C05, 1);

        // another remote sets mic 20, echo 3, bass off
        setOnSpeaker(0x87, 0x1403, 0);
        await(() -> mixer.micSeekBar.getProgress() == 20 && mixer.echoSeekBar.getProgress() == 3 && !mixer.bassButton.isChecked());

        drag(mixer.volumeSeekBar, 17);
        // Volume is not checked through a custom reply but through the shared
        // MainActivity.currentSound, and the bar must show the same value.
        await(() -> MainActivity.currentSound == 17 && mixer.volumeSeekBar.getProgress() == 17);
    }
}
