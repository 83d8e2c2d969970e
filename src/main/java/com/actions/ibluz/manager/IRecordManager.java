/*
 * Declares recording control on the speaker (start, pause and stop) and the registration of a
 * listener for recording UI changes.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;

/**
 * Recording on the speaker.
 */
public interface IRecordManager {
    void recStart();

    void recPause();

    void recStop();

    void setOnRecordUIChangedListener(OnRecordUIChangedListener listener);
}
