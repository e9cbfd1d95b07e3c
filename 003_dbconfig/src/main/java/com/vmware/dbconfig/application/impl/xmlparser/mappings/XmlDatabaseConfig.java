package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object mapper between application and xml representation of the <B>database-config</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "database-config")
public class XmlDatabaseConfig {

    /**
     * Each repeated <database> child is one entry, kept in document order.
     */
    @XmlElement(name = "database", required = true)
    protected List<XmlDatabase> xmlDatabase;

    /**
     * Both column and table are attributes of <database-config> itself, not child elements.
     */
    @XmlAttribute(required = true)
    protected String column;

    @XmlAttribute(required = true)
    protected String table;

    /**
     * Returns list of XmlDatabase object.
     * 
     * @return list of xml database.
     */
    public List<XmlDatabase> getDatabase() {
        // Created on first call so callers never see null. The list returned is the live field.
        if (xmlDatabase == null) {
            xmlDatabase = new ArrayList<XmlDatabase>();
        }
        return xmlDatabase;
    }

    /**
     * Getter method to return column name.
     * 
     * @return the column name.
     */
    public String getColumn() {
        return column;
    }

    /**
     * Getter method to return the table name.
     * 
     * @return the table name.
     */
    public String getTable() {
        return table;
    }
}
