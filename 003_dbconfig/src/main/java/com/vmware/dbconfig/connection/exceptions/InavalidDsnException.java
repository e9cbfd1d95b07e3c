package com.vmware.dbconfig.connection.exceptions;

/**
 * This exception is thrown if DSN is not valid.
 */
public class InavalidDsnException extends Exception {

    private static final long serialVersionUID = 8936499097586323055L;

    public InavalidDsnException() {
        super();
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public InavalidDsnException(Throwable e) {
        super(e);
    }

    public InavalidDsnException(String message) {
        super(message);
    }
}
