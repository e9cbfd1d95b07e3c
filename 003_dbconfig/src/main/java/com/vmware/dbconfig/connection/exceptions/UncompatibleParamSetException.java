/*
 * Checked exception carrying only what Exception carries; the four constructors accept nothing, a
 * cause, a message, or both, and the serialVersionUID is pinned to 1 rather than computed from the
 * class.
 */
package com.vmware.dbconfig.connection.exceptions;

/**
 * This exception is thrown if a parameter set is not compatible.
 */
public class UncompatibleParamSetException extends Exception {

    private static final long serialVersionUID = 1L;

    public UncompatibleParamSetException() {}

    public UncompatibleParamSetException(Throwable causeException) {
        super(causeException);
    }

    public UncompatibleParamSetException(String message) {
        super(message);
    }

    public UncompatibleParamSetException(String message, Throwable causeException) {
        super(message, causeException);
    }
}
