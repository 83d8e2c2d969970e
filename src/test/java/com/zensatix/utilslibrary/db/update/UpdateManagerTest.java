/*
 * Tests database upgrades driven by an updateXml.xml asset. version1 logs in u1 and builds a
 * version-1 logic.db holding tb_person(name, age) with one row. withUpdateXml serves the XML from
 * a zip read by a fresh AssetManager. Each test saves the old version with saveVersionInfo, loads
 * the tables of the new version with checkThisVersionTable, then runs startUpdateDb. It then
 * checks the tables, the version file update.txt and the backup folder, across a full upgrade, no
 * saved version, a failing user database and a version that no step starts from.
 */
package com.zensatix.utilslibrary.db.update;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.PrivateDataBaseEnums;
import com.zensatix.utilslibrary.db.dbutil.UsersUtilTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Version 2 creates tb_person with a city column in logic and tb_account in user. The step
     * from 1 or 1.1 renames the old table, then copies name and age into the new table and drops
     * the copy. The step from 2 to 3 drops the table, so its running would show in the checks.
     */
    private static final String XML = "<updateXml>"
            + "<createVersion version=\"2\">"
            + "<createDb name=\"logic\"><sql_createTable>create table if not exists tb_person(name TEXT, age INTEGER, city TEXT)</sql_createTable></createDb>"
            + "<createDb name=\"user\"><sql_createTable>create table if not exists tb_account(id TEXT primary key)</sql_createTable></createDb>"
            + "</createVersion>"
            + "<updateStep versionFrom=\"1,1.1\" versionTo=\"2\"><updateDb name=\"logic\">"
            + "<sql_before>alter table tb_person rename to bak_tb_person</sql_before>"
            + "<sql_after>insert into tb_person(name, age)\n select name, age from bak_tb_person</sql_after>"
            + "<sql_after>drop table bak_tb_person</sql_after>"
            + "</updateDb></updateStep>"
            + "<updateStep versionFrom=\"2\" versionTo=\"3\"><updateDb name=\"logic\">"
            + "<sql_before>drop table tb_person</sql_before>"
            + "</updateDb></updateStep>"
            + "</updateXml>";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File root;
    private File logicDb;
    private Context context;

    /**
     * A context whose assets hold updateXml.xml, served from a small apk made here.
     */
    private Context withUpdateXml() throws Exception {
        // The apk is a plain zip whose only entry sits under assets/, which is where an
        // AssetManager looks for asset files.
        File apk = temp.newFile("assets.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/updateXml.xml"));
        zip.write(XML.getBytes("UTF-8"));
        zip.close();
        // The instance and addAssetPath are both reached by reflection. The wrapper serves these
        // assets while every other call goes to AppConfig.mContext.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(AppConfig.mContext) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Before
    public void version1() throws Exception {
        UsersUtilTest.newUsersUtil().initOnLogin("u1");
        // The database root holds each user's folder, the shared user.db, update.txt and the
        // backup folder.
        root = new File(PrivateDataBaseEnums.databasefile.getDataBasePath());
        logicDb = new File(root, "u1/logic.db");
        logicDb.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(logicDb, null);
        // The version-1 schema has no city column and one row that the upgrade must carry over.
        db.execSQL("create table tb_person(name TEXT, age INTEGER)");
        db.execSQL("insert into tb_person values(?, ?)", new Object[]{"ann", 30});
        db.close();
        context = withUpdateXml();
    }

    private String savedVersion() throws Exception {
        return new String(Files.readAllBytes(new File(root, "update.txt").toPath()), "UTF-8");
    }

    @Test
    public void theDatabasesAreUpgradedAndTheVersionSaved() throws Exception {
        UpdateManager manager = new UpdateManager();
        manager.saveVersionInfo(context, "1");
        // A manager must run checkThisVersionTable before startUpdateDb; aFailedUpgradeIsNotSaved
        // shows that without it the result is false.
        manager.checkThisVersionTable(context, "2");
        assertTrue(manager.startUpdateDb(context, "2"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(logicDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("select name, age, city from tb_person", null);
        assertTrue(rows.moveToNext());
        assertEquals("ann", rows.getString(0));
        assertEquals(30, rows.getInt(1));
        // The row keeps its name and age, city is null, and there is only one row.
        assertNull(rows.getString(2));
        assertFalse(rows.moveToNext());
        rows.close();
        // The renamed copy of the old table has been dropped.
        assertEquals(0, db.rawQuery("select * from sqlite_master where name = 'bak_tb_person'", null).getCount());
        db.close();
        SQLiteDatabase user = SQLiteDatabase.openDatabase(new File(root, "user.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, user.rawQuery("select * from sqlite_master where name = 'tb_account'", null).getCount());
        user.close();

        // On success, the new version is saved and the backup folder is removed; a new manager
        // asked again returns false.
        assertEquals("2", savedVersion());
        assertFalse(new File(root, PrivateDataBaseEnums.backDb_file_name.value).exists());
        assertFalse(new UpdateManager().startUpdateDb(context, "2"));
    }

    @Test
    public void withNoSavedVersionOnlyAStepToTheNewVersionRuns() throws Exception {
        UpdateManager manager = new UpdateManager();
        // With no saved version, the step whose versionTo is 2 still runs and adds the city
        // column, while the 2 to 3 step leaves the table in place.
        manager.checkThisVersionTable(context, "2");
        assertTrue(manager.startUpdateDb(context, "2"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(logicDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("select name, city from tb_person", null);
        assertTrue(rows.moveToNext());
        assertEquals("ann", rows.getString(0));
        rows.close();
        db.close();
    }

    @Test
    public void aFailedUpgradeIsNotSaved() throws Exception {
        // the user list was never loaded on this instance
        UpdateManager manager = new UpdateManager();
        manager.saveVersionInfo(context, "1");
        // Without checkThisVersionTable the upgrade fails, and update.txt keeps 1.
        assertFalse(manager.startUpdateDb(context, "2"));
        assertEquals("1", savedVersion());

        // user u2's database cannot be opened: a file stands where its folder belongs
        UsersUtilTest.newUsersUtil().initOnLogin("u2");
        // A plain file named u2 takes the place of u2's folder, so its database cannot be opened.
        // The version stays 1, and u1's logic.db remains in the backup folder.
        assertTrue(new File(root, "u2").createNewFile());
        manager.checkThisVersionTable(context, "2");
        assertFalse(manager.startUpdateDb(context, "2"));
        assertEquals("1", savedVersion());
        assertTrue(new File(root, PrivateDataBaseEnums.backDb_file_name.value + "/u1/logic.db").exists());
    }

    @Test
    public void withNoStepFromTheSavedVersionNothingChanges() throws Exception {
        UpdateManager manager = new UpdateManager();
        // 0.9 matches no versionFrom, so startUpdateDb returns false, the saved version stays, and
        // tb_person keeps its two columns.
        manager.saveVersionInfo(context, "0.9");
        manager.checkThisVersionTable(context, "2");
        assertFalse(manager.startUpdateDb(context, "2"));

        assertEquals("0.9", savedVersion());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(logicDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("select * from tb_person", null);
        assertEquals(2, rows.getColumnCount());
        rows.close();
        db.close();
    }
}
