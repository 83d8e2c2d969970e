/*
 * The start command (no test; README "Start the app"): starts the app as Android does, the
 * manifest's application and then its launcher activity, under Robolectric, on a phone with
 * Bluetooth and location on and its A2DP link up to a stand-in speaker (stubs/speaker) of the
 * name and model number given. It runs the main looper until the speaker's model reply has built
 * the home page, prints what the screen shows ([...] marks a button, * a selected one) and writes
 * a PNG screenshot of it.
 *
 *     java Start NAME MODEL [PNG]    e.g. Start W20 0x38 target/W20.png
 */

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.StandInSpeaker;
import xjm.fenda_android.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] commandLine) {
        if (commandLine.length < 2) {
            System.err.println("usage: Start NAME MODEL [PNG]   e.g. Start W20 0x38");
            System.exit(2);
        }
        // the Robolectric sandbox loads this class again, so the arguments go through a property
        System.setProperty("start.args", String.join("\n", commandLine));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args").split("\n");
        Application app = RuntimeEnvironment.getApplication();
        new StandInSpeaker(args[0], Integer.decode(args[1])).putOnPhone(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager location = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // the home page is built when the model reply has filled the pager or set the cells' icons
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewPager);
        final TextView light = (TextView) activity.findViewById(R.id.tv_light);
        long end = System.currentTimeMillis() + 20000;
        while (pager.getAdapter() == null && light.getCompoundDrawables()[1] == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no model reply from the speaker");
            }
            idle(20);
        }
        // the replies that follow (source, box) light up their buttons
        for (int i = 0; i < 100; i++) {
            idle(20);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + args[0] + " (model " + args[1] + "), " + activity.getClass().getSimpleName() + ":");
        print(screen, "  ");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        String png = args.length > 2 ? args[2] : "target/" + args[0] + ".png";
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Prints the texts of the views on screen; a clickable view is a button with the texts in it. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view.isClickable()) {
            String text = texts(view).trim();
            if (text.isEmpty() && view.getContentDescription() != null) {
                text = view.getContentDescription().toString();
            }
            // a button with no word: the id of it, or of the view that holds it
            for (View v = view; text.isEmpty() && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() != View.NO_ID) {
                    text = v.getResources().getResourceEntryName(v.getId());
                }
            }
            System.out.println(indent + "[" + text + "]" + (view.isSelected() ? " *" : ""));
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
