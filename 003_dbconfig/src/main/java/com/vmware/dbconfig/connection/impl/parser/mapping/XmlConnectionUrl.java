package com.vmware.dbconfig.connection.impl.parser.mapping;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Element;

/**
 * The ConnectionUrl class associates a parameter set ID with a
 * URL pattern suitable for constructing the JDBC connection string
 * for that parameter set.  Additional URL patterns may be given as
 * child elements with an optional id attribute.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "connection-url")
public class XmlConnectionUrl
{
    /** The attribute naming the id of an additional format element */
    private static final String FORMAT_ID = "id";
    
    /**
     * The paramset ID that identifies the parameter set this ConnectionUrl applies to.
     * This field is required.
     */
    @XmlAttribute(required=true, name="paramset")
    protected String paramset;

    /**
     * The URL pattern for this connection.
     * This field is optional.
     */
    @XmlAttribute(required=false, name="format")
    protected String format;
    
    /**
     * Additional formats with optional names 
     */
    @XmlAnyElement
    protected List<Element>  formats;


    /**
     * @return String paramset name
     */
    public String getId()
    {
        // Same value as getParamset(), because a connection URL is identified by the paramset it
        // serves.
        return paramset;
    }
    
    /**
     * @return parameter set specified
     */
    public String getParamset()
    {
        return paramset;
    }

    /**
     * @return String allowable string URL format
     */
    public String getFormat()
    {
        return format;
    }
    
    /**
     * @return List<XmlFormat> additional formats with their ids
     */
    public List<XmlFormat> getFormats() 
    {
        // A new list is built from the raw DOM children on every call, so changing what is
        // returned has no effect here.
        List<XmlFormat> result =  new LinkedList<XmlFormat>();
        String id = null;
        String format = null;
        
        // formats stays null when the element has no unmapped children, which yields an empty
        // list.
        if(formats!=null)
        {
            for (Element element : formats)
            {
                // DOM getAttribute returns an empty string, not null, when the id attribute is
                // absent.
                id = element.getAttribute(FORMAT_ID);
                // All text inside the child element, nested text included, becomes the format.
                format = element.getTextContent();
                result.add(new XmlFormat(id,format));
            }
        }
        return Utilities.unmodifiableList(result);
    }
    
    @Override
    public String toString() 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("XmlConnectionUrl [paramset=").append(paramset).append(", format=").
        		append(format).append(", formats=").append(formats).append("]");
        return builder.toString();
    }
}
