package com.vmware.dbconfig.utilities;

import com.vmware.dbconfig.utilities.exceptions.CryptoException;

import java.util.Properties;

/**
 * Database credentials read from a properties file, the password stored encrypted.
 */
public class CredentialsManager {

	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";

	private final Properties properties;
	private final CryptoManager cryptoManager;

	CredentialsManager(Properties properties, CryptoManager cryptoManager) {
		this.properties = properties;
		this.cryptoManager = cryptoManager;
	}

	/**
	 * @return the user name, or null when the file has none.
	 */
	public String getUsername() {
		return this.properties.getProperty(USERNAME_KEY);
	}

	/**
	 * @return the stored password decrypted, empty when the file has none.
	 */
	public char[] getPlainPassword() throws CryptoException {
		String encrypted = this.properties.getProperty(PASSWORD_KEY);
		return Utilities.isEmptyString(encrypted) ? new char[0] : this.cryptoManager.decrypt(encrypted);
	}
}
