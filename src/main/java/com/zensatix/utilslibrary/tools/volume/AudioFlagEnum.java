package com.zensatix.utilslibrary.tools.volume;

/**
 * Each constant holds a single distinct bit, so several flags can be OR-ed into one int, e.g.
 * FLAG_SHOW_UI | FLAG_PLAY_SOUND gives 1 | 4 = 5.
 */
public enum AudioFlagEnum {
    /** Show a toast containing the current volume. */
    FLAG_SHOW_UI(1 << 0),
    /**
     * Whether to include ringer modes as possible options when changing volume.
     * For example, if true and volume level is 0 and the volume is adjust with
     * {@link AudioManager#ADJUST_LOWER}, then the ringer mode may switch to
     * silent or vibrate instead of 0. This is only effective for streams that
     * can have a volume of 0 (when the
     * {@link AudioManager#isVolumeFixed()} returns false). If false,
     * volume level will never automatically switch to 0 even when the volume is
     * fixed and is 0. This is recommended for all UI volume indicators and
     * shortcuts.
     */
    FLAG_ALLOW_RINGER_MODES(1 << 1),
    /** Whether to play a sound when changing the volume. */
    FLAG_PLAY_SOUND(1 << 2),
    /** Removes any sounds/vibrate that may be in the queue, or are playing
     * (related to changing volume). */
    FLAG_REMOVE_SOUND_AND_VIBRATE(1 << 3),
    /** Whether to vibrate if going into the vibrate ringer mode. */
    FLAG_VIBRATE(1 << 4);

    private int flag;

    AudioFlagEnum(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the bit value, ready to combine with other flags.
     */
    public int getFlag() {
        return flag;
    }
}
