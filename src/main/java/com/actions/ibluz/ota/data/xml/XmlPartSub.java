package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One file name inside a part: {@code <sub name="alarm1.mp3"/>}.
 */
@Root(name = "sub")
public class XmlPartSub {

    @Attribute(name = "name")
    private String mName;

    public XmlPartSub(String name) {
        this.mName = name;
    }

    public XmlPartSub() {
    }

    public String getName() {
        return mName;
    }
}
