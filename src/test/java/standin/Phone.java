/*
 * Links the app's connector to a StandInSpeaker and drives Robolectric's main looper until a
 * condition holds. connect builds the connector and records each connection change in events. It
 * then connects to the phone's A2DP device and returns once the connector has IO and at least one
 * event. await is the polling loop the tests use for work that finishes later.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app's connector linked to a stand-in speaker, and waiting on the main looper. */
public final class Phone {
    public final IBluzDevice device;
    public final BluetoothDevice speakerDevice;
    /**
     * Entries read "connected NAME main=BOOL" or "disconnected NAME", where main tells whether the
     * callback ran on the main looper.
     */
    public final List<String> events = new ArrayList<>();

    private Phone(StandInSpeaker speaker) {
        speakerDevice = speaker.putOnPhone(RuntimeEnvironment.getApplication());
        device = BluzDeviceFactory.getDevice(RuntimeEnvironment.getApplication());
        device.setOnConnectionListener(new IBluzDevice.OnConnectionListener() {
            @Override
            public void onConnected(BluetoothDevice d) {
                events.add("connected " + d.getName() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onDisconnected(BluetoothDevice d) {
                events.add("disconnected " + d.getName());
            }
        });
    }

    /** The connector as MainActivity uses it: connect to the phone's A2DP speaker. */
    public static Phone connect(StandInSpeaker speaker) {
        Phone phone = new Phone(speaker);
        phone.device.connect(phone.device.getConnectedA2dpDevice());
        await(() -> phone.device.getIO() != null && !phone.events.isEmpty());
        return phone;
    }

    /** Runs the main looper, with its clock going forward, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        // The limit is wall-clock time, not looper time, because idleFor moves the looper's clock
        // 20 ms on each pass whatever the real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the main looper's due work and moves its clock 20 ms, so delayed posts fire
            // after enough passes: a 2 s delay needs 100 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The short real sleep gives work on other threads time to progress between
                // passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
