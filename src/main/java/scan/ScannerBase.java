package scan;

public abstract class ScannerBase {
    /**
     * True while the platform has accepted the scan request.
     */
    protected boolean scanning;

    public abstract void start();

    public abstract void stop();
}
