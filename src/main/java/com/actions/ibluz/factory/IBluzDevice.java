package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * The connector to a speaker: its data link, the phone's A2DP link and discovery. Listeners are
 * called on the main thread.
 */
public interface IBluzDevice {
    boolean isEnabled();

    BluetoothDevice getConnectedA2dpDevice();

    BluetoothDevice getConnectedDevice();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void startDiscovery();

    IBluzIO getIO();

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    void release();

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {
        void onFound(BluetoothDevice device);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        /** state is the A2DP profile state of the device. */
        void onConnectionStateChanged(BluetoothDevice device, int state);
    }
}
