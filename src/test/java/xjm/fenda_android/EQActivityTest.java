/*
 * Tests the F6000X's sound screen, which is reached from the home page's EQ icon. Its four
 * vertical bars and its switch send the speaker one packed EQ command and redraw from the
 * speaker's replies. While the switch is on, only the front bar accepts taps. Other tests cover
 * volume and mute, and check that an EQSeekBar draws with real graphics both at its track image's
 * own size and after being taken off the screen and put back.
 */
package xjm.fenda_android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInSpeaker;

import static org.junit.Assert.assertEquals;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class EQActivityTest extends OnSpeaker {

    /** The F6000X's sound screen, opened from the home page's title bar. */
    private EQActivity eq() throws Exception {
        connect(new StandInSpeaker("F6000X", 0x37));
        home.findViewById(R.id.eq_imageView).performClick();
        return (EQActivity) openStarted();
    }

    /** The bars' values and the switch, as shown. */
    private static String shown(EQActivity eq) {
        // Reads front, center, rear and sub in that order, then the switch.
        return eq.fratSeekBar.getValue() + " " + eq.centerSeekBar.getValue() + " " + eq.rearSeekBar.getValue()
                + " " + eq.subSeekBar.getValue() + (eq.eqSwitch.isChecked() ? " on" : " off");
    }

    @Test
    public void theBarsAndTheSwitchSetTheSpeakersEqAndFollowItsReplies() throws Exception {
        EQActivity eq = eq();
        assertEquals(eq.getString(R.string.sound_string), eq.titleTextView.getText());
        // another remote sets the speaker: switch off, front 3, center 2, rear 7, sub 9
        setOnSpeaker(0x85, 0x0302, 0x0709);
        await(() -> shown(eq).equals("3 2 7 9 off"));

        // a quarter of the way down is 8 of 10; the bottom is 0
        tap(eq.fratSeekBar, down(eq.fratSeekBar, 0.25f));
        // The last pixel row is the bottom of the bar, which is value 0.
        tap(eq.centerSeekBar, eq.centerSeekBar.getHeight() - 1);
        assertEquals("8 0 7 9 off", shown(eq));
        awaitReply(0x85, 0x0800, 0x0709);

        // switched on, only the front bar moves
        eq.eqSwitch.performClick();
        // Bit 16 of the second value carries the switch, so front 8, center 0 and switch on reads
        // 0x10800.
        awaitReply(0x85, 0x10800, 0x0709);
        // y = 1 is the top of a bar, value 10. The rear tap is ignored because the switch is on.
        tap(eq.rearSeekBar, 1);
        tap(eq.fratSeekBar, 1);
        assertEquals("10 0 7 9 on", shown(eq));
        // Front 10 is 0x0A in the high byte, which with the switch bit gives 0x10A00.
        awaitReply(0x85, 0x10A00, 0x0709);
        // and switched off by the speaker, all move again
        setOnSpeaker(0x85, 0x0A00, 0x0709);
        await(() -> !eq.eqSwitch.isChecked());
        tap(eq.rearSeekBar, 1);
        assertEquals(10, eq.rearSeekBar.getValue());
    }

    @Test
    public void theVolumeAndTheMuteButtonSetTheSpeaker() throws Exception {
        EQActivity eq = eq();
        SeekBar volume = eq.volumeSeekBar;
        drag(volume, 12);
        await(() -> MainActivity.currentSound == 12);
        eq.findViewById(R.id.sound_imageView).performClick();
        await(() -> MainActivity.isMute);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBarOfItsImagesOwnSizeDraws() {
        // Native graphics mode decodes the real image, so the bar is laid out at its true size.
        // The test passes as long as draw does not throw.
        Bitmap track = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.eq_bg);
        EQSeekBar bar = new EQSeekBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, track.getWidth(), track.getHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBarTakenOffTheScreenAndPutBackDraws() {
        EQSeekBar bar = open(EQActivity.class, null).fratSeekBar;
        putBackAndDraw(bar);
    }
}
