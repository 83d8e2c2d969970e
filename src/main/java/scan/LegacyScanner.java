/*
 * Runs Bluetooth LE discovery with BluetoothAdapter's startLeScan and stopLeScan. Every result is
 * forwarded unchanged to the given ScanCallback, and a missing adapter or a refused start is
 * reported as BLUETOOTH_OFF.
 */
package scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

public class LegacyScanner extends ScannerBase {
    private static final String TAG = "d.d";

    public BluetoothAdapter adapter = null;
    private ScanCallback callback = null;
    /**
     * One instance is kept for the scanner's lifetime, since stopLeScan must receive the same
     * callback that startLeScan registered.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            callback.onDeviceFound(device, rssi, scanRecord);
        }
    };

    public LegacyScanner(Context context, ScanCallback callback) {
        this.callback = callback;
        // getAdapter returns null when the device has no Bluetooth adapter, and start and stop
        // both check for that.
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public void start() {
        if (adapter != null) {
            scanning = adapter.startLeScan(leScanCallback);
            Log.i(TAG, "mBluetooth.startLeScan() " + scanning);
            // A refused request (Bluetooth off) is reported as with no adapter.
            if (!scanning) {
                callback.onScanFailed(ScanError.BLUETOOTH_OFF);
            }
        } else {
            callback.onScanFailed(ScanError.BLUETOOTH_OFF);
        }
    }

    @Override
    public void stop() {
        // Clears the inherited flag even when there is no adapter to stop.
        scanning = false;
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }
}
