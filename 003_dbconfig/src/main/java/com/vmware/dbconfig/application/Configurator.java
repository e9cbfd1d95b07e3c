package com.vmware.dbconfig.application;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;
import com.vmware.dbconfig.application.impl.ConfigurationBuilder;
import com.vmware.dbconfig.application.impl.applicationconfigurator.ApplicationConfigurator;
import com.vmware.dbconfig.application.impl.schemaconfigurator.SchemaConfigurator;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses the configuration once, then runs the application part and the schema part on request.
 * Either part may be absent (null); the matching method then returns false and does nothing.
 */
public class Configurator {
    
    private static Log                   log = LogFactory.getLog(Configurator.class);
    
    private final ApplicationConfigurator appConfiguration;
    private final SchemaConfigurator      dbSchemaConfigurator;
    
    /**
     * Create Configurator class from the specified configuration file.
     * 
     * @param configurationSource XML input stream containing the configuration file.
     * @throws InvalidApplicationConfigurationFileException If the configuration file is invalid.
     */
    public Configurator(InputStream configurationSource) throws InvalidApplicationConfigurationFileException {
        Utilities.validateNotNull(configurationSource, "configurationSource", log, LogType.ERROR);
        try {
            ConfigurationBuilder confBuilder = new ConfigurationBuilder(configurationSource);
            appConfiguration = confBuilder.getAppConfigurator();
            if (appConfiguration == null) {
                log.info("Application configuration is not specified.");
            }
            dbSchemaConfigurator = confBuilder.getDbSchemaConfigurator();
            if (dbSchemaConfigurator == null) {
                log.info("Schema configuration is not specified.");
            }
            
        }
        catch (InvalidApplicationConfigurationFileException e) {
            // Logged and rethrown unchanged, so callers still see the original exception type and
            // message.
            log.info(e.getMessage(), e);
            throw e;
        }
    }
    
    /**
     * Configures the application as it is prescribed in the xml file from the constructor.
     * 
     * @param properties The properties used in the xml file. All occurrences of '${property}' will be substituted with the counterpart
     *            provided in the file.
     * @return <code>true</code> if the configuration is executed. <code>false</code> if the configuration is not executed, because it
     *         is not specified.
     * @throws InsufficientPropertiesException.
     * @throws CommandFailException
     */
    public boolean configureApplication(Map<String, String> properties) throws CommandFailException, InsufficientPropertiesException {
        // Checked before the absent-configuration shortcut, so the argument rule holds even when
        // nothing runs.
        Utilities.validateNotNull(properties, "properties", log, LogType.ERROR);
        if (appConfiguration == null) {
            log.info("Application configuration is NOT executed.");
            return false;
        }
        try {
            appConfiguration.execute(properties);
        }
        catch (CommandFailException e) {
            log.info(e.getMessage(), e);
            throw e;
        }
        catch (InsufficientPropertiesException e) {
            log.info(e.getMessage(), e);
            throw e;
        }
        log.info("Application configuration is executed.");
        return true;
    }
    
    
    /**
     * Configures the database schema as it is prescribed in the xml file from the constructor.
     * 
     * @param dbType the current RDBMS vendor.
     * @param properties The properties used in the xml file. All occurrences of '${property}' will be substituted with the counterpart
     *            provided in the file.
     * @param driverClass Full path to driver class in classpath (such as "net.sourceforge.jtds.jdbc.Driver",
     *            "oracle.jdbc.driver.OracleDriver").
     * @param connectionString Connection string to the database.
     * @param username Username.
     * @param password User password.
     * @param missingPermissions List to be filled with any missing permissions (can be non-empty on exception will be thrown)
     * @return <code>true</code> if the configuration is executed. <code>false</code> if the configuration is not executed, because it
     *         is not specified.
     * @throws DbException
     * @throws InsufficientPropertiesException.
     * @throws InvalidApplicationConfigurationFileException
     */
    public boolean configureDatabase(String dbType, Map<String, String> properties, String driverClass, String connectionString,
                                     String username, String password, List<String> missingPermissions) throws DbException, InvalidApplicationConfigurationFileException, InsufficientPropertiesException {
        // Username and password are not checked here; they go to DriverManager unchanged.
        Utilities.validateNotEmpty(dbType, "dbType", log, LogType.ERROR);
        Utilities.validateNotNull(properties, "properties", log, LogType.ERROR);
        Utilities.validateNotNull(missingPermissions, "missingPermissions", log, LogType.ERROR);
        Utilities.validateNotEmpty(driverClass, "driverClass", log, LogType.ERROR);
        Utilities.validateNotEmpty(connectionString, "connectionString", log, LogType.ERROR);
        
        // Arguments are validated first, so bad arguments are reported even when no schema section
        // exists.
        if (dbSchemaConfigurator == null) {
            log.info("Schema configuration is NOT executed.");
            return false;
        }
        Connection connection = null;
        try {
            // Loading the class lets the driver register with DriverManager before the connection
            // is requested. A missing class ends in the ClassNotFoundException branch.
            Class.forName(driverClass);
            connection = DriverManager.getConnection(connectionString, username, password);
            dbSchemaConfigurator.configure(dbType, connection, properties, missingPermissions);
        }
        catch (InvalidApplicationConfigurationFileException e) {
            log.info(e.getMessage(), e);
            throw e;
        }
        catch (DbException e) {
            log.info(e.getMessage(), e);
            throw e;
        }
        catch (SQLException e) {
            log.info(e.getMessage(), e);
            throw new DbException(e.getMessage(), e);
        }
        catch (ClassNotFoundException e) {
            // Only the message is kept; the ClassNotFoundException is not attached as a cause.
            String message = String.format("Unable to find driver '%s' in classpath.", driverClass);
            log.info(message);
            throw new DbException(message);
        }
        finally {
            // The connection is null if loading the driver or connecting failed, so there is
            // nothing to close.
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException e) {
                    // A close failure is only logged, so it never replaces an exception already
                    // thrown or the true result.
                    log.warn("SQLException while closing connection.");
                }
            }
        }
        log.info("Schema configuration is executed.");
        return true;
    }
    
}
