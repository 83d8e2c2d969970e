package app.firmware;

import app.pelmetro.BluzUtils;

/**
 * Byte helpers shared by the firmware update and the speaker frames.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Returns obj, or throws NullPointerException(message) when it is null.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * The first length bytes as space-separated hex pairs, e.g. "01 FE".
     */
    public static String hexDump(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The six bytes from offset as "XX:XX:XX:XX:XX:XX".
     */
    public static String toMacString(byte[] buffer, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", buffer[offset + i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Little-endian reads and writes: the low byte comes first.
     */
    public static final class LittleEndian {

        public static short readShort(byte[] b, int offset) {
            return BluzUtils.ByteIo.readShort(b, offset);
        }

        public static short readShort(byte[] b) {
            return readShort(b, 0);
        }

        public static int readInt(byte[] b, int offset) {
            return BluzUtils.ByteIo.readInt(b, offset);
        }

        public static int readInt(byte[] b) {
            return readInt(b, 0);
        }

        public static byte[] intToBytes(int value) {
            byte[] b = new byte[4];
            BluzUtils.ByteIo.writeInt(b, 0, value);
            return b;
        }
    }

    /**
     * Fixed-width byte fields shown as text.
     */
    public static final class ByteArrayText {

        /**
         * Two hex digits per byte, high nibble first: 20 24 01 31 gives "20240131".
         */
        public static String toNibbleString(byte[] b, int offset, int length) {
            StringBuilder sb = new StringBuilder();
            for (int i = offset; i < offset + length; i++) {
                sb.append(Character.forDigit((b[i] >> 4) & 0x0F, 16)).append(Character.forDigit(b[i] & 0x0F, 16));
            }
            return sb.toString();
        }

        /**
         * One char per byte (Latin-1); throws when offset + length passes the end of b.
         */
        public static char[] toChars(byte[] b, int offset, int length) {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (b[offset + i] & 0xFF);
            }
            return chars;
        }

        /**
         * Big-endian read: the high byte comes first.
         */
        public static short readShortBE(byte[] b, int offset) {
            return (short) (((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
        }
    }
}
