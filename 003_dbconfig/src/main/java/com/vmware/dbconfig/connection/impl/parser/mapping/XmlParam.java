package com.vmware.dbconfig.connection.impl.parser.mapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Param class represents a single parameter of any sort.
 *
 */
@XmlRootElement(name = "param")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlParam
{
    /**
     * The name of this parameter.
     * This field is required.
     */
    @XmlAttribute(required=true, name="name")
    private String  name;

    /**
     * Optional description of the parameter
     */
    @XmlAttribute(name="description")
    private String  description;

    /**
     * Indicator whether a value is required
     */
    @XmlAttribute(required = true, name="required")
    private boolean required;

    /**
     * Optional default value for this parameter.
     */
    @XmlAttribute(required = false, name="default")
    private String  defaultValue;

    /**
     * Optional name of a value provider for automatically generating values
     *  for this parameter.
     */
    @XmlAttribute(required = false, name="valueProvider")
    private String  valueProvider;


    /** Returns the name of this configuration parameter
     */
    public String getName()
    {
        // XmlParam has no equals override, so params in a set are never merged by name.
        return name;
    }


    /**
     * Obtain a description of this parameter.
     *
     * @return description or null if no description is available
     * or configured
     */
    public String getDescription()
    {
        return description;
    }


    /**
     * Test this configuration parameter whether or not a value is,
     * in fact required.
     *
     * @return true if the value is required or false if the value is optional.
     */
    public boolean isRequired()
    {
        // A primitive boolean, so a missing attribute reads as false. Values follow xs:boolean,
        // which accepts "true", "false", "1" and "0".
        return required;
    }

    /** Return default value attribute, if defined for this parameter.
     *
     * @return String default value or null, if there is none.
     */
    public String getDefaultValue()
    {
        // Null when the default attribute is absent, which is different from an empty default.
        return defaultValue;
    }

    /**
     *  Obtain the value provider for this parameter,
     *   or null otherwise.
     *
     * @return String value provider or null
     */
    public String getValueProvider()
    {
        return valueProvider;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Description is not printed.
        builder.append("XmlParam [name=").append(name).append(", required=").append(required)
               .append(", defaultValue=").append(defaultValue).append(", valueProvider=").append(valueProvider)
               .append("]");
        return builder.toString();
    }
 
}
