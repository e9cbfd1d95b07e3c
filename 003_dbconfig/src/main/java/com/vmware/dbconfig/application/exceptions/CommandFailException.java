/*
 * Checked exception raised when running a command fails. Configurator.configureApplication logs it
 * and rethrows it unchanged.
 */
package com.vmware.dbconfig.application.exceptions;

/**
 * Exception that indicates that an execution of a command failed.
 */
public class CommandFailException extends Exception {
    
    private static final long serialVersionUID = 2169580119872665266L;
    
    /**
     * The no-argument form leaves both the message and the cause null.
     */
    public CommandFailException() {
    }
    
    public CommandFailException(Throwable causeException) {
        super(causeException);
    }
    
    public CommandFailException(String message) {
        super(message);
    }
    
    public CommandFailException(String message, Throwable causeException) {
        super(message, causeException);
    }
    
}
