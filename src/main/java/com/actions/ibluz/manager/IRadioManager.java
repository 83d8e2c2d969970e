/*
 * Declares the radio controls of the speaker: selecting a channel, toggling mute, choosing a band,
 * starting or cancelling a scan, and reading the current channel and the channel list. It also
 * registers listeners for UI changes and for scan completion.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;

import java.util.List;

/**
 * The speaker's radio; channels are in kHz.
 */
public interface IRadioManager {
    void select(int channel);

    void switchMute();

    void cancelScan();

    int getCurrentChannel();

    List<RadioEntry> getList();

    void setOnRadioUIChangedListener(OnRadioUIChangedListener listener);

    void setBand(int band);

    void scan();

    void setOnScanCompletionListener(OnScanCompletionListener listener);
}
