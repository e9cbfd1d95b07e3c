/*
 * Manages ODBC data sources on Linux by reading INI-style text files. The per-user ~/.odbc.ini
 * holds one "[name]" section per data source, and /etc/odbcinst.ini maps installed driver section
 * names to their library paths. createDsn refuses an existing section, resolves the installed
 * driver by matching library paths against the configured driver pattern, builds the connection
 * string and hands the result to OdbcDsUtil.install. updateDsn checks the new driver and URL,
 * uninstalls the old section, then calls createDsn. readDsn goes the other way, from section
 * properties to the configured driver, its database type and a lowercased parameter set, using the
 * static line scanners below.
 */
package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.DataSourceManager;
import com.vmware.dbconfig.connection.Parameter;
import com.vmware.dbconfig.connection.ParameterSet;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.UrlBuilder;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.AlreadyExsistingDsnException;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.connection.impl.datasource.OdbcDataSource;
import com.vmware.dbconfig.connection.impl.datasource.OdbcDsUtil;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinuxDataSourceManagerImpl implements DataSourceManager {

	private static Log log = LogFactory
			.getLog(LinuxDataSourceManagerImpl.class);

	/**
	 * Resolved against the home directory in ODBC_USER_DATA_SOURCE_INI_FILE, so data sources are
	 * per user, not system-wide.
	 */
	private static final String ODBC_USER_DATA_SOURCE_FILE_NAME = ".odbc.ini";

	/**
	 * Inside a data source section this key names the driver's section in /etc/odbcinst.ini, where
	 * the same key instead holds the driver library path (DRIVER_SO_PATH_KEY).
	 */
	private static final String DRIVER_NAME_KEY = "Driver";

	/**
	 * createDsn stores the UrlBuilder connection string under this key.
	 */
	private static final String SERVER_KEY = "ServerName";

	private static final File ODBC_DRIVERS_FILE = new File(
			"/etc/odbcinst.ini");

	private static final String DRIVER_SO_PATH_KEY = "Driver";

	/**
	 * Read once at class load, so later changes to the user.home property do not move the file.
	 */
	private static final String USER_HOME = System.getProperty("user.home");

	/**
	 * With home "/home/u" this is "/home/u/.odbc.ini".
	 */
	private static final File ODBC_USER_DATA_SOURCE_INI_FILE = new File(
			USER_HOME + File.separator + ODBC_USER_DATA_SOURCE_FILE_NAME);

	private static final String ENTRY_PREFIX = "[";

	private static final String ENTRY_SUFFIX = "]";

	/**
	 * Format for a section header: "mydsn" becomes "[mydsn]". Lines are trimmed before comparison,
	 * so indented headers also match.
	 */
	private static final String ENTRY_PLACEHOLDER = ENTRY_PREFIX + "%s"
			+ ENTRY_SUFFIX;

	/**
	 * Only the first '=' splits a line, so a value may itself contain '='.
	 */
	private static final char DELIMITER = '=';

	@Override
	public void createDsn(String dsn, ConfigDriver driver,
			ValidParameterSetData data)
			throws AlreadyExsistingDsnException, DataSourceOperationException,
			ConnectivityConfigurationFileException {
		// validating input parameters
		Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);
		// dsn is checked first because the existence check and the header format both need a
		// non-empty name.
		Utilities.validateNotNull(driver, "driver", log, LogType.ERROR);
		Utilities.validateNotNull(data, "data", log, LogType.ERROR);

		// The existence check runs before anything is built, so an existing section is never
		// overwritten. A missing ~/.odbc.ini holds no section; odbcinst creates it.
		try {
			// validating data source
			if (ODBC_USER_DATA_SOURCE_INI_FILE.exists()
					&& isExistingNode(dsn, ODBC_USER_DATA_SOURCE_INI_FILE)) {
				String message = String.format(
						"DataSource '%s' already exists.", dsn);
				log.info(message);
				throw new AlreadyExsistingDsnException(message);
			}

			// getting properties
			Map<String, String> properties = new HashMap<String, String>();
			// All parameter sets are flattened into one map. If two sets share a parameter name,
			// the later one overwrites the earlier.
			for (ParameterSet parameterSet : data.getParameterSet()) {
				for (Parameter parameter : parameterSet.getParameters()) {
					properties.put(parameter.getName(), parameter.getValue());
				}
			}

			// getting driver name
			String driverName = getInstalledDriverName(driver,
					ODBC_DRIVERS_FILE);

			// building's odbc connection string
			UrlBuilder urlBuilder = ConnectivityModuleFactory
					.createUrlBuilder();
			String odbcConnectionString = urlBuilder.buildUrl(driver, data);
			// and adding into properties
			properties.put(SERVER_KEY, odbcConnectionString);

			// creating DataSource object
			OdbcDataSource dataSource = new OdbcDataSource(dsn, driverName,
					properties);

			// and installing it
			OdbcDsUtil.install(dataSource);
		} catch (ConnectivityConfigurationFileException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (DataSourceOperationException e) {
			log.info(e.getMessage(), e);
			throw e;
		}
	}

	@Override
	public void updateDsn(String dsn, ConfigDriver driver,
			ValidParameterSetData data)
			throws InavalidDsnException, DataSourceOperationException,
			ConnectivityConfigurationFileException {
		// validating input parameters
		Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);
		Utilities.validateNotNull(driver, "driver", log, LogType.ERROR);
		Utilities.validateNotNull(data, "data", log, LogType.ERROR);

		// validating data source
		if (!isExistingNode(dsn, ODBC_USER_DATA_SOURCE_INI_FILE)) {
			String message = String.format("DataSource '%s' does not exists.",
					dsn);
			log.info(message);
			throw new InavalidDsnException(message);
		}

		// Removal comes first because createDsn refuses a section that still exists. The new
		// driver and connection string are checked before it, so their failure keeps the old one.
		try {
			// The result is discarded. The call only makes a missing driver fail before uninstall
			// runs.
			getInstalledDriverName(driver, ODBC_DRIVERS_FILE);
			ConnectivityModuleFactory.createUrlBuilder().buildUrl(driver, data);
			// removing old data source and deploying new one
			OdbcDsUtil.uninstall(dsn);
			// createDsn repeats the existence check and rebuilds the connection string.
			createDsn(dsn, driver, data);
		} catch (ConnectivityConfigurationFileException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (DataSourceOperationException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (AlreadyExsistingDsnException e) {
			// Reached only if the section is still present after uninstall, which turns into an
			// operation failure rather than a DSN conflict.
			throw new DataSourceOperationException(String.format(
					"Data source '%s' is existing after removing.", dsn), e);
		}
	}

	@Override
	public Pair<ConfigDriver, ValidParameterSetData> readDsn(String dsn)
			throws InavalidDsnException, DataSourceOperationException,
			ConnectivityConfigurationFileException {
		// validating input parameters
		Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);

		// validating data source
		if (!isExistingNode(dsn, ODBC_USER_DATA_SOURCE_INI_FILE)) {
			String message = String.format("DataSource '%s' does not exists.",
					dsn);
			log.info(message);
			throw new InavalidDsnException(message);
		}
		try {
			// Throws DataSourceOperationException if the file is missing or has no "[dsn]"
			// section.
			Map<String, String> dataSourceProperties = getOdbcNodeProperties(
					dsn, ODBC_USER_DATA_SOURCE_INI_FILE);
			log.debug(String.format(
					"Extracted properties from DSN '%s' are '%s'.", dsn,
					dataSourceProperties));
			// getting driver name
			String driverName = dataSourceProperties.get(DRIVER_NAME_KEY);
			// getting driver's .so file
			Map<String, String> driverProperties = getOdbcNodeProperties(
					driverName, ODBC_DRIVERS_FILE);
			// getting name of the driver's .so file
			String driverSoPath = driverProperties.get(DRIVER_SO_PATH_KEY);
			// The directory is stripped from the library path: "/usr/lib/libfoo.so" has its last
			// '/' at 8, giving "libfoo.so". A path without '/' gives -1 + 1 = 0, which keeps the
			// whole string.
			int lastDelimiterPos = driverSoPath.lastIndexOf('/');
			String driverSoName = driverSoPath
					.substring(lastDelimiterPos + 1);

			// getting config for data source - driver & dbType
			Pair<ConfigDriver, ConfigDbType> pair = getDataSourceConfiguration(driverSoName);
			ConfigDbType dbType = pair.getSecond();
			ConfigDriver driver = pair.getFirst();

			// converting property keys and values to lower case
			Map<String, String> properties = new HashMap<String, String>();
			// Keys and values are both lowercased, so "ServerName=Host1" becomes "servername" ->
			// "host1". Null values are kept as null.
			for (String key : dataSourceProperties.keySet()) {
				String value = dataSourceProperties.get(key);
				if (value != null) {
					value = value.toLowerCase();
				}
				properties.put(key.toLowerCase(), value);
			}
			// creating properties parameter set
			PropertiesParameterSetData propertiesParameterSetData = new PropertiesParameterSetData(
					properties);
			// getting valid parameter set
			ValidParameterSetData validParameters = ConnectivityModuleFactory
					.createValidParameterSetData(dbType,
							propertiesParameterSetData);

			return new Pair<ConfigDriver, ValidParameterSetData>(driver,
					validParameters);
		} catch (ConnectivityConfigurationFileException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (DataSourceOperationException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (UncompatibleParamSetException e) {
			// The original exception is not attached. Only the DSN name reaches the message.
			String message = String
					.format("Data source '%s' does not have enough properties for valid parameter set.",
							dsn);
			log.info(message);
			throw new DataSourceOperationException(message);
		} catch (ValueProviderException e) {
			log.info(e.getMessage(), e);
			throw new DataSourceOperationException(e);
		}
	}

	/**
	 * Returns the odbcinst.ini section name whose library path fully matches
	 * configDriver.getDriver() as a regular expression. The map is a HashMap, so if several paths
	 * match, which section is returned is not fixed.
	 */
	protected static String getInstalledDriverName(ConfigDriver configDriver,
			File driversFile) throws DataSourceOperationException {
		// extracting data drivers from driver file
		Map<String, String> drivers;
		drivers = getDrivers(driversFile);

		// searching for mathching driver name
		// the driver path from the file is matched against the
		// configDriver.getDriver() pattern
		// note: driver file contains full paths to driver's binaries
		for (String driverName : drivers.keySet()) {
			// String.matches needs the whole path to match, so a pattern like ".*libfoo\.so" is
			// required rather than just "libfoo".
			if (drivers.get(driverName).matches(configDriver.getDriver())) {
				return driverName;
			}
		}

		// not found - throwing exception
		throw new DataSourceOperationException(String.format(
				"Unable to find driver '%s'.", configDriver.getName()));
	}

	/**
	 * Loads a fresh XmlDataRepository on each call and returns the first driver, in repository
	 * iteration order, whose pattern fully matches the library file name, together with the
	 * database type that owns it.
	 */
	protected static Pair<ConfigDriver, ConfigDbType> getDataSourceConfiguration(
			String soName) throws ConnectivityConfigurationFileException,
			DataSourceOperationException {
		ConfigDataRepository dataRepository = new XmlDataRepository();

		for (ConfigDbType dbType : dataRepository.getDbTypes()) {
			for (ConfigDriver driver : dbType.getDrivers()) {
				// the same matching logic as in
				// getInstalledDriverName(ConfigDriver configDriver, File
				// driversFile)
				if (driver.getDriver() != null
						&& soName.matches(driver.getDriver())) {
					return new Pair<ConfigDriver, ConfigDbType>(driver, dbType);
				}
			}
		}

		throw new DataSourceOperationException(String.format(
				"Unable to match database type and driver for '%s'.", soName));
	}

	/**
	 * True when a trimmed line equals "[dsn]" exactly. The comparison is case-sensitive and
	 * ignores surrounding whitespace. A missing file throws DataSourceOperationException instead
	 * of returning false.
	 */
	protected static boolean isExistingNode(String dsn, File sourceFile)
			throws DataSourceOperationException {
		if (Utilities.isEmptyString(dsn)) {
			throw new IllegalArgumentException(
					"Argument 'node' must not be null or empty string.");
		}
		Scanner inputSource;
		try {
			inputSource = new Scanner(sourceFile);
		} catch (FileNotFoundException e) {
			throw new DataSourceOperationException(
					String.format("File does not exists '%s'.",
							sourceFile.getAbsolutePath()));
		}
		String nodePlaceholder = String.format(ENTRY_PLACEHOLDER, dsn);
		// hasNext stops once only whitespace is left, and whitespace cannot hold a header, so no
		// match is lost.
		while (inputSource.hasNext()) {
			String nextLine = inputSource.nextLine().trim();

			if (nextLine.equals(nodePlaceholder)) {
				inputSource.close();
				return true;
			}
		}
		inputSource.close();
		return false;
	}

	/**
	 * Two passes over one Scanner: skip to the "[nodeName]" header, then collect key=value lines
	 * until the section ends. The first matching header wins, and the result is empty if the
	 * section has no entries.
	 */
	protected static Map<String, String> getOdbcNodeProperties(String nodeName,
			File sourceFile) throws DataSourceOperationException {
		if (Utilities.isEmptyString(nodeName)) {
			throw new IllegalArgumentException(
					"Argument 'node' must not be null or empty string.");
		}
		Scanner inputSource;
		try {
			inputSource = new Scanner(sourceFile);
		} catch (FileNotFoundException e) {
			throw new DataSourceOperationException(
					String.format("File does not exists '%s'.",
							sourceFile.getAbsolutePath()));
		}
		String nodeEntry = String.format(ENTRY_PLACEHOLDER, nodeName);
		Map<String, String> properties = new HashMap<String, String>();

		boolean isMissing = true;
		// skipping lines until node is found
		while (inputSource.hasNextLine()) {
			String nextLine = inputSource.nextLine().trim();
			if (nextLine.equals(nodeEntry)) {
				isMissing = false;
				break;
			}
		}

		if (isMissing) {
			inputSource.close();
			throw new DataSourceOperationException(String.format(
					"Node '%s' does not exists in file '%s'.", nodeName,
					sourceFile.getAbsolutePath()));
		}

		String currentLine = null;
		// reading key=value lines of the node
		while (inputSource.hasNextLine()) {
			currentLine = inputSource.nextLine().trim();
			// checking end of the section in which method is interested in
			// section ends with a new "[...]" header or an empty line
			if ((currentLine.startsWith(ENTRY_PREFIX)
					&& currentLine.endsWith(ENTRY_SUFFIX))
					|| currentLine.trim().equals("")) {
				break;
			}

			int delimiterPos = currentLine.indexOf(DELIMITER);
			// a comment or any other line without '=' holds no key
			if (delimiterPos < 0) {
				// Lines without '=', such as comments, are skipped without ending the section.
				continue;
			}
			// "Port = 5432" gives key "Port" and value "5432". A repeated key keeps its last
			// value.
			String key = currentLine.substring(0, delimiterPos).trim();
			String value = currentLine.substring(delimiterPos + 1).trim();
			properties.put(key, value);
		}
		inputSource.close();
		return properties;
	}

	/**
	 * Maps each "[section]" name to the value of its first line starting with "Driver". Sections
	 * without such a line are absent from the result.
	 */
	protected static Map<String, String> getDrivers(File sourceFile)
			throws DataSourceOperationException {
		Map<String, String> result = new HashMap<String, String>();
		Scanner inputSource;
		String currentLine = null, currentDriver = null;
		try {
			inputSource = new Scanner(sourceFile);
		} catch (FileNotFoundException e) {
			throw new DataSourceOperationException(
					String.format("File does not exists '%s'.",
							sourceFile.getAbsolutePath()));
		}

		// collecting the first Driver entry of each section
		while (inputSource.hasNextLine()) {
			currentLine = inputSource.nextLine().trim();
			if (currentLine.startsWith(ENTRY_PREFIX)
					&& currentLine.endsWith(ENTRY_SUFFIX)) {
				// The brackets are stripped and the name trimmed, so "[ My Driver ]" becomes "My
				// Driver".
				currentDriver = currentLine.substring(1,
						currentLine.length() - 1).trim();
				continue;
			} else if (currentDriver != null
					&& currentLine.startsWith(DRIVER_NAME_KEY)) {
				int delimiterPos = currentLine.indexOf(DELIMITER);
				String value = currentLine.substring(delimiterPos + 1).trim();
				// An empty value is not stored, but the section is still closed below, so that
				// section gets no entry at all.
				if (!Utilities.isEmptyString(value)) {
					result.put(currentDriver, value);
				}
				// The section is reset after its first Driver line, so later Driver lines in the
				// same section are ignored until the next header.
				currentDriver = null;
			}
		}
		inputSource.close();
		return result;
	}

}
