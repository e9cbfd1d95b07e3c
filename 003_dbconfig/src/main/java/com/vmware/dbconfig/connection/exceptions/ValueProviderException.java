/*
 * Checked exception that adds nothing to Exception: the no-argument constructor calls super()
 * explicitly, and the other three pass a cause, a message, or both straight through.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * Exception used if improper value is assigned to parameter.
 */
public class ValueProviderException extends Exception {

    private static final long serialVersionUID = -4003726927906967919L;

    public ValueProviderException() {
        super();
    }

    public ValueProviderException(Throwable causeException) {
        super(causeException);
    }

    public ValueProviderException(String message) {
        super(message);
    }

    public ValueProviderException(String message, Throwable causeException) {
        super(message, causeException);
    }

}
