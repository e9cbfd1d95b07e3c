/*
 * Checked exception that callers must catch or declare; its four constructors pass no argument, a
 * cause, a message, or a message with its cause unchanged to the Exception constructors, adding no
 * fields or behaviour of their own.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * Exception used when configuration file is not compatible or not in correct format.
 */
public class ConnectivityConfigurationFileException extends Exception {

    private static final long serialVersionUID = -5250743723130256855L;

    public ConnectivityConfigurationFileException() {
        super();
    }

    public ConnectivityConfigurationFileException(Throwable causeException) {
        super(causeException);
    }

    public ConnectivityConfigurationFileException(String message) {
        super(message);
    }

    public ConnectivityConfigurationFileException(String message, Throwable causeException) {
        super(message, causeException);
    }

}
