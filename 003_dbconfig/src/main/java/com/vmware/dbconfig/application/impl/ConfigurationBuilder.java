/*
 * Turns an XML configuration stream into two executable models. It validates the document against
 * the bundled configurator.xsd while JAXB unmarshals it, then maps the application section to an
 * ApplicationConfigurator over an ordered Command list and the database section to a
 * SchemaConfigurator holding one DbConfiguration per vendor. All of this work runs in the
 * constructor, and the getters only hand back what was built there; either result is null when its
 * section is absent. Parse, schema and JAXB failures, and empty required values, end up as
 * InvalidApplicationConfigurationFileException.
 */
package com.vmware.dbconfig.application.impl;

import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;
import com.vmware.dbconfig.application.impl.applicationconfigurator.ApplicationConfigurator;
import com.vmware.dbconfig.application.impl.applicationconfigurator.Command;
import com.vmware.dbconfig.application.impl.applicationconfigurator.CommandFactory;
import com.vmware.dbconfig.application.impl.schemaconfigurator.Bundle;
import com.vmware.dbconfig.application.impl.schemaconfigurator.BundleImpl;
import com.vmware.dbconfig.application.impl.schemaconfigurator.DbConfiguration;
import com.vmware.dbconfig.application.impl.schemaconfigurator.Property;
import com.vmware.dbconfig.application.impl.schemaconfigurator.SchemaConfigurator;
import com.vmware.dbconfig.application.impl.schemaconfigurator.SupportedVersion;
import com.vmware.dbconfig.application.impl.schemaconfigurator.properties.BiggerOrEqualProperty;
import com.vmware.dbconfig.application.impl.schemaconfigurator.properties.ContaiedProperty;
import com.vmware.dbconfig.application.impl.schemaconfigurator.properties.EqualsProperty;
import com.vmware.dbconfig.application.impl.schemaconfigurator.properties.PrefixProperty;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlApplicationConfig;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlConfigurator;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlDatabase;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlDatabaseConfig;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlFile;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlInstallBundle;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlPermission;
import com.vmware.dbconfig.application.impl.xmlparser.mappings.XmlPermissions;
import com.vmware.dbconfig.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Constructs the internal object model that is consumed by the execution model.
 * 
 */
public class ConfigurationBuilder {
    
    private static Log                   log             = LogFactory.getLog(ConfigurationBuilder.class);
    
    /**
     * The leading slash makes Class.getResourceAsStream resolve this from the classpath root
     * rather than from this class's package.
     */
    private static final String          XSD_FILE_NAME   = "/configurator.xsd";
    /**
     * Attribute read from each child element of a supported-version element to give that
     * property's value.
     */
    private static final String          VALUE_KEY       = "value";
    
    /**
     * Comparator tags that createVersion matches against the lookup table. They are only compared
     * as strings and are never used as class names.
     */
    private final static String          BIGGER_OR_EQUAL = "BiggerOrEqualProperty";
    private final static String          CONTAINED       = "ContaiedProperty";
    private final static String          STARTS_WITH     = "StartsWithProperty";
    
    /**
     * One factory is used for every command element. It may return null for an element, and
     * constructCommands drops that result.
     */
    private final CommandFactory         commandFactory  = new CommandFactory();
    
    /**
     * Assigned once in the constructor and null when the document has no application section;
     * dbSchemaConfigurator behaves the same for the database section.
     */
    private final ApplicationConfigurator appConfiguration;
    private final SchemaConfigurator      dbSchemaConfigurator;
    
    /**
     * Builds both models eagerly, in this order: compile the XSD, create an unmarshaller that
     * validates against it, parse configurationSource through a configured SAX reader, then derive
     * the two configurators. The caller keeps ownership of configurationSource, and only the XSD
     * stream opened here is closed.
     */
    public ConfigurationBuilder(InputStream configurationSource) throws InvalidApplicationConfigurationFileException {
            Utilities.validateNotNull(configurationSource, "configurationSource");
        InputStream xsdInputStream = getClass().getResourceAsStream(XSD_FILE_NAME);
        try {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = schemaFactory.newSchema(new StreamSource(xsdInputStream));

            // JAXBContext.newInstance with a package path needs an ObjectFactory or jaxb.index in
            // that package, or it throws JAXBException.
            JAXBContext context = JAXBContext.newInstance("com.vmware.dbconfig.application.impl.xmlparser");
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // With a schema set, unmarshal validates while it reads, so a document that breaks
            // configurator.xsd fails with a JAXBException instead of producing a partial model.
            unmarshaller.setSchema(schema);
            // Parse through a reader that does not resolve external entities or DTDs
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // JAXB needs namespace-aware SAX events to match elements to the mapped classes.
            parserFactory.setNamespaceAware(true);
            // A parser that does not support one of these features throws
            // SAXNotRecognizedException or SAXNotSupportedException here, and the SAXException
            // handler turns that into InvalidApplicationConfigurationFileException.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            // Passing the reader inside a SAXSource makes JAXB parse with the features set above
            // instead of its own default parser.
            XmlConfigurator configurator = (XmlConfigurator) unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(configurationSource)));
            // Both fields are assigned only after unmarshal succeeds. An
            // InvalidApplicationConfigurationFileException from the create methods is not caught
            // below, so it propagates as is and no half-built instance escapes.
            appConfiguration = createAppConfigurator(configurator);
            dbSchemaConfigurator = createDbSchemaConfigurator(configurator);
        }
        catch (JAXBException e) {
            // An unmarshalling failure carries its parse or validation message only in the linked
            // exception.
            String message = (e.getLinkedException() != null) ? e.getLinkedException().getMessage() : e.getMessage();
            log.info(message, e);
            throw new InvalidApplicationConfigurationFileException(message, e);
        }
        catch (SAXException e) {
            // Covers schema compilation errors from newSchema, and reader creation or feature
            // errors from the SAX factory.
            log.info(e.getMessage(), e);
            throw new InvalidApplicationConfigurationFileException(e.getMessage(), e);
        }
        catch (ParserConfigurationException e) {
            // Raised by setFeature or newSAXParser when the factory cannot supply a parser with
            // the requested configuration.
            log.info(e.getMessage(), e);
            throw new InvalidApplicationConfigurationFileException(e.getMessage(), e);
        }
        finally {
            // Runs on success and on failure. The stream is null when the XSD resource is missing,
            // hence the guard, and a close error is only logged so it never replaces the real
            // outcome.
            try {
                if (xsdInputStream != null) {
                    xsdInputStream.close();
                }
            }
            catch (IOException e) {
                log.warn("IOException while closing input stream.");
            }
        }
        
    }
    
    public ApplicationConfigurator getAppConfigurator() {
        return appConfiguration;
    }
    
    public SchemaConfigurator getDbSchemaConfigurator() {
        return dbSchemaConfigurator;
    }
    
    /**
     * Returns null when there is no database section. Otherwise the map from
     * constructDatabaseConfig becomes the SchemaConfigurator's input.
     */
    private SchemaConfigurator createDbSchemaConfigurator(XmlConfigurator configurator) throws InvalidApplicationConfigurationFileException {
        SchemaConfigurator result = null;
        XmlDatabaseConfig xmlDatabaseConfig = configurator.getDatabaseConfig();
        if (xmlDatabaseConfig != null) {
            Map<String, DbConfiguration> dbConfigurations = constructDatabaseConfig(xmlDatabaseConfig);
            result = new SchemaConfigurator(dbConfigurations);
        }
        return result;
    }
    
    /**
     * Returns null when there is no application section. A section whose command elements all map
     * to null still yields a configurator with an empty list.
     */
    private ApplicationConfigurator createAppConfigurator(XmlConfigurator configurator) {
        ApplicationConfigurator result = null;
        XmlApplicationConfig xmlApplicationConfig = configurator.getApplicationConfig();
        if (xmlApplicationConfig != null) {
            List<Command> commands = constructCommands(xmlApplicationConfig);
            result = new ApplicationConfigurator(commands);
        }
        return result;
    }
    
    /**
     * Keeps document order: each element goes to the factory, and only non-null results are
     * appended, so elements the factory returns null for are skipped without error.
     */
    private List<Command> constructCommands(XmlApplicationConfig applicationConfig) {
        
        List<Element> commandsXml = applicationConfig.getCommands();
        LinkedList<Command> result = new LinkedList<Command>();
        Command command = null;
        
        for (Element xmlElement : commandsXml) {
            command = commandFactory.createCommand(xmlElement);
            if (command != null) {
                result.addLast(command);
            }
        }
        
        return result;
    }
    
    /**
     * Builds one DbConfiguration per database element, keyed by vendor exactly as written, so a
     * later element with the same vendor replaces the earlier one. The table and column come from
     * the enclosing section, so every vendor shares them.
     */
    private Map<String, DbConfiguration> constructDatabaseConfig(XmlDatabaseConfig databaseConfig) throws InvalidApplicationConfigurationFileException {
        
        Map<String, DbConfiguration> result = new HashMap<String, DbConfiguration>();
        for (XmlDatabase dbConf : databaseConfig.getDatabase()) {
            String vendor = dbConf.getVendor();
            // The first empty vendor aborts the whole build, and later database elements are not
            // processed.
            if (Utilities.isEmptyString(vendor)) {
                throw new InvalidApplicationConfigurationFileException("Attribute 'vendor' for element 'database' in configuration must be non-empty.");
            }
            Map<String, Bundle> bundles = constructBundles(vendor, dbConf.getInstallBundle());
            List<SupportedVersion> supportedVersions = constructSupportedVersions(dbConf.getSupportedVersion());
            DbConfiguration dbConfiguration = new DbConfiguration(vendor, bundles, supportedVersions, dbConf.getVersionProvider(),
                    databaseConfig.getTable(), databaseConfig.getColumn());
            result.put(vendor, dbConfiguration);
        }
        
        return result;
    }
    
    /**
     * Produces one SupportedVersion per element, in document order.
     */
    private List<SupportedVersion> constructSupportedVersions(List<Element> supportedVersion) {
        List<SupportedVersion> result = new LinkedList<SupportedVersion>();
        
        for (Element supportedVersionElement : supportedVersion) {
            Map<String, List<String>> versionAttributes = extractVersionAttributes(supportedVersionElement);
            SupportedVersion version = createVersion(versionAttributes);
            result.add(version);
        }
        
        return result;
    }
    
    /**
     * Picks a Property class for each criterion by looking up the lowercased name in a table that
     * maps only "version" to BIGGER_OR_EQUAL. A name with no entry gets a null comparator and
     * falls to the final else, becoming an EqualsProperty. Example: {version=[10.0],
     * edition=[express]} gives version as BiggerOrEqualProperty([10.0]) and edition as
     * EqualsProperty([express]).
     */
    private SupportedVersion createVersion(Map<String, List<String>> versionAttributes) {
        Map<String, Property> versionData = new HashMap<String, Property>();
        Properties propNameToComparatorMapping = new Properties();
        propNameToComparatorMapping.put("version", BIGGER_OR_EQUAL);
        for (String attributeName : versionAttributes.keySet()) {
            String comparatorName = propNameToComparatorMapping.getProperty(attributeName.toLowerCase());
            List<String> attributevalues = versionAttributes.get(attributeName);
            Property property = null;
            if (BIGGER_OR_EQUAL.equals(comparatorName)) {
                property = new BiggerOrEqualProperty(attributevalues);
            }
            else if (STARTS_WITH.equals(comparatorName)) {
                property = new PrefixProperty(attributevalues);
            }
            else if (CONTAINED.equals(comparatorName)) {
                property = new ContaiedProperty(attributevalues);
            }
            else {
                property = new EqualsProperty(attributevalues);
            }
            
            // Keyed by the lowercased name that extractVersionAttributes produced.
            versionData.put(attributeName, property);
        }
        return new SupportedVersion(versionData);
    }
    
    /**
     * Gathers the criteria of one supported-version element from its own attributes (name to
     * value) and its direct child elements (element name to their value attribute). Names and
     * values are lowercased, and a repeated name accumulates its values, attributes before
     * children. Example: version="10.0" with children edition value="Express" and edition
     * value="Standard" gives {version=[10.0], edition=[express, standard]}.
     */
    private Map<String, List<String>> extractVersionAttributes(Element supportedVersionElement) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        NamedNodeMap attributes = supportedVersionElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);
            String nodeName = node.getNodeName().toLowerCase();
            String nodeValue = node.getNodeValue();
            if (nodeValue != null) {
                nodeValue = nodeValue.toLowerCase();
            }
            if (result.containsKey(nodeName)) {
                result.get(nodeName).add(nodeValue);
            }
            else {
                List<String> versionPropertyValues = new ArrayList<String>();
                versionPropertyValues.add(nodeValue);
                result.put(nodeName, versionPropertyValues);
            }
        }
        for (Element node : getChildrenElements(supportedVersionElement)) {
            String nodeName = node.getNodeName().toLowerCase();
            // Per DOM, getAttribute returns an empty string rather than null when the value
            // attribute is absent, so such a child adds an empty value.
            String nodeValue = node.getAttribute(VALUE_KEY);
            if (nodeValue != null) {
                nodeValue = nodeValue.toLowerCase();
            }
            if (result.containsKey(nodeName)) {
                result.get(nodeName).add(nodeValue);
            }
            else {
                List<String> versionPropertyValues = new ArrayList<String>();
                versionPropertyValues.add(nodeValue);
                result.put(nodeName, versionPropertyValues);
            }
        }
        return result;
    }
    
    /**
     * @param vendor database vendor
     * @param installBundles bundles prescribed for the specified database vendor
     * @throws InvalidApplicationConfigurationFileException
     */
    private Map<String, Bundle> constructBundles(String vendor, List<XmlInstallBundle> installBundles) throws InvalidApplicationConfigurationFileException {
        // Bundles are keyed by id, so a repeated id within one vendor replaces the earlier bundle.
        // Each BundleImpl gets the permission names, the permission SQL and the script locations
        // in document order, plus the raw depends value and the vendor.
        Map<String, Bundle> result = new HashMap<String, Bundle>();
        
        for (XmlInstallBundle bundle : installBundles) {
            String name = bundle.getId();
            String depends = bundle.getDepends();
            // Both lists are read from the same permissions element of this bundle.
            List<String> permissions = createPermissions(bundle.getPermissions());
            List<String> queries = createPermissionsQueries(bundle.getPermissions());
            List<String> installScripts = createInstallScripts(bundle.getFileset());
            result.put(name, new BundleImpl(permissions, queries, installScripts, depends, vendor));
        }
        
        return result;
    }
    
    /**
     * Keeps script locations in fileset order. The first empty loc aborts the whole configuration
     * build.
     */
    private List<String> createInstallScripts(List<XmlFile> fileset) throws InvalidApplicationConfigurationFileException {
        LinkedList<String> result = new LinkedList<String>();
        
        for (XmlFile file : fileset) {
            String location = file.getLoc();
            if (Utilities.isEmptyString(location)) {
                throw new InvalidApplicationConfigurationFileException("Attribute 'loc' in element 'file' must not be empty.");
            }
            result.addLast(location);
        }
        
        return result;
    }
    
    
    /**
     * Collects the bundle's sql texts in order and rejects an empty one while loading.
     */
    private List<String> createPermissionsQueries(XmlPermissions permissions) throws InvalidApplicationConfigurationFileException {
        LinkedList<String> result = new LinkedList<String>();
        
        for (String query : permissions.getSql()) {
            if (Utilities.isEmptyString(query)) {
                throw new InvalidApplicationConfigurationFileException("Element 'sql' must not be empty.");
            }
            result.addLast(query);
        }
        
        return result;
    }
    
    /**
     * @param permissions object containing permissions for the current bundle
     * @throws InvalidApplicationConfigurationFileException
     */
    private List<String> createPermissions(XmlPermissions permissions) throws InvalidApplicationConfigurationFileException {
        // Collects permission names in order. The first empty name aborts the build with a message
        // naming the XML attribute.
        LinkedList<String> result = new LinkedList<String>();
        
        for (XmlPermission permission : permissions.getPermission()) {
            String name = permission.getName();
            if (Utilities.isEmptyString(name)) {
                throw new InvalidApplicationConfigurationFileException("Attribute 'name' in element 'permission' must not be empty.");
            }
            result.addLast(name);
        }
        
        return result;
    }
    
    /**
     * Returns only direct children that are elements. Text such as whitespace between tags,
     * comments and other node kinds are skipped, so they never become version criteria.
     */
    private static List<Element> getChildrenElements(Element parent) {
        List<Element> result = new ArrayList<Element>();
        Node node = parent.getFirstChild();
        while (node != null) {
            if (node instanceof Element) {
                Element e = (Element) node;
                result.add(e);
            }
            node = node.getNextSibling();
        }
        return result;
    }
    
}
