package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object mapper between application and xml representation of the <B>install-bundle</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "install-bundle")
public class XmlInstallBundle {

    /**
     * Read from a single <permissions> child. The field is null if that element is absent and
     * unmarshalling is not validated.
     */
    @XmlElement(name = "permissions", required = true)
    protected XmlPermissions xmlPermissions;

    @XmlElementWrapper(required = true, nillable = false, name = "fileset")
    @XmlElement(name = "file", nillable = false)
    protected List<XmlFile> fileset;

    /**
     * Optional, so this is null when the attribute is missing.
     */
    @XmlAttribute
    protected String depends;

    @XmlAttribute(required = true)
    protected String id;

    /**
     * Getter method to return instance of Xml Permissions class.
     * 
     * @return Instance of XmlPermissions.
     */
    public XmlPermissions getPermissions() {
        return xmlPermissions;
    }

    /**
     * Getter method to return fileset.
     * 
     * @return fileset.
     */
    public List<XmlFile> getFileset() {
        // No lazy creation here, so this can return null when no <fileset> was read. Callers must
        // check for null.
        return fileset;
    }

    /**
     * Getter method to return dependency.
     * 
     * @return dependency keyword.
     */
    public String getDepends() {
        return depends;
    }

    /**
     * Getter method to return identifier.
     * 
     * @return identifier of the bundle.
     */
    public String getId() {
        return id;
    }
}
