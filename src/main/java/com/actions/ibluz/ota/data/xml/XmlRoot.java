/*
 * Maps the firmwareupdate root to its list of part configs; strict = false lets the parser skip
 * elements and attributes that have no field here.
 */
package com.actions.ibluz.ota.data.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "firmwareupdate", strict = false)
public class XmlRoot {

    @ElementList(inline = true)
    private List<XmlPartConfig> mXmlPartConfigs;

    public XmlRoot(List<XmlPartConfig> xmlPartConfigs) {
        this.mXmlPartConfigs = xmlPartConfigs;
    }

    public XmlRoot() {
    }

    public List<XmlPartConfig> getXmlPartConfigs() {
        return mXmlPartConfigs;
    }
}
