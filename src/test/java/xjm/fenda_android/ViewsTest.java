/*
 * Checks single views and helpers on plain Robolectric activities, with no speaker involved. Time
 * is moved forward by idling the main looper, so delayed hides, animations and scrolls finish
 * without any real waiting. The tests cover a covered EQ screen closing on a disconnect message,
 * the switch button's listeners, the timed loading view, a sliding delete row, the song list's
 * letter index, and the pinyin, random, time and FM-station helpers.
 */
package xjm.fenda_android;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xjm.fenda_android.audio.MusicListAdapter2;
import xjm.fenda_android.enty.FmEntry;
import xjm.fenda_android.util.Utils;
import xjm.fenda_android.view.RelativeLayoutTimeOut;
import xjm.fenda_android.view.cehuadelete.SlideLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * This moves the main looper's clock forward by ms and runs each task that falls due; idle(0)
     * runs only the tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A view of the given layout on a 320 x 470 screen. */
    private static View show(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(layout, null);
        // Full width and content height, then one idle, so the view is laid out and has real sizes
        // before a test reads them.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle(0);
        return view;
    }

    /**
     * Unlike OnSpeaker.touch, x is given here, so taps can land on a row's right edge or on the
     * index strip.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aCoveredScreenStillClosesOnADisconnect() {
        // The screen is paused and stopped first, so the disconnect message reaches a screen that
        // is no longer in front.
        ActivityController<EQActivity> screen = Robolectric.buildActivity(EQActivity.class).setup().pause().stop();
        EventBus.getDefault().post(new BussMessageBean(BussMessageBean.BluetoothDisConnection));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Destroying the screen takes it off the bus.
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    @Test
    public void switchButtonTogglesOnATapAndTellsTheListenerAtOnce() {
        View screen = show(R.layout.activity_xbass);
        SwitchButton button = (SwitchButton) screen.findViewById(R.id.bass_button);
        final List<String> heard = new ArrayList<>();
        button.setOnCheckedChangeListener((view, isChecked) -> heard.add("checked " + isChecked));
        button.setOnClickListener(v -> heard.add("click " + ((SwitchButton) v).isChecked()));

        button.performClick();
        button.setChecked(true);
        button.toggle(true);
        // A tap reports the check before the click. Setting the same state again adds nothing, and
        // toggle flips the switch back to false and reports that.
        assertEquals(Arrays.asList("checked true", "click true", "checked false"), heard);

        button.setEnabled(false);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        // While the button is disabled, a touch down and up does not check it.
        assertFalse(button.isChecked());
        button.setOnCheckedChangeListener(null);
        button.setChecked(true);
        // With the listener cleared, setChecked still changes the state.
        assertTrue(button.isChecked());
    }

    @Test
    public void theLoadingViewHidesItselfAfterItsTime() {
        RelativeLayoutTimeOut loading = (RelativeLayoutTimeOut) show(R.layout.activity_main).findViewById(R.id.loading_progress_view);
        loading.setVisibility(View.VISIBLE, 2000);
        // With a 2000 ms timeout the view is still shown at 1900 ms and hidden by 2100 ms.
        idle(1900);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(200);
        assertEquals(View.GONE, loading.getVisibility());

        // shown again without a time, it stays
        loading.setVisibility(View.VISIBLE, 2000);
        // A plain setVisibility after a timed one cancels the pending hide.
        loading.setVisibility(View.VISIBLE);
        idle(5000);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void aDraggedRowOpensItsDeleteMenuAndCloses() {
        SlideLayout row = (SlideLayout) show(R.layout.item_slide);
        final List<String> heard = new ArrayList<>();
        row.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onOpen(SlideLayout layout) {
                heard.add("open");
            }

            @Override
            public void onMove(SlideLayout layout) {
                if (!heard.contains("move")) heard.add("move");
            }

            @Override
            public void onClose(SlideLayout layout) {
                heard.add("close");
            }
        });
        int menu = row.findViewById(R.id.menu).getWidth();
        // The finger goes down at x 300 and moves 40 px and then 20 px left, 60 px in all, before
        // it is lifted.
        touch(row, MotionEvent.ACTION_DOWN, 300, 10);
        touch(row, MotionEvent.ACTION_MOVE, 260, 10);
        touch(row, MotionEvent.ACTION_MOVE, 240, 10);
        touch(row, MotionEvent.ACTION_UP, 240, 10);
        idle(1000);
        // Once the scroll has settled, the row rests scrolled by exactly the menu's width, which
        // means it is open.
        assertEquals(menu, row.getScrollX());
        row.closeMenu();
        idle(1000);
        assertEquals(0, row.getScrollX());
        // The listener keeps only the first onMove, so the order check does not depend on how many
        // move frames there were.
        assertEquals(Arrays.asList("move", "open", "close"), heard);
    }

    @Test
    public void aLetterOfTheIndexJumpsToItsSongs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexableListView list = new IndexableListView(activity, null);
        activity.setContentView(list, new FrameLayout.LayoutParams(320, 270));
        List<MusicData> songs = new ArrayList<>();
        for (String name : "Apple Avocado Banana Berry Cherry Coconut Date Fig Grape Kiwi Lemon Mango".split(" ")) {
            MusicData song = new MusicData();
            song.setMusicName(name);
            song.setNameChar(name.charAt(0));
            songs.add(song);
        }
        ScaleInAnimationAdapter adapter = new ScaleInAnimationAdapter(new MusicListAdapter2(activity, songs, null));
        // The scale-in adapter is given the list before it is set as the list's adapter, so it has
        // a list to animate its rows in.
        adapter.setAbsListView(list);
        list.setAdapter(adapter);
        list.setFastScrollEnabled(true);
        idle(0);
        // 27 sections ("#", A-Z) of 10 px: "G" is the eighth
        touch(list, MotionEvent.ACTION_DOWN, 315, 75);
        idle(0);
        // Sorted, the songs run Apple 0, Avocado 1, Banana 2, Berry 3, Cherry 4, Coconut 5, Date
        // 6, Fig 7, so Grape, the first G, is at position 8.
        assertEquals(8, list.getFirstVisiblePosition());
    }

    @Test
    public void smallHelpers() {
        // Chinese characters become their pinyin without tones, and the letter, dash and digit
        // pass through unchanged.
        assertEquals("nihaoA-1", new Hanzi2Pinyin().getStringPinYin("你好A-1"));

        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            picked.add(Utils.generateRandom(3, 1));
        }
        // Over 200 draws, generateRandom(3, 1) yields every value from 0 to 3 except 1.
        assertEquals(new HashSet<>(Arrays.asList(0, 2, 3)), picked);
        assertEquals(0, Utils.generateRandom(0, 0));
        // 125000 ms is 2 minutes and 5 seconds.
        assertEquals("02:05", Utils.showTime(125000));

        // the saved-station check: same channel, whatever the name or selection
        FmEntry saved = new FmEntry();
        saved.setChannel(98100);
        saved.setSelect(true);
        FmEntry tapped = new FmEntry();
        tapped.setChannel(98100);
        tapped.setName("FM");
        // contains goes through FmEntry.equals, which here matches on the channel alone, ignoring
        // name and selection.
        assertTrue(Arrays.asList(saved).contains(tapped));
        tapped.setChannel(98200);
        assertFalse(Arrays.asList(saved).contains(tapped));
    }
}
