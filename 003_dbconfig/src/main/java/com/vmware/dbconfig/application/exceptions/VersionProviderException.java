package com.vmware.dbconfig.application.exceptions;

/**
 * Exception that indicates that there was an error with getting data from the external version provider.
 */
public class VersionProviderException extends DbException {
    
    private static final long serialVersionUID = -4539824017098581639L;
    
    /**
     * Declared by VersionProvider.getValue; being a DbException, it reaches callers of
     * configureDatabase without wrapping.
     */
    public VersionProviderException() {
    }
    
    public VersionProviderException(Throwable causeException) {
        super(causeException);
    }
    
    public VersionProviderException(String message) {
        super(message);
    }
    
    public VersionProviderException(String message, Throwable causeException) {
        super(message, causeException);
    }
    
}
