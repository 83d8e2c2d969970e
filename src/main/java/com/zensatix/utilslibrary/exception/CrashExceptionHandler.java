/*
 * Puts this singleton in place of the process-wide default uncaught-exception handler. It logs one
 * entry with the app version, device model, SDK level, thread name and stack trace, then passes
 * the exception on to the handler it replaced.
 */
package com.zensatix.utilslibrary.exception;

import android.content.Context;
import android.os.Build;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入 SD 卡 AppConfig.rootFile 目录下的文件，再交给原来的处理器。
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String CRASH_FILE_NAME = "crash.txt";

    private static CrashExceptionHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashExceptionHandler() {
    }

    public static synchronized CrashExceptionHandler getInstance() {
        if (instance == null) {
            instance = new CrashExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a repeat init stops the handler from recording itself as its own predecessor,
        // which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // appendLine writes whatever the debugLog flag is and returns false instead of throwing,
        // so a failed write still reaches the chained handler.
        LogUtils.appendLine(CRASH_FILE_NAME, time + " versionName=" + AppConfig.versionName
                + " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT
                + " thread=" + thread.getName() + "\n" + trace);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
