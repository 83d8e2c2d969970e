/*
 * Runs versioned SQLite upgrades described by the updateXml.xml asset, across one shared database
 * and a per-user database for each known user. checkThisVersionTable loads the user list and runs
 * a version's create scripts. startUpdateDb compares the requested version with the one saved in
 * update.txt. It backs up the database files, runs the matching step's before-scripts, then the
 * create scripts, then the after-scripts, and on success deletes the backups and saves the new
 * version. The user list, the database directory and the last saved version are instance state
 * shared by these calls.
 */
package com.zensatix.utilslibrary.db.update;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.PrivateDataBaseEnums;
import com.zensatix.utilslibrary.db.SharedPreferencesDB;
import com.zensatix.utilslibrary.db.dbutil.FileUtil;
import com.zensatix.utilslibrary.db.dbutil.UsersUtil;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class UpdateManager {
    /**
     * Separator used when building database file paths by hand.
     */
    private static final String INFO_FILE_DIV = "/";
    private File parentFile;
    private File bakFile;
    /**
     * Set by getLocalVersionInfo from update.txt; null until then, or when the file is absent.
     */
    private String lastBackupVersion;
    /**
     * Iterated by the backup loop and by every script runner; when it is null or empty, no
     * database is touched by any script.
     */
    private List<String> userList;

    /**
     * Resolves the database directory and a backup directory inside it, and creates both so later
     * copies and opens have a place to go.
     */
    public UpdateManager() {
        String dataBasePath = PrivateDataBaseEnums.databasefile.getDataBasePath();
        parentFile = new File(dataBasePath);
        bakFile = new File(parentFile, PrivateDataBaseEnums.backDb_file_name.value);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!bakFile.exists()) {
            bakFile.mkdirs();
        }
    }

    /**
     * 初始化创建此版本的数据库表
     */
    public void checkThisVersionTable(Context context, String version) {
        // Loads the user ids that every later script run on this instance iterates.
        this.userList = UsersUtil.getInstance().getAllUserId();
        UpdateDbXml updateDbXml = readDbXml(context);
        CreateVersion createVersion = analyseCreateVersion(updateDbXml, version);
        try {
            // Any failure, including no createVersion entry for this version, is swallowed, so
            // this method never signals an error.
            executeCreateVersion(createVersion, true);
        } catch (Exception e) {
        }
    }

    /**
     * 执行升级
     *
     * @param context
     * @return
     */
    public boolean startUpdateDb(Context context, String newVersion) {
        UpdateDbXml updateDbXml = readDbXml(context);
        // True when update.txt is absent, when newVersion is null, or when newVersion differs from
        // the saved one; it also sets lastBackupVersion.
        boolean upVersion = getLocalVersionInfo(newVersion);
        if (upVersion) {//升级了
            UpdateStep updateStep = analyseUpdateStep(updateDbXml, lastBackupVersion, newVersion);
            if (updateStep == null) {
                return false;
            }
            List<UpdateDb> updateDbs = updateStep.getUpdateDbs();
            // A null result is not checked here: executeCreateVersion throws on it inside the try,
            // and the method returns false.
            CreateVersion createVersion = analyseCreateVersion(updateDbXml, newVersion);
            try {
                // userList is only filled by checkThisVersionTable, so it must have been called on
                // this instance first or this loop throws and the upgrade fails.
                for (String mUserId : userList) {
                    // 备份数据库文件
                    String dbPath = SharedPreferencesDB.getSharedStringData(AppConfig.mContext, SharedPreferencesDB.DB_CUSTOMIZE_PATH_LIST);
                    // DB_CUSTOMIZE_PATH_LIST holds '|'-separated suffixes for the user id, so
                    // "/a|/b" backs up <id>/a/<logic>.db and <id>/b/<logic>.db.
                    if (!(TextUtils.isEmpty(dbPath))) {
                        String[] dbPaths = dbPath.split("\\|");
                        // split drops trailing empty strings, so a value such as "|" yields no
                        // pieces, and the whole value is then used as the single suffix.
                        if (dbPaths == null || dbPaths.length <= 0) {
                            //当前只有一个版本的
                            dbPaths = new String[1];
                            dbPaths[0] = dbPath;
                        }
                        //假如当前是多个版本的
                        if (dbPaths != null && dbPaths.length > 0) {
                            for (String filePath : dbPaths) {
                                // CopySingleFile skips sources that are missing, so suffixes
                                // without a database file are passed over.
                                FileUtil.CopySingleFile(parentFile.getAbsolutePath() + File.separator + mUserId + filePath + File.separator + PrivateDataBaseEnums.logic_db_name.value + ".db", bakFile.getAbsolutePath() + File.separator + mUserId + filePath + File.separator + PrivateDataBaseEnums.logic_db_name.value + ".db");
                            }
                        }
                    }
                    // 备份数据库文件
                    FileUtil.CopySingleFile(parentFile.getAbsolutePath() + File.separator + mUserId + File.separator + PrivateDataBaseEnums.logic_db_name.value + ".db", bakFile.getAbsolutePath() + File.separator + mUserId + File.separator + PrivateDataBaseEnums.logic_db_name.value + ".db");
                }
                // The shared database sits directly in parentFile, so it is copied once, after the
                // per-user loop.
                FileUtil.CopySingleFile(parentFile.getAbsolutePath() + File.separator + PrivateDataBaseEnums.user_db_name.value + ".db", bakFile.getAbsolutePath() + File.separator + PrivateDataBaseEnums.user_db_name.value + ".db");
                // 备份数据库文件

                // 执行升级前的sql
                executeDb(updateDbs, -1);
                //创建最新版本的表
                executeCreateVersion(createVersion, false);
                // Reached only after the before-scripts and the creates have succeeded; the
                // after-scripts run next, once the new version's tables exist.
                LogUtils.i("ContentValues", "第三步检查新表完成!");
                // 执行升级后的sql
                executeDb(updateDbs, 1);
            } catch (Exception e) {
                // The backup stays and the version is not saved, so the upgrade runs again.
                return false;
            }
            // 删掉原来的数据库文件
            if (userList != null && !userList.isEmpty()) {

                for (String mUserName : userList) {
                    // These are <user>.db files directly in parentFile, not the per-user
                    // directories that getDb opens.
                    String dbPath = parentFile.getAbsolutePath() + INFO_FILE_DIV + mUserName + ".db";
                    File file = new File(dbPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // 删掉备份文件
            File toDelete = new File(bakFile.getAbsolutePath());
            // The whole backup tree is removed only after every script has succeeded.
            FileUtils.deleteDir(toDelete);
            // 重新保存版本
            LogUtils.i("ContentValues", "升级成功");
            // Writing newVersion makes the next call with the same version return false through
            // getLocalVersionInfo; the result of saving is not checked.
            saveVersionInfo(context, newVersion);
            return true;
        }
        LogUtils.i("ContentValues", "没有升级版本");
        return false;
    }

    /**
     * 新增数据库升级脚本
     *
     * @param type 未使用
     */
    private void executeCreateVersion(CreateVersion createVersion, boolean type) throws Exception {

        // A missing create section aborts with an exception, which startUpdateDb turns into a
        // false result.
        if (createVersion == null || createVersion.getCreateDbs() == null) {
            throw new Exception("createVersion or createDbs is null;");
        }
        for (CreateDb db : createVersion.getCreateDbs()) {// 数据库
            // A null entry or name stops the loop, and databases earlier in the list have already
            // been changed by then.
            if (db == null || db.getName() == null) {
                throw new Exception("db or dbName is null when createVersion;");
            }
            List<String> sqls = db.getSqlCreates();//升级数据库时执行
            executeCreate(db, sqls);
        }
    }

    /**
     * 创建数据库版本升级脚本
     */
    private void executeCreate(CreateDb db, List<String> sqls) throws Exception {
        SQLiteDatabase sqlDb = null;
        try {
            // Unlike executeAll, there is no break, so a create script for the shared database
            // runs on the same shared file once per user.
            if (userList != null && !userList.isEmpty()) {
                for (int i = 0; i < userList.size(); i++) {
                    sqlDb = getDb(db, userList.get(i));
                    executeSql(sqlDb, sqls);
                    // Each handle is closed before the next one opens; the finally block closes
                    // the handle when executeSql throws.
                    sqlDb.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (sqlDb != null) {
                sqlDb.close();
            }
        }
    }

    /**
     * 升级数据库
     *
     * @param updateDbs 需要升级的数据库表
     * @param stage     升级哪个阶段 -1表示执行结构更新，1表示执行数据更新
     */
    private void executeDb(List<UpdateDb> updateDbs, int stage) throws Exception {

        // A null list aborts the upgrade through startUpdateDb's catch.
        if (updateDbs == null) {
            throw new Exception("updateDbs is null;");
        }
        for (UpdateDb db : updateDbs) {// 数据库
            if (db == null || db.getDbName() == null) {
                throw new Exception("db or dbName is null;");
            }
            List<String> sqls = null;
            // A stage of zero selects no scripts, so executeSql returns without doing anything.
            if (stage < 0) {
                //执行结构更新
                sqls = db.getSqlBefores();//升级数据库时执行
            } else if (stage > 0) {
                //执行数据更新
                sqls = db.getSqlAfters();//升级数据库时执行
            }
            executeAll(db, sqls);
        }
    }

    /**
     * 执行全部用户数据库
     */
    private void executeAll(UpdateDb db, List<String> sqls) throws Exception {
        SQLiteDatabase sqlDb = null;
        try {
            // An empty or unloaded user list runs nothing, not even the shared database's scripts.
            if (userList != null && !userList.isEmpty()) {
                for (int i = 0; i < userList.size(); i++) {
                    sqlDb = getDb(db, userList.get(i));
                    executeSql(sqlDb, sqls);
                    sqlDb.close();
                    // The shared database is a single file, so its scripts run once, for the first
                    // user, and then the loop stops.
                    if (db.getDbName().equalsIgnoreCase(PrivateDataBaseEnums.user_db_name.value)) {
                        break;
                    }// 只执行一份
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (sqlDb != null) {
                sqlDb.close();
            }
        }
    }

    /**
     * 执行sql
     *
     * @param sqlDb
     * @param sqls
     * @throws Exception
     */
    private void executeSql(SQLiteDatabase sqlDb, List<String> sqls)
            throws Exception {
        if (sqls == null || sqls.size() == 0) {
            return;
        }
        // All statements of one script run inside one transaction on this database.
        sqlDb.beginTransaction();
        for (String sql : sqls) {
            // Line breaks become spaces, so multi-line XML text forms one statement; blank
            // statements are skipped.
            sql = sql.replaceAll("\r\n", " ");
            sql = sql.replaceAll("\n", " ");
            if (!"".equals(sql.trim())) {
                try {
                    // An SQLException from one statement is swallowed, and the remaining
                    // statements still run and commit; for example, adding a column that already
                    // exists does not stop the script.
                    sqlDb.execSQL(sql);
                } catch (SQLException e) {

                }
            }
        }
        sqlDb.setTransactionSuccessful();
        sqlDb.endTransaction();

    }

    /**
     * Returns the last step whose versionFrom list contains userVersion (any, when there is no
     * saved version) and whose versionTo equals appNextVersion.
     */
    private UpdateStep analyseUpdateStep(UpdateDbXml dbXml, String userVersion,
                                         String appNextVersion) {
        if (appNextVersion == null) {
            return null;
        }
        if (dbXml == null) {
            return null;
        }
        List<UpdateStep> steps = dbXml.getUpdateSteps();
        // 版本更新信息
        if (steps == null || steps.size() == 0) {
            return null;
        }
        UpdateStep result = null;
        for (UpdateStep updateStep : steps) {
            // 某版本至某版本的更新
            if (updateStep.getVersionFrom() == null
                    || updateStep.getVersionTo() == null) {
                continue;
            }
            // versionFrom is a comma list, so "1.0,1.1" with versionTo "2.0" matches saved version
            // "1.1" and new version "2.0"; entries are not trimmed, so "1.0, 1.1" does not match
            // "1.1".
            String[] froms = updateStep.getVersionFrom().split(",");
            if (froms == null || froms.length <= 0) {
                continue;
            }
            for (int i = 0; i < froms.length; i++) {
                // With no saved version, any step to appNextVersion matches, and the last such
                // step wins.
                if ((null == userVersion || froms[i].equalsIgnoreCase(userVersion))
                        && updateStep.getVersionTo().equalsIgnoreCase(appNextVersion)) {
                    result = updateStep;
                    // break leaves only the inner loop, so a later step can still replace result.
                    break;
                }
            }

        }
        return result;
    }

    private SQLiteDatabase getDb(UpdateDb updateDb, String userName) {
        return getDb(updateDb.getDbName(), userName);
    }

    private SQLiteDatabase getDb(CreateDb createDb, String userName) {
        return getDb(createDb.getName(), userName);
    }

    /**
     * 获取数据库对象
     */
    private SQLiteDatabase getDb(String dbName, String userName) {
        String userDir = null;
        SQLiteDatabase sqlDb = null;

        // Creates <parentFile>/<userName> even when opening the shared database, which does not
        // use that directory.
        File mUserDbDir = new File(parentFile, userName);//私有目录下的文件名即用户名
        if (!mUserDbDir.exists()) {
            mUserDbDir.mkdirs();
        }
        userDir = mUserDbDir.getAbsolutePath();

        String dbPath = null;
        // Only the per-user and shared names map to files; any other name returns null.
        if (dbName.equalsIgnoreCase(PrivateDataBaseEnums.logic_db_name.value)) {//用户数据库
            dbPath = userDir + INFO_FILE_DIV + PrivateDataBaseEnums.logic_db_name.value + ".db";
        } else if (dbName.equalsIgnoreCase(PrivateDataBaseEnums.user_db_name.value)) {//用户公有数据库
            dbPath = parentFile.getAbsolutePath() + INFO_FILE_DIV + PrivateDataBaseEnums.user_db_name.value + ".db";
        }
        if (dbPath != null) {
            File dbFile = new File(dbPath);
            // mkdirs creates the missing parent directories but also a directory at the file's own
            // path, which is then removed so openOrCreateDatabase can create the file; if the file
            // already exists, mkdirs does nothing.
            dbFile.mkdirs();
            if (dbFile.isDirectory()) {
                dbFile.delete();
            }
            sqlDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        }
        return sqlDb;
    }


    /**
     * 分析那些数据库的那些表需要新增
     */
    private CreateVersion analyseCreateVersion(UpdateDbXml dbXml,
                                               String appNextVersion) {
        if (dbXml == null || appNextVersion == null) {
            return null;
        }
        List<CreateVersion> createVersions = dbXml.getCreateVersions();
        if (createVersions == null) {
            return null;
        }
        CreateVersion result = null;
        // 循环解析配置文件
        for (CreateVersion createVersion : createVersions) {
            // Unlike analyseUpdateStep, each entry is trimmed, so "1.0, 2.0" matches "2.0"; the
            // last createVersion that lists appNextVersion wins.
            String[] froms = createVersion.getVersion().trim().split(",");
            loopfrom:
            for (int i = 0; i < froms.length; i++) {
                if (froms[i].trim().equalsIgnoreCase(appNextVersion)) {
                    result = createVersion;
                    break loopfrom;
                }
            }

        }

        return result;
    }


    /**
     * 解析升级xml文件
     */
    private UpdateDbXml readDbXml(Context context) {
        // 解析xml文件
        InputStream xmlStream = null;
        Document document = null;
        try {
            // The asset name is fixed; a missing or malformed file is printed and yields null,
            // which both analysers treat as no match.
            xmlStream = context.getAssets().open("updateXml.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;
            builder = factory.newDocumentBuilder();
            document = builder.parse(xmlStream);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (xmlStream != null) {
                try {
                    xmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (document == null) {
            return null;
        }
        return new UpdateDbXml(document);
    }

    /**
     * 保存版本信息
     */
    public boolean saveVersionInfo(Context context, String version) {

        FileWriter fileWriter = null;
        boolean result = true;
        try {
            File file = new File(parentFile, "update.txt");
            // Opening with false overwrites the file, so it holds only the latest version string,
            // with no newline, and getLocalVersionInfo compares it exactly as written.
            fileWriter = new FileWriter(file, false);
            fileWriter.write(version);
            fileWriter.flush();
        } catch (IOException e) {
            // Returns false on a write failure; startUpdateDb does not check this result.
            result = false;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 获取曾经保存的版本信息
     *
     * @return
     */
    private boolean getLocalVersionInfo(String version) {
        boolean result = false;
        // A missing file counts as an upgrade and leaves lastBackupVersion null.
        File file = new File(parentFile, "update.txt");
        if (file.exists()) {
            // 本地版本存在，判断版本信息是否相同
            byte[] buffer = new byte[100];
            StringBuilder savedVersion = new StringBuilder();
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                int read = -1;
                while ((read = inputStream.read(buffer)) != -1) {
                    savedVersion.append(new String(buffer, 0, read));
                }
                lastBackupVersion = savedVersion.toString();
                // The comparison ignores case but does not trim, so a saved "2.0" against a passed
                // "2.0 " counts as a new version.
                if (version == null || !version.equalsIgnoreCase(lastBackupVersion)) {
                    result = true;
                } else {
                    LogUtils.i("ContentValues", "已经升级过了，不再升级了");
                }
            } catch (Exception e) {
                // A read failure reports that no upgrade is needed.
                result = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // 本地版本不存在
            result = true;
        }

        return result;
    }


}
