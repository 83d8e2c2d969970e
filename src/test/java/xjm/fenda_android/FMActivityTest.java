/*
 * Tests the radio screen against StandInSpeakers given preset stations. A home-page FM button
 * switches the speaker to mode 4 and opens FMActivity. That screen shows the station list, the
 * tuned frequency and a dial, and sends tunes, 100 kHz steps, seeks, scans, saves, deletes and
 * volume changes to the speaker. Frequencies are kept in kHz, so the helpers divide by 1000 to
 * compare with the MHz the screen shows. The tests follow the statics
 * FMActivity.currentPlayChannel and MainActivity.currentSound, and read the list through its
 * adapter rather than through the rows on screen.
 */
package xjm.fenda_android;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInSpeaker;
import xjm.fenda_android.enty.FmEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class FMActivityTest extends OnSpeaker {

    /** A speaker's radio screen, opened as its home page's FM button does, with these stations. */
    private FMActivity radio(String name, int model, int fmButton, int... stations) throws Exception {
        connect(new StandInSpeaker(name, model).withChannels(stations));
        home.findViewById(fmButton).performClick();
        await(() -> MainActivity.currentMode == 4);
        return (FMActivity) openStarted();
    }

    /** The station list as shown: MHz, the playing one marked with *. */
    private static String stations(FMActivity radio) {
        ListView list = (ListView) radio.findViewById(R.id.fm_listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FmEntry row = (FmEntry) list.getAdapter().getItem(i);
            // 88100 kHz divided by 1000f prints as 88.1, and a selected row adds *, so a list
            // reads like "88.1* 95.3".
            rows.add(row.getChannel() / 1000f + (row.isSelect() ? "*" : ""));
        }
        return String.join(" ", rows);
    }

    private static String shown(FMActivity radio, int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    /** The x on the dial of a frequency: 87.5 to 108 MHz between the thumb's centres at the two ends. */
    private static float dialAt(View dial, float kHz) {
        // Half the width of the thumb image. The thumb's centre cannot get nearer the dial's ends
        // than this, so the usable track is the dial's width less two of these.
        float thumb = BitmapFactory.decodeResource(dial.getResources(), R.drawable.radio_toggle).getWidth() / 2f;
        // 87.5 to 108 MHz spans 20500 kHz, so 98000 kHz sits 10500/20500, about 0.51, of the way
        // along the usable track.
        return thumb + (kHz - 87500) / 20500 * (dial.getWidth() - 2 * thumb);
    }

    @Test
    public void theDialTheStepAndSeekButtonsAndTheVolumeTuneTheSpeaker() throws Exception {
        FMActivity radio = radio("PA938", 0x40, R.id.six_fm_button, 88100, 95300, 101700);
        await(() -> stations(radio).equals("88.1* 95.3 101.7"));
        assertEquals("88.1 MHZ", shown(radio, R.id.radio_text_value));

        // 98 MHz on the dial: shown while it moves, tuned on release
        View dial = radio.findViewById(R.id.radio_progress);
        touch(dial, MotionEvent.ACTION_DOWN, 10);
        // The new frequency shows on both labels while the finger is still down, but nothing is
        // tuned until the up event.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dialAt(dial, 98000.5f), 10, 0));
        assertEquals("98.0 MHZ", shown(radio, R.id.radio_text_value));
        assertEquals("+  98.0", shown(radio, R.id.current_fm));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dialAt(dial, 98000.5f), 10, 0));
        await(() -> FMActivity.currentPlayChannel == 98000);
        // 98000 is not a preset, so no row is marked after the tune.
        assertEquals("88.1 95.3 101.7", stations(radio));

        View loading = radio.findViewById(R.id.loading_progress_view);
        radio.findViewById(R.id.radio_right).performClick();
        // A step shows the loading view until the speaker's reply updates the frequency.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> shown(radio, R.id.radio_text_value).equals("98.1 MHZ") && loading.getVisibility() == View.GONE);

        // the seek buttons go round the stations from the last one playing
        radio.findViewById(R.id.radio_mright).performClick();
        await(() -> stations(radio).equals("88.1 95.3* 101.7"));
        radio.findViewById(R.id.radio_mleft).performClick();
        await(() -> stations(radio).equals("88.1* 95.3 101.7") && FMActivity.currentPlayChannel == 88100);
        radio.findViewById(R.id.radio_left).performClick();
        // The left step goes down 100 kHz from 88.1.
        await(() -> shown(radio, R.id.radio_text_value).equals("88.0 MHZ"));

        SeekBar volume = (SeekBar) radio.findViewById(R.id.volume_seekbar);
        drag(volume, 21);
        await(() -> MainActivity.currentSound == 21);
    }

    @Test
    public void theDialGoesNoHigherThan108MHzAndDrawsWhenPutBackOnTheScreen() throws Exception {
        FMActivity radio = radio("PA938", 0x40, R.id.six_fm_button, 88100);
        View dial = radio.findViewById(R.id.radio_progress);
        touch(dial, MotionEvent.ACTION_DOWN, 10);
        // The point is one pixel inside the 108 MHz end, and the label must not read above 108.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dialAt(dial, 108000) - 1, 10, 0));
        String top = shown(radio, R.id.radio_text_value);
        assertTrue(top, Float.parseFloat(top.split(" ")[0]) <= 108f);

        putBackAndDraw(dial);
    }

    @Test
    public void aScanLocksTheButtonsUntilItCompletesAndListsTheStationsFound() throws Exception {
        // the F6000X's list is not re-read after a scan: the scan's own list shows
        FMActivity radio = radio("F6000X", 0x37, R.id.fm_button, 90100, 99500, 104300, 107900);
        await(() -> stations(radio).equals("90.1* 99.5 104.3 107.9"));
        View[] locked = {radio.findViewById(R.id.radio_left), radio.findViewById(R.id.radio_right),
                radio.findViewById(R.id.radio_mleft), radio.findViewById(R.id.radio_mright)};

        radio.findViewById(R.id.radio_search).performClick();
        for (View button : locked) {
            // All four tuning buttons are disabled as soon as the scan starts.
            assertFalse(button.isEnabled());
        }
        // the pointer goes round while the speaker scans; steps wait
        View pointer = radio.findViewById(R.id.radio_search);
        await(() -> pointer.getTranslationX() != 0);
        locked[1].performClick();
        assertEquals(View.GONE, radio.findViewById(R.id.loading_progress_view).getVisibility());
        await(() -> locked[0].isEnabled());
        for (View button : locked) {
            assertTrue(button.isEnabled());
        }
        // After the scan, the last station found, 107.9, is the one marked as playing.
        assertEquals("90.1 99.5 104.3 107.9*", stations(radio));
        assertTrue(radio.findViewById(R.id.radio_search).isEnabled());
    }

    @Test
    public void aSavedStationShowsAndASlidOpenRowDeletesIt() throws Exception {
        FMActivity radio = radio("PA938", 0x40, R.id.six_fm_button, 88100, 95300);
        await(() -> stations(radio).equals("88.1* 95.3"));
        radio.findViewById(R.id.radio_right).performClick();
        // 88.2 MHz is not a preset, so no row is marked.
        await(() -> FMActivity.currentPlayChannel == 88200 && stations(radio).equals("88.1 95.3"));

        radio.findViewById(R.id.current_fm_layout).performClick();
        // Tapping the current-frequency panel saves the frequency, which is appended at the end
        // and marked.
        await(() -> stations(radio).equals("88.1 95.3 88.2*"));

        // the first row on screen is slid open and its delete button tapped
        ListView list = (ListView) radio.findViewById(R.id.fm_listView);
        List<String> left = new ArrayList<>(Arrays.asList(stations(radio).split(" ")));
        // getChildAt(0) is the row at the first visible position, so the expected list drops that
        // entry.
        left.remove(list.getFirstVisiblePosition());
        View row = list.getChildAt(0);
        // A drag 60 px to the left, from x 300 to 240, which must open the row fully; the row
        // settles once its scroll equals the menu's width.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 260}, {MotionEvent.ACTION_MOVE, 240}, {MotionEvent.ACTION_UP, 240}}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 10, 0));
        }
        await(() -> row.getScrollX() == row.findViewById(R.id.menu).getWidth());
        row.findViewById(R.id.menu).performClick();
        assertEquals(String.join(" ", left), stations(radio));
        // the speaker deleted it too: the reloads that follow keep it out
        long end = System.currentTimeMillis() + 2500;
        // 2.5 s of wall time keep the looper running, so any reloads from the speaker land before
        // the final check.
        await(() -> System.currentTimeMillis() > end);
        assertEquals(String.join(" ", left), stations(radio));
    }
}
