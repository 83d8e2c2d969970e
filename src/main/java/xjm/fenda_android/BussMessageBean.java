/*
 * Carries an integer code, and optionally a value, between components over the EventBus, and logs
 * each instance through LogUtils as it is built.
 */
package xjm.fenda_android;

import com.zensatix.utilslibrary.tools.LogUtils;

public class BussMessageBean {

    private int messageCode;
    private int messageValue;

    public int getMessageCode() {
        return messageCode;
    }

    public int getMessageValue() {
        return messageValue;
    }

    //蓝牙链接成功
    public static final int BluetoothConnected = 1000;
    //蓝牙连接卜断开
    public static final int BluetoothDisConnection = 1001;
    //蓝牙模块UHost检测到U盘或者SD卡
    public static final int OnUhostChanged = 1004;
    //蓝牙模块音量改变
    public static final int OnVolumeChanged = 1006;
    /**
     * These codes lie between 1000 and 1015 with gaps. The media-button receiver posts Android
     * KeyEvent key codes through the same class, so subscribers must compare against specific
     * constants.
     */
    public static final int OnModeChanged = 1007;
    public static final int MusicPlayStateChange = 1008;
    public static final int MusicPlayNew = 1009;
    public static final int BluetoothClose = 1003;
    public static final int OnLineInChanged = 1010;

    public static final int StopBackgroundMusic = 1011;
    public static final int Music_scan_loaded = 1012;
    public static final int Music_scan = 1013;
    public static final int createBluzManager = 1014;

    public BussMessageBean(int code, int value) {
        LogUtils.writeToSDForMsg("BussMessageBean(,)", "messageCode = " + code + " , messageValue = " + value, "MainActivity3.txt");
        messageValue = value;
        messageCode = code;
    }
    public static final int send_createBluzManager = 1015;

    /**
     * messageValue keeps Java's default of 0 here, so getMessageValue cannot tell an absent value
     * from an explicit 0.
     */
    public BussMessageBean(int code) {
        LogUtils.writeToSDForMsg("BussMessageBean()", "messageCode = " + code, "MainActivity3.txt");
        messageCode = code;
    }
}
