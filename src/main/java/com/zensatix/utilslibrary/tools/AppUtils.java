/*
 * Masks the application's flags with FLAG_DEBUGGABLE; any nonzero result means the installed build
 * is marked debuggable.
 */
package com.zensatix.utilslibrary.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /**
     * 当前应用是否为 debug 版本
     */
    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
