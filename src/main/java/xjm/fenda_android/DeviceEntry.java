package xjm.fenda_android;

import android.bluetooth.BluetoothDevice;

/**
 * A speaker in the connect list with its state (11: connected).
 */
public class DeviceEntry {

    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
