/*
 * Maps names to Android audio stream type codes, which getMode returns; codes 6 and 7 have no
 * constant here.
 */
package com.zensatix.utilslibrary.tools.volume;

public enum AudioModeEnum {

    /** 通话声音流 */
    STREAM_VOICE_CALL(0),

    /** 点击、屏幕锁屏等声音流 */
    STREAM_SYSTEM(   1),

    /** 铃声、振铃等声音流 */
    STREAM_RING(    2),

    /**
     * Media playback stream.
     */
    STREAM_MUSIC(  3),

    /** 闹铃的声音流 */
    STREAM_ALARM(4),

    /** 通知声音流 */
    STREAM_NOTIFICATION(   5),

    /** 拨号音声音流 */
    STREAM_DTMF(  8);



    private int mode;
    AudioModeEnum(int mode) {
        this.mode = mode;
    }
    public int getMode() {
        return mode;
    }
}
