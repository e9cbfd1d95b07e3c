/*
 * Runs a command-line tool that parses arguments, works out credentials, and then either prints
 * metadata about supported databases, drivers and connection parameters or runs a configuration,
 * either by DSN or by a connection parameter set. configure parses the arguments once through
 * CliParser. It may replace the username and password with stored credentials, optionally
 * encrypting the password with a key and certificate pair. It copies the credentials into both the
 * config properties and the connection parameter set, then picks exactly one mode in a fixed
 * order. Each mode builds a new metadata repository to look up types and drivers. Every outcome,
 * including failures, comes back as one string that main logs and prints.
 */
package com.vmware.dbconfig;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InsufficientPermissionsException;
import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;
import com.vmware.dbconfig.application.exceptions.InvalidDbTypeException;
import com.vmware.dbconfig.application.exceptions.InvalidVersionException;
import com.vmware.dbconfig.application.exceptions.UnknownBundleException;
import com.vmware.dbconfig.application.exceptions.VersionProviderException;
import com.vmware.dbconfig.connection.ParameterSetData;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDatabaseException;
import com.vmware.dbconfig.connection.exceptions.UnsupprotedDriverException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.metadata.MetaDataFactory;
import com.vmware.dbconfig.connection.metadata.MetaDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDbType;
import com.vmware.dbconfig.connection.metadata.MetaDriver;
import com.vmware.dbconfig.connection.metadata.MetaParameter;
import com.vmware.dbconfig.connection.metadata.MetaParameterSet;
import com.vmware.dbconfig.impl.CliParser;
import com.vmware.dbconfig.utilities.CredentialsManager;
import com.vmware.dbconfig.utilities.CredentialsManagerFactory;
import com.vmware.dbconfig.utilities.CryptoManager;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command Line Interface to Application Configurator.
 * Responsible to collect and validate the input parameters,
 * extract them into simple structure and pass them to 
 * Application Configurator.
 */
public class ApplicationConfiguratorCli {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ApplicationConfiguratorCli() {
    }
    
    private static Log log = LogFactory.getLog(ApplicationConfiguratorCli.class);
    
    /**
     * File names resolved under the common application-data SSL folder when stored credentials are
     * used.
     */
    private static final String RUI_KEY = "rui.key";
    private static final String RUI_CRT = "rui.crt";
    private static final String SSL_FOLDER = "SSL";
    /**
     * Name of the properties file that the credentials manager factory reads stored credentials
     * from.
     */
    private static final String VCDB_PROPERTIES_FILE_NAME = "vcdb.properties";
    
    private static final String MESSAGE_SUCCESS = "CONFIGURATION EXECUTED SUCCESSFULLY!";
    
    /**
     * Config property key under which the encrypted form of the password is stored.
     */
    private static final String ENC_PASS_KEY = "password.encrypted";
    
    /**
     * Main entry point for application configurator cli.
     * Gather launch parameters and execute configuration process.
     */
    public static void main(String[] args) {
        
        // arguments may contain a password, so only their count is logged
        log.info(String.format("Input arguments count '%d'.", args.length));
        
        // configure catches every Exception itself, so failures arrive here as the returned
        // message rather than as a thrown exception.
        String exitMessage = configure(args);
        
        log.info(String.format("Exit message '%s'.", exitMessage));
        
        // Printed on standard output whether it is the success text, a listing, the usage text or
        // an error message.
        System.out.println(exitMessage);
    }
    
    /**
     * Collects the necessary data and execute the configuration.
     * @param args command line arguments
     * @return Result of application configuration.
     */
    public static String configure(String[] args) {

        // parse input arguments.
        CliParser parser = new CliParser(args);
        // The parser yields two maps: recognised options, read below to choose the mode, and free
        // config properties that are forwarded to the configurator and extended here with
        // credentials.
        Map<String, String> properties = parser.getProperties();
        Map<String, String> configProperties = parser.getConfigProperties();
        
        // Only the presence of these flags matters; the value given with the list option, if any,
        // names the database type whose drivers should be listed.
        boolean listUrlBuildProperties = properties.containsKey(CliParser.Options.LIST_CONN_PARAMS.getName());
        boolean listConfigOptions = properties.containsKey(CliParser.Options.LIST.getName());
        String databaseTypeList = properties.get(CliParser.Options.LIST.getName());

        String dsn = properties.get(CliParser.Options.DSN.getName());

        String dbTypeName = properties.get(CliParser.Options.DB_TYPE.getName());
        // Connection parameters for the parameter-set mode; a null here rules that mode out in the
        // dispatch below.
        PropertiesParameterSetData parameterSetData = parser.getConnProperties();
        String confFile = properties.get(CliParser.Options.CONFFILE.getName());
        String driverName = properties.get(CliParser.Options.DRIVER.getName());
        
        String username = properties.get(CliParser.Options.USERNAME.getName());
        // Defaulting to an empty string keeps the later emptiness checks and the toCharArray call
        // in configureByDsn working on a non-null value.
        if (username == null) {
            username = "";
        }
        String password = properties.get(CliParser.Options.PASSWORD.getName());
        if (password == null) {
            password = "";
        }
        String keyPath = properties.get(CliParser.Options.KEY.getName());
        String certPath = properties.get(CliParser.Options.CERT.getName());
        
        boolean useVcCredentials = properties.containsKey(CliParser.Options.USE_VC_CREDENTIALS.getName());
        
        // Handed to the configurator, which is expected to fill it; only the
        // InsufficientPermissionsException handler reads it back.
        List<String> missingPermissions = new LinkedList<String>();
        
        try {
            // Stored credentials take precedence: both the username and the password given on the
            // command line are overwritten in this branch.
            if (useVcCredentials) {
                log.debug("Using vCenter credentials.");
                // The key and certificate must be named rui.key and rui.crt inside the SSL folder
                // of the common application-data path.
                String basePath = Utilities.GetCommonAppDataFilePath(SSL_FOLDER);
                File keyFile = new File(basePath + File.separator + RUI_KEY);
                File certFile = new File(basePath + File.separator + RUI_CRT);
                CryptoManager cryptoMng = new CryptoManager(keyFile, certFile);
                CredentialsManager credentialsManager = CredentialsManagerFactory.createCredentialsManager(VCDB_PROPERTIES_FILE_NAME, cryptoMng);
                // A missing stored username falls back to an empty string, so no username is
                // forwarded later.
                username = credentialsManager.getUsername();
                if (username == null) {
                    log.debug("Username is not found.");
                    username = "";
                }
                // The decrypted password is encrypted again with the same crypto manager and
                // stored under password.encrypted, but only when it is non-empty.
                password = String.valueOf(credentialsManager.getPlainPassword());
                if (!Utilities.isEmptyString(password)) {
                    String passwordEnc = String.valueOf(cryptoMng.encrypt(password));
                    configProperties.put(ENC_PASS_KEY, passwordEnc);
                }
                else {
                    log.debug("Password is not found.");
                }
            }
            else if ((!Utilities.isEmptyString(password)) && (!Utilities.isEmptyString(keyPath)) && (!Utilities.isEmptyString(certPath))) {
                log.debug("Using password certificate and key.");
                File keyFile = new File(keyPath);
                File certFile = new File(certPath);
                CryptoManager cryptoMng = new CryptoManager(keyFile, certFile);
                String passwordEnc = String.valueOf(cryptoMng.encrypt(password));
                configProperties.put(ENC_PASS_KEY, passwordEnc);
            }
            
            // Non-empty credentials go into both maps under the same keys, so either configuration
            // mode receives them; empty values are not written at all.
            if (!Utilities.isEmptyString(username)) {
                configProperties.put("username", username);
                parameterSetData.put("username", username);
            }
            // The plain password is added even when an encrypted copy was stored above.
            if (!Utilities.isEmptyString(password)) {
                configProperties.put("password.plain", password);
                parameterSetData.put("password.plain", password);
            }
            

            // Modes are tried in this order: list connection parameters, list options, configure
            // by DSN, configure by parameter set, usage. For example, if DSN arguments and the
            // list flag are both given, the listing wins. Credentials are resolved before this
            // point, so a failure there also aborts a listing.
            if (listUrlBuildProperties) {
                
                // list supported databases and their connection parameters
                return listUrlBuildProperties();
            }
            else if (listConfigOptions) {

                // list database options.
                return listUrlConfigOptions(databaseTypeList);
            }
            else if ( (!Utilities.isEmptyString(dsn)) && 
                    (!Utilities.isEmptyString(confFile)) &&
                    (!Utilities.isEmptyString(driverName))) {
                
                // configure by dsn
                configureByDsn(dsn, driverName, confFile, configProperties, username, password, missingPermissions);
                
                // Reached only when the configurator returned without throwing.
                return MESSAGE_SUCCESS;
            }
            else if ((!Utilities.isEmptyString(dbTypeName)) &&
                    (!Utilities.isEmptyString(driverName)) &&
                    (parameterSetData != null) &&
                    (!Utilities.isEmptyString(confFile))) {
                
                // configure by parameter set data
                configureByParameterSetData(configProperties, dbTypeName, driverName, parameterSetData, confFile, missingPermissions);
                
                return MESSAGE_SUCCESS;
            }
            else {
                // Fallback whenever no mode has all its required inputs, for example a DSN and
                // driver given without a configuration file.
                return showUsage();
            }
        }
        catch (InsufficientPermissionsException e) {
            // form message containing all not-granted permissions and return it as result,
            // otherwise the exception message will be returned.
            StringBuilder result = new StringBuilder();
            // The reply is built from the collected list, not from the exception message; if the
            // list is empty, only this header line is returned.
            result.append("Missing database permissions are:\n");
            for (String permission : missingPermissions) {
                result.append(permission + '\n');
            }
            return result.toString();
        }
        catch (Exception e) {
            // Any other failure, including an unknown database type or driver, is reported through
            // its message alone.
            return e.getMessage();
        }
    }

    /**
     * Finds the driver by name across all database types and builds the configurator from the raw
     * DSN and explicit credentials.
     */
    private static void configureByDsn(String dsn, String driverName, String confFile, Map<String, String> configProperties, 
            String username, String password, List<String> missingPermissions) 
                   throws InavalidDsnException, ValueProviderException, DataSourceOperationException,
                          ConnectivityConfigurationFileException, CommandFailException, InsufficientPropertiesException,
                          InvalidApplicationConfigurationFileException, UnsupprotedDriverException, InvalidDbTypeException,
                          InvalidVersionException, UnknownBundleException, InsufficientPermissionsException, DbException,
                          VersionProviderException {

        // retrieve metaDriver by name.
        MetaDataRepository repository = MetaDataFactory.createMetaDataRepository();
        MetaDriver metaDriver = null;
        // There is no break, so if several database types declare a driver with the same name, the
        // last one visited is used.
        for (MetaDbType dbType : repository.getDbTypes()) {
            for (MetaDriver driver : dbType.getDrivers()) {
                if (driver.getName().equals(driverName)) {
                    metaDriver = driver;
                }
            }
        }
        // The message of this exception becomes the command output through the generic catch in
        // configure.
        if (metaDriver == null) {
            throw new UnsupprotedDriverException(String.format("Driver '%s' is not supported.",driverName));
        }
        
        // use Application Configurator to configure
        char[] passArr = (password != null ? password.toCharArray() : null);
        ApplicationConfigurator appCfg = new ApplicationConfigurator(dsn, metaDriver, username, passArr, new File(confFile));
        appCfg.configure(configProperties, missingPermissions);
    }
    
    /**
     * Instead of a DSN, the configurator receives the parameter set together with the matched
     * database type and driver.
     */
    private static void configureByParameterSetData(Map<String, String> configProperties, String dbTypeName, String driverName,
            ParameterSetData parameterSetData, String confFile, List<String> missingPermissions)
                    throws ConnectivityConfigurationFileException, UnsupprotedDatabaseException,
                           UncompatibleParamSetException, ValueProviderException, CommandFailException,
                           InsufficientPropertiesException, InvalidApplicationConfigurationFileException,
                           UnsupprotedDriverException, InvalidDbTypeException, InvalidVersionException, 
                           UnknownBundleException, InsufficientPermissionsException, DbException,
                           VersionProviderException {
        
        // retrieve metaDbType and metaDriver by name.
        MetaDataRepository repository = MetaDataFactory.createMetaDataRepository();
        
        MetaDbType metaDbType = null;
        // Matching uses equals, so the comparison is exact and case-sensitive; as with drivers,
        // the last match wins.
        for (MetaDbType dbType : repository.getDbTypes()) {
            if (dbType.getName().equals(dbTypeName)) {
                metaDbType = dbType;
            }
        }
        if (metaDbType == null) {
            throw new UnsupprotedDatabaseException("Database type '" + dbTypeName + "' is not supported.");
        }
        // The driver is searched only within the matched type, and the result is passed on without
        // a check here.
        MetaDriver metaDriver = metaDbType.getDriver(driverName);
        
        ApplicationConfigurator appCfg = new ApplicationConfigurator(parameterSetData, metaDbType, metaDriver, new File(confFile));
        appCfg.configure(configProperties, missingPermissions);
    }
    
    
    /**
     * With an empty argument it lists every database type; otherwise it lists the drivers of the
     * named type, or throws if that type is unknown.
     */
    private static String listUrlConfigOptions(String databaseType) 
            throws ConnectivityConfigurationFileException, UnsupprotedDatabaseException {
        MetaDataRepository repository = MetaDataFactory.createMetaDataRepository();
        
        StringBuilder result = new StringBuilder();
        if (Utilities.isEmptyString(databaseType)) {
            result.append("Supported databases are:\n");
            for (MetaDbType dbType : repository.getDbTypes()) {
                String desc = dbType.getDescription();
                if (desc == null) {
                    desc = "";
                }
                else {
                    desc = ", description: " + desc;
                }
                // Example: a type named alpha with description demo produces a tab, "alpha,
                // description: demo" and two newlines; with no description only the tab, the name
                // and the two newlines are written.
                result.append("\t"+dbType.getName() + desc + "\n\n");
            }
        }
        else {
            MetaDbType metaDbType = null;
            for (MetaDbType dbType : repository.getDbTypes()) {
                if (dbType.getName().equals(databaseType)) {
                    metaDbType = dbType;
                }
            }
            if (metaDbType == null) {
                throw new UnsupprotedDatabaseException("Database type '" + databaseType + "' is not supported.");
            }
            
            // Drivers are listed in the order the type returns them, with the type before the
            // description.
            result.append(String.format("Supported drivers for '%s' are:\n",databaseType));
            for (MetaDriver driver : metaDbType.getDrivers()) {
                String desc = driver.getDescription();
                if (desc == null) {
                    desc = "";
                }
                else {
                    desc = ", description: " + desc;
                }
                String type = driver.getType();
                if (type == null) {
                    type = "";
                }
                else {
                    type = ", type: " + type;
                }
                // Example: a driver d1 with type t and no description produces a tab, "d1, type:
                // t" and two newlines.
                result.append("\t"+driver.getName() + type + desc + "\n\n");
            }
        }
        
        return result.toString();

    }

    /**
     * Walks each database type, then its parameter sets, each set's parameters, and one level of
     * nested subsets; subsets nested deeper than that are not visited.
     */
    private static String listUrlBuildProperties() throws ConnectivityConfigurationFileException {
        MetaDataRepository repository = MetaDataFactory.createMetaDataRepository();

        StringBuilder result = new StringBuilder();
        for (MetaDbType dbType : repository.getDbTypes()) {
            String dbDesc = dbType.getDescription();
            // This listing separates name and description with " : ", unlike the comma form used
            // by the other listing.
            if (dbDesc != null) {
                dbDesc = " : " + dbDesc;
            }
            else {
                dbDesc = "";
            }
            result.append(dbType.getName() + dbDesc + "\n");
            for (MetaParameterSet paramSet : dbType.getParamSets()) {
                String paramDesc = paramSet.getDescription();
                // A set without a description still gets its "Case:" line, with nothing after the
                // label.
                if (paramDesc == null)
                    paramDesc = "";
                result.append("\t Case: " + paramDesc + "\n");
                for (MetaParameter param : paramSet.getParams()) {
                    String defaultValue = param.getDefaultValue();
                    if (defaultValue != null) {
                        defaultValue = ", default:" + defaultValue + "";
                    }
                    else {
                        defaultValue = "";
                    }
                    String desc = param.getDescription();
                    if (desc != null) {
                        desc = ", description: " + desc;
                    }
                    else {
                        desc = "";
                    }
                    // Example: a required parameter host with default localhost and no description
                    // is written as two tabs and "host, required:true, default:localhost".
                    result.append("\t\t"+param.getName() + ", required:" + param.isRequired() + defaultValue + desc + "\n");
                }
                // Subsets are printed after all of the parent set's own parameters, at the same
                // indentation.
                for (MetaParameterSet subSet : paramSet.getMetaParameterSets()) {
                    String subSetDesc = subSet.getDescription();
                    if (subSetDesc == null) {
                        subSetDesc = "";
                    }
                    // No space follows the colon, so a description xyz appears as "Subset
                    // properties:xyz".
                    result.append("\t Subset properties:" + subSetDesc + "\n");
                    for (MetaParameter subParam : subSet.getParams()) {
                        String defaultValue = subParam.getDefaultValue();
                        if (defaultValue != null) {
                            defaultValue = ", default:" + defaultValue + "";
                        }
                        else {
                            defaultValue = "";
                        }
                        String desc = subParam.getDescription();
                        if (desc != null) {
                            desc = ", description: " + desc;
                        }
                        else {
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
    
    /**
     * Produces one "name : description" line per option, in the declaration order of
     * CliParser.Options.
     */
    private static String showUsage() {
        StringBuilder result = new StringBuilder();
        for (CliParser.Options option : CliParser.Options.values()) {
            result.append(option.getName() + " : " + option.getDescription() + "\n");
        }
        return result.toString();
    }
}
