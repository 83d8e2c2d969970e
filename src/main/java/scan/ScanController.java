/*
 * Picks the scanner by platform level, LollipopScanner from API 21 and LegacyScanner below that,
 * and forwards start and stop to it.
 */
package scan;

import android.content.Context;
import android.os.Build;

public class ScanController {
    private static final String TAG = "d.c";

    public ScannerBase scanner;

    public ScanController(Context context, ScanCallback callback) {
        if (Build.VERSION.SDK_INT >= 21) {
            scanner = new LollipopScanner(callback);
        } else {
            scanner = new LegacyScanner(context, callback);
        }
    }

    public void start() {
        scanner.start();
    }

    public void stop() {
        scanner.stop();
    }
}
