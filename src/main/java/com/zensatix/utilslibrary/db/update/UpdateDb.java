/*
 * Reads one database's upgrade scripts from a DOM element into two separately ordered lists, one
 * for sql_before and one for sql_after, through CreateDb.texts. An absent tag gives an empty list.
 */
package com.zensatix.utilslibrary.db.update;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 一个数据库的升级脚本：{@code <updateDb name="..">} 下的 {@code <sql_before>} 与 {@code <sql_after>}
 */
public class UpdateDb {

    private String dbName;
    private List<String> sqlBefores;
    private List<String> sqlAfters;

    public UpdateDb(Element element) {
        dbName = element.getAttribute("name");
        sqlBefores = CreateDb.texts(element, "sql_before");
        sqlAfters = CreateDb.texts(element, "sql_after");
    }

    public String getDbName() {
        return dbName;
    }

    public List<String> getSqlBefores() {
        return sqlBefores;
    }

    public List<String> getSqlAfters() {
        return sqlAfters;
    }
}
