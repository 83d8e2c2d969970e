package app.firmware;

import app.pelmetro.BluzUtils;
import com.actions.ibluz.manager.BluzManager;
import firmware.PartInfo;

import java.util.List;

/**
 * Frames and payloads of the firmware update. Numbers in payloads are little-endian.
 */
public final class OtaPacketEncoder {

    /**
     * Bytes per part in the handshake's part table.
     */
    private static final int PART_ENTRY_SIZE = 16;

    private OtaPacketEncoder() {
    }

    /**
     * The command code of the speaker frames: direction 3 (query) adds 0x5100, 4 (set) 0x5300 and
     * 5 (device reply) 0x4100 to a command of 112..191, as BluzManager.buildKey maps them.
     */
    public static int mapChannelCode(int direction, int command) {
        return BluzManager.buildKey(direction, command);
    }

    /**
     * True for the frame marker 01 FE, read big-endian.
     */
    public static boolean isFrameHead(short head) {
        return head == 0x01FE;
    }

    /**
     * True for the device's replies, the 0x41xx group.
     */
    public static boolean isReplyKey(short key) {
        return (key & 0xFF00) == 0x4100;
    }

    /**
     * The speaker frame, as BluzUtils.PacketBuilder builds it; data may be null.
     */
    public static byte[] encodeFrame(int key, int arg1, int arg2, byte[] data) {
        return BluzUtils.PacketBuilder.build(key, arg1, arg2, data);
    }

    /**
     * The part table: per part, id at 0 (4 bytes), size at 4 (4), maximum size at 8 (4), checksum
     * at 12 (2), 2 bytes reserved.
     */
    public static byte[] encodePartTable(List<PartInfo> partInfos) {
        byte[] buf = new byte[partInfos.size() * PART_ENTRY_SIZE];
        int o = 0;
        for (PartInfo info : partInfos) {
            BluzUtils.ByteIo.writeInt(buf, o, info.getPartId() & 0xFF);
            BluzUtils.ByteIo.writeInt(buf, o + 4, info.getSize());
            BluzUtils.ByteIo.writeInt(buf, o + 8, info.getMaxSize());
            writeShort(buf, o + 12, info.getChecksum());
            o += PART_ENTRY_SIZE;
        }
        return buf;
    }

    /**
     * The handshake: PID at 0 and VID at 2 (as in the device's replies), the 4-char version at 4,
     * the nonce at 8, the part id at 12 (0xFF for all parts), the number of parts in the table at
     * 13, 2 bytes reserved, then the part table from 16.
     */
    public static byte[] encodeShakeData(short vendorId, short productId, String version, int nonce,
                                         byte partId, byte[] shakeData) {
        byte[] buf = new byte[16 + shakeData.length];
        writeShort(buf, 0, productId);
        writeShort(buf, 2, vendorId);
        for (int i = 0; i < 4 && i < version.length(); i++) {
            buf[4 + i] = (byte) version.charAt(i);
        }
        BluzUtils.ByteIo.writeInt(buf, 8, nonce);
        buf[12] = partId;
        buf[13] = (byte) (shakeData.length / PART_ENTRY_SIZE);
        System.arraycopy(shakeData, 0, buf, 16, shakeData.length);
        return buf;
    }

    /**
     * One data block: its index (2 bytes) at 0, then the block.
     */
    public static byte[] encodeSimplePacket(short blockIndex, byte[] data) {
        byte[] buf = new byte[2 + data.length];
        writeShort(buf, 0, blockIndex);
        System.arraycopy(data, 0, buf, 2, data.length);
        return buf;
    }

    private static void writeShort(byte[] buf, int offset, short value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }
}
