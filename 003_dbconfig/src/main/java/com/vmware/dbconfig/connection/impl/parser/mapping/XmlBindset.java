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
 * This bindset element collects parameter bindings for cases where
 *  some parameter combinations have different availability levels.
 *  This element has the same structure as a paramset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "param"
})
@XmlRootElement(name = "bindset")
public class XmlBindset
{
    /** The id of this bindset */
    @XmlAttribute(required = true)
    protected String id;
    
    /** The description of this bindset */
    @XmlAttribute(name = "description")
    private String description;
    
    /** The set of parameters to be bound */
    @XmlElement(required=true, nillable=false, name="param")
    protected Set<XmlParam> param;


    /**
     * @return String id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return String description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return Set<XmlParam> param
     */
    public Set<XmlParam> getParam()
    {
        // The result comes from Utilities.unmodifiableSet, not the field itself. The required flag
        // is not checked while unmarshalling without a schema, so the field may be null.
        return Utilities.unmodifiableSet(param);
    }

    @Override
    public String toString()
    {
        // Description is not included in this text.
        return String.format("XmlBindset [id= %s, param= %s ]", id, param);
    }
}
