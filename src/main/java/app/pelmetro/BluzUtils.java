/*
 * Provides the little-endian integer helpers and the builder for outgoing packets. ByteIo reads
 * and writes ints and shorts least significant byte first. PacketBuilder lays out the 16-byte
 * header that BluzTransceiver's reader parses, followed by the payload.
 */
package app.pelmetro;

public class BluzUtils {
    public static class ByteIo {
        /**
         * Little-endian: the bytes 01 02 00 00 give 0x0201, which is 513. Each byte is masked, so
         * the sum equals a bitwise OR.
         */
        public static int readInt(byte[] buffer, int offset) {
            return ((buffer[offset + 3] & 0xFF) << 24) +
                    ((buffer[offset + 2] & 0xFF) << 16) +
                    ((buffer[offset + 1] & 0xFF) << 8) +
                    (buffer[offset] & 0xFF);
        }

        /**
         * Little-endian, and signed after the cast: FF 7F gives 32767 and FF FF gives -1.
         */
        public static short readShort(byte[] buffer, int offset) {
            return (short) (((buffer[offset + 1] & 0xFF) << 8) +
                    (buffer[offset] & 0xFF));
        }

        /**
         * Stores the low byte at offset through the high byte at offset + 3, the inverse of
         * readInt.
         */
        public static void writeInt(byte[] buffer, int offset, int value) {
            int _offset = offset;
            int offset2 = _offset + 1;
            buffer[_offset] = (byte)((value >> 0) & 0xFF);
            _offset = offset2 + 1;
            buffer[offset2] = (byte)((value >> 8) & 0xFF);
            offset2 = _offset + 1;
            buffer[_offset] = (byte) ((value>> 16 ) & 0xFF);
            buffer[offset2] = (byte) ((value >> 24) & 0xFF);
        }
    }

    public static class PacketBuilder {
        /**
         * With 5 bytes of data, len is 21, padded to 24, and the three padding bytes stay 0. null
         * data gives a bare 16-byte header.
         */
        public static byte[] build(int key, int arg1, int arg2, byte[] data) {
            int len = 16;
            if (data != null) {
                len = 16 + data.length;
                // pad the packet length to a multiple of four
                int um = len & 3;
                if (um != 0) {
                    len += 4 - um;
                }
            }
            byte[] buf = new byte[len];
            int offset = 0 + 1;
            buf[0] = 1;
            offset += 1;
            buf[1] = (byte) -2;
            offset += 1;
            offset += 1;
            offset += 1;
            // The key is written high byte first in bytes 4..5, while the length in bytes 6..7 is
            // low byte first. Bytes 2..3 stay 0, and only the low 16 bits of len fit.
            buf[4] = (byte) ((key >> 8) & 0xFF);
            offset += 1;
            buf[5] = (byte) (key & 0xFF);
            offset += 1;
            buf[6] = (byte) (len & 0xFF);
            offset += 1;
            buf[7] = (byte) ((len >> 8) & 0xFF);
            ByteIo.writeInt(buf, offset, arg1);
            offset += 4;
            ByteIo.writeInt(buf, offset, arg2);
            offset += 4;
            if (data != null) {
                System.arraycopy(data, 0, buf, offset, data.length);
            }
            return buf;
        }
    }
}
