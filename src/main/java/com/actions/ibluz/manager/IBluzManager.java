/*
 * Declares the entry point that sends custom commands and data, registers listeners for them and
 * hands out the mode managers.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomDataListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;

/**
 * The link to the speaker: custom commands and data, polling, the mode managers and release.
 */
public interface IBluzManager {
    void setTransferMode(int mode);

    void setForeground(boolean visiable);

    /**
     * The four arguments match what OnCustomCommandListener.onReady receives.
     */
    void sendCustomCommand(int type, int code, int subCode, byte[] data);

    void sendCustomData(byte[] data);

    void setOnCustomCommandListener(OnCustomCommandListener listener);

    /**
     * Deprecated; addOnCustomDataListener and removeOnCustomDataListener below register and
     * unregister instead.
     */
    @Deprecated
    void setOnCustomDataListener(OnCustomDataListener listener);

    void addOnCustomDataListener(OnCustomDataListener listener);

    boolean removeOnCustomDataListener(OnCustomDataListener listener);

    void release();

    /**
     * Each manager getter returns the manager and also takes an OnManagerReadyListener, whose
     * onReady has no arguments.
     */
    IAlarmManager getAlarmManager(OnManagerReadyListener listener);

    IRadioManager getRadioManager(OnManagerReadyListener listener);

    IAuxManager getAuxManager(OnManagerReadyListener listener);

    IMusicManager getMusicManager(OnManagerReadyListener listener);

    IRecordManager getRecordManager(OnManagerReadyListener listener);

    IUSoundManager getUSoundManager(OnManagerReadyListener listener);
}
