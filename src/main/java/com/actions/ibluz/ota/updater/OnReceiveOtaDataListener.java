package com.actions.ibluz.ota.updater;

/**
 * Takes one whole frame from the device, its 16-byte header included.
 */
public interface OnReceiveOtaDataListener {
    void onReceive(byte[] data);
}
