package com.actions.ibluz.ota.updater;

/**
 * Sends one whole frame of the update to the device.
 */
public interface OnSendOtaDataListener {
    void onSend(byte[] data);
}
