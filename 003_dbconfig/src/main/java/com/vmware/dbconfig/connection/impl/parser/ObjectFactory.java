package com.vmware.dbconfig.connection.impl.parser;

import com.vmware.dbconfig.connection.impl.parser.mapping.XmlBindset;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlConnectionUrl;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlDatabaseConfigurator;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlDbtype;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlDriver;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlParam;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlParamset;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This ObjectFactory class lets JAXB construct mapping objects and supply them
 * with subelements and attributes as they are parsed from the XML source.
 * 
 */
@XmlRegistry
public class ObjectFactory
{
    /**
     * A Param is a named parameter, flagged with a boolean indicating
     * whether its value is required or not, and optionally with a default
     * value and a value provider.
     *  
     * @return XmlParam for JAXB to populate.
     */
    public XmlParam createParam()
    {
        // Each create method returns a new, empty object. JAXB then writes the fields directly, so
        // nothing is set up in a constructor.
        return new XmlParam();
    }

    /**
     * A Driver provides a connection definition in a database-specific manner,
     * along with the (driver's) JDBC connection class information to use.
     * 
     * @return XmlDriver for JAXB to populate.
     */
    public XmlDriver createDriver()
    {
        // XmlDriver has no equals override, so every parsed driver stays a distinct member of its
        // owning set.
        return new XmlDriver();
    }

    /**
     * The DatabaseConfigurator class is the root element that the parser is 
     * expected to deliver; everything lives in the little 'sandbox' that
     * this class provides.
     * 
     * @return XmlDatabaseConfigurator for JAXB to populate.
     */
    public XmlDatabaseConfigurator createDatabaseConfigurator()
    {
        // Root of the tree: the parser hands back this object with its dbtype set filled in.
        return new XmlDatabaseConfigurator();
    }
    
    /**
     * A parameter set is a list of parameters with a name.
     * Some of the parameters are required to be set by the user; 
     * others have defaults available.
     * 
     * @return XmlParamset for JAXB to populate.
     */
    public XmlParamset createParamset()
    {
        // Fields stay null until JAXB fills them from the paramset element.
        return new XmlParamset();
    }

    /**
     * This element describes a database type with its parameter sets
     * and drivers.
     * 
     * @return XmlDbtype for JAXB to populate.
     */
    public XmlDbtype createDbtype()
    {
        return new XmlDbtype();
    }
    
    /**
     * XmlBindset collects parameter bindings for cases where
     *  some parameter combinations have different availability levels.
     *
     * @return XmlBindset for JAXB to populate.
     */
    public XmlBindset createBindset()
    {
        // Same structure as a paramset, but built for bindset elements.
        return new XmlBindset();
    }

    /**
     * A ConnectionUrl provides a paramset and a JDBC url pattern to use with
     *  that paramset for making a connection.
     * 
     * @return XmlConnectionUrl for JAXB to populate.
     */
    public XmlConnectionUrl createConnectionUrl()
    {
        // The any-element list stays null unless extra format children appear.
        return new XmlConnectionUrl();
    }
}
