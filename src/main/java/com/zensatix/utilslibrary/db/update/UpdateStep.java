/*
 * Reads the from and to versions of one upgrade, and builds one UpdateDb for each updateDb element
 * below it in document order.
 */
package com.zensatix.utilslibrary.db.update;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 一次升级：{@code <updateStep versionFrom="1,1.1" versionTo="2">} 下的各个 {@code <updateDb>}
 */
public class UpdateStep {

    private String versionFrom;
    private String versionTo;
    private List<UpdateDb> updateDbs;

    public UpdateStep(Element element) {
        // Both versions stay raw attribute text, such as "1,1.1", and are empty strings when the
        // attribute is absent.
        versionFrom = element.getAttribute("versionFrom");
        versionTo = element.getAttribute("versionTo");
        updateDbs = new ArrayList<>();
        // Matches updateDb elements at any depth below this step.
        NodeList dbs = element.getElementsByTagName("updateDb");
        for (int i = 0; i < dbs.getLength(); i++) {
            updateDbs.add(new UpdateDb((Element) dbs.item(i)));
        }
    }

    public String getVersionFrom() {
        return versionFrom;
    }

    public String getVersionTo() {
        return versionTo;
    }

    public List<UpdateDb> getUpdateDbs() {
        return updateDbs;
    }
}
