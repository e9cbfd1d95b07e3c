/*
 * Picks the database-specific schema setup for a named database type and runs it over a JDBC
 * connection. The constructor keeps the caller's map of type names to DbConfiguration entries as
 * given, without copying it, so later changes to that map are seen here. Each configure call
 * checks its arguments, looks up the entry for the requested type, wraps the connection in a fresh
 * SqlExecutor and passes that, the properties and the missingPermissions list to the entry's own
 * configure.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InsufficientPermissionsException;
import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;
import com.vmware.dbconfig.application.exceptions.InvalidDbTypeException;
import com.vmware.dbconfig.application.exceptions.InvalidVersionException;
import com.vmware.dbconfig.application.exceptions.UnknownBundleException;
import com.vmware.dbconfig.application.exceptions.VersionProviderException;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SchemaConfigurator {

    private static Log log = LogFactory.getLog(SchemaConfigurator.class);
    
    /**
     * Keyed by database type; lookups use the dbType string exactly as passed, with no trimming or
     * case folding.
     */
    private final Map<String, DbConfiguration> dbConfigurations;
    
    public SchemaConfigurator(final Map<String, DbConfiguration> dbConfigurations) {
        Utilities.validateNotNull(dbConfigurations, "dbConfigurations");
        this.dbConfigurations = dbConfigurations;
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Constructing SchemaConfigurator object with configurations '%s'.", 
                    dbConfigurations));
        }
    }
    
    public void configure(final String dbType, 
                          final Connection connection,
                          final Map<String, String> properties,
                          final List<String> missingPermissions)
            throws InvalidDbTypeException, InvalidVersionException, UnknownBundleException,
                InsufficientPermissionsException, DbException,
                InvalidApplicationConfigurationFileException, VersionProviderException, InsufficientPropertiesException {
        Utilities.validateNotEmpty(dbType, "dbType");
        Utilities.validateNotNull(connection, "connection");
        Utilities.validateNotNull(properties, "properties");
        Utilities.validateNotNull(missingPermissions, "missingPermissions");
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Configuring schema for '%s' with properties '%s'", dbType, properties));
        }
        
        // A null result means there is no entry for this type, so the call stops with
        // InvalidDbTypeException before the connection is used at all.
        DbConfiguration dbConfiguration = dbConfigurations.get(dbType);
        if (dbConfiguration == null) {
            throw new InvalidDbTypeException(String.format("Database type '%s' is not supported.", dbType));
        }
        
        // A new SqlExecutor is built on every call around the caller's connection, so closing
        // through it closes that same connection.
        dbConfiguration.configure(new SqlExecutor(connection), properties, missingPermissions);
    }
    
}
