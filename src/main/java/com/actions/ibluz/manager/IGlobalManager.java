/*
 * Declares the calls for the speaker's global settings and the setters for the global, hotplug and
 * message listeners.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMessageListener;

import java.util.Calendar;
import java.util.List;

/**
 * The speaker's global state: mode, volume, mute, EQ, time, and what the status poll reports.
 */
public interface IGlobalManager {
    void setSystemTime();

    /**
     * The overload that takes a Calendar is given the time to set; the other takes no time at all.
     */
    void setSystemTime(Calendar cal);

    void setMode(int mode);

    void setVolume(int level);

    void switchMute();

    void setEQMode(int mode);

    /**
     * EQ values go as a plain int array, with no length fixed by this interface.
     */
    void setEQParam(int[] eq);

    void setOnGlobalUIChangedListener(OnGlobalUIChangedListener listener);

    void setOnHotplugChangedListener(OnHotplugChangedListener listener);

    void setOnMessageListener(OnMessageListener listener);

    /**
     * Returns FolderEntry, the same type as IAlarmManager.getRingFolderList.
     */
    List<FolderEntry> getMusicFolderList();

    boolean isFeatureSupport(int feature);

    boolean isContentChanged();

    int getMaxVolume();
}
