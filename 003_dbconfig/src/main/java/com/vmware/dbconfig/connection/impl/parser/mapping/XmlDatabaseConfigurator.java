package com.vmware.dbconfig.connection.impl.parser.mapping;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The databaseconfigurator is the root element; its set of 
 * database types holds the knowledge about database
 * types, available drivers, and configurable parameters.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dbtype"
})
@XmlRootElement(name = "databaseConfigurator")
public class XmlDatabaseConfigurator
{
    /** dbtypes is a set of databases supported by this configurator */
    @XmlElement(required=true, nillable=false, name="dbtype")
    private Set<XmlDbtype> dbtype;

    /**
     * @return Set of database types this configurator handles.
     */
    public Set<XmlDbtype> getDbTypes()
    {
        // XmlDbtype has no equals override, so each parsed dbtype element is kept as its own
        // member.
        return Utilities.unmodifiableSet(dbtype);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Prints every dbtype in full, with its paramsets and drivers.
        builder.append("XmlDatabaseConfigurator [dbtype=").append(dbtype).append("]");
        return builder.toString();
    }
}
