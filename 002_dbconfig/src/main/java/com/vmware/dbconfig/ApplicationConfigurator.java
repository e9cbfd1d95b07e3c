/*
 * Builds the connection details and properties an application configuration needs, and then runs
 * that configuration through a Configurator parsed from the given file. One constructor works from
 * a parameter set, a database type and a driver. The other recovers the database type and
 * connection parameters from an existing DSN through a DataSourceManager. Both constructors turn
 * the validated parameters into a connection URL with a UrlBuilder, and they resolve the driver
 * class by converting the driver through a MetaDataConfigAdapter over an XmlDataRepository. They
 * store the URL, driver class, username and password in configurationData. configure must run
 * after construction: it merges that map over the caller's properties, then calls
 * configureApplication and after it configureDatabase.
 */
package com.vmware.dbconfig;

import com.vmware.dbconfig.application.Configurator;
import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;
import com.vmware.dbconfig.connection.DataSourceManager;
import com.vmware.dbconfig.connection.DataSourceManagerFactory;
import com.vmware.dbconfig.connection.ParameterSetData;
import com.vmware.dbconfig.connection.UrlBuilder;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDriverException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.ConnectivityModuleFactory;
import com.vmware.dbconfig.connection.impl.MetaDataConfigAdapter;
import com.vmware.dbconfig.connection.impl.Pair;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDbType;
import com.vmware.dbconfig.connection.metadata.MetaDriver;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance is bound to one configuration file and one connection target, fixed at
 * construction. configure can then be called with different application properties, and it reuses
 * the stored URL, driver, credentials and parsed Configurator.
 */
public class ApplicationConfigurator {
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // static fields
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private static final Log log = LogFactory.getLog(ApplicationConfigurator.class);

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // static fields - logs
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private static final String PROPERTY_LOG_TEMPLATE = "Property '%s':'%s' added to configuration data.";

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // static fields - properties
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public static final String USER_KEY = "username";
    /**
     * The key for the plain password in configurationData. The first constructor also reads the
     * password from the parameter set under this key. configure and mergeMaps replace or omit its
     * value whenever they log properties.
     */
    public static final String PLAIN_PASS_KEY = "password.plain";

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // static fields - properties
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private static final String CONN_URL_KEY = "URL";
    /**
     * Both constructors set this key and CONN_URL_KEY, and the collected values override any
     * caller property with the same key.
     */
    private static final String DRIVER_CLASS_KEY = "jdbc.driver";

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // fields
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private final Map<String, String> configurationData = new HashMap<String, String>();
    /**
     * In the first constructor this stays null when the parameter set has no "username" entry. It
     * is passed as-is to configureDatabase.
     */
    private final String username;
    /**
     * The first constructor sets an empty array when no password is given. The second stores the
     * caller's own array reference, so later changes the caller makes to that array show here.
     */
    private final char[] password;
    /**
     * Built by the UrlBuilder from the driver and the validated connection parameters. It is
     * stored both here and under CONN_URL_KEY.
     */
    private final String connectionString;
    /**
     * In the first constructor this comes from the argument. In the DSN constructor it comes from
     * the database type carried by the DSN's validated parameters.
     */
    private final MetaDbType dbType;
    private final MetaDriver driver;

    /**
     * Parsed from the configuration file during construction. configure uses it for both the
     * application step and the database step.
     */
    private Configurator conf;
    /**
     * An XmlDataRepository is created in each constructor and reused by configure to convert the
     * driver again.
     */
    private final ConfigDataRepository metaDataRepository;

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // constructors
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /**
     * @param parameterSetData Connectivity data
     * @param metaDbType database to connect
     * @param metaDriver driver to use for the connection
     * @param confFile application configuration file.
     * @throws ConnectivityConfigurationFileException reading the connectivity configuration failed
     * @throws UncompatibleParamSetException parameters set cannot be used for the database
     * @throws ValueProviderException creating the connection string failed
     * @throws UnsupprotedDriverException driver metaDriver not supported by database metaDbType
     * @throws InvalidApplicationConfigurationFileException invalid application configuration file, parsing is not possible.
     *
     */
    public ApplicationConfigurator(
            final ParameterSetData parameterSetData,
            final MetaDbType metaDbType,
            final MetaDriver metaDriver,
            final File confFile
    ) throws
            ConnectivityConfigurationFileException,
            UncompatibleParamSetException,
            ValueProviderException,
            UnsupprotedDriverException, InvalidApplicationConfigurationFileException
    {
        // validate
        Utilities.validateNotNull(parameterSetData, "parameterSetData", log, LogType.ERROR);
        // Each validateNotNull call is given the log and LogType.ERROR, so a rejected argument is
        // logged at error level before it fails.
        Utilities.validateNotNull(metaDbType, "metaDbType", log, LogType.ERROR);
        Utilities.validateNotNull(metaDriver, "metaDriver", log, LogType.ERROR);
        // The driver must belong to the chosen database type. The pair is checked before any file
        // is read, so an unsupported combination fails with UnsupprotedDriverException and no I/O
        // happens.
        if (!metaDbType.contains(metaDriver)) {
            String message = String.format("Database '%s' does not supprot driver '%s'.", metaDbType.getName(), metaDriver.getName());
            log.error(message);
            throw new UnsupprotedDriverException(message);
        }
        Utilities.validateNotNull(confFile, "confFile", log, LogType.ERROR);
        // The readability check here is why the FileNotFoundException branch below is treated as
        // unreachable.
        Utilities.validateReadableFile(confFile, log, LogType.ERROR);

        // log
        if (log.isDebugEnabled()) {
            // The message is only formatted when debug logging is on, so the string work is
            // skipped in normal runs.
            log.debug(
                    String.format(
                            "Constructing ApplicationConfigurator with parameters '%s', database '%s', driver '%s' and configuration file '%s'."
                            , parameterSetData
                            , metaDbType.getName()
                            , metaDriver.getName()
                            , confFile.getAbsolutePath())
            );
        }

        // create conf
        FileInputStream confFileStream = null;
        try {
            // The Configurator parses the stream while it is being constructed. The stream is
            // closed in the finally block whether parsing succeeds or throws.
            confFileStream = new FileInputStream(confFile);
            this.conf = new Configurator(confFileStream);
        } catch (InvalidApplicationConfigurationFileException e) {
            // Each catch logs at info level with the stack trace and rethrows the same exception,
            // so callers see the original type.
            log.info(e.getMessage(), e);
            throw e;
        } catch (FileNotFoundException e) {
            // the file was checked to be readable above
            throw new AssertionError("Unreachable statement.");
        } finally {
            // A failure to close is only logged as a warning. It therefore neither hides a
            // successful parse nor replaces an exception already being thrown.
            try {
                if(confFileStream != null) {
                    confFileStream.close();
                }
            } catch (IOException e) {
                log.warn("IOException while closing 'confStraem'.");
            }
        }

        // db type and driver
        this.dbType = metaDbType;
        // The database type and driver are stored only after the file parsed successfully.
        log.info(String.format("DbType '%s' added to state.", this.dbType.getName()));
        this.driver = metaDriver;
        log.info(String.format("Driver '%s' added to state.", this.driver.getName()));

        // connection string and driver class name
        try {
            this.metaDataRepository = new XmlDataRepository();
            // The raw parameter set is validated against the database type. Per the constructor's
            // javadoc, an incompatible set raises UncompatibleParamSetException.
            ValidParameterSetData validatedConnData = ConnectivityModuleFactory.createValidParameterSetData(metaDbType, parameterSetData);
            UrlBuilder urlBuilder = ConnectivityModuleFactory.createUrlBuilder();
            // The URL is built from the driver and the validated parameters. Per the javadoc,
            // failing to create the connection string raises ValueProviderException.
            this.connectionString = urlBuilder.buildUrl(metaDriver, validatedConnData);
            log.info(String.format("Connection string '%s' added to state.", this.connectionString));

            // The driver class name is not held on MetaDriver here. It is found by converting the
            // driver through the adapter over the XML repository into a ConfigDriver.
            MetaDataConfigAdapter adapter = ConnectivityModuleFactory.createMetaDataConfigAdapter(metaDataRepository);
            ConfigDriver configDriver = adapter.convert(metaDriver);
            String driverClass = configDriver.getDriverClass();
            // The driver class is stored under "jdbc.driver". configure resolves it again through
            // the adapter rather than reading it from this map.
            this.configurationData.put(DRIVER_CLASS_KEY, driverClass);
            log.info(String.format(PROPERTY_LOG_TEMPLATE, DRIVER_CLASS_KEY, driverClass));
        } catch (ConnectivityConfigurationFileException e) {
            // These three catches share the same log-and-rethrow pattern and let exceptions
            // through unchanged.
            log.info(e.getMessage(), e);
            throw e;
        } catch (UncompatibleParamSetException e) {
            log.info(e.getMessage(), e);
            throw e;
        } catch (ValueProviderException e) {
            log.info(e.getMessage(), e);
            throw e;
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        // Add props for Conf
        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        // connection string
        this.configurationData.put(CONN_URL_KEY, this.connectionString);
        // The URL property is added only after the try block completed, so it is present only when
        // URL building and driver resolution both succeeded.
        log.info(String.format(PROPERTY_LOG_TEMPLATE, CONN_URL_KEY, this.connectionString));
        // username
        this.username = parameterSetData.get("username");
        if (this.username != null) {
            this.configurationData.put(USER_KEY, this.username);
            log.info(String.format(PROPERTY_LOG_TEMPLATE, USER_KEY, this.username));
        }

        // plain password
        String passString = parameterSetData.get("password.plain");
        // An empty array is used instead of null because configure passes
        // String.valueOf(password), and String.valueOf on a null char array throws
        // NullPointerException. With an empty array the call yields "".
        this.password = (passString != null) ? passString.toCharArray() : new char[0];
        // The property is added only when a password was given. Otherwise a "password.plain" entry
        // in the caller's properties is kept by the merge.
        if (passString != null) {
            this.configurationData.put(PLAIN_PASS_KEY, passString);
            log.info(String.format("Property '%s' containing password added to configuration data.", PLAIN_PASS_KEY));
        }
    }

    /**
     * The DSN should exist and should have username and password set to the ones given as parameters here.
     * @param dsn DSN to connect. Use the DSNs provided by DataSourceManagerFactory.
     * @param metaDriver driver to use for the connection.
     * @param userName username to use. Should match the value set in the DSN.
     * @param plainPassword password to use.
     * @param confFile application configuration file.
     * @throws InavalidDsnException the given DSN is not supported
     * @throws InvalidApplicationConfigurationFileException the application configuration file is invalid, parsing is not possible
     */
    public ApplicationConfigurator(
            final String dsn,
            final MetaDriver metaDriver,
            final String userName,
            final char[] plainPassword,
            final File confFile
    ) throws
            InavalidDsnException,
            ValueProviderException,
            DataSourceOperationException,
            ConnectivityConfigurationFileException,
            InvalidApplicationConfigurationFileException
    {
        // validate
        Utilities.validateNotEmpty(dsn, "dsn", log, LogType.ERROR);
        // The driver is assigned as soon as it is validated. Unlike the first constructor, this
        // one does not check it against a database type, because the type is only known once the
        // DSN has been read.
        Utilities.validateNotNull(metaDriver, "driver", log, LogType.ERROR);
        this.driver = metaDriver;
        Utilities.validateNotNull(userName, "userName", log, LogType.ERROR);
        // The username and password must be non-null but may be empty. Empty values are handled
        // below by not adding them to configurationData.
        Utilities.validateNotNull(plainPassword, "plainPassword", log, LogType.ERROR);
        Utilities.validateNotNull(confFile, "confFile", log, LogType.ERROR);
        Utilities.validateReadableFile(confFile, log, LogType.ERROR);

        // debug
        if (log.isDebugEnabled()) {
            log.debug(
                    String.format(
                            "Constructing ApplicationConfigurator with DSN '%s', driver '%s' and configuration file '%s'."
                            , dsn
                            , metaDriver.getName()
                            , confFile.getAbsolutePath())
            );
        }

        // username and password
        this.username = userName;
        // An empty username is kept in the field, so configureDatabase receives "", but it is not
        // put in the map. A "username" from the caller's properties therefore survives the merge.
        if (!Utilities.isEmptyString(userName)) {
            this.configurationData.put(USER_KEY, userName);
            log.info(String.format(PROPERTY_LOG_TEMPLATE, USER_KEY, userName));
        }
        this.password = plainPassword;
        // A zero-length password is treated like an absent one. No property is added, and
        // configure passes "" to configureDatabase.
        if (plainPassword.length > 0) {
            // String.valueOf builds a new String from the characters, so this map entry does not
            // follow later changes to the array.
            this.configurationData.put(PLAIN_PASS_KEY, String.valueOf(plainPassword));
            log.info(String.format("Property '%s' containing password added to configuration data.", PLAIN_PASS_KEY));
        }

        // conf
        FileInputStream confFileStream = null;
        try {
            // Opening, parsing and closing follow the same steps as in the first constructor.
            confFileStream = new FileInputStream(confFile);
            this.conf = new Configurator(confFileStream);
        } catch (InvalidApplicationConfigurationFileException e) {
            log.info(e.getMessage(), e);
            throw e;
        } catch (FileNotFoundException e) {
            // the file was checked to be readable above
        } finally {
            // Exceptions on close are ignored here, and nothing is logged.
            try {
                if(confFileStream != null) {
                    confFileStream.close();
                }
            } catch (IOException e) {
            }
        }

        // metadata, connectionString and driver.
        try {
            this.metaDataRepository = new XmlDataRepository();
            // The DataSourceManager reads the named DSN. readDsn returns a pair of a ConfigDriver
            // and validated parameters, and only the parameters are used here.
            final DataSourceManager dataSourceManager = DataSourceManagerFactory.createDataSourceManager();

            Pair<ConfigDriver, ValidParameterSetData> pair = dataSourceManager.readDsn(dsn);
            ValidParameterSetData validatedConnData = pair.getSecond();
            // The database type is derived from the DSN's parameters rather than passed in. For
            // example, a DSN whose parameters carry a given type yields that type's name in
            // configureDatabase.
            this.dbType = validatedConnData.getDbType();
            log.info(String.format("Reversed DSN '%s', database '%s' added to state.", dsn, this.dbType.getName()));
            UrlBuilder urlBuilder = ConnectivityModuleFactory.createUrlBuilder();

            // The URL is built with the caller's metaDriver, not with the ConfigDriver returned
            // from the DSN.
            this.connectionString = urlBuilder.buildUrl(metaDriver, validatedConnData);
            log.info(String.format("Connection string '%s' added to state.", this.connectionString));

            MetaDataConfigAdapter adapter = ConnectivityModuleFactory.createMetaDataConfigAdapter(metaDataRepository);
            // The driver class is likewise resolved from the caller's metaDriver through the
            // adapter.
            ConfigDriver configDriver = adapter.convert(metaDriver);
            String driverClass = configDriver.getDriverClass();
            this.configurationData.put(DRIVER_CLASS_KEY, driverClass);
            log.info(String.format(PROPERTY_LOG_TEMPLATE, DRIVER_CLASS_KEY, driverClass));
        } catch (InavalidDsnException e) {
            // These catches log at info level and rethrow. They cover the DSN lookup, URL building
            // and configuration-file failures.
            log.info(e.getMessage(), e);
            throw e;
        } catch (ValueProviderException e) {
            log.info(e.getMessage(), e);
            throw e;
        } catch (DataSourceOperationException e) {
            log.info(e.getMessage(), e);
            throw e;
        } catch (ConnectivityConfigurationFileException e) {
            log.info(e.getMessage(), e);
            throw e;
        }

        // connection string
        this.configurationData.put(CONN_URL_KEY, this.connectionString);
        // This runs only when everything in the try block succeeded, so a stored URL means the
        // driver class was stored too.
        log.info(String.format(PROPERTY_LOG_TEMPLATE, CONN_URL_KEY, this.connectionString));
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // public methods
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    /**
     * Configures the application.
     *
     * Internally, merges the given properties with the properties collected in this object,
     * the collected ones taking priority. It calls Configurator.configureApplication
     * and Configurator.configureDatabase using the merged properties and the configuration data provided
     * for creating this object.
     *
     * @param appProperties required properties for this application
     * @param missingPermissions required permissions to be shown to user
     * @throws CommandFailException there was problem executing one of the commands for the application configuration
     * @throws InsufficientPropertiesException provided properties are insufficient, because more properties are required for configuration
     * @throws DbException database operation failed
     * @throws InvalidApplicationConfigurationFileException the application configuration file is invalid, parsing is not possible
     */
    public void configure(
            final Map<String, String> appProperties
            , final List<String> missingPermissions
    ) throws
            CommandFailException
            , InsufficientPropertiesException
            , DbException, InvalidApplicationConfigurationFileException
    {

        // validate
        Utilities.validateNotNull(appProperties, "appProperties", log, LogType.ERROR);
        // Both arguments must be non-null. An empty properties map is allowed and simply leaves
        // the collected properties as the merge result.
        Utilities.validateNotNull(missingPermissions, "missingPermissions", log, LogType.ERROR);

        // merge appProperties with conf data.
        Map<String, String> properties = mergeMaps(this.configurationData, appProperties);
        // The debug output is a copy with the password replaced by "****". The merged map itself
        // keeps the real value for the Configurator.
        if (log.isDebugEnabled()) {
            // keep the plain password out of the log
            Map<String, String> loggedProperties = new HashMap<String, String>(properties);
            if (loggedProperties.containsKey(PLAIN_PASS_KEY)) {
                loggedProperties.put(PLAIN_PASS_KEY, "****");
            }
            log.debug(String.format("Configuring application with properties '%s'.", loggedProperties));
        }

        // configure
        try {
            // The application step runs before the database step. If it throws, configureDatabase
            // is never called. Its boolean result is only used for logging.
            final boolean isAppConfExecuted = this.conf.configureApplication(properties);

            // The driver class is resolved again from the stored driver through the adapter,
            // instead of being read from configurationData.
            final MetaDataConfigAdapter adapter = ConnectivityModuleFactory.createMetaDataConfigAdapter(this.metaDataRepository);
            final ConfigDriver configDriver = adapter.convert(this.driver);
            // The database step gets the database type name, the merged properties, the driver
            // class, the URL, the username and the password as a String. For a missing password,
            // String.valueOf on the empty array gives "".
            boolean isDatabaseConfExecuted = this.conf.configureDatabase(this.dbType.getName(), properties, configDriver.getDriverClass(), this.connectionString, this.username, String.valueOf(this.password), missingPermissions);
            // Neither flag changes control flow. A false result is reported at info level and is
            // not treated as an error.
            if (isAppConfExecuted) {
                log.info("Application configuration is executed.");
            } else {
                log.info("Application configuration is NOT executed.");
            }

            if (isDatabaseConfExecuted) {
                log.info("Database schema configuration is executed.");
            } else {
                log.info("Database schema configuration is NOT executed.");
            }
        } catch (CommandFailException e) {
            // All four catches log at info level and rethrow the same exception, so callers can
            // tell the failure types apart.
            log.info(e.getMessage(), e);
            throw e;
        } catch (InsufficientPropertiesException e) {
            log.info(e.getMessage(), e);
            throw e;
        } catch (DbException e) {
            log.info(e.getMessage(), e);
            throw e;
        } catch (InvalidApplicationConfigurationFileException e) {
            log.info(e.getMessage(), e);
            throw e;
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // utilities
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private Map<String, String> mergeMaps(final Map<String, String> highPriorityMap, final Map<String, String> lowPriorityMap) {
        // A new map is built, so neither input map is modified. The caller's appProperties stay as
        // they were after configure.
        Map<String, String> result = new HashMap<String, String>();
        // The union of both key sets is iterated once. For example, high {URL:a, username:u} and
        // low {username:x, app:y} give keys URL, username and app.
        Set<String> keySet = new HashSet<String>();
        keySet.addAll(lowPriorityMap.keySet());
        keySet.addAll(highPriorityMap.keySet());

        // Both flags are reassigned on every iteration, so their initial false values never decide
        // a branch.
        boolean highPrMapHasKey = false;
        boolean lowPrMapHasKey = false;
        for (String key : keySet) {
            highPrMapHasKey = highPriorityMap.containsKey(key);
            lowPrMapHasKey = lowPriorityMap.containsKey(key);
            if (highPrMapHasKey && lowPrMapHasKey) {
                String highPriorityValue = highPriorityMap.get(key);
                String lowPriorityValue = lowPriorityMap.get(key);
                // On a collision for the password key, only the key is named in the warning, so
                // neither password value is written to the log.
                if (PLAIN_PASS_KEY.equals(key)) {
                    // keep the plain password out of the log
                    log.warn(String.format("Property key '%s' colission, high priority value is added, low priority value is skipped.", key));
                } else {
                    log.warn(String.format("Property key '%s' colission, value '%s' is added, value '%s' is skipped.", key, highPriorityValue, lowPriorityValue));
                }
                // The high-priority value wins a collision. In the example above, username becomes
                // u, x is skipped, and a warning is logged.
                result.put(key, highPriorityValue);
            } else if (highPrMapHasKey) {
                // The key exists only in the high-priority map, such as URL in the example, so its
                // value is copied.
                result.put(key, highPriorityMap.get(key));
            } else {
                // Reaching this branch means only the low-priority map has the key, such as app in
                // the example. Its value is copied unchanged.
                result.put(key, lowPriorityMap.get(key));
            }
        }

        // The merged map holds exactly one entry per key in the union. For the example that is
        // {URL:a, username:u, app:y}.
        return result;
    }

}
