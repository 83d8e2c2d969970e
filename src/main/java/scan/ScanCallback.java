package scan;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {
    /**
     * scanRecord is the raw advertising record.
     */
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * error is ScanError.BLUETOOTH_OFF or one of the platform's ScanCallback.SCAN_FAILED_ codes.
     */
    void onScanFailed(int error);
}
