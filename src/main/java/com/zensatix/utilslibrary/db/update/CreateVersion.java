/*
 * Reads a version string and builds one CreateDb for each createDb element found anywhere below
 * the given element, in document order.
 */
package com.zensatix.utilslibrary.db.update;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 某版本的建表脚本：{@code <createVersion version="2,2.1">} 下的各个 {@code <createDb>}
 */
public class CreateVersion {

    private String version;
    private List<CreateDb> createDbs;

    public CreateVersion(Element element) {
        // Kept as the raw attribute text, such as "2,2.1", without splitting.
        version = element.getAttribute("version");
        createDbs = new ArrayList<>();
        NodeList dbs = element.getElementsByTagName("createDb");
        for (int i = 0; i < dbs.getLength(); i++) {
            createDbs.add(new CreateDb((Element) dbs.item(i)));
        }
    }

    public String getVersion() {
        return version;
    }

    public List<CreateDb> getCreateDbs() {
        return createDbs;
    }
}
