package com.vmware.dbconfig.utilities.exceptions;

/**
 * Exception to capture any cryptography exception.
 */
public class CryptoException extends Exception {

	/**
	 * Fixed so older serialized instances still deserialize; changing it breaks that.
	 */
	private static final long serialVersionUID = -5004292388800990636L;
	
	public CryptoException() {
		super();
	}
	
	/**
	 * Creates a crypto exception with the provided cause.
	 * 
	 * @param causeException Exception that triggered creation of this one
	 */
	public CryptoException(Throwable causeException) {
		// Message becomes the cause's toString(), or null if the cause is null.
		super(causeException);
	}
	
	/**
	 * Creates a crypto exception with the provided message.
	 */
	public CryptoException(String message) {
		super(message);
	}

	/**
	 * Creates a crypto exception with the provided message and cause.
	 * 
	 * @param causeException Exception that triggered creation of this one
	 */
	public CryptoException(String message, Throwable causeException) {
		super(message,causeException);
	}
}
