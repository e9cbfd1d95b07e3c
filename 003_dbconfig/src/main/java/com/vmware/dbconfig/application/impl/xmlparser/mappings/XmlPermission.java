package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object mapper between application and xml representation of the <B>permission</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "permission")
public class XmlPermission {

    /**
     * Both attributes are marked required, but that is enforced only when unmarshalling with
     * schema validation. Otherwise either one may be null.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "object", required = true)
    protected String object;

    /**
     * Getter method for permission name.
     * 
     * @return permission name.
     */
    public String getName() {
        return name;
    }

    /**
     * Getter method for object.
     * 
     * @return object.
     */
    public String getObject() {
        return object;
    }

}
