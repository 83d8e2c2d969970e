/*
 * Tests the USB song screen against a StandInSpeaker holding seven songs. The home page's USB
 * button switches to mode 2 and opens CardActivity. That screen loads the list in pages, marks the
 * playing row, and sends play, pause, next, previous and loop-mode taps to the speaker, while the
 * statics currID and mPlayStatePreset follow its replies. The screen must close when the disk is
 * pulled or the mode changes, fetch the list again when tapped, and stay open without fetching
 * when no speaker is connected.
 */
package xjm.fenda_android;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actions.ibluz.manager.BluzManagerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest extends OnSpeaker {

    /** The row of the song that plays shows the playing bar in place of its number. */
    private static boolean marked(ListView list, int row) {
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one: with the list scrolled to position 2, row 3 is child 1.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.music_item_log).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theSpeakersUsbSongsListAndPlay() {
        StandInSpeaker speaker = new StandInSpeaker("F5060X", 0x33).withSongs("a.mp3", "b.mp3", "c.wav", "d.mp3", "e.mp3", "f.mp3", "g.flac");
        connect(speaker);
        await(() -> MainActivity.hasUsb);
        tap(home, R.id.three_usb_button);
        await(() -> MainActivity.currentMode == 2);
        CardActivity card = next(home, CardActivity.class);
        ListView list = (ListView) card.findViewById(R.id.music_list);
        View loading = card.findViewById(R.id.loading_progress_view);
        // pages of five: 1-5, then the last two
        Adapter rows = list.getAdapter();
        await(() -> rows.getCount() == 7 && loading.getVisibility() == View.GONE);
        // Positions 5 and 6 can only come from the second page, which shows it was appended after
        // the first five.
        assertEquals("f.mp3", ((BluzManagerData.PListEntry) rows.getItem(5)).name);
        assertEquals("g.flac", ((BluzManagerData.PListEntry) rows.getItem(6)).name);
        // Before any tap, the first row is already marked as playing.
        assertTrue(marked(list, 0));

        // Adapter position 3 is the fourth song, and currID counts from 1, so it becomes 4. The
        // icons below show that mPlayStatePreset 1 means playing and 2 means paused.
        list.performItemClick(list.getChildAt(3), 3, 3);
        await(() -> CardActivity.currID == 4 && CardActivity.mPlayStatePreset == 1 && marked(list, 3));
        assertEquals(R.drawable.music_stop, icon(card, R.id.music_play));
        ProgressBar progress = (ProgressBar) card.findViewById(R.id.play_seekbar);
        // The bar's maximum takes the song length from the speaker, 180000, and the progress must
        // then start to move.
        await(() -> progress.getMax() == 180000 && progress.getProgress() > 0);

        tap(card, R.id.music_play);
        await(() -> CardActivity.mPlayStatePreset == 2);
        assertEquals(R.drawable.music_play, icon(card, R.id.music_play));
        tap(card, R.id.music_next);
        await(() -> CardActivity.currID == 5);
        tap(card, R.id.music_previous);
        await(() -> CardActivity.currID == 4);

        // Each tap moves the loop mode one step, in this order from the starting mode.
        int[] loops = {R.drawable.random_play, R.drawable.single_tune_circulation, R.drawable.list_loop};
        for (int loop : loops) {
            tap(card, R.id.play_mode_imageView);
            await(() -> icon(card, R.id.play_mode_imageView) == loop);
        }

        // the disk pulled out: the screen closes
        speaker.usbDiskPlugged = false;
        await(card::isFinishing);

        // back in, the speaker reports USB mode again; another mode closes the screen
        speaker.usbDiskPlugged = true;
        await(() -> MainActivity.hasUsb);
        // There is no tap on the USB button here: the home page starts the screen again once USB
        // mode comes back.
        CardActivity again = next(home, CardActivity.class);
        MainActivity.mBluzManager.setMode(0);
        await(again::isFinishing);
    }

    @Test
    public void aFetchAgainShowsTheSpeakersListAsItIsNow() {
        connect(new StandInSpeaker("F5060X", 0x33).withSongs("a.mp3", "b.mp3", "c.wav", "d.mp3", "e.mp3", "f.mp3", "g.flac"));
        await(() -> MainActivity.hasUsb);
        tap(home, R.id.three_usb_button);
        await(() -> MainActivity.currentMode == 2);
        CardActivity card = next(home, CardActivity.class);
        Adapter rows = ((ListView) card.findViewById(R.id.music_list)).getAdapter();
        View loading = card.findViewById(R.id.loading_progress_view);
        await(() -> rows.getCount() == 7 && loading.getVisibility() == View.GONE);

        // the speaker now plays two of its songs; a tap on the list's text fetches the list again
        MainActivity.mBluzManager.getMusicManager(null).setPList(new short[]{7, 3});
        tap(card, R.id.tv_no_music_list);
        await(() -> rows.getCount() == 2 && loading.getVisibility() == View.GONE);
        assertEquals("g.flac", ((BluzManagerData.PListEntry) rows.getItem(0)).name);
        assertEquals("c.wav", ((BluzManagerData.PListEntry) rows.getItem(1)).name);
    }

    @Test
    public void withNoSpeakerConnectedTheScreenFetchesNothing() {
        // as when Android brings the screen back after the app's process has gone
        CardActivity card = open(CardActivity.class, null);
        tap(card, R.id.tv_no_music_list);
        // Two seconds of looper time let any delayed fetch or close run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(card.isFinishing());
    }
}
