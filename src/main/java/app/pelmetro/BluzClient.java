/*
 * Turns method calls into keyed commands for a device link and routes the device's answers back to
 * registered callbacks. The constructor starts a BluzTransceiver over the given stream, registers
 * this object as its message listener, and then creates a Handler. Most listener setters store a
 * callback and send the matching query at once, so the answer finds the callback already in place.
 * Answers arrive through dispatchMessage: the support-feature and folder answers are handled on
 * the delivering thread, and all others are posted to the Handler and parsed there into records or
 * record lists. Some callbacks are one-shot and cleared after their first answer, while the
 * status, item, folder status, folder info and custom callbacks stay until replaced.
 */
package app.pelmetro;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.pelmetro.BluzPacket.AddressListCallback;
import app.pelmetro.BluzPacket.AlarmListCallback;
import app.pelmetro.BluzPacket.AlarmRecord;
import app.pelmetro.BluzPacket.BlockListCallback;
import app.pelmetro.BluzPacket.BlockRecord;
import app.pelmetro.BluzPacket.ByteRecord;
import app.pelmetro.BluzPacket.CommandBuffer;
import app.pelmetro.BluzPacket.DataCallback;
import app.pelmetro.BluzPacket.DeviceInfo;
import app.pelmetro.BluzPacket.FolderInfo;
import app.pelmetro.BluzPacket.FolderInfoListCallback;
import app.pelmetro.BluzPacket.FolderStatusCallback;
import app.pelmetro.BluzPacket.FolderStatusInfo;
import app.pelmetro.BluzPacket.FullStatusCallback;
import app.pelmetro.BluzPacket.IndexedDataCallback;
import app.pelmetro.BluzPacket.IntRecord;
import app.pelmetro.BluzPacket.ItemListCallback;
import app.pelmetro.BluzPacket.ItemRecord;
import app.pelmetro.BluzPacket.KeyedDataCallback;
import app.pelmetro.BluzPacket.OctetRecord;
import app.pelmetro.BluzPacket.PayloadRecord;
import app.pelmetro.BluzPacket.RangeRecord;
import app.pelmetro.BluzPacket.ResponseCallback;
import app.pelmetro.BluzPacket.SegmentCallback;
import app.pelmetro.BluzPacket.SegmentListCallback;
import app.pelmetro.BluzPacket.SegmentRecord;
import app.pelmetro.BluzPacket.SettingsRecord;
import app.pelmetro.BluzPacket.SingleCommandBuffer;
import app.pelmetro.BluzPacket.SmallRecord;
import app.pelmetro.BluzPacket.StatusRecord;
import app.pelmetro.BluzPacket.ThreeByteRecord;

import com.actions.ibluz.factory.IBluzIO;

import java.util.ArrayList;

/**
 * Implements FrameParser.MessageListener so the instance can be handed to the transceiver's
 * setListener and receive every decoded answer in dispatchMessage.
 */
public class BluzClient implements FrameParser.MessageListener {
    private static final String TAG = "BluzClient";

    /**
     * Kept across answers: every 16640 status answer goes to it for as long as it is set.
     */
    private FullStatusCallback statusListener = null;
    private KeyedDataCallback customInfoListener = null;
    private DataCallback customDataListener = null;
    private BluzTransceiver client = null;

    public BluzClient(IBluzIO ioStream) {
        client = new BluzTransceiver(ioStream);
        client.start();
        client.setListener(this);
        // The Handler is created only after the transceiver is started and listening, so a
        // handler-bound answer arriving in between is logged and dropped by dispatchMessage; new
        // Handler() binds to the constructing thread's Looper, so the client must be built on a
        // thread that has one.
        createHandler();
    }

    /**
     * Integer.MIN_VALUE is passed in place of each argument not given, so every overload ends in
     * the four-argument form.
     */
    private void sendCommand(int cmd) {
        sendCommand(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    private void sendCommand(int cmd, int arg1) {
        sendCommand(cmd, arg1, Integer.MIN_VALUE, null);
    }

    private void sendCommand(int cmd, int arg1, byte[] buffer) {
        sendCommand(cmd, arg1, Integer.MIN_VALUE, buffer);
    }

    private void sendCommand(int cmd, int arg1, int arg2) {
        sendCommand(cmd, arg1, arg2, null);
    }

    private void sendCommand(int cmd, byte[] buffer) {
        sendCommand(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, buffer);
    }

    /**
     * A null buffer means the command goes out with no payload.
     */
    private void sendCommand(int cmd, int arg1, int arg2, byte[] buffer) {
        client.sendKeyed(cmd, arg1, arg2, buffer);
    }

    public void setAlwaysSegment(boolean enabled) {
        client.setAlwaysSegment(enabled);
    }

    public void setStatusListener(FullStatusCallback callback) {
        statusListener = callback;
        // The status answer to this query, 16640, is parsed on the Handler into a DeviceInfo plus
        // one mode-specific record.
        sendCommand(20736);
    }

    public void sendSystemTime(OctetRecord record) {
        // Command 21248 also carries volume, EQ mode, EQ parameters and DAE; arg1 selects the
        // setting, 0 here, and the record's bytes form the payload.
        sendCommand(21248, 0, record.toBytes());
    }

    // Maps a key index to its command code; unlisted keys use the low byte as an offset
    public void sendMode(int key) {
        // For example key 6 is not listed, so it becomes (6 & 0xFF) + 20480 = 20486, and key 258
        // becomes 2 + 20480 = 20482 rather than 20496, because only the low byte is kept.
        if (key == 0) {
            key = 20490;
        } else if (key == 1) {
            key = 20495;
        } else if (key == 2) {
            key = 20496;
        } else if (key == 3) {
            key = 20492;
        } else if (key == 4) {
            key = 20493;
        } else if (key == 5) {
            key = 20501;
        } else if (key == 8) {
            key = 20494;
        } else if (key == 9) {
            key = 20498;
        } else if (key == 10) {
            key = 20497;
        } else if (key == 13) {
            key = 20499;
        } else if (key == 21) {
            key = 20500;
        } else {
            key = (key &0xFF) + 20480;
        }

        sendCommand(key);
    }

    public void sendVolume(int volume) {
        sendCommand(21248, 1, volume);
    }

    public void sendMute() {
        sendCommand(17170);
    }

    public void sendRepeatMode(int repeatMode) {
        // Command 21250 holds both repeat (arg1 0) and shuffle (arg1 1), with the chosen mode in
        // arg2.
        sendCommand(21250, 0, repeatMode);
    }

    public void sendShuffleMode(int shuffleMode) {
        sendCommand(21250, 1, shuffleMode);
    }

    public void sendEQMode(int mode) {
        sendCommand(21248, 2, mode);
    }

    public void sendEQParam(SingleCommandBuffer record) {
        sendCommand(21248, 3, record.getBuffer());
    }

    public void sendDAE(CommandBuffer record) {
        // Unlike sendEQParam, arg2 is sent as 0 instead of being left unset.
        sendCommand(21248, 4, 0, record.getBuffer());
    }

    /**
     * Synchronized with the folder branch of handleNonMainThreadMessage, which reads and clears
     * folderListener under the same lock.
     */
    public synchronized void setFolderListener(SegmentListCallback callback) {
        folderListener = callback;
        sendCommand(20739);
    }

    public void setSupportFeatureListener(KeyedDataCallback callback) {
        supportFeatureListener = callback;
        Log.i(TAG, "send QUE_SUPPORT_FEATURE");
        // Its answer, 16642, is handled off the Handler and also stores arg1 as featureCount,
        // which later sizes item records.
        sendCommand(20738);
    }

    public void sendCommandRaw(int cmd, int arg1, int arg2, byte[] buffer) {
        // Passes all four fields through unchanged, with no defaults filled in.
        sendCommand(cmd, arg1, arg2, buffer);
    }

    public void sendBytes(byte[] buffer) {
        // Goes to the transceiver's sendBytes instead of sendKeyed, so no command code or
        // arguments are added here.
        client.sendBytes(buffer);
    }

    public void release() {
        client.release();
    }

    public void setCustomInfoListener(KeyedDataCallback callback) {
        // Only stored, with no query sent; it receives answers that the Handler has no case for.
        customInfoListener = callback;
    }

    public void setCustomDataListener(DataCallback callback) {
        customDataListener = callback;
    }

    public void setAlarmListener(AlarmListCallback callback) {
        alarmListener = callback;
        sendCommand(20784);
    }

    public void sendAlarm(int arg, boolean flag, AlarmRecord record) {
        // flag goes out as 1 or 0 in arg2, and a null record sends no payload.
        sendCommand(21296, arg, flag ? 1 : 0, record == null ? null : record.toBytes());
    }

    public void sendAlarmRemove(int arg) {
        sendCommand(21297,arg);
    }


    /**
     * One-shot callbacks: each is cleared right after its first answer, so every new request needs
     * its listener set again.
     */
    private AddressListCallback addressListener = null;
    private AlarmListCallback alarmListener = null;
    private BlockListCallback blockListener = null;
    private ResponseCallback responseListener = null;
    private SegmentListCallback folderListener = null;

    public void setRingListener(BlockListCallback callback) {
        blockListener = callback;
        sendCommand(20785);
    }

    public void sendSnooze() {
        sendCommand(17196);
    }

    public void sendAlarmOff() {
        sendCommand(17197);
    }

    public void sendSnoozeMessage(ThreeByteRecord record) {
        sendCommand(21298, 0, 0, record.toBytes());
    }

    public synchronized void requestFolders(SegmentListCallback callback) {
        folderListener = callback;
        // Fills the same folder slot as setFolderListener but sends 20786 with -1; either folder
        // answer code delivers to whichever callback is waiting.
        sendCommand(20786, -1);
    }

    public void setSnoozeMessageListener(ResponseCallback callback) {
        responseListener = callback;
        sendCommand(20787);
    }

    public void setChannelListListener(AddressListCallback callback) {
        addressListener = callback;
        sendCommand(20768);
    }

    public void sendChannel(int channel) {
        sendCommand(21281, channel);
    }

    public void sendRadioMute() {
        sendCommand(17187);
    }

    public void sendCancelScan() {
        sendCommand(17188);
    }

    public void sendScan() {
        sendCommand(17191);
    }

    public void sendBand(int arg) {
        sendCommand(21280, arg);
    }

    public void requestPlayStatus() {
        // Sends 21249 with arg1 0, and its answer arrives through the status listener only if the
        // device replies with 16640.
        sendCommand(21249, 0);
    }

    public void sendSelect(int arg) {
        sendCommand(21265, arg);
    }

    public void sendPlay() {
        // sendRecordStart and sendAuxMute send this same code 17163, and sendRecordPause shares
        // 17164 with sendPause.
        sendCommand(17163);
    }

    public void sendPause() {
        sendCommand(17164);
    }

    public void sendNext() {
        sendCommand(17165);
    }

    public void sendPrevious() {
        sendCommand(17166);
    }

    public void sendLoopMode(int arg) {
        sendCommand(21264, 0, arg);
    }


    /**
     * segmentListener and indexedDataListener are cleared after one answer; the item, folder
     * status and folder info callbacks stay for later answers.
     */
    private SegmentCallback segmentListener = null;
    private IndexedDataCallback indexedDataListener = null;
    private ItemListCallback itemListener = null;
    private FolderStatusCallback folderStatusListener = null;
    private FolderInfoListCallback folderInfoListener = null;

    public void setCurrentSongListener(SegmentCallback callback) {
        segmentListener = callback;
        sendCommand(20752);
    }

    public void setLyricListener(IndexedDataCallback callback) {
        indexedDataListener = callback;
        sendCommand(20753);
    }

    public void requestItems(int flag, int arg, ItemListCallback callback) {
        itemListener = callback;
        // flag and arg go out as arg1 and arg2; the reply is split into items whose size depends
        // on featureCount.
        sendCommand(20754, flag, arg);
    }

    public void setFolderStatusListener(FolderStatusCallback callback) {
        folderStatusListener = callback;
        sendCommand(20755);
    }

    public void requestFolderInfos(int flag, int arg, FolderInfoListCallback callback) {
        folderInfoListener = callback;
        // The reply's record count is read from arg2 rather than arg1 when it is parsed.
        sendCommand(20756, flag, arg);
    }

    public void sendPList(byte[] buffer) {
        sendCommand(21266, buffer);
    }

    public void sendRecordStart() {
        sendCommand(17163);
    }

    public void sendRecordPause() {
        sendCommand(17164);
    }

    public void sendRecordStop() {
        sendCommand(17176);
    }

    public void sendAuxMute() {
        sendCommand(17163);
    }


    private BluzPacket.KeyedDataCallback supportFeatureListener = null;
    /**
     * Stays -1 until a 16642 answer arrives while a support-feature listener is set; ItemRecord
     * uses it both for its size and for parsing each item.
     */
    private int featureCount = -1;

    /**
     * Runs on whichever thread calls dispatchMessage, which is why the folder slot is guarded by
     * the lock on this.
     */
    private void handleNonMainThreadMessage(int what, int arg1, int arg2, byte[] data) {
        switch (what) {
        case 16642:
            Log.i(TAG, "Ans_SUPPORT_FEATURE :" + arg1);
            if (supportFeatureListener != null) {
                // Stored only when a listener is registered; without one, item parsing keeps the
                // earlier value.
                featureCount = arg1;
                supportFeatureListener.onKeyedData(what, arg1, arg2, data);
            }
            break;

        case 16643:
        case 16690:
            Log.i(TAG, "ANS_MUSIC_FOLDER :" + arg1);
            SegmentListCallback callback;
            // The folder listener is taken and cleared for one answer, so each query needs the
            // listener set again, and one set while this answer is handled stays; both folder
            // answer codes share this one-shot slot.
            synchronized (this) {
                callback = folderListener;
                folderListener = null;
            }
            if (callback != null) {
                ArrayList<PayloadRecord> list = new ArrayList<PayloadRecord>();
                // For example a reported count of 5 with data holding only 3 whole records yields
                // 3 records.
                int count = recordCount(arg1, data, PayloadRecord.getSize());
                for (int i = 0; i < count; i++) {
                    list.add(new PayloadRecord(data, i * PayloadRecord.getSize()));
                }
                callback.onSegments(list);
            }
            break;
        default:
            Log.w(TAG,"invalid command in non main thread:"+what);
            break;
        }
    }


    @Override
    public void dispatchMessage(int what, int arg1, int arg2, byte[] data) {
        // Any other code is copied into a Message with what, arg1, arg2 and the data array as obj,
        // and processed later on the Handler's thread.
        if (isMainThreadCommand(what)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(what, arg1, arg2, data);
                handler.sendMessage(msg);
            } else {
                Log.w(TAG, "Handler not ready yet");
            }
        } else {
            Log.i(TAG, "notify dealNonMainThread");
            handleNonMainThreadMessage(what, arg1, arg2, data);
        }
    }


    // Limits a record count reported by the device to the records present in data
    private static int recordCount(int count, byte[] data, int recordSize) {
        if (data == null) {
            return 0;
        }
        if (recordSize <= 0) {
            return count;
        }
        // For example a count of 10 with 50 bytes and 8-byte records gives min(10, 6) = 6 and
        // ignores the trailing 2 bytes; a negative count passes through, and the callers' loops
        // then run zero times.
        return Math.min(count, data.length / recordSize);
    }

    // These answers are handled on the calling thread instead of being posted to the handler
    private boolean isMainThreadCommand(int cmd) {
        return cmd != 16643
                && cmd != 16690
                && cmd != 16642;
    }

    private Handler handler = null;

    @SuppressLint("HandlerLeak")
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                byte[] data = (byte[]) msg.obj;
                // Status answers are left out of the verbose log, while every other code is
                // logged.
                if (msg.what != 16640)
                    Log.v(TAG, "msg what:" + msg.what);
                switch (msg.what) {
                case 16640:
                    if (statusListener != null) {
                        DeviceInfo deviceInfo = new DeviceInfo(data, 0);
                        SettingsRecord settingsRecord = null;
                        StatusRecord statusRecord = null;
                        SmallRecord smallRecord = null;
                        RangeRecord rangeRecord = null;
                        ByteRecord byteRecord = null;
                        // Only data longer than DeviceInfo carries a mode-specific record right
                        // after it; otherwise all five extra records reach the callback as null.
                        if (data.length > DeviceInfo.getSize()) {
                            int pos = 0 + DeviceInfo.getSize();
                            // At most one extra record is built, chosen by mode: 4 gives a status
                            // record, 3 a small one, 13 or 21 a range one, 5 a byte one, and any
                            // other mode the settings record; the rest stay null.
                            switch (deviceInfo.mode) {
                            default:
                                settingsRecord = new SettingsRecord(data, pos);
                                break;
                            case 4:
                                statusRecord = new StatusRecord(data, pos);
                                break;
                            case 3:
                                smallRecord = new SmallRecord(data, pos);
                                break;
                            case 13:
                            case 21:
                                rangeRecord = new RangeRecord(data, pos);
                                break;
                            case 5:
                                byteRecord = new ByteRecord(data, pos);
                                break;
                            }
                        }
                        statusListener.onFullStatus(deviceInfo, settingsRecord, statusRecord, smallRecord
                                , rangeRecord, byteRecord);
                    }
                    break;
                case 16691:
                    if (responseListener != null) {
                        responseListener.onResponse(new ThreeByteRecord(data, 0));
                        // Cleared after one answer, so the next response needs
                        // setSnoozeMessageListener called again.
                        responseListener = null;
                    }
                    break;
                case 16656:
                    if (segmentListener != null) {
                        SegmentRecord record = new SegmentRecord(data, 0);
                        segmentListener.onSegment(record);
                        segmentListener = null;
                    }
                    break;
                case 16657:
                    if (indexedDataListener != null) {
                        indexedDataListener.onIndexedData(msg.arg1, data);
                        indexedDataListener = null;
                    }
                    break;
                case 16658:
                    if (itemListener != null) {
                        ArrayList<ItemRecord> list = new ArrayList<ItemRecord>();
                        // Item size depends on featureCount, so a count of 4 with room for only 3
                        // items yields 3.
                        int count = recordCount(msg.arg1, data, ItemRecord.getSize(featureCount));
                        for (int i = 0; i < count; i++) {
                            list.add(new ItemRecord(data,
                                    i * ItemRecord.getSize(featureCount),featureCount));
                        }
                        itemListener.onItems(list);
                    }
                    break;
                case 16659:
                    if (folderStatusListener != null) {
                        FolderStatusInfo folderStatusInfo = new FolderStatusInfo(msg.arg1, data);
                        folderStatusListener.onFolderStatus(folderStatusInfo);
                    }
                    break;
                case 16660:
                    if (folderInfoListener != null) {
                        ArrayList<FolderInfo> list = new ArrayList<FolderInfo>();
                        // Here the count comes from arg2, not arg1 as in the other counted list
                        // answers.
                        int count = recordCount(msg.arg2, data, FolderInfo.getSize());
                        for (int i = 0; i < count; i++) {
                            list.add(new FolderInfo(data, i * FolderInfo.getSize()));
                        }
                        folderInfoListener.onFolderInfos(list);
                    }
                    break;
                case 16672:
                    if (addressListener != null) {
                        ArrayList<IntRecord> list = new ArrayList<IntRecord>();
                        // The count comes only from the data length: 10 bytes with 4-byte records
                        // gives records at offsets 0 and 4, and the last 2 bytes are skipped.
                        for (int i = 0; i + IntRecord.getSize() <= data.length; i += IntRecord.getSize()) {
                            list.add(new IntRecord(data,i));
                        }
                        addressListener.onAddresses(list);
                        addressListener = null;
                    }
                    break;
                case 16688:
                    if(alarmListener!=null) {
                        ArrayList<AlarmRecord> list = new ArrayList<AlarmRecord>();
                        // Same length-only rule as the address list, so a trailing partial alarm
                        // record is skipped.
                        for (int i = 0; i + AlarmRecord.getSize() <= data.length; i+=AlarmRecord.getSize()) {
                            list.add(new AlarmRecord(data, i));
                        }
                        alarmListener.onAlarms(list);
                        alarmListener = null;
                    }
                    break;
                case 16689:
                    if(blockListener!=null) {
                        ArrayList<BlockRecord> list = new ArrayList<BlockRecord>();
                        // The device's count in arg1 is bounded by the whole records actually
                        // present in data.
                        int count = recordCount(msg.arg1, data, BlockRecord.getSize());
                        for (int i = 0; i < count; i++) {
                            list.add(new BlockRecord(data, i * BlockRecord.getSize()));
                        }
                        blockListener.onBlocks(list);
                        blockListener = null;
                    }
                    break;
                default:
                        // Unknown codes reach both custom listeners when both are set: the keyed
                        // one gets the raw fields, and the data one gets a packet rebuilt from
                        // them by BluzUtils.PacketBuilder.
                        if (customInfoListener != null) {
                            Log.i(TAG, "OnCustomInfoListener");
                            customInfoListener.onKeyedData(msg.what, msg.arg1, msg.arg2, data);
                        }
                        if (customDataListener != null) {
                            Log.v(TAG, "handle custom data" + msg.what);
                            customDataListener.onData(BluzUtils.PacketBuilder.build(msg.what, msg.arg1, msg.arg2, data));
                        }
                    break;
                }
            }
        };
    }

}
