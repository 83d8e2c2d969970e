/*
 * Each filter argument is an entity of the table's own type, and update receives its new values
 * the same way.
 */
package com.zensatix.utilslibrary.db;

import java.util.List;

/**
 * 作用：数据库表的基本操作
 */
public interface IBaseDao<T> {

    boolean insertOrReplace(T entity);

    int update(T entity, T where);

    int delete(T where);

    List<T> query(T where);

    List<T> query(T where, String orderBy, Integer startIndex, Integer limit);
}
