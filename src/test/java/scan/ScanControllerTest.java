/*
 * Robolectric tests for the scanning layer. ScanController and LegacyScanner both report through
 * one shared callback, which writes each found device as "address rssi record" and each failure as
 * "failed code" into a single list. That lets each test check the whole sequence of reports with
 * one assertEquals. The shadow adapter and LE scanner take the radio's place: one test queues a
 * ScanResult, another calls the legacy onLeScan callback by hand, and two switch Bluetooth off to
 * get the BLUETOOTH_OFF failure.
 */
package scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanControllerTest {

    /**
     * The record bytes pass through the scanners unchanged, and Arrays.toString prints them as [2,
     * 1, 6] in the expected strings.
     */
    private final byte[] record = {2, 1, 6};
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    /**
     * Reports are added in arrival order. JUnit makes a new test instance for each test method, so
     * the list starts empty every time.
     */
    private final List<String> found = new ArrayList<>();
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            found.add(device.getAddress() + " " + rssi + " " + Arrays.toString(scanRecord));
        }

        @Override
        public void onScanFailed(int error) {
            found.add("failed " + error);
        }
    };

    @Test
    public void devicesAreFoundUntilTheScanStops() {
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        ShadowBluetoothLeScanner leScanner = shadowOf(adapter.getBluetoothLeScanner());
        // The result is queued before start, and the assertion right after start shows the list is
        // already filled when start returns.
        leScanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0));

        ScanController controller = new ScanController(RuntimeEnvironment.getApplication(), callback);
        controller.start();
        assertEquals(Collections.singletonList("00:11:22:33:44:55 -60 [2, 1, 6]"), found);
        assertTrue(controller.scanner.scanning);

        controller.stop();
        // stop must unregister the callback from the LE scanner; one left behind would still be
        // listed here.
        assertTrue(leScanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void aScanWithBluetoothOffFails() {
        shadowOf(adapter).setEnabled(false);
        // Both are turned off, since with BLE scanning always available a scan can run while the
        // adapter is disabled.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        new ScanController(RuntimeEnvironment.getApplication(), callback).start();
        assertEquals(Collections.singletonList("failed " + ScanError.BLUETOOTH_OFF), found);
    }

    @Test
    public void aLegacyScanWithBluetoothOffFails() {
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        new LegacyScanner(RuntimeEnvironment.getApplication(), callback).start();
        assertEquals(Collections.singletonList("failed " + ScanError.BLUETOOTH_OFF), found);
    }

    @Test
    public void legacyScannerPassesLeScanResultsOn() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        LegacyScanner scanner = new LegacyScanner(RuntimeEnvironment.getApplication(), callback);
        scanner.start();
        // The legacy path registers a single LeScanCallback on the adapter, and calling it
        // directly delivers one report at rssi -70.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -70, record);
        scanner.stop();
        assertEquals(Collections.singletonList("00:11:22:33:44:55 -70 [2, 1, 6]"), found);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
