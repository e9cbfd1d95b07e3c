/*
 * DbException subtype for a version that is not supported, so any handler for DbException also
 * receives it.
 */
package com.vmware.dbconfig.application.exceptions;

/**
 * Thrown if the version is not supported.
 */
public class InvalidVersionException extends DbException {
    
    private static final long serialVersionUID = -7293593391031819558L;
    
    public InvalidVersionException() {
    }
    
    public InvalidVersionException(Throwable causeException) {
        super(causeException);
    }
    
    /**
     * Message-only form; getCause stays null unless initCause is called later.
     */
    public InvalidVersionException(String message) {
        super(message);
    }
    
    public InvalidVersionException(String message, Throwable causeException) {
        super(message, causeException);
    }
    

}
