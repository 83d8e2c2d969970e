/*
 * Declares alarm calls built on BluzManagerData's AlarmEntry, RingEntry and FolderEntry; the list
 * getters return their results directly.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnSnoozeMessageReadyListener;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.util.List;

/**
 * The speaker's alarms and their rings.
 */
public interface IAlarmManager {
    List<FolderEntry> getRingFolderList();

    void remove(AlarmEntry entry);

    void removeAll();

    void set(AlarmEntry entry);

    List<AlarmEntry> getList();

    List<RingEntry> getRingList();

    void setOnAlarmUIChangedListener(OnAlarmUIChangedListener listener);

    void snooze();

    void off();

    /**
     * The reply comes through the listener, not as a return value.
     */
    void getSnoozeMessage(OnSnoozeMessageReadyListener listener);

    void setSnoozeMessage(int value, int time, int mod);
}
