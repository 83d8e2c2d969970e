/*
 * Parses an upgrade description document into two lists: each updateStep element becomes an
 * UpdateStep and each createVersion element becomes a CreateVersion, built from its own element.
 * getElementsByTagName finds these elements at any depth and keeps them in document order. The
 * constructor does all the parsing; the getters and setters only expose or replace the lists.
 */
package com.zensatix.utilslibrary.db.update;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateDbXml {

    private List<UpdateStep> updateSteps;
    private List<CreateVersion> createVersions;
    public UpdateDbXml(Document document) {
        NodeList updateStepList = document.getElementsByTagName("updateStep");
        updateSteps = new ArrayList<>();
        // A document without such elements leaves an empty list rather than null.
        for (int i = 0; i < updateStepList.getLength(); i++) {
            // getElementsByTagName returns only Element nodes, so this cast holds.
            Element updateStepElement = (Element) updateStepList.item(i);
            UpdateStep updateStep = new UpdateStep(updateStepElement);
            updateSteps.add(updateStep);

        }

        NodeList createVersionList = document.getElementsByTagName("createVersion");
        createVersions = new ArrayList<>();
        for (int i = 0; i < createVersionList.getLength(); i++) {
            Element createVersionElement = (Element) createVersionList.item(i);
            CreateVersion createVersion = new CreateVersion(createVersionElement);
            createVersions.add(createVersion);
        }
    }
    public List<UpdateStep> getUpdateSteps() {
        return updateSteps;
    }
    public void setUpdateSteps(List<UpdateStep> updateSteps) {
        this.updateSteps = updateSteps;
    }
    public List<CreateVersion> getCreateVersions() {
        return createVersions;
    }
    public void setCreateVersions(List<CreateVersion> createVersions) {
        this.createVersions = createVersions;
    }
}
