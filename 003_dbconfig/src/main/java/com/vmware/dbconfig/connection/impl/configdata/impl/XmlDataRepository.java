/*
 * Loads the database connectivity catalogue from the classpath resource /cfg.xml, validated
 * against /cfg.xsd, and turns it into ConfigDbType objects served by getDbTypes and getDbType. The
 * constructor does all the work: JAXB unmarshals the XML, then constructDbTypes builds, per
 * database type, first the drivers with their connection URL formats, then the parameter sets with
 * their bindset sub-sets, and finally links each format to the parameter set with the same id.
 * Parameter sets look formats up from the drivers, so drivers must exist first, and the
 * format-to-set links are added last. The result lives in a static field that each new instance
 * replaces.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDatabaseException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.ConfigFormat;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameter;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlBindset;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlConnectionUrl;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlDatabaseConfigurator;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlDbtype;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlDriver;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlFormat;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlParam;
import com.vmware.dbconfig.connection.impl.parser.mapping.XmlParamset;
import com.vmware.dbconfig.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class XmlDataRepository implements ConfigDataRepository {

    private static Log log = LogFactory.getLog(XmlDataRepository.class);
    private static final String XSD_FILE_NAME = "/cfg.xsd";
    private static final String XML_FILE_NAME = "/cfg.xml";
    /**
     * Builds composite ids as "[parent]child", where a null parent prints as "null": top-level
     * paramset "basic" gives "[null]basic", and bindset "ssl" under it gives "[basic]ssl".
     */
    static final String ID_FORMAT = "[%s]%s";

    /**
     * Shared by all instances and reassigned by every constructor call, so both getters read what
     * the latest construction built.
     */
    private static Set<ConfigDbType> dbTypes;

    /**
     * Schema parse failures arrive as SAXException, and binding or validation failures arrive as
     * JAXBException; both are logged and rethrown as ConnectivityConfigurationFileException.
     */
    public XmlDataRepository() throws ConnectivityConfigurationFileException {
        InputStream xsd = null;
        InputStream xml = null;
        XmlDatabaseConfigurator rootNode = null;
        try {
            // The leading slash resolves both names from the classpath root; a missing resource
            // gives null here rather than an exception.
            xsd = this.getClass().getResourceAsStream(XSD_FILE_NAME);

            xml = this.getClass().getResourceAsStream(XML_FILE_NAME);

            JAXBContext context = JAXBContext
                    .newInstance("com.vmware.dbconfig.connection.impl.parser");

            SchemaFactory sf = SchemaFactory
                    .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema sch = sf.newSchema(new StreamSource(xsd));

            Unmarshaller unmarshaller = context.createUnmarshaller();
            // With the schema set, the document is validated while it is read, so an invalid
            // cfg.xml fails here instead of yielding a partial tree.
            unmarshaller.setSchema(sch);
            // The cast assumes the root element binds to XmlDatabaseConfigurator; any other root
            // raises ClassCastException, which is not wrapped.
            rootNode = (XmlDatabaseConfigurator) unmarshaller
                    .unmarshal(new StreamSource(xml));

        } catch (JAXBException e) {
            log.error("JAXBException.", e);
            throw new ConnectivityConfigurationFileException(e);
        } catch (SAXException e) {
            log.error("SAXException.", e);
            throw new ConnectivityConfigurationFileException(e);
        } finally {
            // Close errors are swallowed so they cannot replace the exception already propagating
            // or fail a successful parse.
            if (null != xsd) {
                try {
                    xsd.close();
                } catch (IOException e) {
                }
            }
            if (null != xml) {
                try {
                    xml.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after unmarshalling succeeded, because both catch blocks rethrow.
        dbTypes = constructDbTypes(rootNode);
    }

    @Override
    public Set<ConfigDbType> getDbTypes() {
        return Utilities.unmodifiableSet(dbTypes);
    }

    @Override
    public ConfigDbType getDbType(String name)
            throws UnsupprotedDatabaseException {
        // A linear scan comparing getName() with equals, which is case-sensitive; if two types
        // share a name, the one met first in the set's iteration order is returned.
        for (ConfigDbType confgiDbType : dbTypes) {
            if (confgiDbType.getName().equals(name)) {
                return confgiDbType;
            }

        }
        throw new UnsupprotedDatabaseException(String.format(
                "Database type '%s' is not supported.", name));
    }

    private Set<ConfigDbType> constructDbTypes(XmlDatabaseConfigurator rootNode) {
        Set<ConfigDbType> result = new HashSet<ConfigDbType>();
        for (XmlDbtype dbType : rootNode.getDbTypes()) {
            // A fresh cache per database type means createReferences only matches this type's
            // formats against this type's parameter sets.
            List<ConfigParameterSetImpl> paramSetsCache = new LinkedList<ConfigParameterSetImpl>();
            // create drivers
            Set<ConfigDriverImpl> drivers = constructDrivers(dbType);
            // create parameter sets
            List<ConfigParameterSetImpl> configParameterSets = constructParameterSets(
                    dbType, paramSetsCache, drivers);
            // create references
            createReferences(paramSetsCache, drivers);
            // put everything together
            result.add(new ConfigDbTypeImpl(dbType.getId(), dbType
                    .getDescription(), configParameterSets, drivers));
        }
        return Utilities.unmodifiableSet(result);
    }

    /**
     * Returns one set per XmlParamset with its parameters, its bindset sub-sets and, per driver,
     * the matching top-level format; both the sets and their sub-sets go into paramSetsCache.
     */
    private List<ConfigParameterSetImpl> constructParameterSets(
            XmlDbtype xmlDbType,
            List<ConfigParameterSetImpl> paramSetsCache,
            Set<ConfigDriverImpl> configDrivers) {
        List<ConfigParameterSetImpl> result = new LinkedList<ConfigParameterSetImpl>();
        for (XmlParamset xmlParamset : xmlDbType.getParameters()) {

            Set<ConfigParameter> parameters = constructParameters(xmlParamset);
            List<ConfigParameterSetImpl> subParameterSets = constructSubParameterSets(
                    xmlParamset, paramSetsCache, configDrivers);

            Map<ConfigDriver, ConfigFormat> formatRefs = new HashMap<ConfigDriver, ConfigFormat>();
            for (ConfigDriverImpl configDriver : configDrivers) {
                for (ConfigFormatImpl configFormatImpl : configDriver
                        .getFormats()) {
                    // The expected id is ID_FORMAT with a null parent, e.g. paramset "basic" looks
                    // for "[null]basic"; with several matches for a driver, put keeps the last
                    // one.
                    if (configFormatImpl.getId().equals(
                            String.format(ID_FORMAT, null, xmlParamset.getId()))) {//if definition has only one parameter set without substitutions the format will not have paramset id
                        formatRefs.put(configDriver, configFormatImpl);
                    }
                }
            }

            // The owner recorded here is the database type id, whereas the sub-sets record the
            // paramset id as their owner.
            ConfigParameterSetImpl configParameterSet = new ConfigParameterSetImpl(
                    xmlParamset.getId(), xmlParamset.getDescription(),
                    xmlDbType.getId(), parameters, subParameterSets,
                    formatRefs);
            result.add(configParameterSet);
            // Lands after its own sub-sets, which constructSubParameterSets has already cached.
            paramSetsCache.add(configParameterSet);
        }
        return Utilities.unmodifiableList(result);
    }

    /**
     * Each bindset becomes a parameter set whose format, per driver, is searched one level down,
     * among the sub-formats of every top-level format.
     */
    private List<ConfigParameterSetImpl> constructSubParameterSets(
            XmlParamset xmlParamset,
            List<ConfigParameterSetImpl> paramsetsCache,
            Set<ConfigDriverImpl> configDrivers) {
        List<ConfigParameterSetImpl> result = new LinkedList<ConfigParameterSetImpl>();
        for (XmlBindset bindset : xmlParamset.getBindsets()) {

            Set<ConfigParameter> parameters = new HashSet<ConfigParameter>();
            for (XmlParam parameter : bindset.getParam()) {
                parameters.add(new ConfigParameterImpl(parameter.getName(),
                        parameter.getDescription(), parameter.isRequired(),
                        parameter.getDefaultValue(), parameter
                                .getValueProvider()));
            }
            Map<ConfigDriver, ConfigFormat> formatRefs = new HashMap<ConfigDriver, ConfigFormat>();
            for (ConfigDriverImpl configDriver : configDrivers) {
                for (ConfigFormatImpl configFormatImpl : configDriver
                        .getFormats()) {
                    for (ConfigFormatImpl subFormat : configFormatImpl
                            .getFormats()) {
                        // The expected id has the form "[paramset]bindset", e.g. "[basic]ssl" for
                        // bindset ssl under paramset basic.
                        if (subFormat.getId().equals(
                                String.format(ID_FORMAT,
                                        xmlParamset.getId(), bindset.getId()))) {
                            formatRefs.put(configDriver, subFormat);
                        }
                    }
                }
            }

            // Sub-sets get null for their own sub-sets, so parameter sets nest at most one level.
            ConfigParameterSetImpl configParameterSet = new ConfigParameterSetImpl(
                    bindset.getId(), bindset.getDescription(),
                    xmlParamset.getId(), parameters, null, formatRefs);
            result.add(configParameterSet);
            paramsetsCache.add(configParameterSet);
        }
        return Utilities.unmodifiableList(result);
    }

    // constructs parameter set parameters - BindSet parameters are handled
    // separately in order to reference
    // meta parameter set of parent parameter set
    private Set<ConfigParameter> constructParameters(XmlParamset paramset) {
        Set<ConfigParameter> result = new HashSet<ConfigParameter>();
        for (XmlParam parameter : paramset.getParam()) {
            ConfigParameter configParameter = new ConfigParameterImpl(
                    parameter.getName(), parameter.getDescription(),
                    parameter.isRequired(), parameter.getDefaultValue(),
                    parameter.getValueProvider());
            result.add(configParameter);
        }
        return Utilities.unmodifiableSet(result);
    }

    /**
     * Attaches each driver's formats when the driver is built, so they exist before
     * constructParameterSets searches them.
     */
    private Set<ConfigDriverImpl> constructDrivers(XmlDbtype dbType) {
        Set<ConfigDriverImpl> result = new HashSet<ConfigDriverImpl>();
        for (XmlDriver driver : dbType.getDrivers()) {
            // construct formats
            Set<ConfigFormatImpl> formats = constructFormats(driver, dbType);

            result.add(new ConfigDriverImpl(driver.getId(), driver.getDriver(),
                    driver.getDriverClass(), driver.getDescription(), dbType
                            .getId(), driver.getType(), formats));
        }
        return Utilities.unmodifiableSet(result);
    }

    /**
     * One top-level format per connection URL, keyed by the URL's paramset attribute with a null
     * parent, carrying sub-formats built from the URL's nested format elements.
     */
    private Set<ConfigFormatImpl> constructFormats(XmlDriver driver,
            XmlDbtype dbType) {
        Set<ConfigFormatImpl> result = new HashSet<ConfigFormatImpl>();
        ConfigFormatImpl currentFormat;
        for (XmlConnectionUrl connectionUrl : driver.getConnectionUrl()) {
            currentFormat = new ConfigFormatImpl(connectionUrl.getParamset(),
                    null, connectionUrl.getFormat(),
                    constructSubFormats(connectionUrl));
            result.add(currentFormat);
        }
        return Utilities.unmodifiableSet(result);
    }

    private List<ConfigFormatImpl> constructSubFormats(
            XmlConnectionUrl connectionUrl) {
        List<ConfigFormatImpl> result = new LinkedList<ConfigFormatImpl>();
        for (XmlFormat format : connectionUrl.getFormats()) {
            String paramsetId = null;
            String parentId = null;
            // A format without its own id inherits the URL's paramset and gets no parent; a format
            // with an id keeps that id and records the URL's id as its parent.
            if (Utilities.isEmptyString(format.getId())) {
                paramsetId = connectionUrl.getParamset();

            } else {
                paramsetId = format.getId();
                parentId = connectionUrl.getId();
            }
            String urlTemplate = format.getFormat();

            ConfigFormatImpl currentFormat = new ConfigFormatImpl(paramsetId,
                    parentId, urlTemplate, null);
            result.add(currentFormat);
        }
        return Utilities.unmodifiableList(result);
    }

    /**
     * Links every top-level format of every driver to each cached set with an equal id, then
     * descends to sub-formats; the cache holds both top-level sets and bindset sets, so either can
     * match.
     */
    private void createReferences(List<ConfigParameterSetImpl> paramsets,
            Set<ConfigDriverImpl> drivers) {
        for (ConfigDriverImpl driver : drivers) {
            for (ConfigFormatImpl configFormatImpl : driver.getFormats()) {
                for (ConfigParameterSetImpl configParameterSetImpl : paramsets) {
                    if (configParameterSetImpl.getId().equals(
                            configFormatImpl.getId())) {
                        configFormatImpl
                                .setConfigParameterSetReference(configParameterSetImpl);
                        createSubReferences(configFormatImpl,
                                configParameterSetImpl);

                    }
                }
            }
        }
    }

    /**
     * Sub-formats are matched only against the sets that the already linked set returns from
     * getMetaParameterSets, not against the whole cache.
     */
    private void createSubReferences(ConfigFormatImpl configFormatImpl,
            ConfigParameterSetImpl configParameterSetImpl) {
        for (ConfigFormatImpl subFormat : configFormatImpl.getFormats()) {
            for (ConfigParameterSetImpl subParameterSet : configParameterSetImpl
                    .getMetaParameterSets()) {
                if (subParameterSet.getId().equals(subFormat.getId())) {
                    subFormat.setConfigParameterSetReference(subParameterSet);
                }
            }
        }

    }

}
