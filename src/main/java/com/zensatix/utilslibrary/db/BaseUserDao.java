/*
 * Maps entity objects onto one SQLite table by reflection. init names the table, runs the
 * subclass's createTable SQL and pairs each table column with the entity field that carries its
 * name. Every write or filter then reads the mapped fields into ContentValues and skips nulls, so
 * an entity serves both as a row and as a where pattern whose set fields are ANDed together. Reads
 * rebuild entities column by column through PropertyDescriptor. init must succeed before any other
 * call, because the table name, field map and handle are empty until then. The handle is static,
 * so the last instance to initialise sets it for every subclass.
 */
package com.zensatix.utilslibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zensatix.utilslibrary.db.annotion.DbFiled;
import com.zensatix.utilslibrary.db.annotion.DbTable;
import com.zensatix.utilslibrary.db.dbutil.PropertyDescriptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Twin of BaseDataDao for the database shared by all users (BaseDaoFactory.getUserHelper); it
 * keeps its own database handle, so BaseDataDao's stays on the current user's database.
 */
public abstract class BaseUserDao<T> implements IBaseDao<T> {

    private String tableName;
    private Class<T> entityClass;
    protected static SQLiteDatabase sqLiteDatabase;
    private String Tag = "BaseUserDao";
    /**
     * Kept per instance, so each DAO object initialises once; an init that stops on a closed
     * database leaves this false, and a later call tries again.
     */
    private boolean isInit = false;
    /**
     * Maps each column name to its entity field and is filled by initCatchMap; fields without a
     * matching column never appear, so they are never written, filtered on or read back.
     */
    private Map<String, Field> cacheMap;

    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean insertOrReplace(T entity) {
        ContentValues contentValues = getContentValues(entity);
        return insertOrReplace(sqLiteDatabase, tableName, contentValues);
    }

    /**
     * Builds one statement with a placeholder per value; for example, {title=abc, age=3} gives
     * insert or replace into T(title,age) values(?,?) with args [abc, 3], with the key order taken
     * from the ContentValues set. On a unique-key conflict SQLite removes the old row and inserts
     * the new one. The method returns false for an empty value set and false when execSQL throws.
     */
    protected boolean insertOrReplace(SQLiteDatabase db, String tableName, ContentValues values) {
        StringBuffer keyStr = new StringBuffer();
        StringBuffer bindKeyStr = new StringBuffer();
        boolean result = false;
        Set<String> keyset = values.keySet();
        Object[] bindKeyArgs = new Object[values.size()];
        int index = 0;
        if (values.size() == 0) {
            return false;
        }
        for (String key : keyset) {
            Object value = values.get(key);
            keyStr.append(key);
            keyStr.append(",");
            bindKeyStr.append("?");
            bindKeyStr.append(",");
            bindKeyArgs[index++] = value;
        }
        // Drops the trailing comma left by the loop; this works only because the empty case
        // returned above, since deleteCharAt(-1) would throw.
        keyStr.deleteCharAt(keyStr.length() - 1);
        bindKeyStr.deleteCharAt(bindKeyStr.length() - 1);
        String sql = "insert or replace into " + tableName + "(" + keyStr +
                ") values(" + bindKeyStr + ")";
        try {
            db.execSQL(sql, bindKeyArgs);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads each mapped field through PropertyDescriptor.getter and leaves out fields whose value
     * is null. Byte arrays stay blobs and everything else is stored as its toString text, so an
     * Integer 5 is put as "5".
     */
    private ContentValues getContentValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : cacheMap.entrySet()) {
                if (PropertyDescriptor.getter(entity, entry.getValue().getName()) == null) {
                    continue;
                }
                Object value = PropertyDescriptor.getter(entity, entry.getValue().getName());
                if (value instanceof byte[]) {
                    values.put(entry.getKey(), (byte[]) value);
                } else {
                    values.put(entry.getKey(), value.toString());
                }
            }
        } catch (Exception e) {
            // A field that cannot be read must not be left out, or a where loses its term.
            e.printStackTrace();
            throw e;
        }
        return values;
    }


    @Override
    public int update(T entity, T where) {
        ContentValues values = getContentValues(entity);
        Condition condition = new Condition(getContentValues(where));
        return sqLiteDatabase.update(tableName, values, condition.getWhereClause(), condition.getWhereArgs());
    }

    @Override
    public int delete(T where) {
        Condition condition = new Condition(getContentValues(where));
        return sqLiteDatabase.delete(tableName, condition.getWhereClause(), condition.getWhereArgs());
    }

    @Override
    public List<T> query(T where) {
        return query(where, null, null, null);
    }

    @Override
    public List<T> query(T where, String orderBy, Integer startIndex, Integer limit) {
        String limitString = null;
        if (startIndex != null && limit != null) {
            limitString = startIndex + "," + limit;
        }
        Condition condition = new Condition(getContentValues(where));
        Cursor cursor = null;
        List<T> result = new ArrayList<T>();

        try {
            cursor = sqLiteDatabase.query(tableName,
                    null,
                    condition.getWhereClause(),
                    condition.getWhereArgs(),
                    null,
                    null,
                    orderBy,
                    limitString
            );
            result = getResult(cursor, where);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Creates one object per row from the runtime class of where, which needs an accessible
     * no-argument constructor. It then copies each mapped column using the cursor getter for the
     * field's boxed or primitive type. Columns missing from the cursor, and field types outside
     * the listed ones such as boolean, keep the constructor's values. A row whose object cannot be
     * created is skipped.
     */
    protected List<T> getResult(Cursor cursor, T where) {
        ArrayList list = new ArrayList<T>();
        Object item = null;
        while (cursor.moveToNext()) {
            try {
                item = where.getClass().newInstance();
                for (Map.Entry<String, Field> entry : cacheMap.entrySet()) {
                    String key = entry.getValue().getName();
                    Field field = entry.getValue();
                    int locationIndex = cursor.getColumnIndex(entry.getKey());
                    Class<?> type = field.getType();
                    if (locationIndex != -1) {
                        if (type == String.class) {
                            PropertyDescriptor.setter(item, key, cursor.getString(locationIndex), type);
                        } else if (type == Double.class || "double".equals(type.getSimpleName())) {
                            PropertyDescriptor.setter(item, key, cursor.getDouble(locationIndex), type);
                        } else if (type == Integer.class || "int".equals(type.getSimpleName())) {
                            PropertyDescriptor.setter(item, key, cursor.getInt(locationIndex), type);
                        } else if (type == Long.class || "long".equals(type.getSimpleName())) {
                            PropertyDescriptor.setter(item, key, cursor.getLong(locationIndex), type);
                        } else if (type == Float.class || "float".equals(type.getSimpleName())) {
                            PropertyDescriptor.setter(item, key, cursor.getFloat(locationIndex), type);
                        } else if (type == Short.class || "short".equals(type.getSimpleName())) {
                            PropertyDescriptor.setter(item, key, cursor.getShort(locationIndex), type);
                        } else if (type == byte[].class) {
                            PropertyDescriptor.setter(item, key, cursor.getBlob(locationIndex), type);
                        } else {
                            continue;
                        }
                    }
                }
                list.add(item);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Sets the shared handle, entity class and table name first, then returns false without
     * running any SQL if the database is closed. createTable() is called once for the emptiness
     * test and again for execution, so it must return the same text both times. The field map is
     * built last so that it sees the table's columns.
     */
    protected synchronized boolean init(Class<T> entityClass, SQLiteDatabase sqLiteDatabase) {
        if (!isInit) {
            this.sqLiteDatabase = sqLiteDatabase;
            this.entityClass = entityClass;
            if (entityClass.getAnnotation(DbTable.class) == null) {
                this.tableName = entityClass.getSimpleName();
            } else {
                this.tableName = entityClass.getAnnotation(DbTable.class).value();
            }
            if (!sqLiteDatabase.isOpen()) {
                return false;
            }
            if (!TextUtils.isEmpty(createTable())) {
                sqLiteDatabase.execSQL(createTable());
            }

            cacheMap = new HashMap<>();
            initCatchMap();
            isInit = true;
        }
        return isInit;
    }

    private void initCatchMap() {
        String sql = "select * from " + tableName + " limit 1,0";
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, null);
            String[] columNames = cursor.getColumnNames();
            Field[] colummFields = entityClass.getDeclaredFields();
            Field[] colummFieldssuper = null;
            if (entityClass.getSuperclass() != null) {
                colummFieldssuper = entityClass.getSuperclass().getDeclaredFields();
            }
            Field[] fields = null;
            if (colummFields != null && colummFieldssuper != null) {
                fields = new Field[colummFields.length + colummFieldssuper.length];
                System.arraycopy(colummFields, 0, fields, 0, colummFields.length);
                System.arraycopy(colummFieldssuper, 0, fields, colummFields.length, colummFieldssuper.length);
            }
            if (fields != null) {
                for (Field columnField : fields) {
                    columnField.setAccessible(true);
                    String columnName = null;
                    int colum = 0;
                    for (; colum < columNames.length; colum++) {
                        if (columNames[colum].equals(columnField.getAnnotation(DbFiled.class) != null ? columnField.getAnnotation(DbFiled.class).value() : columnField.getName())) {
                            columnName = columNames[colum];
                            break;
                        }
                    }
                    if (columnName != null) {
                        cacheMap.put(columnName, columnField);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Supplies the statement init executes, or null or empty to skip it; it runs whenever a new
     * DAO instance initialises, so a CREATE TABLE without IF NOT EXISTS fails in execSQL once the
     * table exists.
     */
    public abstract String createTable();


    /**
     * Starting the clause with 1=1 lets every term be appended as " and col =?" without a special
     * first case. For example, {age=3, title=abc} gives " 1=1  and age =? and title =?" with args
     * [3, abc].
     */
    class Condition {
        private String whereClause;
        private String[] whereArgs;

        public Condition(ContentValues whereCasue) {
            ArrayList list = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" 1=1 ");
            Set keys = whereCasue.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = whereCasue.getAsString(key);
                // getAsString returns null only for null entries, which getContentValues never
                // stores, so every key here becomes a term.
                if (value != null) {
                    stringBuilder.append(" and " + key + " =?");
                    list.add(value);
                }
            }
            this.whereClause = stringBuilder.toString();
            this.whereArgs = (String[]) list.toArray(new String[list.size()]);
        }

        public String[] getWhereArgs() {
            return whereArgs;
        }


        public String getWhereClause() {
            return whereClause;
        }
    }

}
