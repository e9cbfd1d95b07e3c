/*
 * Checked exception, declared or caught wherever it can be thrown; it adds no fields, and its four
 * constructors simply forward an optional message and cause to Exception.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * Exception used if unsupported database type occur.
 */
public class UnsupprotedDatabaseException extends Exception {

    private static final long serialVersionUID = -5083997484566187089L;

    public UnsupprotedDatabaseException() {}

    public UnsupprotedDatabaseException(Throwable causeException) {
        super(causeException);
    }

    public UnsupprotedDatabaseException(String message) {
        super(message);
    }

    public UnsupprotedDatabaseException(String message, Throwable causeException) {
        super(message, causeException);
    }
}
