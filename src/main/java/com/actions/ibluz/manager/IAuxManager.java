/*
 * Only two calls: mute() and a setter for the line-in state listener.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnAuxUIChangedListener;

/**
 * The speaker's line-in.
 */
public interface IAuxManager {
    void mute();

    void setOnAuxUIChangedListener(OnAuxUIChangedListener listener);
}
