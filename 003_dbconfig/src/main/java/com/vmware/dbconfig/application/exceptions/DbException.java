/*
 * Checked base exception for database failures. The permission, db-type, version, bundle and
 * version-provider exceptions extend it, and Configurator also wraps SQLException and a missing
 * driver class in it.
 */
package com.vmware.dbconfig.application.exceptions;

/**
 * Exception that indicates an error with database operation.
 */
public class DbException extends Exception {
    
    private static final long serialVersionUID = -7934308691481547175L;
    
    public DbException() {
    }
    
    public DbException(Throwable causeException) {
        super(causeException);
    }
    
    public DbException(String message) {
        super(message);
    }
    
    public DbException(String message, Throwable causeException) {
        super(message, causeException);
    }
    
}
