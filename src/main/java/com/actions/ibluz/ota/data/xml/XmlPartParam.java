/*
 * Holds a part's backup flag and size limit, both read from XML attributes.
 */
package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class XmlPartParam {
    @Attribute(name = "needbackup")
    private int needBackUp;

    @Attribute(name = "size")
    private String size;

    /**
     * Integer.decode takes hex or decimal, so "0x10000" gives 65536; a null or malformed string
     * throws.
     */
    public int getSize() {
        return Integer.decode(size);
    }

    /**
     * Only the value 1 means a backup is needed.
     */
    public boolean needBackUp() {
        return needBackUp==1;
    }

    public XmlPartParam(int needBackUp, String size) {
        this.needBackUp = needBackUp;
        this.size = size;
    }

    public XmlPartParam() {
    }

}
