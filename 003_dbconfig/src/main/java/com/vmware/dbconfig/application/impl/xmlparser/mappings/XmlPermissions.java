package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object mapper between application and xml representation of the <B>permissions</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "permissions")
public class XmlPermissions {

    /**
     * Each repeated <permission> child is one entry. The <sql> children are collected separately,
     * so their order relative to <permission> is not kept.
     */
    @XmlElement(name = "permission", required = true)
    protected List<XmlPermission> xmlPermission;

    /**
     * The text content of each <sql> element is stored as one string, in document order.
     */
    @XmlElement(name = "sql", required = true)
    protected List<String> sql;

    /**
     * Getter method to get List of permissions.
     * 
     * @return List of permissions.
     */
    public List<XmlPermission> getPermission() {
        if (xmlPermission == null) {
            xmlPermission = new ArrayList<XmlPermission>();
        }
        return this.xmlPermission;
    }

    /**
     * Getter method to get List of SQL queries present in
     * <b>permissions</b> object of <b>install-bundle</b>.
     * 
     * @return List of sql queries.
     */
    public List<String> getSql() {
        // Created on first call so callers never see null. The returned list is live and backs
        // this object.
        if (sql == null) {
            sql = new ArrayList<String>();
        }
        return this.sql;
    }
}
