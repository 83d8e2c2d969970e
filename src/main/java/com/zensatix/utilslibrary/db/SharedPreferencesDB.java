/*
 * Wraps one private preferences file, opened again on each call, for reading and writing string
 * values by key.
 */
package com.zensatix.utilslibrary.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 作用：SharedPreferences 存取
 */
public class SharedPreferencesDB {

    private static final String PREFS_NAME = "utilslibrary";

    public static final String user_id_map = "user_id_map";
    public static final String DB_CUSTOMIZE_PATH = "DB_CUSTOMIZE_PATH";
    public static final String DB_CUSTOMIZE_PATH_LIST = "DB_CUSTOMIZE_PATH_LIST";

    /**
     * @return 保存的值，从未保存时为 null
     */
    public static String getSharedStringData(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setSharedStringData(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after this already sees the new value.
        editor.putString(key, value).apply();
    }
}
