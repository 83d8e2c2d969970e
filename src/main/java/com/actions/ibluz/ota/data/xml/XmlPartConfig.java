/*
 * Maps one part element of the update XML, through Simple XML annotations, to an id, a
 * description, a required param child and an optional inline list of sub entries. The no-argument
 * constructor serves the parser, and the other builds a part in code.
 */
package com.actions.ibluz.ota.data.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "part")
public class XmlPartConfig {

    @Attribute(name = "desc")
    private String mDescription;
    @Attribute(name = "id")
    private int mId;
    @Element(name = "param")
    private XmlPartParam mXmlPartParam;

    /**
     * required = false and no initializer, so a part without sub elements leaves this list null
     * rather than empty.
     */
    @ElementList(inline = true, required = false)
    private List<XmlPartSub> mXmlPartSubs;

    public int getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public XmlPartParam getXmlPartParam() {
        return mXmlPartParam;
    }

    public List<XmlPartSub> getXmlPartSubs() {
        return mXmlPartSubs;
    }

    public XmlPartConfig(String description, int id, XmlPartParam xmlPartParam, List<XmlPartSub> xmlPartSubs) {
        this.mDescription = description;
        this.mId = id;
        this.mXmlPartParam = xmlPartParam;
        this.mXmlPartSubs = xmlPartSubs;
    }

    public XmlPartConfig() {
    }
}
