/*
 * Holds one database's name and its table-creation SQL, read from a DOM element; UpdateDb reuses
 * texts for its own tags.
 */
package com.zensatix.utilslibrary.db.update;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 一个数据库的建表脚本：{@code <createDb name="..">} 下的 {@code <sql_createTable>}
 */
public class CreateDb {

    private String name;
    private List<String> sqlCreates;

    public CreateDb(Element element) {
        // A missing name attribute gives an empty string, as DOM getAttribute does.
        name = element.getAttribute("name");
        sqlCreates = texts(element, "sql_createTable");
    }

    public String getName() {
        return name;
    }

    public List<String> getSqlCreates() {
        return sqlCreates;
    }

    /**
     * element 下所有名为 tag 的元素的文本，按文档顺序
     */
    static List<String> texts(Element element, String tag) {
        List<String> texts = new ArrayList<>();
        // getElementsByTagName searches every descendant, not only direct children, and
        // getTextContent joins all nested text.
        NodeList nodes = element.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent());
        }
        return texts;
    }
}
