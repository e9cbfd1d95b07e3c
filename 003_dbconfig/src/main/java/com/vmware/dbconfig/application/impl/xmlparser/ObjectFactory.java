package com.vmware.dbconfig.application.impl.xmlparser;

import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlApplicationConfig;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlConfigurator;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlDatabase;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlFile;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlInstallBundle;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlPermission;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlPermissions;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for creating Java content objects.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace URI, so this name matches only an unqualified <sql> element.
     */
    private final static QName _Sql_QNAME = new QName("", "sql");

    /**
     * Creates a new {@link ObjectFactory} instance.
     */
    public ObjectFactory() {
    }

    /**
     * @return Permissions type mapped from xml object.
     */
    public XmlPermissions createPermissions() {
        // Each create method hands JAXB a fresh, empty instance that it fills while unmarshalling.
        // None of them set any fields.
        return new XmlPermissions();
    }

    /**
     * @return Application configuration mapped from xml object.
     */
    public XmlApplicationConfig createApplicationConfig() {
        return new XmlApplicationConfig();
    }

    /**
     * @return Install bundle object mapped from xml object.
     */
    public XmlInstallBundle createInstallBundle() {
        return new XmlInstallBundle();
    }

    /**
     * @return permission type mapped from xml object.
     */
    public XmlPermission createPermission() {
        return new XmlPermission();
    }

    /**
     * @return file type mapped from xml object.
     */
    public XmlFile createFile() {
        return new XmlFile();
    }

    /**
     * @return database object mapped from xml object.
     */
    public XmlDatabase createDatabase() {
        return new XmlDatabase();
    }

    /**
     * @return configurator type mapped from xml object.
     */
    public XmlConfigurator createConfigurator() {
        return new XmlConfigurator();
    }

    /**
     * @param value a statement.
     * @return JAXB element of SQL.
     */
    @XmlElementDecl(namespace = "", name = "sql")
    public JAXBElement<String> createSql(String value) {
        // A null scope makes this a global declaration of <sql>. The name here must stay equal to
        // the @XmlElementDecl name above.
        return new JAXBElement<String>(_Sql_QNAME, String.class, null, value);
    }

}
