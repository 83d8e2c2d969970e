/*
 * Drives a firmware update over a frame channel: requests are encoded by OtaPacketEncoder and
 * passed to the OnSendOtaDataListener, and device replies come in through onReceive. There
 * parsePacket checks the 16-byte header and handleResponse dispatches on the reply key. A version
 * check stores the device's ids and reports its version and module number to the
 * OnCheckFirmwareListener. An update shakes hands for a part, and once the device reports ready it
 * polls machine status. On each status reply it sends the next block, resends the current one,
 * finishes, moves to the next part's handshake or reports an error. A Handler repeats the status
 * poll every 2 seconds until a status reply or release cancels it, and updateActive keeps that
 * polling from being started twice.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.firmware.ByteUtils;
import app.firmware.OtaPacketEncoder;
import firmware.PartSource;
import firmware.ShakeDataBuilder;

import java.util.List;

public class OTAUpdater implements OnReceiveOtaDataListener {

    /**
     * Part being shaken hands with, set from getAllPartId at start and from getNextPartId when a
     * part's last block is accepted.
     */
    private byte currentPartId;
    private ShakeDataBuilder partScheduler;

    /**
     * Filled from the latest version reply; only the version and module number are passed to the
     * listener.
     */
    private short machinePid;
    private short machineVid;
    private char[] machineVersion;
    private char[] moduleNum;

    /**
     * Each keyAns code shares its second argument with one check command (112 version, 114 shake,
     * 113 machine status), and handleResponse matches a reply's key against the keyAns codes only.
     */
    private int checkFwVersionCmd = OtaPacketEncoder.mapChannelCode(3, 112);
    private int keyAnsVersionCmd = OtaPacketEncoder.mapChannelCode(5, 112);
    private int shakeCmd = OtaPacketEncoder.mapChannelCode(4, 112);

    private int checkShakeStatusCmd = OtaPacketEncoder.mapChannelCode(3, 114);
    private int keyAnsShakeCmd = OtaPacketEncoder.mapChannelCode(5, 114);
    private int sendDataCmd = OtaPacketEncoder.mapChannelCode(4, 113);
    private int checkMachineStateCmd = OtaPacketEncoder.mapChannelCode(3, 113);
    private int keyAnsStatusCmd = OtaPacketEncoder.mapChannelCode(5, 113);
    private int finishUpdateCmd = OtaPacketEncoder.mapChannelCode(4, 116);
    private int confirmRebootCmd = OtaPacketEncoder.mapChannelCode(4, 114);
    private int resetMachineCmd = OtaPacketEncoder.mapChannelCode(4, 115);
    private int vramCmd =OtaPacketEncoder.mapChannelCode(4, 117);

    /**
     * True from the first ready or resume shake reply until a suspend, error, part switch or
     * completion; status replies are dropped while it is false, and a ready reply starts polling
     * only while it is false.
     */
    private boolean updateActive;

    private Handler handler;

    private final Context context;

    private OnUpdateListener updateListener;

    private OnCheckFirmwareListener checkFirmwareListener;

    public static final int PER_PACKAGE_SIZE = 512;

    OnSendOtaDataListener sendListener;

    public OTAUpdater(Context mContext, OnSendOtaDataListener sendListener) {
        this.context = mContext;
        this.sendListener = sendListener;
        // Handler() binds to the constructing thread's Looper, so the 2-second status poll runs
        // there and the constructor needs a thread that has one.
        handler = new Handler();
    }

    public void getFirmWareVersion(OnCheckFirmwareListener listener) {
        this.checkFirmwareListener = listener;
        checkFirmwareVersion();
    }

    public void startUpdate(Update update) {
        Log.d("OTAUpdater", "startUpdate() " +
                "called with: " + " listener = [" + update.getListener() + "]");
        // A new ShakeDataBuilder replaces any earlier one, and its getAllPartId value is the id
        // used for the first handshake.
        initPartScheduler(update.getPartManagers());
        currentPartId = partScheduler.getAllPartId();
        this.updateListener = update.getListener();
        //发送当前升级包的Sock数据到设备端
        requestShake(currentPartId);
    }

    public void suspendUpdate() {
        Log.d("OTAUpdater", "suspendUpdate() " +
                "called with: ");
        // Only the flag is cleared: the next status reply cancels the pending poll and is dropped,
        // and a pending poll still fires if no reply comes.
        this.updateActive = false;
    }

    /**
     * confirmUpdateAndReboot, resetMachineData and updateVram each send one frame, and
     * handleResponse matches no reply key to them.
     */
    public void confirmUpdateAndReboot() {
        sendConfirmReboot();
    }

    public void resetMachineData() {
        sendResetMachine();
    }

    public void updateVram(byte[] vrData) {
        sendVramData(vrData);
    }

    private void handleResponse(int channelDir, int position, int param0, byte[] content) {
        if (channelDir == keyAnsVersionCmd) {
            Log.i("OTAUpdater", "keyAnsVersion length" +
                    "" + content.length);
            Log.i("OTAUpdater", "keyAnsVersion "
                    + ByteUtils.hexDump(content, content.length));
            // Version reply layout: PID at 0, VID at 2, four version characters at 4, and eight
            // module characters at 8 when the reply is longer than 8 bytes; shorter replies get
            // unknownModuleName.
            machinePid = ByteUtils.LittleEndian.readShort(content, 0);
            machineVid = ByteUtils.LittleEndian.readShort(content, 2);
            machineVersion = ByteUtils.ByteArrayText.toChars(content, 4, 4);
            if (content.length > 8) {
                moduleNum = ByteUtils.ByteArrayText.toChars(content, 8, 8);
            } else {
                moduleNum = unknownModuleName.toCharArray();
            }
            Log.i("OTAUpdater", "keyAnsVersion " +
                    "machinePID :" + machinePid
                    + "machineVID :" + machineVid
                    + "machineVersion :" + String.valueOf(machineVersion).trim()
                    + "moduleNum :" + String.valueOf(moduleNum).trim());

            checkFirmwareListener.onCheckFWVersionSuccess(
                    String.valueOf(machineVersion).trim(), String.valueOf(moduleNum).trim()
            );
        } else if (channelDir == keyAnsShakeCmd) {
            Log.i("OTAUpdater", "keyAnsShake length " + "" + content.length);
            Log.i("OTAUpdater", "keyAnsShake "
                    + ByteUtils.hexDump(content, content.length));
            // content[9] is read directly, so a shake reply shorter than 10 bytes throws before
            // the switch and parsePacket turns that into ERROR_UNKNOWN.
            byte shakeStateData = content[0];
            short dataMTUSIZE = ByteUtils.LittleEndian.readShort(content, 2);
            int dataMAXSIZE = ByteUtils.LittleEndian.readInt(content, 4);
            byte dataBackUp = content[8];
            byte shakeModUsed = content[9];
            Log.i("OTAUpdater", "keyAnsShake " +
                    "shakeStateData :" + shakeStateData);
            // States 0 and 1 resend the handshake for getAllPartId rather than currentPartId; 2
            // (ready) and 5 (resume) start status polling once; 3 and 4 report errors; other
            // states are ignored.
            switch (shakeStateData) {
                case 0:
                    requestShake(partScheduler.getAllPartId());
                    break;
                case 1:
                    requestShake(partScheduler.getAllPartId());
                    break;
                case 2:
                    Log.i("OTAUpdater", "keyAnsShake " +
                            ":SHAKE_STATE_READY");
                    //检查设备端的状态
                    if (!updateActive) {
                        checkMachineState();
                        updateActive = true;
                    }
                    break;
                case 5:
                    Log.i("OTAUpdater", "keyAnsShake " +
                            ":SHAKE_STATE_RESUME_BROKEN");
                    if (!updateActive) {
                        checkMachineState();
                        updateActive = true;
                    }
                    break;
                case 4:
                    updateListener.onUpdateError(OTAUpdater.ERROR_FW_MISMATCH);
                    break;
                case 3:
                    updateListener.onUpdateError(OTAUpdater.ERROR_FW_TOO_LARGE);
                    break;
                default:
                    break;
            }
        } else if (channelDir == keyAnsStatusCmd) {
            // Cancelling first means every status reply, even one dropped for inactivity, stops
            // the pending 2-second retry; a new retry is posted only by the checkMachineState
            // calls below.
            handler.removeCallbacks(checkStateTask);
            if (!updateActive) {
                return;
            }
            Log.i("OTAUpdater", "keyAnsStatus length " + "" + content.length);
            Log.i("OTAUpdater", "keyAnsStatus "
                    + ByteUtils.hexDump(content, content.length));
            // Status reply layout: PID at 0, VID at 2, version at 4 to 7, block number at 8, part
            // id at 10, state at 12, so at least 13 bytes are read.
            short machinePID = ByteUtils.LittleEndian.readShort(content, 0);
            short machineVID = ByteUtils.LittleEndian.readShort(content, 2);
            char[] machineVersion = ByteUtils.ByteArrayText.toChars(content, 4, 4);
            short dataPackageNum = ByteUtils.LittleEndian.readShort(content, 8);
            byte partId = content[10];
            byte dataPackageState = content[12];
            Log.i("OTAUpdater", "keyAnsStatus "
                    + "PID :" + machinePID
                    + " VID :" + machineVID
                    + " Version :" + String.valueOf(machineVersion)
                    + " dataPackageNum :" + dataPackageNum
                    + " of " + partScheduler.getPartBlockCount(partId)
                    + " partId: " + partId
                    + " dataPackageState: " + dataPackageState);

            switch (dataPackageState) {
                // Block numbers run from 0 to count-1: with a count of 4, accepted blocks 0 to 2
                // each send the next one, and block 3 ends the part, either finishing the update
                // when isLastPart or shaking hands for the next part.
                case 1:
                    //检查通过
                    updateListener.onUpdateProgress(dataPackageNum, partScheduler.getPartBlockCount(partId));
                    //发送下一个数据包
                    if (dataPackageNum < partScheduler.getPartBlockCount(partId) - 1) {
                        Log.i("OTAUpdater", "correct " + dataPackageNum
                                + "send next");
                        sendData(partScheduler
                                .getPartData(partId, (short) (dataPackageNum + 1)));
                        checkMachineState();
                    }
                    //检查当前包是否为本次升级的最后一个数据，并给发送最后一个包的信号给设备端
                    else if (partScheduler.isLastPart(partId)) {
                        Log.i("OTAUpdater", "last part ,send finish ");
                        finishUpdate();
                        checkMachineState();
                    }
                    //当前分区已发送完毕，与下一个分区握手
                    else {
                        // Clearing the flag lets the next part's ready shake reply start polling
                        // again.
                        updateActive = false;
                        Log.i("OTAUpdater", "not last part,shake next part  ");
                        currentPartId = partScheduler.getNextPartId(partId);
                        requestShake(currentPartId);
                    }
                    break;
                case 0:
                    Log.i("OTAUpdater", "wrong "
                            + dataPackageNum + "resend");
                    //继续发当前数据
                    sendData(partScheduler.getPartData(partId, dataPackageNum));
                    checkMachineState();
                    break;
                case 3:
                    Log.i("OTAUpdater", "PACKAGE_STATE_ERROR_AND_RESET ");
                    updateActive = false;
                    updateListener.onUpdateError(ERROR_PART_CHEKSUM_FAIL);
                    break;
                case 2:
                    //停止升级
                    Log.i("OTAUpdater", "PACKAGE_STATE_COMPLETE_AND_REBOOT ");
                    updateActive = false;
                    partScheduler.close();
                    updateListener.onUpdateComplete();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onReceive(byte[] data) {
        parsePacket(data);
    }

    public void release() {
        handler.removeCallbacks(checkStateTask);
    }

    /**
     * Only the status branch of handleResponse and release remove this task.
     */
    Runnable checkStateTask = new Runnable() {
        @Override
        public void run() {
            checkMachineState();
        }
    };

    private void parsePacket(byte[] data) {
        byte[] content = new byte[]{};
        // A frame needs the 16-byte header: head at 0 and key at 4 are read with readShortBE,
        // while length, position and param0 come from offsets 6, 8 and 12 through the LittleEndian
        // reader.
        if (data == null || data.length < 16) {
            Log.i("OTAUpdater", "packet too short");
            return;
        }
        short head = ByteUtils.ByteArrayText.readShortBE(data, 0);
        if (!OtaPacketEncoder.isFrameHead(head)) {
            Log.i("OTAUpdater", "not ValidHead head" +
                    head);
            return;
        }
        short checkSum = ByteUtils.ByteArrayText.readShortBE(data, 2);
        short key = ByteUtils.ByteArrayText.readShortBE(data, 4);
        if (!OtaPacketEncoder.isReplyKey(key)) {
            Log.i("OTAUpdater", "not ValidKey key" +
                    key);
            return;
        }
        short length = ByteUtils.LittleEndian.readShort(data, 6);
        short postion = ByteUtils.LittleEndian.readShort(data, 8);
        short param0 = ByteUtils.LittleEndian.readShort(data, 12);
        // 包头占16字节，其后为数据内容
        short dataByteLength = (short) (length - 16);
        // The length counts the header too: a 29-byte frame whose length field is 29 gives 13
        // content bytes from offset 16, a length beyond the frame drops it, and a length of 16 or
        // less leaves content empty.
        if (dataByteLength > data.length - 16) {
            Log.i("OTAUpdater", "not ValidLength length" +
                    length);
            return;
        }
        if (dataByteLength > 0) {
            content = new byte[dataByteLength];
            for (int i = 0; i < content.length; i++) {
                content[i] = data[i + 16];
            }
        }
        // Any exception from the handler, including a short reply or a null listener, stops the
        // update and reports ERROR_UNKNOWN; a version reply that fails goes to the listener that
        // waits for it.
        try {
            handleResponse(key, postion, param0, content);
        } catch (Exception e) {
            e.printStackTrace();
            if (key == keyAnsVersionCmd && checkFirmwareListener != null) {
                checkFirmwareListener.onCheckFWVersionError(ERROR_UNKNOWN);
                return;
            }
            updateActive = false;
            updateListener.onUpdateError(ERROR_UNKNOWN);
        }
    }

    /**
     * 初始化升级包数据解析器
     *
     * @param partManagers 需要被升级到设备端的数据数组
     */
    private void initPartScheduler(List<PartSource> partManagers) {
        partScheduler = new ShakeDataBuilder(partManagers);
    }

    /**
     * 发送数据方法
     *
     * @param data 传入的待发送给设备端的数据
     */
    private void sendData(byte[] data) {
        Log.i("OTAUpdater", "sendData " + ByteUtils.hexDump(data, data.length));
        sendListener.onSend(OtaPacketEncoder.encodeFrame(sendDataCmd, 0, 0, data));
    }

    /**
     * Each handshake is followed at once by a shake-status query, whose reply drives the shake
     * branch of handleResponse.
     */
    private void requestShake(byte currentPartId) {
        sendShake(partScheduler.getShakeData(currentPartId));
        checkShakeStatus();
    }

    /**
     * 发送Sock数据包到设备端
     */
    private void sendShake(byte[] content) {
        Log.i("OTAUpdater", "shake " + ByteUtils.hexDump(content, content.length));
        Log.i("OTAUpdater", "shake all" + ByteUtils.hexDump(OtaPacketEncoder.encodeFrame(shakeCmd, 0, 0, content), OtaPacketEncoder.encodeFrame(shakeCmd, 0, 0, content).length));
        sendListener.onSend(OtaPacketEncoder.encodeFrame(shakeCmd, 0, 0, content));
    }

    /**
     * 检测设备端固件版本号
     */
    private void checkFirmwareVersion() {
        Log.i("OTAUpdater", "checkFWVersion");
        sendListener.onSend(OtaPacketEncoder.encodeFrame(checkFwVersionCmd, 0, 0, null));
    }

    /**
     * 检测设备端Sock数据包状态
     */
    private void checkShakeStatus() {
        Log.i("OTAUpdater", "checkShakeStatus");
        sendListener.onSend(OtaPacketEncoder.encodeFrame(checkShakeStatusCmd, 0, 0, null));
    }

    /**
     * 检测设备端状态
     */
    private void checkMachineState() {
        Log.i("OTAUpdater", "checkMachineState");
        // Posting before sending means that if no status reply comes within 2 seconds,
        // checkStateTask calls back here and repeats the query every 2 seconds until a status
        // reply or release removes it.
        handler.postDelayed(checkStateTask, 2000);
        sendListener.onSend(OtaPacketEncoder.encodeFrame(checkMachineStateCmd, 0, 0, null));
    }

    /**
     * 最后一个包结束通知
     */
    private void finishUpdate() {
        Log.i("OTAUpdater", "finishUpdate");
        sendListener.onSend(OtaPacketEncoder.encodeFrame(finishUpdateCmd, 0, 0, null));
    }

    /**
     * 发送确认重启命令
     */
    private void sendConfirmReboot() {
        sendListener.onSend(OtaPacketEncoder.encodeFrame(confirmRebootCmd, 0, 0, null));
    }

    /**
     * 发送Reset命令
     */
    private void sendResetMachine() {
        sendListener.onSend(OtaPacketEncoder.encodeFrame(resetMachineCmd, 0, 0, null));
    }

    /**
     * 发送Vram数据
     * @param data 待发送的Vram数据
     */
    private void sendVramData(byte[] data){
        sendListener.onSend(OtaPacketEncoder.encodeFrame(vramCmd,0,0,data));
    }

    /**
     * ERROR_UNKNOWN covers any exception while handling a reply; ERROR_FW_TOO_LARGE and
     * ERROR_FW_MISMATCH come from shake states 3 and 4, and ERROR_PART_CHEKSUM_FAIL from package
     * state 3.
     */
    public static final int ERROR_UNKNOWN = 0x99;
    public static final int ERROR_FW_TOO_LARGE = 0x01;
    public static final int ERROR_FW_MISMATCH = 0x02;
    public static final int ERROR_VERSION_NAME_ILLEGAL = 0x03;
    public static final int ERROR_PART_CHEKSUM_FAIL = 0x04;

    /**
     * Module name used when a version reply has no bytes past offset 8.
     */
    private String unknownModuleName = "UNKNOWN";
}
