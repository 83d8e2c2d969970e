package scan;

/**
 * Scan failures of our own; the platform's ScanCallback.SCAN_FAILED_ codes (1 and up) are passed
 * on as they are.
 */
public final class ScanError {
    /**
     * No adapter, or Bluetooth is off.
     */
    public static final int BLUETOOTH_OFF = -1;

    private ScanError() {
    }
}
