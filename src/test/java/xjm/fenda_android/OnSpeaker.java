package xjm.fenda_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInSpeaker;

import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

/** Test helper: the app started on a stand-in speaker, its screens opened, the speaker's custom replies heard. */
public abstract class OnSpeaker {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Each custom reply the app put on its bus, as {key, value_1, value_2}. */
    protected final List<int[]> replies = new CopyOnWriteArrayList<>();
    protected MainActivity home;

    /** Starts the app and runs until the speaker's model reply has built the home page. */
    protected MainActivity connect(StandInSpeaker speaker) {
        speaker.putOnPhone(RuntimeEnvironment.getApplication());
        home = open(MainActivity.class, null);
        EventBus.getDefault().register(this);
        await(() -> MainActivity.mBluzManager != null && MainActivity.currentMode != -1
                && (((ViewPager) home.findViewById(R.id.main_viewPager)).getAdapter() != null
                || ((TextView) home.findViewById(R.id.tv_light)).getCompoundDrawables()[1] != null));
        return home;
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen that the home page started last, opened. */
    protected Activity openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The screen that home (or another screen) started last, opened. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Sends a custom command as another remote would, and waits for the speaker to report it. */
    protected void setOnSpeaker(int key, int value1, int value2) {
        MainActivity.mBluzManager.sendCustomCommand(com.actions.ibluz.manager.BluzManager.buildKey(4, key), value1, value2, new byte[0]);
        awaitReply(key, value1, value2);
    }

    protected void awaitReply(int key, int value1, int value2) {
        await(() -> replies.stream().anyMatch(r -> r[0] == key && r[1] == value1 && r[2] == value2));
    }

    @Subscribe
    public void heard(CustomCommandBean reply) {
        replies.add(new int[]{reply.getKey(), reply.getValue_1(), reply.getValue_2()});
    }

    /** A tap on a button, after the looper has let ButterKnife take clicks again. */
    protected static void click(View button) {
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
    }

    /** A tap on the screen's view; ButterKnife takes one click a main-looper turn. */
    protected static void tap(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The image resource that an image view shows. */
    protected static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Moves the bar as a finger would and lets go. */
    protected static void drag(SeekBar bar, int to) {
        bar.setProgress(to);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    protected static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /** A finger put down and lifted at y. */
    protected static void tap(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, y);
        touch(view, MotionEvent.ACTION_UP, y);
    }

    /** The y of an EQ bar's track at a fraction of its way down: the track lies inside half a thumb of each end. */
    protected static float down(View bar, float fraction) {
        float thumb = bar.getWidth() * 0.4f;
        return thumb + fraction * (bar.getHeight() - 2 * thumb);
    }

    /** Takes the view off the screen, puts it back where it was and draws it. */
    protected static void putBackAndDraw(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int at = parent.indexOfChild(view);
        parent.removeView(view);
        parent.addView(view, at);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @After
    public void stop() {
        // lets ButterKnife take clicks again after the last one
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        MainActivity.deviceNumber = 0;
        MainActivity.currentMode = -1;
        MainActivity.currentSound = 0;
        MainActivity.isMute = false;
        MainActivity.hasUsb = false;
        MainActivity.t_88xMode = 0;
        MainActivity.mDeviceEntries.clear();
    }
}
