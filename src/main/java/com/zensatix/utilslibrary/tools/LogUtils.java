/*
 * Gates logcat output and timestamped file lines on a flag, and appends lines to files in one
 * folder on external storage.
 */
package com.zensatix.utilslibrary.tools;

import android.os.Environment;
import android.util.Log;

import com.zensatix.utilslibrary.config.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：AppConfig.debugLog 为 "1" 时输出到 logcat 并写入 SD 卡上 AppConfig.rootFile 目录下的文件。
 * debugLog 与 rootFile 在每次调用时读取，因为应用在 AppConfig.init 之后才设置它们。
 */
public class LogUtils {

    private static boolean isDebug() {
        // Comparing against the literal keeps a null flag reading as off.
        return "1".equals(AppConfig.debugLog);
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * 追加一行到 SD 卡文件；任何线程都可调用，未授权等失败时不抛出。
     */
    public static void writeToSDForMsg(String tag, String msg, String fileName) {
        if (!isDebug()) {
            return;
        }
        Log.i(tag, String.valueOf(msg));
        // Locale.US keeps the timestamp digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        appendLine(fileName, time + " " + tag + ": " + msg);
    }

    /**
     * 在 SD 卡的 AppConfig.rootFile 目录下的文件末尾追加一行，失败时只返回 false。
     */
    public static synchronized boolean appendLine(String fileName, String line) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.rootFile);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // The true argument opens the file in append mode and creates it if needed; closing in
            // finally releases it even when the write fails.
            FileWriter writer = new FileWriter(new File(dir, fileName), true);
            try {
                writer.write(line + "\n");
            } finally {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
