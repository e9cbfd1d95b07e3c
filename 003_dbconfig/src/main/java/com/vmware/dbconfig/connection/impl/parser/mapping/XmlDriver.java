package com.vmware.dbconfig.connection.impl.parser.mapping;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This driver record defines the association of a specific driver class
 *  with a set of paramsets that define connections using that driver class.
 *  Each driver element includes, as children, one or more connection-url
 *  elements that identify the paramset and URL pattern for connections.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "connectionUrl"
})
@XmlRootElement(name = "driver")
public class XmlDriver
{
    /**
     * The ID of this driver.
     * This field is required.
     */
    @XmlAttribute(required=true, name="id")
    private String id;

    /**
     * This optional driver name or label.
     */
    @XmlAttribute(name="driver")
    private String driver;

    /**
     * The description of this driver
     */
    @XmlAttribute(name="description")
    private String description;

    /**
     * The type of this driver.
     * This field is required.
     */
    @XmlAttribute(required=true, name="type")
    private String type;
    
    /**
     * An optional Java driver class identifier.
     */
    @XmlAttribute(required = false, name="class")
    private String driverClass;

    
    /**
     * Set of connection URLs accepted by this driver.
     * This field is required.
     */
    @XmlElement(required=true,nillable=false,name="connection-url")
    private Set<XmlConnectionUrl> connectionUrl;

    
    /**
     * @return id String of driver
     */
    public String getId()
    {
        // The id and type attributes are marked required, but that is not checked while
        // unmarshalling without a schema, so either may be null.
        return id;
    }
    
    /**
     * @return driver's name
     */
    public String getDriver()
    {
        return driver;
    }

    
    /**
     * @return String description of driver
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return type of driver
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return driverClass String value of a driver class attribute
     */
    public String getDriverClass()
    {
        // The XML attribute is "class", a Java reserved word, so the field carries another name.
        // Null when the attribute is absent.
        return driverClass;
    }

    /**
     * @return connectionUrl Set<XmlConnectionUrl> connection URLs of this driver
     */
    public Set<XmlConnectionUrl> getConnectionUrl()
    {
        // XmlConnectionUrl has no equals override, so two connection-url elements for the same
        // paramset are both kept.
        return Utilities.unmodifiableSet(connectionUrl);
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Leaves out the driver name and description.
        builder.append("XmlDriver [id=").append(id).append(", type=").append(type).append(", driverClass=")
                .append(driverClass).append(", connectionUrl=").append(connectionUrl).append("]");
        return builder.toString();
    }

}
