package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object mapper between application and xml representation of the <B>file</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "file")
public class XmlFile {

    /**
     * The XML attribute is "loc", but the field is location, so renaming either one must keep this
     * name.
     */
    @XmlAttribute(name = "loc", required = true)
    protected String location;

    /**
     * Getter method to get location of the file.
     * 
     * @return location of the file.
     */
    public String getLoc() {
        return location;
    }

}
