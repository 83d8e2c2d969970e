/*
 * Each constant holds one name part, and the path methods read the constants they need directly,
 * so they return the same result whichever constant they are called on. A path is built from the
 * root, then the database folder, then an optional user folder, then the name plus .db.
 */
package com.zensatix.utilslibrary.db;

import android.os.Environment;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.dbutil.UsersUtil;

import java.io.File;

/**
 * 作用：数据库的文件夹与文件名，以及数据库路径
 * 目录：根目录/用户id/logic.db（每个用户一份），根目录/user.db（所有用户共用）
 */
public enum PrivateDataBaseEnums {

    databasefile("database"),
    backDb_file_name("backDb"),
    logic_db_name("logic"),
    user_db_name("user");

    public String value;

    PrivateDataBaseEnums(String value) {
        this.value = value;
    }

    /**
     * 数据库根目录：is_db_file_sdcard 时在 SD 卡的 rootFile 目录下，否则在应用私有目录下
     */
    public String getDataBasePath() {
        File root = AppConfig.is_db_file_sdcard
                ? new File(Environment.getExternalStorageDirectory(), AppConfig.rootFile)
                : AppConfig.mContext.getFilesDir();
        return new File(root, databasefile.value).getAbsolutePath();
    }

    /**
     * 所有用户共用的数据库文件
     */
    public String getUserDBFile() {
        return dbFile(new File(getDataBasePath(), user_db_name.value + ".db"));
    }

    /**
     * 当前用户的数据库文件，在以用户id命名的目录下
     */
    public String getDefaultDBFile() {
        // For a current user id of 42 this yields <root>/database/42/logic.db; the id is read on
        // every call, so a change of user changes the path.
        File userDir = new File(getDataBasePath(), UsersUtil.getInstance().getCurrentUserId());
        return dbFile(new File(userDir, logic_db_name.value + ".db"));
    }

    /**
     * Creates any missing parent folders before returning the absolute path.
     */
    private static String dbFile(File file) {
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }
}
