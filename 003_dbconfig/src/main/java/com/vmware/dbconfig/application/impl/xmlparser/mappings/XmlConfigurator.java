package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object mapper between application and xml representation of the <B>configurator</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "configurator")
public class XmlConfigurator {

    /**
     * Required only shapes a generated schema. Without schema validation, a missing element simply
     * leaves this field null.
     */
    @XmlElement(name = "application-config", required = true)
    protected XmlApplicationConfig xmlApplicationConfig;

    /**
     * Same as above: null if <database-config> is absent and unmarshalling is not validated.
     */
    @XmlElement(name = "database-config", required = true)
    protected XmlDatabaseConfig xmlDatabaseConfig;

    /**
     * Getter method for fetching application config object.
     * 
     * @return application config object
     */
    public XmlApplicationConfig getApplicationConfig() {
        return xmlApplicationConfig;
    }

    /**
     * Getter method for fetching database config object.
     * 
     * @return DatabaseConfig object.
     */
    public XmlDatabaseConfig getDatabaseConfig() {
        return xmlDatabaseConfig;
    }
}
