/*
 * Runs a Bluetooth LE scan on API 21 and up through the platform BluetoothLeScanner, and passes
 * each result and failure to the ScanCallback given at construction. start reports BLUETOOTH_OFF
 * instead of scanning when there is no adapter or no LE scanner. stop must hand the platform the
 * same callback object that startScan got, which is why it is one final field.
 */
package scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.util.Log;

/**
 * Scanner for API 21 and above, built on BluetoothLeScanner.
 */
@TargetApi(21)
public class LollipopScanner extends ScannerBase {
    private static final String TAG = "LollipopScanner";

    private final BluetoothAdapter adapter;
    private final ScanCallback callback;
    private final android.bluetooth.le.ScanCallback leScanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record is passed on with a null record.
            callback.onDeviceFound(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan leaves nothing running, so the flag drops before the client is told.
            scanning = false;
            callback.onScanFailed(errorCode);
        }
    };

    public LollipopScanner(ScanCallback callback) {
        this.callback = callback;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void start() {
        // The LE scanner is null while Bluetooth is off.
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            callback.onScanFailed(ScanError.BLUETOOTH_OFF);
            return;
        }
        leScanner.startScan(leScanCallback);
        scanning = true;
        Log.i(TAG, "startScan");
    }

    @Override
    public void stop() {
        scanning = false;
        // The scanner is fetched again here, so stopScan is skipped once Bluetooth has gone off.
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner != null) {
            leScanner.stopScan(leScanCallback);
        }
    }
}
