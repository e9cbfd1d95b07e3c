/*
 * Loads signature XML files, converts them through Converter and runs the DBobjects validators,
 * collecting the findings into one list of message strings. validateSignature checks a customer
 * file against a reference signature and a configuration file chosen by the customer's type and
 * version. compareSignatures checks one file against another without configuration. Both paths
 * parse through a JAXB unmarshaller over a StAX reader, then hand the converted objects to
 * validateElements, which runs the checks in a fixed order.
 */
package com.vmware.comparator;

import com.vmware.dbchecker.DBPreUpgradeChecker;
import com.vmware.dbobjects.ConfObjects;
import com.vmware.dbobjects.DBobjects;
import com.vmware.xmlstructure.XmlConfObjects;
import com.vmware.xmlstructure.XmlDBobjects;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * All state here is static. The messages list is shared by every call and cleared at the
 * start of validateSignature and compareSignatures, so calls must not overlap.
 */
public class SignatureComparator
{
	/**
	 * Rebuilt on every call from the checked signature's type and version.
	 */
	private static String signVCDB = "";
	/**
	 * Set only on the supported-version path; otherwise it still holds the value from an earlier
	 * call.
	 */
	private static String confFilePath = "";

	/**
	 * In both templates the RDBMS and VER placeholders are replaced with the signature's type and
	 * version, and the relative paths resolve against the process working directory.
	 */
	private static final String signPath = "./resources/RDBMS/vcdbVER.xml";
	private static final String confPath = "./resources/RDBMS/confVER.xml";
	private static List<String> messages = new ArrayList<String>();
	/**
	 * Logs under the DBPreUpgradeChecker category, the same one DBobjects uses.
	 */
	private static Logger log = Logger.getLogger(DBPreUpgradeChecker.class);

	public SignatureComparator()
	{}

	/**
	 * Returns early with a single message when the customer file has no version or its version is
	 * outside the supported range; otherwise the list holds whatever validateElements collected. A
	 * missing file surfaces as FileNotFoundException from FileInputStream, not as a message.
	 */
	public static List<String> validateSignature(String cusDBPath) throws IOException, JAXBException, FileNotFoundException,
			Exception
	{
		DBobjects cusDBobj = null;
		DBobjects vcdbDBobj = null;
		ConfObjects confDBobj = null;
		messages.clear();

		InputStream cusSignIS = null;
		InputStream signVCDBIS = null;
		InputStream confIS = null;

		XmlDBobjects cusXmlDB = null;
		XmlDBobjects vcdbXmlDB = null;
		XmlConfObjects confXmlDB = null;

		log.info("Read customer DB signature");
		cusSignIS = new FileInputStream(cusDBPath);
		cusXmlDB = parseXml(cusSignIS);

		log.info("Transform customer signature file from XML to objects");
		cusDBobj = Converter.toDBobjects(cusXmlDB);

		if (cusDBobj.getVersion() == null)
		{
			String noVersion = "Unable to retrieve VCDB version. Exiting...";
			log.info(noVersion);
			messages.add(noVersion);
			return messages;
		}

		String cusDBVer = cusDBobj.getVersion();
		log.info("Customer ver: " + cusDBVer);

		// Versions are compared as strings, character by character: "4.1" passes both tests, while
		// "5.0" fails the upper bound and "2.0" fails the lower.
		if (cusDBVer.compareTo("2.5") >= 0 && cusDBVer.compareTo("5.0") < 0)
		{
			// open and unmarshal the VCDB signature matching the customer's DB type and version
			// Example: type "mssql" and version "4.0" give ./resources/mssql/vcdb4.0.xml.
			signVCDB = signPath.replace("RDBMS", cusDBobj.getType());
			signVCDB = signVCDB.replace("VER", cusDBobj.getVersion());

			log.info("Read VCDB signature");
			signVCDBIS = new FileInputStream(signVCDB);
			vcdbXmlDB = parseXml(signVCDBIS);

			log.info("Transform VCDB signature from XML to objects");
			vcdbDBobj = Converter.toDBobjects(vcdbXmlDB);

			// open and unmarshal configuration file

			confFilePath = confPath.replace("RDBMS", cusDBobj.getType());
			// Like signVCDB, the configuration path is rebuilt from the template on every call.
			confFilePath = confFilePath.replace("VER", cusDBobj.getVersion());

			log.info("Read signature configuration file");
			confIS = new FileInputStream(confFilePath);
			confXmlDB = parseConfXml(confIS);

			log.info("Transform signature configuration file from XML to objects");
			confDBobj = Converter.toConfObjects(confXmlDB);

			log.info("Start validating customer signature file.");
			validateElements(cusDBobj, vcdbDBobj, confDBobj);
		}
		else
		{
			String unsupportedVCversion = "The tool doesn't support VC version " + cusDBVer;
			log.info(unsupportedVCversion);
			messages.add(unsupportedVCversion);
			return messages;
		}

		return messages;
	}

	/**
	 * Every check runs even when compatibility fails. validateCompatibility writes straight into
	 * the shared list, while the other checks return fresh lists that are appended in this order.
	 * A null configuration is accepted because validateTables checks for it.
	 */
	private static void validateElements(DBobjects cusDBobjects, DBobjects vcdbDBobjects, ConfObjects confDBobjects)
			throws Exception
	{
		boolean result = cusDBobjects.validateCompatibility(vcdbDBobjects, messages);
		if (!result)
		{
			log.error("Compatibility validation failed.");
		}
		log.info("Validate schema count for MSSQL");
		messages.addAll(cusDBobjects.validateSchemaCount());
		
		log.info("Validate user permissions");
		messages.addAll(cusDBobjects.validatePermissions());
		
		log.info("Validate table structure");
		messages.addAll(cusDBobjects.validateTables(vcdbDBobjects, confDBobjects));
		
		log.info("Validate view list");
		messages.addAll(cusDBobjects.validateViews(vcdbDBobjects));
		
		log.info("Validate routine list");
		messages.addAll(cusDBobjects.validateRoutines(vcdbDBobjects));
	}

	/**
	 * The second file acts as the reference. No configuration is passed, and messages is cleared
	 * first, as in validateSignature, so only this comparison's results are returned.
	 */
	public static List<String> compareSignatures(String firstDBPath, String secondDBPath) throws Exception
	{
		messages.clear();
		DBobjects firstDBobj = null;
		DBobjects secondDBobj = null;

		XmlDBobjects firstXmlDB = null;
		XmlDBobjects secondXmlDB = null;

		// The first file takes the customer role, so its type decides whether the MSSQL-only
		// schema-count and compatibility-level checks apply.
		firstXmlDB = parseXml(new FileInputStream(firstDBPath));
		firstDBobj = Converter.toDBobjects(firstXmlDB);

		secondXmlDB = parseXml(new FileInputStream(secondDBPath));
		secondDBobj = Converter.toDBobjects(secondXmlDB);

		validateElements(firstDBobj, secondDBobj, null);
		return messages;
	}

	// XML reader with DTDs and external entities disabled
	private static XMLStreamReader createSafeReader(InputStream configurationSource) throws XMLStreamException
	{
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		return xif.createXMLStreamReader(configurationSource);
	}

	/**
	 * A null stream is rejected before any JAXB work. A new JAXBContext is built from
	 * com.vmware.signaturefactory on each call, and the root is cast to XmlDBobjects, so a file
	 * whose root maps to another class fails with ClassCastException.
	 */
	private static XmlDBobjects parseXml(InputStream configurationSource) throws JAXBException, XMLStreamException, IOException
	{

		if (configurationSource == null)
		{
			throw new IllegalArgumentException("Argument configurationSource is null.");
		}

		JAXBContext jc = JAXBContext.newInstance("com.vmware.signaturefactory");
		Unmarshaller u = jc.createUnmarshaller();
		XmlDBobjects xmlDBobjects;
		// the stream is closed once read, also when it cannot be parsed
		try (configurationSource)
		{
			xmlDBobjects = (XmlDBobjects) u.unmarshal(createSafeReader(configurationSource));
		}

		return xmlDBobjects;
	}

	/**
	 * Follows the same sequence as parseXml, but the context comes from com.vmware.conffactory and
	 * the root is cast to XmlConfObjects.
	 */
	private static XmlConfObjects parseConfXml(InputStream configurationSource) throws JAXBException, XMLStreamException, IOException
	{

		if (configurationSource == null)
		{
			throw new IllegalArgumentException("Argument configurationSource is null.");
		}

		JAXBContext jc = JAXBContext.newInstance("com.vmware.conffactory");
		Unmarshaller u = jc.createUnmarshaller();

		XmlConfObjects confDBobjects;
		try (configurationSource)
		{
			confDBobjects = (XmlConfObjects) u.unmarshal(createSafeReader(configurationSource));
		}
		return confDBobjects;
	}

}
