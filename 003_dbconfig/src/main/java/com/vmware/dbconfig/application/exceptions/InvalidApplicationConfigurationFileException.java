/*
 * Checked exception for a configuration document that fails parsing or XSD validation or has an
 * empty required value. ConfigurationBuilder raises it, and Configurator logs and rethrows it.
 */
package com.vmware.dbconfig.application.exceptions;

/**
 * Exception that indicates that application configuration file is invalid.
 */
public class InvalidApplicationConfigurationFileException extends Exception {
    
    private static final long serialVersionUID = -444998975327062604L;
    
    public InvalidApplicationConfigurationFileException() {
    }
    
    public InvalidApplicationConfigurationFileException(Throwable causeException) {
        super(causeException);
    }
    
    public InvalidApplicationConfigurationFileException(String message) {
        super(message);
    }
    
    /**
     * ConfigurationBuilder uses this form to keep the underlying JAXB or SAX exception as the
     * cause.
     */
    public InvalidApplicationConfigurationFileException(String message, Throwable causeException) {
        super(message, causeException);
    }
    
}
