package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.DataSourceManager;
import com.vmware.dbconfig.connection.DataSourceManagerFactory;
import com.vmware.dbconfig.connection.ParameterSetData;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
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
import com.vmware.dbconfig.utilities.RegistryEditor;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for Windows ODBC data sources. The '32 bit' registry view is read under the
 * Wow6432Node key and the '64 bit' view under the plain SOFTWARE\ODBC key.
 */
public class WinOdbcDsTools {

    private WinOdbcDsTools() {
        // This constructor is here to prevent class instantiation
    }

    /**
     * @param dsn
     *            data source
     * @return true if '32 bit' data source with given name exists. Return false if '32 bit' data source with given
     *         name does not exist.
     */
    public static boolean is32bitDsn(final String dsn) {
        if (Utilities.isEmptyString(dsn)) {
            throw new IllegalArgumentException("Argument dsn must not be null " + "or empty string");
        }
        // A DSN counts as registered when the "ODBC Data Sources" key holds a non-empty value
        // under its name. A missing or empty value means it is absent.
        final String dsnValue = RegistryEditor.getValue("SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI\\ODBC Data Sources", dsn);
        return !Utilities.isEmptyString(dsnValue);
    }

    /**
     * @param dsn
     *            data source
     * @return true if '64 bit' data source with given name exists. Return false if '64 bit' data source with given
     *         name does not exist.
     */
    public static boolean is64bitDsn(final String dsn) {
        // Same rule as is32bitDsn, read from the native '64 bit' view.
        final String dsnValue = RegistryEditor.getValue("SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources", dsn);
        return !Utilities.isEmptyString(dsnValue);
    }

    /**
     * Method creating a new '64 bit' data source with all the configuration fields extracted from the system
     * configuration files.
     * 
     * @param dsn
     *            name of the data source.
     * @throws InavalidDsnException
     *             thrown if data source with given name does not exist or it does not have valid configuration fields.
     * @throws ConnectivityConfigurationFileException
     *             thrown if system configuration files contain invalid data.
     * @throws ValueProviderException
     *             thrown if value provider failures occur.
     * @throws DataSourceOperationException
     *             thrown if data source contains uncompatible parameter set or it has already been upgraded to '64 bit'.
     */
    public static void upgradeTo64bitDsn(final String dsn) throws InavalidDsnException,
            ConnectivityConfigurationFileException, ValueProviderException, DataSourceOperationException {
        if (Utilities.isEmptyString(dsn)) {
            throw new IllegalArgumentException("Argument dsn must not be null " + "or empty string");
        }

        // If DSN is already '64 bit' don't do anything
        if (is64bitDsn(dsn)) {
            return;
        }

        // Only a DSN found in the 32-bit view can be upgraded. A name absent from both views is
        // reported as unknown.
        if (!is32bitDsn(dsn)) {
            throw new InavalidDsnException("Unknown data source '" + dsn + "'.");
        } else {
            // Analyze DSN
            final Map<String, String> extractedProperties = new HashMap<>();
            // Fills the map from the 32-bit DSN's registry entries. The "driver" and "dbtype" keys
            // read below are expected to come from here.
            DsnAnalyzer.analyze(dsn, extractedProperties, "SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI");

            // Check properties
            final ParameterSetData properties = new PropertiesParameterSetData(extractedProperties);

            // This value is matched against ConfigDriver.getDriver(), not getName(), so it must
            // equal the driver string from the configuration files.
            final String driverName = extractedProperties.get("driver");
            final String databaseName = extractedProperties.get("dbtype");
            // Create data source

            try {
                // The XML repository supplies the supported database types and their drivers.
                final ConfigDataRepository dataRepository = new XmlDataRepository();
                ConfigDbType dbType;
                try {
                    dbType = dataRepository.getDbType(databaseName);
                } catch (final UnsupprotedDatabaseException e) {
                    throw new DataSourceOperationException("Unable to validate parameters extracted from data source '"
                            + dsn + "' as database type '" + databaseName + "' is not supported.");
                }

                // The first driver of the type whose driver string matches wins. If several match,
                // the set's iteration order decides which one is used.
                ConfigDriver configDriver = null;
                for (final ConfigDriver driver : dbType.getDrivers()) {
                    if (driverName.equals(driver.getDriver())) {
                        configDriver = driver;
                        break;
                    }
                }
                if (configDriver == null) {
                    throw new DataSourceOperationException(
                            String.format("Unable to validate parameters extracted from data source '%s' as driver "
                                    + "'%s' is not supported.", dsn, driverName));
                }

                // Validation against the type's parameter sets may throw
                // UncompatibleParamSetException, which is reported below as too few properties.
                final ValidParameterSetData data = ConnectivityModuleFactory.createValidParameterSetData(dbType,
                        properties);
                final DataSourceManager dataSourceManager = DataSourceManagerFactory.createDataSourceManager();
                // The 64-bit DSN keeps the same name. It is created only after every check above
                // has passed, so a failed validation writes nothing.
                dataSourceManager.createDsn(dsn, configDriver, data);
            } catch (final UncompatibleParamSetException e) {
                throw new DataSourceOperationException("Data source '" + dsn
                        + "' does not have enough properties for " + "valid parameter set.", e);
            } catch (final AlreadyExsistingDsnException e) {
                // should never occur. We already excluded this case.
                throw new DataSourceOperationException("Data source is already 64 bit.", e);
            }
        }
    }
}
