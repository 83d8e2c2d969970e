/*
 * Hands out cached DAO instances bound to one of two SQLite files, the user database and the
 * default data database, each opened lazily. Each getter reopens its database when the handle is
 * null or closed, clearing that cache first, so a DAO tied to a closed handle is not returned.
 * DAOs are cached by simple class name, so DAO classes with the same simple name in different
 * packages share one slot. The close methods release a database and empty its cache, and the next
 * getter call reopens it.
 */
package com.zensatix.utilslibrary.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseDaoFactory {
    /**
     * Created eagerly when the class loads. Because the constructor is private, getInstance is the
     * only way to reach it.
     */
    private static BaseDaoFactory instance = new BaseDaoFactory();
    /**
     * Static, yet reached only through the single instance, so each database file has one open
     * handle per process.
     */
    private static SQLiteDatabase userDatabase;
    private static SQLiteDatabase sqLiteDatabase;
    private Map<String, BaseUserDao> mapUserHelper;
    private Map<String, BaseDataDao> mapDataHelper;

    /**
     * Synchronized so that two threads cannot open the file twice or build two DAOs for one key.
     */
    public synchronized <T extends BaseUserDao<M>, M> T getUserHelper(Class<T> dao, Class<M> entity) {
        if (userDatabase == null || !userDatabase.isOpen()) {
            mapUserHelper.clear();
            userDatabase = openDatabase(PrivateDataBaseEnums.databasefile.getUserDBFile());
        }

        if (mapUserHelper.get(dao.getSimpleName()) != null) {
            return (T) mapUserHelper.get(dao.getSimpleName());
        }

        BaseUserDao baseDao = null;
        try {
            // Needs an accessible no-argument constructor. On failure nothing is cached and null
            // is returned, so the next call tries again.
            baseDao = dao.newInstance();
            baseDao.init(entity, userDatabase);
            mapUserHelper.put(dao.getSimpleName(), baseDao);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return (T) baseDao;
    }

    public synchronized <T extends BaseDataDao<M>, M> T getDataHelper(Class<T> dao, Class<M> entity) {
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            mapDataHelper.clear();
            sqLiteDatabase = openDatabase(PrivateDataBaseEnums.databasefile.getDefaultDBFile());
        }

        if (mapDataHelper.get(dao.getSimpleName()) != null) {
            return (T) mapDataHelper.get(dao.getSimpleName());
        }
        BaseDataDao baseDao = null;
        try {
            // As in getUserHelper, a failed instantiation caches nothing and returns null.
            baseDao = dao.newInstance();
            baseDao.init(entity, sqLiteDatabase);
            mapDataHelper.put(dao.getSimpleName(), baseDao);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return (T) baseDao;
    }

    private BaseDaoFactory() {
        mapUserHelper = Collections.synchronizedMap(new HashMap<>());
        mapDataHelper = Collections.synchronizedMap(new HashMap<>());
    }

    private SQLiteDatabase openDatabase(String dbName) {
        // Creates the file if it does not exist, using the default cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(dbName, null);
    }

    /**
     * Closes the user database first, then the data one, each under the instance lock.
     */
    public void closeAllHelper() {
        closeUserHelper();
        closeDataHelper();
    }

    public synchronized void closeUserHelper() {
        if (userDatabase != null) {
            // Clearing the cache along with the handle makes the next getUserHelper reopen the
            // file and build fresh DAOs.
            userDatabase.close();
            userDatabase = null;
            mapUserHelper.clear();
        }
    }

    public synchronized void closeDataHelper() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
            sqLiteDatabase = null;
            mapDataHelper.clear();
        }
    }

    public static BaseDaoFactory getInstance() {
        return instance;
    }
}
