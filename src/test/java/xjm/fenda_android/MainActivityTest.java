/*
 * Starts MainActivity under Robolectric with a StandInSpeaker, or none, on the shadow Bluetooth
 * adapter. The tests check how the home page connects, builds the page for each model number and
 * opens its other screens. startWith prepares the phone and starts the activity, and connectTo
 * then waits until a page is built. The tests read MainActivity's static fields as the app's
 * shared connection state, so stop destroys each started activity newest first and resets those
 * fields; one test also calls stop itself between rounds. Screens that a click asks for are read
 * back from the shadow as intents and, where their own behaviour matters, started by hand with
 * that intent.
 */
package xjm.fenda_android;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSpeaker;
import xjm.fenda_android.audio.MusicActivity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The app started on a phone whose A2DP link is up to the speaker (none: no speaker). */
    private MainActivity startWith(StandInSpeaker speaker) {
        // Without a speaker, the adapter is only switched on and given a bare A2DP proxy made by
        // Shadow.newInstanceOf, so the app sees Bluetooth on with nothing linked.
        if (speaker != null) {
            speaker.putOnPhone(RuntimeEnvironment.getApplication());
        } else {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        }
        return start(MainActivity.class, null);
    }

    /** Runs until the speaker's model reply has built the home page. */
    private MainActivity connectTo(StandInSpeaker speaker) {
        final MainActivity activity = startWith(speaker);
        // currentMode leaving -1, the value stop resets it to, shows that the mode report has
        // arrived. The page counts as built once either the view pager has an adapter or tv_light
        // has a top drawable; either sign is accepted.
        await(() -> MainActivity.mBluzManager != null && MainActivity.currentMode != -1
                && (((ViewPager) activity.findViewById(R.id.main_viewPager)).getAdapter() != null
                || ((TextView) activity.findViewById(R.id.tv_light)).getCompoundDrawables()[1] != null));
        return activity;
    }

    @After
    public void stop() {
        // lets ButterKnife take clicks again after the last one
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first, so screens opened from home go before home.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        MainActivity.deviceNumber = 0;
        MainActivity.currentMode = -1;
        MainActivity.currentSound = 0;
        MainActivity.mDeviceEntries.clear();
    }

    @Test
    public void theAppStartsAndTheSpeakerConnects() {
        // After connecting, the connector names the device, the loading view is gone and this
        // model's own button is on screen.
        MainActivity activity = connectTo(new StandInSpeaker("PA938", 0x40));
        assertEquals("PA938", MainActivity.mBluzConnector.getConnectedDevice().getName());
        assertEquals(11, MainActivity.mDeviceEntries.get(0).state);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress_view).getVisibility());
        assertTrue(activity.findViewById(R.id.six_box_button).isShown());
    }

    @Test
    public void eachModelNumberBuildsItsPage() {
        // Each row holds a speaker name, the model number it reports and a button expected to be
        // visible on its page.
        Object[][] pages = {{"F6000X", 0x37, R.id.dvd_button}, {"W20", 0x38, R.id.four_bass_button},
                {"T-88X", 0x39, R.id.five_remote_button}, {"PA938", 0x40, R.id.six_box_button}};
        for (Object[] page : pages) {
            MainActivity activity = connectTo(new StandInSpeaker((String) page[0], (Integer) page[1]));
            // deviceNumber takes the reported model number, and none of these pages shows
            // three_view.
            assertEquals((String) page[0], (int) (Integer) page[1], MainActivity.deviceNumber);
            assertTrue((String) page[0], activity.findViewById((Integer) page[2]).isShown());
            assertFalse(activity.findViewById(R.id.three_view).isShown());
            // stop() plus clearing started runs the after-test teardown by hand, so each round
            // begins from reset statics and the later @After call has only the last activity to
            // destroy.
            stop();
            started.clear();
            // Robolectric gives one RFCOMM socket a test; the next speaker needs a new one
            ShadowBluetoothDevice.reset();
        }
        // Model 0x33 does show three_view, with its light and volume labels set from string
        // resources.
        MainActivity activity = connectTo(new StandInSpeaker("F5060X", 0x33));
        assertTrue(activity.findViewById(R.id.three_view).isShown());
        assertEquals(activity.getString(R.string.led_light), ((TextView) activity.findViewById(R.id.tv_light)).getText());
        assertEquals(activity.getString(R.string.volume_string), ((TextView) activity.findViewById(R.id.tv_volume)).getText());
    }

    @Test
    public void aT200XIsTakenForOneFromItsNameBeforeItsReply() {
        // Once a device entry exists but before any manager is made, deviceNumber already holds
        // 0x31, so it was taken from the device's name.
        startWith(new StandInSpeaker("T200X", 0x31));
        await(() -> !MainActivity.mDeviceEntries.isEmpty());
        assertNull(MainActivity.mBluzManager);
        assertEquals(0x31, MainActivity.deviceNumber);
    }

    @Test
    public void aButtonWithNoSpeakerConnectedShowsTheNotConnectedDialog() {
        // With no speaker, a home button opens a dialog; it is showing straight after
        // performClick, without a looper idle.
        MainActivity activity = startWith(null);
        activity.findViewById(R.id.three_music_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.not_link), ((MaterialDialog) dialog).getContentView().getText().toString());
    }

    @Test
    public void theVolumePopUpSetsTheSpeakersVolume() {
        MainActivity activity = connectTo(new StandInSpeaker("F5060X", 0x33));
        activity.findViewById(R.id.three_volume_button).performClick();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.volume_seekbar);
        // setProgress alone does not call onStopTrackingTouch, so the listener's release is called
        // by hand; currentSound reaches 22 only later, hence the wait.
        seekBar.setProgress(22);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        await(() -> MainActivity.currentSound == 22);
    }

    @Test
    public void aModeReportOpensItsScreenAndHidesTheLoadingView() {
        MainActivity activity = connectTo(new StandInSpeaker("PA938", 0x40));
        View loading = activity.findViewById(R.id.loading_progress_view);
        // The FM button shows the loading view until the speaker reports mode 4; the view is then
        // hidden and FMActivity is requested.
        activity.findViewById(R.id.six_fm_button).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> MainActivity.currentMode == 4);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(FMActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back in mode 0, the music button opens the music screen at once
        MainActivity.mBluzManager.setMode(0);
        // currentMode follows setMode only after the speaker's report. The earlier intent is
        // cleared so the next one read is the music button's.
        await(() -> MainActivity.currentMode == 0);
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.six_music_button).performClick();
        assertEquals(MusicActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBannerTapOpensTheProductPage() {
        MainActivity activity = startWith(null);
        // The Banner's first child is its ViewPager; page 3 is instantiated directly and its view
        // clicked.
        ViewPager pager = (ViewPager) ((Banner) activity.findViewById(R.id.banner_1)).getChildAt(0);
        ((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        // Started with the banner's intent, the web screen shows the product's title and loads its
        // page, and its back button finishes it.
        WebViewActivity web = start(WebViewActivity.class, page);
        assertEquals("F580X", web.webPageTitle.getText());
        assertEquals("http://www.speaker-shop.example/index.php/Wap/Article/detail/id/311.html",
                shadowOf(web.webView).getLastLoadedUrl());
        web.findViewById(R.id.webview_back_button).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void connectActivityListsAFoundSpeakerAndConnectsToIt() {
        StandInSpeaker speaker = new StandInSpeaker("W20", 0x38);
        BluetoothDevice device = speaker.putOnPhone(RuntimeEnvironment.getApplication());
        // the speaker is on the phone but not linked: nothing to connect at start
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.three_connect_button).performClick();
        Intent connect = shadowOf(home).getNextStartedActivity();
        // Home is paused by hand, as it would be behind a new screen, before ConnectActivity
        // starts with the intent that the connect button asked for.
        started.get(0).pause();
        ConnectActivity screen = start(ConnectActivity.class, connect);

        // An ACTION_FOUND broadcast carrying the speaker's device makes the screen list it once,
        // with its name and the found state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        await(() -> ((ListView) screen.findViewById(R.id.device_listView)).getChildCount() == 1);
        ListView list = (ListView) screen.findViewById(R.id.device_listView);
        assertEquals("W20", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText());
        assertEquals(screen.getString(R.string.state_found), ((TextView) list.getChildAt(0).findViewById(R.id.device_state)).getText());

        // Tapping the row connects to that device and closes the screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(screen::isFinishing);
        assertEquals(device, MainActivity.mBluzConnector.getConnectedDevice());

        // home again, its own discovery listener hides the loading view on an A2DP change
        started.get(0).resume();
        // With loading forced visible, a disconnected A2DP broadcast hides it while the connector
        // keeps its device.
        View loading = home.findViewById(R.id.loading_progress_view);
        loading.setVisibility(View.VISIBLE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        await(() -> loading.getVisibility() == View.GONE);
        assertNotNull(MainActivity.mBluzConnector.getConnectedDevice());
    }
}
