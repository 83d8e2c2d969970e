/*
 * Loads a table of update partitions, either by parsing XML with Simple XML's Persister or from a
 * ready list, and answers whether a firmware file may go into a given partition. Each lookup scans
 * the partition list in order and takes the first entry whose id matches, so a repeated id
 * resolves to its first entry. The id and file-name checks reject ids 1 to 15, and getValidPartIds
 * leaves them out, while 0 and negative ids pass if they are listed. isValidFilePart chains the
 * id, size and extension checks and stops at the first one that fails.
 */
package com.actions.ibluz.ota.updater;

import android.util.Log;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartSub;
import com.actions.ibluz.ota.data.xml.XmlRoot;

import app.firmware.FileNameUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class UpdatePartConfig {
    /**
     * Parsed or wrapped partition table. Every lookup reads its part list, and it is never
     * reassigned after construction.
     */
    private XmlRoot partConfigRoot;

    /**
     * A parse failure surfaces as the thrown Exception, so no half-built instance is ever
     * returned.
     */
    public UpdatePartConfig(InputStream xml) throws Exception {
        Serializer serializer = new Persister();
        partConfigRoot = serializer.read(XmlRoot.class, xml);
    }

    public UpdatePartConfig(File xml) throws Exception {
        Serializer serializer = new Persister();
        partConfigRoot = serializer.read(XmlRoot.class, xml);
    }

    /**
     * Builds the table from entries that are already parsed, with no XML involved.
     */
    public UpdatePartConfig(List<XmlPartConfig> xmlPartConfigs){
        partConfigRoot = new XmlRoot(xmlPartConfigs);
    }

    public boolean isValidFilePartId(int id) {
        // ids 1 to 15 are never accepted
        if (id > 0 && id < 16) {
            return false;
        }

        // Outside 1 to 15, an id counts only if some entry carries it. For example, 20 is valid
        // only when listed, and 0 passes the range test and is then looked up like any other id.
        for (XmlPartConfig p : partConfigRoot.getXmlPartConfigs()) {
            if (p.getId() == id) {
                return true;
            }
        }

        return false;
    }

    public boolean isValidFilePartFileName(int id, String name){
        if (id > 0 && id < 16) {
            return false;
        }

        // An unknown id gives an empty type list and so false. Extensions that differ only in case
        // still match.
        for (String s : getPartValidFileTypes(id)) {
            if(s.equalsIgnoreCase(FileNameUtils.getFileExtension(name))){
                return true;
            }
        }

        return false;
    }

    public boolean isValidFilePartSize(int id, int size){
        // The size must be strictly below the configured maximum: with a maximum of 1024, a size
        // of 1023 passes and 1024 fails. A missing entry fails.
        return findPartConfig(id) != null && findPartConfig(id).getXmlPartParam().getSize() > size;
    }

    public boolean isValidFilePart(int id, int size, String name){
        Log.d("UpdatePartConfig", "isValidFilePart() called with: partId = [" + id + "], size = [" + size + "], fileName = [" + name + "]");
        return  isValidFilePartId(id) && isValidFilePartSize(id, size) && isValidFilePartFileName(id, name);
    }

    public int getPartMaxSize(int id){
        if(findPartConfig(id) != null){
            return findPartConfig(id).getXmlPartParam().getSize();
        }

        // 0 stands for an unknown id.
        return 0;
    }

    public boolean getPartNeedBackUp(int id){
        if(findPartConfig(id) != null){
            return findPartConfig(id).getXmlPartParam().needBackUp();
        }

        // An unknown id reports that a backup is needed.
        return true;
    }

    /**
     * Returns the names of the entry's sub items in config order. The list is empty, never null,
     * when the id or its subs are missing.
     */
    public List<String> getPartFileNames(int id){
        List<String> nameList = new ArrayList<>();
        if (findPartConfig(id) != null && findPartConfig(id).getXmlPartSubs() != null) {
            for (XmlPartSub sub : findPartConfig(id).getXmlPartSubs()) {
                nameList.add(sub.getName());
            }
        }

        return nameList;
    }

    // 获取所有分区的类型
    public List<String> getAllValidFileTypes(){
        // The set drops extensions shared by several partitions, so the returned order does not
        // follow the config.
        Set<String> tpyes = new HashSet<>();
        for (Integer i : getValidPartIds()) {
            if (findPartConfig(i) != null && findPartConfig(i).getXmlPartSubs() != null) {
                for (XmlPartSub sub : findPartConfig(i).getXmlPartSubs()) {
                    tpyes.add(FileNameUtils.getFileExtension(sub.getName()));
                }
            }
        }


        return new ArrayList<>(tpyes);
    }

    /**
     * isValidFilePartFileName reads the accepted extensions through this method, so an override
     * changes which names pass.
     */
    protected List<String> getPartValidFileTypes(int id){
        Set<String> types = new HashSet<>();
        if (findPartConfig(id) != null && findPartConfig(id).getXmlPartSubs() != null) {
            for (XmlPartSub sub : findPartConfig(id).getXmlPartSubs()) {
                types.add(FileNameUtils.getFileExtension(sub.getName()));
            }
        }

        return new ArrayList<>(types);
    }

    private XmlPartConfig findPartConfig(int id) {
        for (XmlPartConfig p : partConfigRoot.getXmlPartConfigs()) {
            if (p.getId() == id) {
                return p;
            }
        }

        return null;
    }


    /**
     * Returns null for an unknown id. Unlike the validity checks, this also answers for ids 1 to
     * 15.
     */
    public String getPartDescriptionById(int id) {

        for (XmlPartConfig p : partConfigRoot.getXmlPartConfigs()) {
            if (p.getId() == id) {
                return p.getDescription();
            }
        }

        return null;
    }

    /**
     * Keeps config order and repeats an id listed twice. For example, entries 0, 5 and 20 yield
     * [0, 20].
     */
    public List<Integer> getValidPartIds(){
        List<Integer> valid = new ArrayList<>();

        for (XmlPartConfig p : partConfigRoot.getXmlPartConfigs()) {
            if (isValidFilePartId(p.getId())) {
                valid.add(p.getId());
            }
        }

        return valid;
    }
}
