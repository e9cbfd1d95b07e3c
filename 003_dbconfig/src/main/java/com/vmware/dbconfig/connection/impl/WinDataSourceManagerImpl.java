/*
 * Manages ODBC data sources on Windows through native DataSourceUtil calls and registry reads.
 * Existence is decided by WinOdbcDsTools.is64bitDsn in every operation. createDsn registers
 * "DSN=name", a delimiter and the built connection string under the configured driver name.
 * updateDsn checks existence, builds the URL, unregisters the old data source, then calls
 * createDsn. readDsn reads the properties under the 64-bit ODBC.INI key through DsnAnalyzer, and
 * uses the "driver" and "dbtype" values to find the configured database type and driver.
 */
package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.DataSourceManager;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.UrlBuilder;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.AlreadyExsistingDsnException;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDatabaseException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.connection.impl.datasource.reader.DsnAnalyzer;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WinDataSourceManagerImpl implements DataSourceManager {

	private static Log log = LogFactory
			.getLog(WinDataSourceManagerImpl.class);

	/**
	 * Under WOW64, 32-bit programs on 64-bit Windows see their ODBC.INI under Wow6432Node, while
	 * native 64-bit programs use the path below.
	 */
	public static final String DATA_SOURCE_32BIT_HIVE = "SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI";
	public static final String DATA_SOURCE_64BIT_HIVE = "SOFTWARE\\ODBC\\ODBC.INI";

	/**
	 * Appended to a hive path, this names the standard subkey listing each data source name with
	 * its driver description.
	 */
	public static final String DATA_SOURCES_BRANCH = "\\ODBC Data Sources";

	/**
	 * {@inheritDoc} Exactly one exception will be thrown from:
	 * AlreadyExsistingDsnException, ConnectivityConfigurationFileException and
	 * DataSourceOperationException
	 */
	@Override
	public void createDsn(String dsn, ConfigDriver driver,
			ValidParameterSetData data)
			throws AlreadyExsistingDsnException,
			ConnectivityConfigurationFileException,
			DataSourceOperationException {

		// validating input parameters
		Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);
		Utilities.validateNotNull(driver, "driver", log, LogType.ERROR);
		Utilities.validateNotNull(data, "data", log, LogType.ERROR);

		// Only the 64-bit view is checked, so a name registered only as a 32-bit data source does
		// not count as existing here.
		if (WinOdbcDsTools.is64bitDsn(dsn)) {
			String message = String.format("Data source '%s' already exists.",
					dsn);
			log.error(message);
			throw new AlreadyExsistingDsnException(message);
		}

		// building's url
		UrlBuilder urlBuilder = ConnectivityModuleFactory.createUrlBuilder();
		String odbcConnectionString = null;
		try {
			// Built before any registration, so a configuration failure leaves the system
			// unchanged.
			odbcConnectionString = urlBuilder.buildUrl(driver, data);
		} catch (ConnectivityConfigurationFileException e) {
			log.info(e.getMessage(), e);
			throw e;
		}

		// creating configuration string
		String attributes = "DSN=" + dsn + DataSourceUtil.getDelimiter()
				+ odbcConnectionString;

		// deploying in system
		int error = DataSourceUtil.RegisterDataSource(driver.getDriver(),
				attributes, DataSourceUtil.getDelimiter());

		// Any code other than ERR_OK counts as failure. The specific code is not put into the
		// message.
		if (error != DataSourceUtil.ERR_OK) { // error
			String message = String.format(
					"Failed to register data source '%s'.", dsn);
			log.info(message);
			throw new DataSourceOperationException(message);
		}
	}

	/**
	 * {@inheritDoc} Exactly one of the exceptions will be thrown from following
	 * exceptions: InavalidDsnException, ConnectivityConfigurationFileException
	 * and DataSourceOperationException
	 */
	@Override
	public void updateDsn(String dsn, ConfigDriver driver,
			ValidParameterSetData data) throws InavalidDsnException,
			ConnectivityConfigurationFileException,
			DataSourceOperationException {

		// validating input parameters
		Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);
		Utilities.validateNotNull(driver, "driver", log, LogType.ERROR);
		Utilities.validateNotNull(data, "data", log, LogType.ERROR);

		// checking data source exists
		if (!WinOdbcDsTools.is64bitDsn(dsn)) {
			String message = String.format("Data source '%s' does not exists.",
					dsn);
			log.info(message);
			throw new InavalidDsnException(message);
		}

		// the new connection string is built before the old data source goes, so a failure keeps it
		ConnectivityModuleFactory.createUrlBuilder().buildUrl(driver, data);
		// unregistering old data source
		int error = DataSourceUtil.UnregisterDataSource(driver.getDriver(), dsn);
		// Unregistration uses the new driver's name, not a name read from the existing data
		// source.
		if (error != DataSourceUtil.ERR_OK) {
			String message = String.format(
					"Failed to unregister data source '%s'.", dsn);
			log.info(message);
			throw new DataSourceOperationException(message);
		}

		try {
			// createDsn checks existence again and builds the connection string again, so an
			// AlreadyExsistingDsnException here means the unregister call did not remove the
			// entry. DataSourceOperationException from createDsn passes through unchanged.
			createDsn(dsn, driver, data);
		} catch (ConnectivityConfigurationFileException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (AlreadyExsistingDsnException e) {
			String message = String.format(
					"Data source '%s' is existing after unregistration.", dsn);
			log.info(message);
			// The cause is not attached. Only the DSN name reaches the message.
			throw new DataSourceOperationException(message);
		}
	}

	@Override
	public Pair<ConfigDriver, ValidParameterSetData> readDsn(String dsn)
			throws InavalidDsnException, ValueProviderException,
			DataSourceOperationException,
			ConnectivityConfigurationFileException {
		// validating input parameters
		Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);

		// checking data source exists
		if (!WinOdbcDsTools.is64bitDsn(dsn)) {
			String message = String.format("Data source '%s' does not exists.",
					dsn);
			log.info(message);
			throw new InavalidDsnException(message);
		}

		// getting all available properties
		Map<String, String> extractedProperties = new HashMap<String, String>();
		// DsnAnalyzer fills extractedProperties in place. The whole map later becomes the
		// parameter set, not just the driver and dbtype entries.
		try {
			// reading from the 64-bit registry hive
			DsnAnalyzer.analyze(dsn, extractedProperties, DATA_SOURCE_64BIT_HIVE);
		} catch (InavalidDsnException e) {
			log.info(e.getMessage(), e);
			throw e;
		}
		log.debug(String.format(
				"Extracted properties from DSN '%s' are '%s'.", dsn,
				extractedProperties));

		// getting driver name
		String odbcDriverName = extractedProperties.get("driver");

		// getting database type
		String dbTypeString = extractedProperties.get("dbtype");

		// A missing "dbtype" value reaches getDbType as null. Its handling depends on
		// XmlDataRepository.
		try {
			// getting xml data
			ConfigDataRepository dataRepository = new XmlDataRepository();
			// and scanning database type information
			ConfigDbType dbType = dataRepository.getDbType(dbTypeString);

			//scanning database exact data database driver name
			ConfigDriver configDriver = null;
			// The loop does not break, so when several patterns match, the last matching driver in
			// the list wins, unlike the first-match rule on Linux.
			for (ConfigDriver driver : dbType.getDrivers()) {
				// driver.getDriver() is a pattern matched against
				// the ODBC driver name
				if (driver.getDriver() != null
						&& odbcDriverName.matches(driver
								.getDriver())) {
					configDriver = driver;
				}
			}

			// Reached when no driver of the found database type has a pattern that fully matches
			// the registered driver name.
			if (configDriver == null) {
				String message = String.format(
						"Driver '%s' is not supported.", odbcDriverName);
				log.info(message);
				throw new DataSourceOperationException(message);
			}

			// creating properties parameter set
			PropertiesParameterSetData properties = new PropertiesParameterSetData(
					extractedProperties);
			// getting valid parameter set
			ValidParameterSetData validParameters = ConnectivityModuleFactory
					.createValidParameterSetData(dbType, properties);

			return new Pair<ConfigDriver, ValidParameterSetData>(configDriver,
					validParameters);
		} catch (ConnectivityConfigurationFileException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (ValueProviderException e) {
			log.info(e.getMessage(), e);
			throw e;
		} catch (UnsupprotedDatabaseException e) {
			// The message names the dbtype string read from the registry, which may be null.
			String message = String.format("Database type '%s' is not supported.", dbTypeString);
			log.info(message);
			throw new DataSourceOperationException(message);
		} catch (UncompatibleParamSetException e) {
			// Raised when the extracted properties cannot fill any valid parameter set of the
			// database type.
			String message = String
					.format("Data source '%s' does not have enough properties for valid parameter set.",
							dsn);
			log.info(message);
			throw new DataSourceOperationException(message);
		}

	}
}
