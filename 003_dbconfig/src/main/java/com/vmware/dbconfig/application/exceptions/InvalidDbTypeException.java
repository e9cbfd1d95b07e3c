package com.vmware.dbconfig.application.exceptions;

/**
 * Thrown if the prescribed database type is missing or does not have a supported version.
 */
public class InvalidDbTypeException extends DbException {
    
    private static final long serialVersionUID = -8881666340102651822L;
    
    /**
     * Extends DbException, so it reaches callers of configureDatabase as itself instead of being
     * wrapped.
     */
    public InvalidDbTypeException() {
    }
    
    public InvalidDbTypeException(Throwable causeException) {
        super(causeException);
    }
    
    public InvalidDbTypeException(String message) {
        super(message);
    }
    
    public InvalidDbTypeException(String message, Throwable causeException) {
        super(message, causeException);
    }
    

}
