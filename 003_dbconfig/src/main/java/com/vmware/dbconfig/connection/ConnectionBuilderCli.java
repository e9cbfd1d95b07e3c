/*
 * Turns command-line arguments into a database connection URL or a text listing, and always hands
 * back one string as the exit message. buildUrl parses the arguments with CliParser and then picks
 * one action in a fixed order: list databases or drivers, list connection parameters, build from
 * database type, driver and properties, build from a stored data source name, or show usage. Both
 * build paths end in a UrlBuilder fed a driver and a ValidParameterSetData. The listing paths read
 * a metadata repository from MetaDataFactory. main logs the arguments and the result, then prints
 * the result.
 */
package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDatabaseException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDriverException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.CliParser;
import com.vmware.dbconfig.connection.impl.ConnectivityModuleFactory;
import com.vmware.dbconfig.connection.impl.Pair;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDataFactory;
import com.vmware.dbconfig.connection.metadata.MetaDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDbType;
import com.vmware.dbconfig.connection.metadata.MetaDriver;
import com.vmware.dbconfig.connection.metadata.MetaParameter;
import com.vmware.dbconfig.connection.metadata.MetaParameterSet;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide command line interface for Connection Builder.
 * 
 */
public final class ConnectionBuilderCli {

    /**
     * The class holds only static members, so no instance is ever made.
     */
    private ConnectionBuilderCli() {
        // Default constructor.
    }

    /**
     * Shared by main and buildUrl for logging inputs, chosen paths and results.
     */
    private static Log _log = LogFactory.getLog(ConnectionBuilderCli.class);

    /**
     * Entry point method. Prints usage or requested results.
     * 
     * @param args
     *            Arguments.
     */
    public static void main(String[] args) {
        // The raw arguments are logged before any parsing, so they appear even when parsing fails.
        _log.info(String.format("Input arguments '%s'.", Arrays.asList(args)));
        String exitMessage = buildUrl(args);
        _log.info(String.format("Exit message '%s'.", exitMessage));
        // The same string is printed whether it is a URL, a listing, usage text or an exception
        // message.
        System.out.println(exitMessage);
    }

    /*
     * This method will always return exit message appropriate for the case.
     */
    public static String buildUrl(String[] args) {
        // Parse CLI.
        CliParser parser = new CliParser(args);
        // Get properties.
        Map<String, String> properties = parser.getProperties();
        // Get connection properties.
        ParameterSetData parameterSetData = parser.getConnProperties();

        // Only the option's presence matters here; its value is not read.
        boolean listProperties = properties.containsKey(CliParser.Options.LIST_CONN_PARAMS.getName());
        // LIST works both as a flag and as an optional value: absent or empty lists all database
        // types, a name lists that type's drivers.
        boolean listConfOptions = properties.containsKey(CliParser.Options.LIST.getName());
        String dbType = properties.get(CliParser.Options.LIST.getName());
        // The database type used for building comes from DB_TYPE, not from LIST.
        String databaseName = properties.get(CliParser.Options.DB_TYPE.getName());
        String driverName = properties.get(CliParser.Options.DRIVER.getName());
        // All three are needed. For example, DB_TYPE and DRIVER without connection properties fall
        // through to the DSN check.
        boolean buildByProperties = !Utilities.isEmptyString(databaseName) && !Utilities.isEmptyString(driverName) && parameterSetData != null;
        String dsn = properties.get(CliParser.Options.DSN.getName());
        try {
            // Created before branching, but only the build-by-properties branch uses it.
            ConfigDataRepository dataRepository = new XmlDataRepository();
            // This order sets precedence. With both LIST and DSN given, the listing is returned
            // and the DSN is ignored.
            if (listConfOptions) {
                return listUrlConfigOptions(dbType);
            } else if (listProperties) {
                return listUrlBuildProperties();
            } else if (buildByProperties) {
                _log.debug(String.format("Building URL by properties '%s'.", parameterSetData));
                return buildUrlByProperties(dataRepository, databaseName, driverName, parameterSetData);
            } else if (!Utilities.isEmptyString(dsn)) {
                _log.debug("Building URL by DSN");
                return buildUrlByDSN(dsn);
            } else {
                return showUsage();
            }
        } catch (Exception e) {
            // Any exception from the branches becomes the returned message instead of being
            // thrown. The parsing above runs outside this block, so its exceptions still
            // propagate.
            return e.getMessage();
        }

    }

    /*
     * Returns url built for DSN.
     */
    private static String buildUrlByDSN(String dsn) throws InavalidDsnException, ValueProviderException, DataSourceOperationException,
            ConnectivityConfigurationFileException, UnsupprotedDriverException {
        // The factory picks the Linux or Windows manager from the running operating system.
        DataSourceManager dataSourceManager = DataSourceManagerFactory.createDataSourceManager();
        // The pair holds the driver first and the already validated parameters second.
        Pair<ConfigDriver, ValidParameterSetData> pair = dataSourceManager.readDsn(dsn);
        ValidParameterSetData data = pair.getSecond();
        ConfigDriver configDriver = pair.getFirst();
        UrlBuilder urlBuilder = ConnectivityModuleFactory.createUrlBuilder();
        return urlBuilder.buildUrl(configDriver, data);
    }

    /*
     * Returns url built by input data.
     */
    private static String buildUrlByProperties(ConfigDataRepository dataRepository, String databaseName, String driverName, ParameterSetData data)
            throws UnsupprotedDatabaseException, UnsupprotedDriverException, UncompatibleParamSetException, ValueProviderException,
            ConnectivityConfigurationFileException {
        // The driver is looked up inside the named database type. The input properties are
        // validated against the type's parameter sets, not against the driver.
        ConfigDbType dbType = dataRepository.getDbType(databaseName);
        ConfigDriver driver = dbType.getDriver(driverName);
        ValidParameterSetData validData = ConnectivityModuleFactory.createValidParameterSetData(dbType, data);
        UrlBuilder urlBuilder = ConnectivityModuleFactory.createUrlBuilder();
        return urlBuilder.buildUrl(driver, validData);
    }

    /*
     * Returns known databases and drivers.
     */
    private static String listUrlConfigOptions(String databaseType) throws ConnectivityConfigurationFileException, UnsupprotedDatabaseException {
        // Each listing call builds a fresh metadata repository.
        MetaDataRepository repository = MetaDataFactory.createMetaDataRepository();
        StringBuilder result = new StringBuilder();
        if (Utilities.isEmptyString(databaseType)) {
            result.append("Supported databases are:\n");
            for (MetaDbType dbType : repository.getDbTypes()) {
                String desc = dbType.getDescription();
                // A missing description is left out rather than printed as null.
                if (desc == null) {
                    desc = "";
                } else {
                    desc = ", description: " + desc;
                }
                result.append("\t" + dbType.getName() + desc + "\n\n");
            }
        } else {
            MetaDbType metaDbType = null;
            // There is no break, so if names repeat the last match wins. String.equals makes the
            // match case-sensitive.
            for (MetaDbType dbType : repository.getDbTypes()) {
                if (dbType.getName().equals(databaseType)) {
                    metaDbType = dbType;
                }
            }
            // An unknown name ends the listing with an exception, which buildUrl returns as the
            // message.
            if (metaDbType == null) {
                throw new UnsupprotedDatabaseException("Database type '" + databaseType + "' is not supported.");
            }
            result.append(String.format("Supported drivers for '%s' are:\n", databaseType));
            for (MetaDriver driver : metaDbType.getDrivers()) {
                String desc = driver.getDescription();
                if (desc == null) {
                    desc = "";
                } else {
                    desc = ", description: " + desc;
                }
                // Type and description are each added only when non-null. A driver named d with no
                // type and description x prints as "\td, description: x".
                String type = driver.getType();
                if (type == null) {
                    type = "";
                } else {
                    type = ", type: " + type;
                }
                result.append("\t" + driver.getName() + type + desc + "\n\n");
            }
        }
        return result.toString();
    }

    /*
     * Returns connection properties name for connection build.
     */
    private static String listUrlBuildProperties() throws ConnectivityConfigurationFileException {
        // Lists every database type, then each of its parameter sets, with every parameter's
        // required flag, default and description.
        MetaDataRepository repository = MetaDataFactory.createMetaDataRepository();
        StringBuilder result = new StringBuilder();
        for (MetaDbType dbType : repository.getDbTypes()) {
            String dbDesc = dbType.getDescription();
            if (dbDesc != null) {
                dbDesc = " : " + dbDesc;
            } else {
                dbDesc = "";
            }
            result.append(dbType.getName() + dbDesc + "\n");
            for (MetaParameterSet paramSet : dbType.getParamSets()) {
                String paramDesc = paramSet.getDescription();
                if (paramDesc == null) {
                    paramDesc = "";
                }
                // Each top-level parameter set gets a "Case:" line, even when it has no
                // description.
                result.append("\t" + " Case: " + paramDesc + "\n");
                for (MetaParameter param : paramSet.getParams()) {
                    String defaultValue = param.getDefaultValue();
                    // A default of null is left out; any other value prints as ", default:value".
                    if (defaultValue != null) {
                        defaultValue = ", default:" + defaultValue + "";
                    } else {
                        defaultValue = "";
                    }
                    String desc = param.getDescription();
                    if (desc != null) {
                        desc = ", description: " + desc;
                    } else {
                        desc = "";
                    }
                    result.append("\t\t" + param.getName() + ", required:" + param.isRequired() + defaultValue + desc + "\n");
                }
                // Only one level of nested sets is printed. Sets nested inside a subset do not
                // appear.
                for (MetaParameterSet subSet : paramSet.getMetaParameterSets()) {
                    String subSetDesc = subSet.getDescription();
                    if (subSetDesc == null) {
                        subSetDesc = "";
                    }
                    result.append("\t" + " Subset properties:" + subSetDesc + "\n");
                    for (MetaParameter subParam : subSet.getParams()) {
                        String defaultValue = subParam.getDefaultValue();
                        if (defaultValue != null) {
                            defaultValue = ", default:" + defaultValue + "";
                        } else {
                            defaultValue = "";
                        }

                        String desc = subParam.getDescription();
                        if (desc != null) {
                            desc = ", description: " + desc;
                        } else {
                            desc = "";
                        }
                        result.append("\t\t" + subParam.getName() + ", required:" + subParam.isRequired() + defaultValue + desc + "\n");
                    }
                }
                // A blank line separates consecutive parameter sets.
                result.append("\n");
            }
        }
        return result.toString();
    }

    /*
     * Returns usage information.
     */
    private static String showUsage() {
        StringBuilder result = new StringBuilder();
        // One "name : description" line per option, in enum declaration order.
        for (CliParser.Options option : CliParser.Options.values()) {
            result.append(option.getName() + " : " + option.getDescription() + "\n");
        }
        return result.toString();
    }
}
