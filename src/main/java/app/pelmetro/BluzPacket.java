/*
 * Defines fixed-layout records that are decoded from or encoded into byte buffers, plus the
 * callback interfaces that deliver them. Each decoding constructor takes a buffer and a start
 * offset and reads its fields in wire order. Multi-byte integers are read little-endian through
 * BluzUtils.ByteIo. Where present, getSize gives the number of bytes one record occupies.
 * ItemRecord is the variable-length case: optional groups are chosen by bits of a tag. The command
 * buffers and the toBytes methods build outgoing arrays. No constructor checks bounds, so a buffer
 * that is too short throws an index exception partway through filling the fields.
 */
package app.pelmetro;

import android.util.Log;

import app.firmware.ByteUtils;

import java.util.List;

public final class BluzPacket {

    /**
     * Each callback interface below hands over one result through a single method. The result is a
     * list of records, a raw byte array, or, for FullStatusCallback, one instance each of six
     * record types defined in this class.
     */
    public interface AddressListCallback {
        void onAddresses(List<IntRecord> list);
    }

    public interface AlarmListCallback {
        void onAlarms(List<AlarmRecord> list);
    }

    public interface BlockListCallback {
        void onBlocks(List<BlockRecord> list);
    }

    public interface DataCallback {
        void onData(byte[] data);
    }

    public interface FolderInfoListCallback {
        void onFolderInfos(List<FolderInfo> list);
    }

    public interface FolderStatusCallback {
        void onFolderStatus(FolderStatusInfo folderStatusInfo);
    }

    public interface FullStatusCallback {
        void onFullStatus(DeviceInfo deviceInfo, SettingsRecord settingsRecord, StatusRecord statusRecord, SmallRecord smallRecord, RangeRecord rangeRecord, ByteRecord byteRecord);
    }

    public interface IndexedDataCallback {
        void onIndexedData(int index, byte[] data);
    }

    public interface ItemListCallback {
        void onItems(List<ItemRecord> list);
    }

    /**
     * Its parameters match the ones BluzTransceiver passes to MessageListener.dispatchMessage: the
     * key, two int arguments and the payload bytes.
     */
    public interface KeyedDataCallback {
        void onKeyedData(int key, int arg1, int arg2, byte[] data);
    }

    public interface ResponseCallback {
        void onResponse(ThreeByteRecord threeByteRecord);
    }

    public interface SegmentCallback {
        void onSegment(SegmentRecord segmentRecord);
    }

    public interface SegmentListCallback {
        void onSegments(List<PayloadRecord> list);
    }

    /**
     * Fixed 32-byte record: kind at offset, subKind at offset + 1, then 30 payload bytes copied
     * from offset + 2, matching getSize.
     */
    public static class PayloadRecord {
        public byte kind;
        public byte subKind;
        public byte[] payload = new byte[30];

        public PayloadRecord(byte[] buffer, int offset) {
            int index = offset + 1;
            this.kind = buffer[offset];
            int index2 = index + 1;
            this.subKind = buffer[index];
            // System.arraycopy checks bounds before copying, so a buffer shorter than offset + 32
            // throws with kind and subKind already set but payload untouched.
            System.arraycopy(buffer, index2, this.payload, 0, 30);
        }

        public static int getSize() {
            return 32;
        }
    }

    /**
     * Fixed 64-byte record: type at offset, two skipped bytes, charset at offset + 3, then 60
     * payload bytes from offset + 4. The reserved array is never filled from the buffer.
     */
    public static class BlockRecord {
        public byte type;
        public byte[] reserved = new byte[2];
        public byte charset;
        public byte[] data = new byte[60];

        public BlockRecord(byte[] buffer, int offset) {
            this.type = buffer[offset];
            // the two reserved bytes are skipped
            int index = offset + 1 + 2;
            this.charset = buffer[index];
            // Here index + 1 is offset + 4, so the record spans offset..offset + 63, the 64 bytes
            // getSize reports.
            System.arraycopy(buffer, index + 1, this.data, 0, 60);
        }

        public static int getSize() {
            return 64;
        }
    }

    /**
     * Holds one little-endian 4-byte int. The no-argument constructor leaves value at 0.
     */
    public static class IntRecord {
        public int value;

        public IntRecord() {
        }

        public IntRecord(byte[] buffer, int offset) {
            this.value = BluzUtils.ByteIo.readInt(buffer, offset);
        }

        public static int getSize() {
            return 4;
        }
    }

    /**
     * Wire layout is 1 + 65 + 93 + 53 + 53 + 53 = 318 bytes: type, nameCharset, 64 bytes of name,
     * then four groups of one charset byte followed by its block.
     */
    public static class SegmentRecord {
        public byte titleCharset;
        public byte artistCharset;
        public byte albumCharset;
        public byte genreCharset;
        public byte type;
        public byte nameCharset;
        /**
         * All five blocks are allocated at full size up front, so a SegmentRecord always carries
         * them. ItemRecord instead leaves absent blocks null.
         */
        public byte[] name = new byte[64];
        public byte[] title = new byte[92];
        public byte[] artist = new byte[52];
        public byte[] album = new byte[52];
        public byte[] genre = new byte[52];

        /**
         * Leaves every charset at 0 and every block as all-zero bytes.
         */
        public SegmentRecord() {
        }

        /**
         * Reads every group unconditionally, unlike ItemRecord, so the buffer must hold all 318
         * bytes from offset.
         */
        public SegmentRecord(byte[] buffer, int offset) {
            int index = offset + 1;
            this.type = buffer[offset];
            int index2 = index + 1;
            this.nameCharset = buffer[index];
            System.arraycopy(buffer, index2, this.name, 0, 64);
            // index3 is offset + 66, where the title group's charset byte sits.
            int index3 = index2 + 64;

            int index4 = index3 + 1;
            this.titleCharset = buffer[index3];
            System.arraycopy(buffer, index4, this.title, 0, 92);
            // index5 is offset + 159, after the 1 + 92 title bytes, so the artist group starts
            // there.
            int index5 = index4 + 92;

            int index6 = index5 + 1;
            this.artistCharset = buffer[index5];
            System.arraycopy(buffer, index6, this.artist, 0, 52);
            int index7 = index6 + 52;

            int index8 = index7 + 1;
            this.albumCharset = buffer[index7];
            System.arraycopy(buffer, index8, this.album, 0, 52);
            int index9 = index8 + 52;

            // index9 is offset + 265. The genre block runs from offset + 266 to offset + 317, the
            // 318th byte of the record.
            this.genreCharset = buffer[index9];
            System.arraycopy(buffer, index9 + 1, this.genre, 0, 52);
        }
    }

    /**
     * Record of 2 + 2 + 1 + 65 = 70 bytes, matching getSize. beginIndex and endIndex are
     * little-endian shorts at offset and offset + 2, so values above 32767 read as negative.
     * encType is at offset + 4 and folderName is copied from offset + 5.
     */
    public static class FolderInfo {
        public short beginIndex;
        public short endIndex;
        public byte encType;
        public byte[] folderName = new byte[65];

        public FolderInfo(byte[] arr, int i) {
            Log.d("ContentValues", "RemoteMusicFolderInfo() called with:  offset = [" + i + "]");
            this.beginIndex = BluzUtils.ByteIo.readShort(arr, i);
            i += 2;
            this.endIndex = BluzUtils.ByteIo.readShort(arr, i);
            i += 2;
            this.encType = arr[i];
            System.arraycopy(arr, i + 1, this.folderName, 0, 65);
        }

        @Override
        public String toString() {
            return " beginIndex :" + this.beginIndex + " endIndex :" + this.endIndex + " encType :" + this.encType + " folderNameBuffer :" + this.folderName;
        }

        public static int getSize() {
            return 70;
        }
    }

    public static class FolderStatusInfo {
        public short scanStatus;
        public String macAddress;
        public int contentChangeId;
        public byte showWay;
        public byte totalFolderNum;

        /**
         * pTag packs four fields into one int. After its little-endian split, byte 0 is showWay,
         * byte 1 is totalFolderNum and bytes 2..3 are scanStatus.
         */
        public FolderStatusInfo(int pTag, byte[] buffer) {
            byte[] b = ByteUtils.LittleEndian.intToBytes(pTag);
            // buffer must be non-null here, because its length is read for this log line before
            // any field is set.
            Log.d("ContentValues", "RemoteMusicFoldersStatusInfo() called with: arg1 = [" + ByteUtils.hexDump(b, b.length) + "], buffer = [" + ByteUtils.hexDump(buffer, buffer.length) + "]");
            this.showWay = b[0];
            this.totalFolderNum = b[1];
            this.scanStatus = ByteUtils.LittleEndian.readShort(b, 2);
            // The MAC address is formatted from the start of buffer by toMacString, and
            // contentChangeId is read as a little-endian int at buffer offset 6, so buffer must be
            // at least 10 bytes long.
            this.macAddress = ByteUtils.toMacString(buffer, 0);
            this.contentChangeId = ByteUtils.LittleEndian.readInt(buffer, 6);
        }
    }

    /**
     * Variable-length record: a little-endian int id and a type byte, then up to five optional
     * groups, each a charset byte followed by a block. A group is present only when its tag bit is
     * set. Groups always appear in the order name, title, artist, album, genre, so a cleared bit
     * moves every later group forward.
     */
    public static class ItemRecord {
        public int id;
        public byte type;
        public byte nameCharset;
        public byte titleCharset;
        public byte artistCharset;
        public byte albumCharset;
        public byte genreCharset;
        public byte[] name = null;
        public byte[] title = null;
        public byte[] artist = null;
        public byte[] album = null;
        public byte[] genre = null;

        /**
         * Only the five bits 0x1000000 to 0x10000000 of tag are tested, and any other bit is
         * ignored. Absent groups keep a null block and charset 0.
         */
        public ItemRecord(byte[] buffer, int offset, int tag) {
            this.id = BluzUtils.ByteIo.readInt(buffer, offset);
            int index = offset + 4;
            int index2 = index + 1;
            this.type = buffer[index];
            // With the name bit set, nameCharset is at offset + 5 and the 64 name bytes start at
            // offset + 6.
            if ((0x1000000 & tag) != 0) {
                int index3 = index2 + 1;
                this.nameCharset = buffer[index2];
                this.name = new byte[64];
                System.arraycopy(buffer, index3, this.name, 0, 64);
                index2 = index3 + 64;
            }
            // When name is absent, index2 is still offset + 5, so titleCharset is read where
            // nameCharset would have been.
            if ((0x2000000 & tag) != 0) {
                int index4 = index2 + 1;
                this.titleCharset = buffer[index2];
                this.title = new byte[92];
                System.arraycopy(buffer, index4, this.title, 0, 92);
                index2 = index4 + 92;
            }
            if ((0x4000000 & tag) != 0) {
                int index5 = index2 + 1;
                this.artistCharset = buffer[index2];
                this.artist = new byte[52];
                System.arraycopy(buffer, index5, this.artist, 0, 52);
                index2 = index5 + 52;
            }
            if ((0x8000000 & tag) != 0) {
                int index6 = index2 + 1;
                this.albumCharset = buffer[index2];
                this.album = new byte[52];
                System.arraycopy(buffer, index6, this.album, 0, 52);
                index2 = index6 + 52;
            }
            if ((0x10000000 & tag) != 0) {
                this.genreCharset = buffer[index2];
                this.genre = new byte[52];
                System.arraycopy(buffer, index2 + 1, this.genre, 0, 52);
            }
        }

        /**
         * Adds up the same groups the constructor reads. For example, tag 0x3000000 (name and
         * title) gives 5 + 65 + 93 = 163, and tag 0 gives 5, which covers only the id and type.
         */
        public static int getSize(int tag) {
            int size = 5;
            if ((0x1000000 & tag) != 0) {
                // Setting 70 instead of adding gives the same result as 5 + 1 + 64, because size
                // is still 5 at this point.
                size = 70;
            }
            if ((0x2000000 & tag) != 0) {
                size = size + 1 + 92;
            }
            if ((0x4000000 & tag) != 0) {
                size = size + 1 + 52;
            }
            if ((0x8000000 & tag) != 0) {
                size = size + 1 + 52;
            }
            if ((0x10000000 & tag) != 0) {
                return size + 1 + 52;
            }
            return size;
        }
    }

    /**
     * Three bytes on the wire: first, second and third, in that order. extra is never read or
     * written by this class.
     */
    public static class ThreeByteRecord {
        public byte first;
        public byte[] extra = new byte[1];
        public byte second;
        public byte third;

        public ThreeByteRecord() {
        }

        public ThreeByteRecord(byte[] buffer, int offset) {
            int index = offset + 1;
            this.first = buffer[offset];
            int index2 = index + 1;
            this.second = buffer[index];
            this.third = buffer[index2];
        }

        /**
         * Each int keeps only its low byte, so 0x1FF becomes (byte) 0xFF, which is -1.
         */
        public ThreeByteRecord(int i, int s, int pType) {
            this.first = (byte) i;
            this.second = (byte) s;
            this.third = (byte) pType;
        }

        /**
         * Returns four bytes: first, second and third at indexes 0..2, and index 3 left at 0.
         */
        public byte[] toBytes() {
            byte[] result = new byte[4];
            int index = 0 + 1;
            result[0] = this.first;
            int index2 = index + 1;
            result[index] = this.second;
            result[index2] = this.third;
            return result;
        }
    }

    /**
     * Only value is read, from the single byte at offset. padding is never filled from the buffer.
     */
    public static class ByteRecord {
        public byte[] padding = new byte[3];
        public byte value;

        public ByteRecord() {
        }

        public ByteRecord(byte[] buffer, int offset) {
            this.value = buffer[offset];
        }
    }

    /**
     * Six bytes on the wire: a little-endian short hours, then minutes, seconds and state bytes. The
     * single bytes are sign-extended, so values from 0x80 up become negative ints.
     */
    public static class RangeRecord {
        public int seconds;
        public int minutes;
        public int state;
        public byte[] padding = new byte[3];
        public int hours;

        public RangeRecord(byte[] buffer, int offset) {
            // hours is a signed short widened to int, so the bytes FF FF read as -1.
            this.hours = BluzUtils.ByteIo.readShort(buffer, offset);
            int index = offset + 2;
            int index2 = index + 1;
            this.minutes = buffer[index];
            this.seconds = buffer[index2];
            this.state = buffer[(index2 + 1)];
        }
    }

    /**
     * The buffer is always nine bytes: code in byte 0, an optional argument in byte 1, and bytes
     * 2..8 either zero or filled from values. getBuffer returns this internal array itself, so
     * writes through it change the command.
     */
    public static class CommandBuffer {
        byte[] buffer = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

        public CommandBuffer(int code) {
            // Only the low byte of code is kept, so 0x1234 stores 0x34.
            this.buffer[0] = (byte) (code & 0xFF);
        }

        public CommandBuffer(int code, int arg1) {
            this.buffer[0] = (byte) (code & 0xFF);
            this.buffer[1] = (byte) (arg1 & 0xFF);
        }

        public CommandBuffer(int code, byte arg1) {
            this.buffer[0] = (byte) (code & 0xFF);
            this.buffer[1] = arg1;
        }

        public byte[] getBuffer() {
            return this.buffer;
        }

        /**
         * values needs at least seven elements; values[0]..values[6] land in bytes 2..8. Fewer
         * throws ArrayIndexOutOfBoundsException, and extra elements are ignored.
         */
        public CommandBuffer(int code, int arg1, int[] values) {
            this.buffer[0] = (byte) (code & 0xFF);
            this.buffer[1] = (byte) (arg1 & 0xFF);
            int i = 2;
            while (i < this.buffer.length) {
                this.buffer[i] = (byte) (values[i - 2] & 0xFF);
                i++;
            }
        }
    }

    /**
     * Seven bytes taken from values[0]..values[6], keeping the low byte of each, so values must
     * hold at least seven ints. getBuffer returns the internal array, not a copy.
     */
    public static class SingleCommandBuffer {
        byte[] buffer = new byte[7];

        public SingleCommandBuffer(int[] values) {
            int i = 0;
            while (i < 7) {
                this.buffer[i] = (byte) (values[i] & 0xFF);
                i++;
            }
        }

        public byte[] getBuffer() {
            return this.buffer;
        }
    }

    /**
     * 44-byte layout: a 32-byte name, eight single bytes at 32..39, and a little-endian int ringId
     * at 40..43.
     */
    public static class AlarmRecord {
        public static final int SIZE = 44;
        public byte index;
        public byte extra;
        public byte flag;
        public byte state;
        public byte repeat;
        public byte[] name = new byte[32];
        public byte hour;
        public int ringId;
        public byte ringType;
        public byte minute;

        /**
         * Preset values: index 1, state 0, repeat 127 (0x7F), hour 10, minute 30, ringType 3,
         * ringId 0; flag and extra stay 0. name is replaced by the string's bytes in the default
         * charset, which is 10 bytes under UTF-8, Android's default.
         */
        public AlarmRecord() {
            this.name = new String("Alarm Stub").getBytes();
            this.index = (byte) 1;
            this.state = (byte) 0;
            this.repeat = Byte.MAX_VALUE;
            this.hour = (byte) 10;
            this.minute = (byte) 30;
            this.ringType = (byte) 3;
            this.ringId = 0;
        }

        /**
         * The bytes at 32..39 are, in order, index, flag, state, repeat, hour, minute, extra and
         * ringType. toBytes writes them back to the same positions, so a record read from a buffer
         * re-encodes to the same 44 bytes.
         */
        public AlarmRecord(byte[] buffer, int offset) {
            System.arraycopy(buffer, offset, this.name, 0, 32);
            int index = offset + 32;
            int index2 = index + 1;
            this.index = buffer[index];
            int index3 = index2 + 1;
            this.flag = buffer[index2];
            int index4 = index3 + 1;
            this.state = buffer[index3];
            int index5 = index4 + 1;
            this.repeat = buffer[index4];
            int index6 = index5 + 1;
            this.hour = buffer[index5];
            int index7 = index6 + 1;
            this.minute = buffer[index6];
            int index8 = index7 + 1;
            this.extra = buffer[index7];
            int index9 = index8 + 1;
            this.ringType = buffer[index8];
            this.ringId = BluzUtils.ByteIo.readInt(buffer, index9);
        }

        /**
         * A name shorter than 32 bytes gets a 0 byte right after it, and the rest of 0..31 is
         * already 0 in the new array. With a 32-byte name the 0 lands at 32 and is then
         * overwritten by index. Name bytes past 31 are overwritten by the fields, and a name of 44
         * bytes or more throws.
         */
        public byte[] toBytes() {
            byte[] result = new byte[SIZE];
            System.arraycopy(this.name, 0, result, 0, this.name.length);
            result[this.name.length] = (byte) 0;
            result[32] = this.index;
            result[33] = this.flag;
            result[34] = this.state;
            result[35] = this.repeat;
            result[36] = this.hour;
            result[37] = this.minute;
            result[38] = this.extra;
            result[39] = this.ringType;
            BluzUtils.ByteIo.writeInt(result, 40, this.ringId);
            return result;
        }

        public static int getSize() {
            return SIZE;
        }
    }

    /**
     * Occupies 24 bytes on the wire when read by the buffer constructor.
     */
    public static class SettingsRecord {
        public byte channel;
        public byte lyricFlag;
        public byte gain;
        public byte playState;
        public int plistSize;
        public int position;
        public byte loopMode;
        public byte reserved;
        public int duration;
        public byte volume;
        public int songIndex;

        /**
         * Preset values: songIndex 0, plistSize 10, position 300000, playState 2 and lyricFlag 1.
         * Every other field stays 0.
         */
        public SettingsRecord() {
            this.songIndex = 0;
            this.plistSize = 10;
            this.position = 300000;
            this.playState = (byte) 2;
            this.lyricFlag = (byte) 1;
        }

        /**
         * Reads seven bytes (loopMode, playState, channel, volume, gain, lyricFlag, reserved) at
         * o..o + 6 and skips o + 7. It then reads little-endian ints: duration at o + 8, position
         * at o + 12, songIndex at o + 16 and plistSize at o + 20.
         */
        public SettingsRecord(byte[] buffer, int o) {
            int index = o + 1;
            this.loopMode = buffer[o];
            int index2 = index + 1;
            this.playState = buffer[index];
            int index3 = index2 + 1;
            this.channel = buffer[index2];
            int index4 = index3 + 1;
            this.volume = buffer[index3];
            int index5 = index4 + 1;
            this.gain = buffer[index4];
            int index6 = index5 + 1;
            this.lyricFlag = buffer[index5];
            int index7 = index6 + 1;
            this.reserved = buffer[index6];
            // one padding byte follows the reserved byte
            int i = index7 + 1;
            this.duration = BluzUtils.ByteIo.readInt(buffer, i);
            i += 4;
            this.position = BluzUtils.ByteIo.readInt(buffer, i);
            i += 4;
            this.songIndex = BluzUtils.ByteIo.readInt(buffer, i);
            i += 4;
            this.plistSize = BluzUtils.ByteIo.readInt(buffer, i);
        }
    }

    public static class StatusRecord {
        public byte band;
        public byte scanState;
        public byte muteState;
        public int channel;

        public StatusRecord() {
        }

        /**
         * Reads scanState and muteState, skips one byte, reads band at offset + 3 and then the
         * channel int at offset + 4, which is 8 bytes in all.
         */
        public StatusRecord(byte[] buffer, int offset) {
            int index = offset + 1;
            this.scanState = buffer[offset];
            int index2 = index + 1;
            this.muteState = buffer[index];
            index = index2 + 1;
            this.band = buffer[index];
            this.channel = BluzUtils.ByteIo.readInt(buffer, index + 1);
        }
    }

    /**
     * Same shape as ByteRecord: one byte is read into value, and padding is left at zero.
     */
    public static class SmallRecord {
        public byte[] padding = new byte[3];
        public byte value;

        public SmallRecord() {
        }

        public SmallRecord(byte[] buffer, int offset) {
            this.value = buffer[offset];
        }
    }

    public static class DeviceInfo {
        public static final int SIZE = 24;
        public byte muteState;
        public byte alarmState;
        public byte usbSoundState;
        public byte lineinState;
        public byte messageType;
        public byte messageIcon;
        public byte message;
        public byte contentChanged;
        public byte data17;
        public byte data18;
        public byte data19;
        public byte batteryLevel;
        public byte chargeState;
        public byte eqMode;
        public byte daeMode;
        public byte daeOption;
        public byte cardState;
        public byte uhostState;
        public byte songListFlag;
        public byte maxVolume;
        public byte volume;
        public byte[] reserved = new byte[2];
        public byte mode;

        /**
         * Preset maxVolume is 31 and volume is 0. Every other field stays 0.
         */
        public DeviceInfo() {
            this.maxVolume = (byte) 31;
            this.volume = (byte) 0;
        }

        /**
         * Reads 22 consecutive bytes: mode, maxVolume, volume, muteState, batteryLevel, chargeState,
         * eqMode, daeMode, daeOption, cardState, uhostState, songListFlag, alarmState, usbSoundState,
         * lineinState, messageType, messageIcon, message, contentChanged, then data17..data19. SIZE
         * says 24, so the last two bytes are not read into any field.
         */
        public DeviceInfo(byte[] buffer, int offset) {
            int index = offset + 1;
            this.mode = buffer[offset];
            int index2 = index + 1;
            this.maxVolume = buffer[index];
            index = index2 + 1;
            this.volume = buffer[index2];
            index2 = index + 1;
            this.muteState = buffer[index];
            index = index2 + 1;
            this.batteryLevel = buffer[index2];
            index2 = index + 1;
            this.chargeState = buffer[index];
            index = index2 + 1;
            this.eqMode = buffer[index2];
            index2 = index + 1;
            this.daeMode = buffer[index];
            index = index2 + 1;
            this.daeOption = buffer[index2];
            index2 = index + 1;
            this.cardState = buffer[index];
            index = index2 + 1;
            this.uhostState = buffer[index2];
            index2 = index + 1;
            this.songListFlag = buffer[index];
            index = index2 + 1;
            this.alarmState = buffer[index2];
            index2 = index + 1;
            this.usbSoundState = buffer[index];
            index = index2 + 1;
            this.lineinState = buffer[index2];
            index2 = index + 1;
            this.messageType = buffer[index];
            index = index2 + 1;
            this.messageIcon = buffer[index2];
            index2 = index + 1;
            this.message = buffer[index];
            index = index2 + 1;
            this.contentChanged = buffer[index2];
            index2 = index + 1;
            this.data17 = buffer[index];
            index = index2 + 1;
            this.data18 = buffer[index2];
            // index has advanced to offset + 21 here, so data19 is the 22nd and last byte read.
            this.data19 = buffer[index];
        }

        public static int getSize() {
            return SIZE;
        }
    }

    /**
     * Encode-only record with no constructor that reads a buffer. toBytes places byte0..byte6 at
     * indexes 0..6 of an 8-byte array and leaves index 7 at 0.
     */
    public static class OctetRecord {
        public byte byte0;
        public byte byte1;
        public byte byte2;
        public byte byte3;
        public byte byte4;
        public byte byte5;
        public byte byte6;

        public byte[] toBytes() {
            byte[] result = new byte[8];
            int index = 0 + 1;
            result[0] = this.byte0;
            int index2 = index + 1;
            result[index] = this.byte1;
            index = index2 + 1;
            result[index2] = this.byte2;
            index2 = index + 1;
            result[index] = this.byte3;
            index = index2 + 1;
            result[index2] = this.byte4;
            index2 = index + 1;
            result[index] = this.byte5;
            result[index2] = this.byte6;
            return result;
        }
    }
}
