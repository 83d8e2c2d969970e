/*
 * Tests the line-in screen against a StandInSpeaker. The home page's line-in button switches the
 * speaker to mode 3 and opens AuxActivity. That screen's play icon, turning cover, loading view
 * and volume bar follow the speaker's state, and it closes when the speaker leaves the mode. A
 * second test checks which sound screen the EQ icon opens for each model number.
 */
package xjm.fenda_android;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class AuxActivityTest extends OnSpeaker {

    @Test
    public void lineInMutesAndUnmutesAndSetsTheVolume() {
        connect(new StandInSpeaker("T5", 0x35));
        await(() -> home.hasLineIn);
        tap(home, R.id.three_led_button);
        await(() -> MainActivity.currentMode == 3);
        AuxActivity aux = next(home, AuxActivity.class);
        ImageView play = (ImageView) aux.findViewById(R.id.aux_playButton);
        CirclePlayImageView cover = (CirclePlayImageView) aux.findViewById(R.id.play_circleView);
        View loading = aux.findViewById(R.id.loading_progress_view);

        // playing: the pause icon and a turning cover
        await(() -> icon(aux, R.id.aux_playButton) == R.drawable.music_stop);
        await(() -> cover.getRotation() != 0);

        play.performClick();
        // The loading view shows from the tap until the speaker's reply swaps the icon, and then
        // hides.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> icon(aux, R.id.aux_playButton) == R.drawable.music_play);
        assertEquals(View.GONE, loading.getVisibility());
        play.performClick();
        await(() -> icon(aux, R.id.aux_playButton) == R.drawable.music_stop);

        SeekBar volume = (SeekBar) aux.findViewById(R.id.volume_seekbar);
        drag(volume, 12);
        await(() -> MainActivity.currentSound == 12);

        // The mode change comes from the speaker's side, not from the screen, and it still closes
        // the screen.
        MainActivity.mBluzManager.setMode(0);
        await(aux::isFinishing);
    }

    @Test
    public void theEqIconOpensTheModelsSoundScreen() {
        Class<?>[] screens = {EQActivity.class, XBassActivity.class, RemoteActivity.class};
        for (int model = 55; model <= 57; model++) {
            // Set before each open, because the EQ icon's target depends on this static. Model 55
            // maps to screens[0], EQActivity, and 57 to screens[2], RemoteActivity.
            MainActivity.deviceNumber = model;
            AuxActivity aux = open(AuxActivity.class, null);
            assertTrue(aux.findViewById(R.id.eq_imageView).isShown());
            tap(aux, R.id.eq_imageView);
            assertEquals(screens[model - 55].getName(), shadowOf(aux).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
