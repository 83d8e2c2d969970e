package xjm.fenda_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSpeaker;

import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

/** Test helper: the app started with a stand-in speaker, and the screens it opens. */
public abstract class SpeakerScreens {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    protected MainActivity home;

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen that home (or another screen) started last, started. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** A tap on the screen's view; ButterKnife takes one click a main-looper turn. */
    protected static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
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

    /** The app started and linked to the speaker, until the model reply has built the home page. */
    protected MainActivity connectTo(StandInSpeaker speaker) {
        speaker.putOnPhone(RuntimeEnvironment.getApplication());
        home = start(MainActivity.class, null);
        await(() -> MainActivity.mBluzManager != null && MainActivity.currentMode != -1
                && (((ViewPager) home.findViewById(R.id.main_viewPager)).getAdapter() != null
                || ((TextView) home.findViewById(R.id.tv_light)).getCompoundDrawables()[1] != null));
        return home;
    }

    @After
    public void stop() {
        // lets ButterKnife take clicks again after the last one
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        MainActivity.deviceNumber = 0;
        MainActivity.currentMode = -1;
        MainActivity.currentSound = 0;
        MainActivity.hasUsb = false;
        MainActivity.mDeviceEntries.clear();
    }
}
