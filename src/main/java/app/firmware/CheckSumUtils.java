package app.firmware;

/**
 * Checksums of the firmware update's parts.
 */
public final class CheckSumUtils {

    private CheckSumUtils() {
    }

    /**
     * The sum of the length bytes from offset, each taken unsigned, kept to its low 16 bits.
     */
    public static short calcCheckSumShort(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i] & 0xFF;
        }
        return (short) sum;
    }
}
