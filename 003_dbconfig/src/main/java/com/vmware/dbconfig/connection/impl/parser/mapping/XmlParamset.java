package com.vmware.dbconfig.connection.impl.parser.mapping;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named set of parameters with its bindsets
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bindset",
    "param"
})
@XmlRootElement(name = "paramset")
public class XmlParamset
{
    /**
     *  The ID of this parameter set.
     * This field is required.
     */
    @XmlAttribute(required = true, name = "id")
    private String id;

    /** The description of this parameter set */
    @XmlAttribute(name = "description")
    private String description;
    
    /** The set of parameters for this paramset */
    @XmlElement(required=true,nillable=false, name="param")
    private Set<XmlParam> param;
    
    /** The bindsets of this paramset */
    @XmlElement(required=true,nillable=false, name="bindset")
    private List<XmlBindset> bindset;
    
    /**
     * @return id String of this XmlParamset 
     */
    public String getId()
    {
        // The id attribute is marked required, but that is not checked while unmarshalling without
        // a schema.
        return id;
    }

    /**
     * @return description String of this XmlParamset 
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return param Set<XmlParam> of this XmlParamset
     */
    public Set<XmlParam> getParam()
    {
        // The result comes from Utilities.unmodifiableSet, not the field. Params are a Set, so no
        // order is implied by the type.
        return Utilities.unmodifiableSet(param);
    }
    
    /**
     * @return bindsets of XmlParamset
     */
    public List<XmlBindset> getBindsets()
    {
        // Bindsets are held in a List, so their document order is kept. propOrder puts them before
        // params when marshalled.
        return Utilities.unmodifiableList(bindset);
    }

    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Description is omitted.
        builder.append("XmlParamset [id=").append(id).
        append(", param=").append(param).append(", bindset=").append(bindset).append("]");
        return builder.toString();
    }
    
}
