/*
 * Holds process-wide static settings that init fills from the application context: a Handler, the
 * crash handler registration, the app version name and a debug flag. init must run before those
 * fields are read, since they stay null or false until then. Every other field keeps its default
 * until some caller assigns it.
 */
package com.zensatix.utilslibrary.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.exception.CrashExceptionHandler;
import com.zensatix.utilslibrary.tools.AppUtils;

public class AppConfig {

    public static Context mContext;
    public static boolean isOverseasMode = false;
    public static Handler mHandler;
    public static String PID;
    public static String IP;
    public static String bleFileName;
    public static String apkFileName;
    public static String rootFile = "zensatix";
    public static boolean FLAG_DEBUGGABLE;
    public static String debugLog = "1";
    public static String versionName;
    public static String uploadLog;
    public static boolean is_net = true;
    public static boolean is_db_file_sdcard = true;
    public static boolean isRunFrontDesk = false;


    public static void init(Context context) {
        PropertyObservable.getInstance();

        // new Handler() binds to the calling thread's Looper and throws on a thread without one,
        // so init must be called from a thread that has a Looper, such as the main one.
        mHandler = new Handler();
        // Keeping the application context instead of the one passed in avoids holding an Activity
        // in a static field.
        mContext = context.getApplicationContext();
        // Runs after mContext is set, so the crash handler receives the application context.
        CrashExceptionHandler.getInstance().init(mContext);
        versionName = getAppVersionName(mContext);
        FLAG_DEBUGGABLE = AppUtils.isApkInDebug(mContext);
    }

    public static void text2() {
        Log.i("text", "text1: ");
    }

    /**
     * 获取当前app的版本号
     */
    private static String getAppVersionName(Context context) {
        // An empty string stands for both a missing version name and a failed lookup, so callers
        // never get null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException for an unknown package, and the empty catch below turns
            // that into an empty result.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }
}
