/*
 * DbException subtype for a bundle reference that cannot be resolved, so any handler for
 * DbException also catches it.
 */
package com.vmware.dbconfig.application.exceptions;

/**
 * Thrown if a referenced bundle is unknown.
 */
public class UnknownBundleException extends DbException {
    
    private static final long serialVersionUID = -7293593391031819558L;
    
    public UnknownBundleException() {
    }
    
    public UnknownBundleException(Throwable causeException) {
        super(causeException);
    }
    
    public UnknownBundleException(String message) {
        super(message);
    }
    
    /**
     * Keeps the lower-level exception as the cause next to the descriptive message.
     */
    public UnknownBundleException(String message, Throwable causeException) {
        super(message, causeException);
    }
    

}
