package com.vmware.dbconfig.connection.impl.parser.mapping;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XmlDbtype record defines a single DbType.  The XmlDbtype holds paramsets
 *  and also identifies a set of drivers.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "parameters", "drivers" })
@XmlRootElement(name = "dbtype")
public class XmlDbtype
{
    /** The string (identifier) ID of this database type */
    @XmlAttribute(required = true, name = "id") private String id;

    /** The description of this database type */
    @XmlAttribute(name = "description") private String description;

    /**  
     * List of parameter sets capable of defining a connection to a database
     * of this type.
     */
    @XmlElementWrapper(required=true, nillable=false, name="parameters")
    @XmlElement(name="paramset", nillable=false)
    private List<XmlParamset> parameters;
    
    /** Set of driver definitions for the given database type */
    @XmlElementWrapper(required=true, nillable=false, name="drivers")
    @XmlElement(name="driver", nillable=false)
    private Set<XmlDriver> drivers;
    

    /**
     * @return String type of this database
     */
    public String getId()
    {
        // The id attribute is marked required, but that is not checked while unmarshalling without
        // a schema, so it may be null.
        return id;
    }
    
    /**
     * @return String description of this database type
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * @return List<XmlParamset> list of parameter sets
     */
    public List<XmlParamset> getParameters()
    {
        // Paramsets are read from inside the parameters wrapper element, and the List keeps their
        // document order.
        return Utilities.unmodifiableList(parameters);
    }
    
    /**
     * @return Set<XmlDriver> a set of Drivers for this database type
     */
    public Set<XmlDriver> getDrivers()
    {
        // Drivers are read from inside the drivers wrapper. Since XmlDriver has no equals
        // override, two driver elements with the same id are both kept.
        return Utilities.unmodifiableSet(drivers);
    }
    
    @Override 
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Description is left out of this text.
        builder.append("XmlDbtype [id=").append(id).append(", parameters=").append(parameters).
                append(", drivers=").append(drivers).append("]");
        return builder.toString();
    }
}
