package com.vmware.dbconfig.utilities.exceptions;

/**
 * Exception to capture the situation where the VC installation in the given
 * directory location is invalid.
 */
public class InvalidVirtualCenterInstallationException extends Exception {

	/**
	 * Keep stable so serialized instances remain compatible across releases.
	 */
	private static final long serialVersionUID = 2952762849901815292L;
	
	public InvalidVirtualCenterInstallationException() {
		super();
	}
	
	/**
	 * Creates a exception with the provided cause.
	 * 
	 * @param causeException Exception that triggered creation of this one
	 */
	public InvalidVirtualCenterInstallationException(Throwable causeException) {
		super(causeException);
	}
	
	/**
	 * Creates a exception with the provided message.
	 */
	public InvalidVirtualCenterInstallationException(String message) {
		super(message);
	}

	/**
	 * Creates a exception with the provided message and cause.
	 * 
	 * @param causeException Exception that triggered creation of this one
	 */
	public InvalidVirtualCenterInstallationException(String message, Throwable causeException) {
		// Message and cause are stored independently; unlike the cause-only constructor, the
		// message is not derived from the cause.
		super(message,causeException);
	}
}
