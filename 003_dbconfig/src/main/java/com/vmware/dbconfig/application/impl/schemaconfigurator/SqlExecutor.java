/*
 * Runs SQL text over one shared JDBC connection and turns each SQLException into a DbException
 * that keeps the original message and cause. It does not open the connection, but its destroy
 * method closes it.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.utilities.Utilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SqlExecutor {
    
    private static Log log = LogFactory.getLog(SqlExecutor.class);
    
    private final Connection connection;
    
    public SqlExecutor(final Connection connection) {
        Utilities.validateNotNull(connection, "connection");
        this.connection = connection;
    }
    
    /**
     * The Statement is left open here because under JDBC closing a Statement also closes its
     * ResultSet, and the caller still has to read the returned rows.
     */
    public ResultSet executeQuery(final String query) throws DbException {
        Utilities.validateNotEmpty(query, "query");
        
        try {
            Statement statement = connection.createStatement();
            return statement.executeQuery(query);
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    
    public void execute(final String query) throws DbException {
        Utilities.validateNotEmpty(query, "query");
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Executing '%s'.", query));
        }
        
        // try-with-resources closes the Statement once execute returns, whether it succeeded or
        // threw.
        try (Statement statement = connection.createStatement()) {
            statement.execute(query);
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    
    /**
     * A failure while closing is logged as a warning and swallowed, so destroy never throws.
     */
    public void destroy() {
        try {
            connection.close();
        } catch (SQLException e) {
            log.warn(e.getMessage(), e);
        }
    }
    
}
