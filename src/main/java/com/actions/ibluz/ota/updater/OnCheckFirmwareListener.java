/*
 * Reports a version query's result: trimmed version and module strings, or an error code.
 */
package com.actions.ibluz.ota.updater;

/**
 * 设备固件版本回调接口
 */

public interface OnCheckFirmwareListener {
    void onCheckFWVersionSuccess(String machineFWVersion, String moduleNum);

    void onCheckFWVersionError(int error);
}
