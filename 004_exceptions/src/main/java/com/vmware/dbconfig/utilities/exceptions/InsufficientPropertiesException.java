package com.vmware.dbconfig.utilities.exceptions;

/**
 * Exception to capture the situation where a properties file is found to
 * not contain a certain required property.
 */
public class InsufficientPropertiesException extends Exception {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2722946594259603787L;
	
	/**
	 * Leaves both message and cause null, so callers get no hint of which property is missing.
	 */
	public InsufficientPropertiesException() {
		super();
	}
	
	/**
	 * Creates a properties exception with the provided cause.
	 * 
	 * @param causeException Exception that triggered creation of this one
	 */
	public InsufficientPropertiesException(Throwable causeException) {
		super(causeException);
	}
	
	/**
	 * Creates a properties exception with the provided message.
	 */
	public InsufficientPropertiesException(String message) {
		super(message);
	}

	/**
	 * Creates a properties exception with the provided message and cause.
	 * 
	 * @param causeException Exception that triggered creation of this one
	 */
	public InsufficientPropertiesException(String message, Throwable causeException) {
		super(message,causeException);
	}
}
