/*
 * Checks, under Robolectric, what starting MyApplication sets up and how the two helpers it wires
 * in behave. The first test reads the static AppConfig fields and the default uncaught-exception
 * handler right after start. The second writes through LogUtils before and after switching
 * AppConfig.debugLog to "1". The third installs a recording handler, inits CrashExceptionHandler
 * over it and raises one exception through the default handler. The second and third tests read
 * back files under PA938 in external storage.
 */
package xjm.fenda_android.app;

import android.os.Environment;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.exception.CrashExceptionHandler;
import com.zensatix.utilslibrary.tools.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * Reads the whole file as UTF-8 text; a file that does not exist throws here and fails the
     * test.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void startingTheApplicationInitialisesAppConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppConfig.mContext);
        assertEquals("1.0", AppConfig.versionName);
        assertEquals("0", AppConfig.debugLog);
        assertEquals("PA938", AppConfig.rootFile);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler);
    }

    @Test
    public void logLinesAreWrittenOnlyWhenDebugLogIsOne() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "PA938/MainActivity3.txt");
        LogUtils.writeToSDForMsg("MainActivity", "silent", "MainActivity3.txt");
        // With debugLog at "0", the value the first test expects at start, no file may appear.
        assertFalse(log.exists());

        AppConfig.debugLog = "1";
        LogUtils.writeToSDForMsg("MainActivity", "connected", "MainActivity3.txt");
        assertTrue(read(log).endsWith("MainActivity: connected\n"));
    }

    @Test
    public void aCrashIsWrittenThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
            // The recording lambda must already be the default before init, since the test expects
            // the crash to be handed on to it.
            CrashExceptionHandler.getInstance().init(AppConfig.mContext);
            IllegalStateException boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            String crash = read(new File(Environment.getExternalStorageDirectory(), "PA938/crash.txt"));
            assertTrue(crash.contains("versionName=1.0"));
            assertTrue(crash.contains("java.lang.IllegalStateException: boom"));
            assertSame(boom, handedOn[0]);
        } finally {
            // Puts back the handler from before, so the lambda does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
