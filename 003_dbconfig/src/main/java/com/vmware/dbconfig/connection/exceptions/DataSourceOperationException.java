/*
 * Checked exception with no state of its own: the four constructors forward an optional message
 * and cause to Exception, and the fixed serialVersionUID keeps the serial form stable when the
 * class is recompiled.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * Exception throw if error occur during register or unregister Data Source.
 */
public class DataSourceOperationException extends Exception {

    private static final long serialVersionUID = 6315281510784470789L;

    public DataSourceOperationException() {}

    public DataSourceOperationException(Throwable causeException) {
        super(causeException);
    }

    public DataSourceOperationException(String message) {
        super(message);
    }

    public DataSourceOperationException(String message, Throwable causeException) {
        super(message, causeException);
    }

}
