/*
 * Receives volume changes by direction with the new level, plus limit-reached events.
 */
package com.zensatix.utilslibrary.tools.volume;

public interface OnVolumeChangeListener {
    void onVolumeUp(int current);
    void onVolumeDown(int current);
    void onVolumeSame(int current);
    void onMaxVolume();
    void onMinVolume();

}
