/*
 * Checked exception with the same four constructor forms as Exception, forwarding an optional
 * message and cause; the explicit serialVersionUID fixes its serialized form.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * Exception used if unsupported driver occur.
 */
public class UnsupprotedDriverException extends Exception {

    private static final long serialVersionUID = -6189702186783218901L;

    public UnsupprotedDriverException() {}

    public UnsupprotedDriverException(Throwable causeException) {
        super(causeException);
    }

    public UnsupprotedDriverException(String message) {
        super(message);
    }

    public UnsupprotedDriverException(String message, Throwable causeException) {
        super(message, causeException);
    }

}
