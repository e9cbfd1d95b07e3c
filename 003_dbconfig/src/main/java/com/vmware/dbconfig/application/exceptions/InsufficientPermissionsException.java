/*
 * DbException subtype for a database user that lacks required permissions. Because it is a
 * DbException, Configurator.configureDatabase's DbException handler logs and rethrows it as is.
 */
package com.vmware.dbconfig.application.exceptions;

/**
 * Exception that indicates that the database user lacks required permissions.
 */
public class InsufficientPermissionsException extends DbException {
    
    private static final long serialVersionUID = -7934308691481547175L;
    
    public InsufficientPermissionsException() {
    }
    
    /**
     * As Throwable does, the detail message becomes the cause's toString, or null when the cause
     * is null.
     */
    public InsufficientPermissionsException(Throwable causeException) {
        super(causeException);
    }
    
    public InsufficientPermissionsException(String message) {
        super(message);
    }
    
    public InsufficientPermissionsException(String message, Throwable causeException) {
        super(message, causeException);
    }
    
}
