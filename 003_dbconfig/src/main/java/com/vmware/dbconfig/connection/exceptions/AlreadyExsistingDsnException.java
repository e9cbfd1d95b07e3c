/*
 * Checked exception, so any method that lets it escape must declare it; each of its four
 * constructors hands its optional message and cause straight to Exception.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * Exception thrown if data source already exsists.
 */
public class AlreadyExsistingDsnException extends Exception {

    private static final long serialVersionUID = -4490811733519107489L;

    public AlreadyExsistingDsnException() {}

    public AlreadyExsistingDsnException(Throwable causeException) {
        super(causeException);
    }

    public AlreadyExsistingDsnException(String message) {
        super(message);
    }

    public AlreadyExsistingDsnException(String message, Throwable causeException) {
        super(message, causeException);
    }

}
