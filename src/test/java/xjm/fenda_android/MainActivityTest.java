package xjm.fenda_android;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    private MainActivity start(StandInSpeaker speaker) {
        if (speaker != null) {
            speaker.putOnPhone(RuntimeEnvironment.getApplication());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        MainActivity.deviceNumber = 0;
        MainActivity.currentMode = -1;
        MainActivity.mDeviceEntries.clear();
    }

    @Test
    public void theAppStartsAndTheSpeakerConnects() {
        final MainActivity activity = start(new StandInSpeaker("PA938", 0x40));
        await(() -> activity.findViewById(R.id.six_box_button) != null);
        assertNotNull(MainActivity.mBluzConnector.getConnectedDevice());
        assertEquals(View.GONE, activity.findViewById(R.id.three_view).getVisibility());
    }
}
