/*
 * Runs the app's light screens under Robolectric against a StandInSpeaker and checks what each
 * control sends and how each screen follows the speaker's replies. A test either reaches a screen
 * through openFromHome or starts a screen bare to check its views alone. openFromHome waits for
 * the home page's start-up exchange to settle, then clicks the light button and starts the
 * activity that click asked for. onReply counts the 0x84 replies that EventBus delivers while the
 * test is registered, and awaitSpeaker waits on the speaker's last recorded set command. Each
 * started activity goes into started, and stop tears them down newest first and resets
 * MainActivity's static fields so no state carries into the next test.
 */
package xjm.fenda_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.actions.ibluz.manager.BluzManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

/** The light screens: LEDActivity (its wheel, bar and favourites), XLightActivity and PLightActivity. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {
    /**
     * Every controller that start builds, in start order; stop walks it backwards so screens
     * opened from home are destroyed before home.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private StandInSpeaker speaker;
    /** The 0x84 replies that the app put on the bus: how many, and the last one. */
    private volatile int lightReplies;
    /**
     * Written on EventBus's delivery thread and read inside await conditions, hence volatile; a
     * fresh array is assigned per reply, so a reader never sees a pair that is only half written.
     */
    private volatile int[] lightReply;

    /**
     * EventBus calls this for each CustomCommandBean posted while the test is registered; other
     * keys are ignored, and the pair keeps value_1 then value_2 so tests can compare it with
     * Arrays.equals.
     */
    @Subscribe
    public void onReply(CustomCommandBean reply) {
        if (reply.getKey() == 0x84) {
            lightReply = new int[]{reply.getValue_1(), reply.getValue_2()};
            lightReplies++;
        }
    }

    /** The app connected to the speaker; the home page's light button opens the screen. */
    private <T extends Activity> T openFromHome(String name, int model, int button, Class<T> screen) {
        // speaker is kept for awaitSpeaker, so only tests that open a screen this way can wait on
        // the speaker's commands.
        speaker = new StandInSpeaker(name, model);
        speaker.putOnPhone(RuntimeEnvironment.getApplication());
        final MainActivity home = start(MainActivity.class, null);
        // Three conditions must hold together: the manager exists, selectColor has left 0, and the
        // light button has been inflated.
        await(() -> MainActivity.mBluzManager != null && MainActivity.selectColor != 0 && home.findViewById(button) != null);
        // the home page asks for the model three times in 2 s; a later query's reply comes after theirs
        EventBus.getDefault().register(this);
        // Advancing the clock 2.1 s lets the home page's own model queries run their course before
        // the query below is sent; once lightReplies is positive, the earlier replies have been
        // handled too.
        idle(2100);
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x84), 0, 0, new byte[0]);
        await(() -> lightReplies > 0);
        click(home.findViewById(button));
        // Robolectric only records the intent a click asks for; the test checks its target and
        // starts that screen itself with the same intent, so any extras reach it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * setup takes the activity through create, start, resume and visible, so its views are laid
     * out and sized before a test touches them.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The LED screen of an F5060X, after its start-up task (500 ms) has run. */
    private LEDActivity openLed() {
        LEDActivity led = openFromHome("F5060X", 0x33, R.id.three_led_button, LEDActivity.class);
        // 600 ms gives the screen's 500 ms start-up task time to run before the test reads or
        // sends anything.
        idle(600);
        return led;
    }

    @After
    public void stop() {
        // The test instance is unregistered from the process-wide EventBus so that replies posted
        // after this test don't land on it.
        EventBus.getDefault().unregister(this);
        // lets ButterKnife take clicks again after the last one
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // These are the values the tests treat as unset: openFromHome waits for selectColor to
        // leave 0, and MainActivityTest waits for currentMode to leave -1.
        MainActivity.deviceNumber = 0;
        MainActivity.currentMode = -1;
        MainActivity.currentSound = 0;
        MainActivity.selectColor = 0;
        MainActivity.mDeviceEntries.clear();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // span; this is how the screens' delayed work is made to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View view) {
        // The looper is idled after the click so work the click posted has run before the next
        // assertion.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float x, float y) {
        // A lone ACTION_DOWN at (x, y) is built with down and event times of 0 and no meta state,
        // and it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch on the middle of the wheel's ring where the picker reads the hue (0 at 9 o'clock, going clockwise). */
    private static void touchHue(ColorPicker wheel, double hue) {
        // The point lies 0.3 × width from the centre and is placed by subtracting cos and sin.
        // Example for a 400-pixel wheel: c = 200 and r = 120, so hue 0 gives (80, 200), left of
        // centre, and hue 90 gives (200, 80), above it. Because y grows downwards, that runs
        // clockwise.
        float c = wheel.getWidth() / 2f;
        float r = wheel.getWidth() * 0.3f;
        touch(wheel, c - r * (float) Math.cos(Math.toRadians(hue)), c - r * (float) Math.sin(Math.toRadians(hue)));
    }

    /** Waits until the speaker holds these values of the custom set command. */
    private void awaitSpeaker(int code, int value1, int value2) {
        // If lastSet(code) returns null, Arrays.equals is false, so the wait simply goes on until
        // the command arrives.
        int[] want = {value1, value2};
        await(() -> Arrays.equals(want, speaker.lastSet(code)));
    }

    /** A colour as the speaker takes it: red, blue, green. */
    private static int rbg(int color) {
        // Red goes to bits 16–23, blue to 8–15 and green to 0–7. Example: Color.rgb(0xFF, 0, 0x80)
        // has red FF, blue 80 and green 00, giving 0xFF8000, the value the first test expects.
        return Color.red(color) << 16 | Color.blue(color) << 8 | Color.green(color);
    }

    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    @Test
    public void theLedScreenOpensWithTheModelsColourAndSendsTheWheelsAndTheBarsColour() {
        LEDActivity led = openLed();
        // the stand-in's colour 0xFF8000 (red, blue, green) is pink, sent back as it was read
        assertEquals(Color.rgb(0xFF, 0, 0x80), MainActivity.selectColor);
        assertTrue(led.onToggle.isChecked());
        // The wheel opens at the hue of the colour read from the speaker, to within 0.01 degree.
        assertEquals(hue(MainActivity.selectColor), led.colorView.getColorH(), 0.01);
        awaitSpeaker(0x83, 0xFF8000, 0x50);

        // The wheel sets selectColor to HSV (90, 1, 1), and the speaker gets that colour in rbg
        // order.
        touchHue(led.colorView, 90);
        int chartreuse = Color.HSVToColor(new float[]{90, 1, 1});
        assertEquals(chartreuse, MainActivity.selectColor);
        awaitSpeaker(0x83, rbg(chartreuse), 0x50);

        ColorSeekBar bar = led.progressSeekBar;
        // The middle of the bar halves the value while keeping hue 90 and full saturation, so the
        // colour sent is HSV (90, 1, 0.5).
        touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        awaitSpeaker(0x83, rbg(Color.HSVToColor(new float[]{90, 1, 0.5f})), 0x50);
    }

    /**
     * NATIVE graphics mode makes BitmapFactory decode the drawable's real pixels, which the hue
     * comparison below reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTouchOnTheWheelGivesTheHueThatTheWheelShowsThere() {
        LEDActivity led = start(LEDActivity.class, null);
        ColorPicker wheel = led.colorView;
        int size = wheel.getWidth();
        // The picker's drawable is scaled to the view's width on both sides, so pixel (x, y) of
        // the bitmap lines up with a touch at (x, y).
        Bitmap shown = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(led.getResources(), R.drawable.picker_color_image), size, size, true);
        // Twelve points 30 degrees apart on a ring at 0.3 × width, starting right of centre. This
        // uses plus where touchHue subtracts, since only the match with the drawn pixel matters
        // here.
        for (int degrees = 0; degrees < 360; degrees += 30) {
            double a = Math.toRadians(degrees);
            int x = (int) (size / 2f + size * 0.3f * Math.cos(a));
            int y = (int) (size / 2f + size * 0.3f * Math.sin(a));
            touch(wheel, x, y);
            // The hue difference is wrapped around the circle. Hues 355 and 5 give off = 350 and
            // min(350, 10) = 10, which fails the < 10 bound; hues 356 and 5 pass with 9.
            float off = Math.abs(hue(MainActivity.selectColor) - hue(shown.getPixel(x, y)));
            assertTrue("at " + degrees + " degrees: " + off, Math.min(off, 360 - off) < 10);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWheelOfItsImagesOwnSizeDrawsAndDrawsAgainWhenPutBackOnTheScreen() {
        // The first wheel is built outside any activity at exactly its image's size and drawn onto
        // a matching bitmap; this half has no assertion and passes if layout and draw return
        // without throwing.
        Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.picker_color_image);
        ColorPicker alone = new ColorPicker(RuntimeEnvironment.getApplication());
        alone.layout(0, 0, image.getWidth(), image.getHeight());
        alone.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));

        ColorPicker wheel = start(LEDActivity.class, null).colorView;
        OnSpeaker.putBackAndDraw(wheel);
    }

    @Test
    public void theBarGivesFullBrightnessAtItsLeftEndAndNoneAtItsRight() {
        LEDActivity led = start(LEDActivity.class, null);
        ColorSeekBar bar = led.progressSeekBar;
        // Touching the right end (x = width) gives value 0, so selectColor is black whatever the
        // hue.
        touch(bar, bar.getWidth(), 0);
        assertEquals(Color.BLACK, MainActivity.selectColor);
        // the bar turns the light on
        assertTrue(led.onToggle.isChecked());
        // Hue 180 at the left end (x = 0) gives full value, and HSV (180, 1, 1) equals Color.CYAN.
        touchHue(led.colorView, 180);
        touch(bar, 0, 0);
        assertEquals(Color.CYAN, MainActivity.selectColor);
    }

    @Test
    public void theOnAndManualTogglesSendTheirCommands() {
        LEDActivity led = openLed();
        // Manual on sends its own pair; turning it off again resends the colour read from the
        // speaker with 0x50, and switching the light off sends colour 0 with the same second
        // value.
        click(led.manualToggle);
        awaitSpeaker(0x83, 0xD3000000, 0x53);
        click(led.manualToggle);
        awaitSpeaker(0x83, 0xFF8000, 0x50);
        click(led.onToggle);
        awaitSpeaker(0x83, 0, 0x50);
    }

    @Test
    public void aFavouriteStoredInEditModeIsKeptForTheNextLedScreen() {
        LEDActivity led = openLed();
        // Hue 180 makes the current colour cyan; in edit mode a tap on the second favourite stores
        // that colour.
        touchHue(led.colorView, 180);
        click(led.editImage);
        click(led.color02);
        assertEquals(Color.CYAN, led.color02.getWheelViewColor());
        click(led.editImage);
        // Back finishes the screen. The next LEDActivity, started without an intent, shows the
        // stored cyan in the second favourite while the first still holds red.
        click(led.findViewById(R.id.back_imageView));
        assertTrue(led.isFinishing());

        LEDActivity again = start(LEDActivity.class, null);
        idle(600);
        assertEquals(Color.CYAN, again.color02.getWheelViewColor());
        assertEquals(Color.RED, again.color01.getWheelViewColor());
        // out of edit mode a tap sends the favourite
        click(again.color01);
        // Red in rbg order is 0xFF0000 because blue and green are 0, and the wheel moves to hue 0.
        awaitSpeaker(0x83, 0xFF0000, 0x50);
        assertEquals(0, again.colorView.getColorH(), 0.01);
    }

    @Test
    public void xLightsSwitchAndModesSendTheirStateAndFollowTheSpeakersReplies() {
        XLightActivity light = openFromHome("W20", 0x38, R.id.four_led_button, XLightActivity.class);
        // Mode three turns the switch on and sends (3, 1). The wait on lightReply makes sure the
        // speaker's poll has echoed that pair before the switch is turned off, so the off command
        // carries mode 3.
        click(light.findViewById(R.id.x_led_three));
        assertTrue(light.openButton.isChecked());
        awaitSpeaker(0x84, 3, 1);
        // the next poll brings the mode back; the switch sends it with off
        await(() -> Arrays.equals(new int[]{3, 1}, lightReply));
        click(light.openButton);
        awaitSpeaker(0x84, 3, 0);

        // the speaker's light changed elsewhere: the switch follows the polled reply
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x84), 2, 1, new byte[0]);
        // The switch changes only once the next poll brings back the new second value, so both
        // checks wait rather than assert at once.
        await(light.openButton::isChecked);
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x84), 2, 0, new byte[0]);
        await(() -> !light.openButton.isChecked());
    }

    @Test
    public void partyLightsSwitchesAndModesSendTheirStateAndFollowTheSpeakersReplies() {
        PLightActivity light = openFromHome("PA938", 0x40, R.id.six_led_button, PLightActivity.class);
        // Mode four checks the DJ switch and selects its button, sending (4, 0); the party switch
        // then sets the second value to 1 while keeping mode 4.
        click(light.xLedFour);
        assertTrue(light.djButton.isChecked());
        assertTrue(light.xLedFour.isSelected());
        awaitSpeaker(0x84, 4, 0);
        click(light.partyButton);
        awaitSpeaker(0x84, 4, 1);
        // DJ off sends mode 0 and deselects mode four but keeps party's 1.
        click(light.djButton);
        awaitSpeaker(0x84, 0, 1);
        assertFalse(light.xLedFour.isSelected());
        // switching DJ on again takes the last mode
        click(light.djButton);
        awaitSpeaker(0x84, 4, 1);

        // Pairs set from outside the screen arrive by poll. (6, 0) selects mode six, clears four
        // and party, and leaves DJ on. (0, 1) then turns DJ off and party on, and the speaker ends
        // holding (0, 1).
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x84), 6, 0, new byte[0]);
        await(() -> light.xLedSix.isSelected() && !light.partyButton.isChecked());
        assertFalse(light.xLedFour.isSelected());
        assertTrue(light.djButton.isChecked());
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x84), 0, 1, new byte[0]);
        await(() -> !light.djButton.isChecked() && light.partyButton.isChecked());
        awaitSpeaker(0x84, 0, 1);
    }
}
