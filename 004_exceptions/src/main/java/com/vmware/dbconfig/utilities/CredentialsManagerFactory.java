package com.vmware.dbconfig.utilities;

import com.vmware.dbconfig.utilities.exceptions.CryptoException;
import com.vmware.dbconfig.utilities.exceptions.InvalidVirtualCenterInstallationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Creates credentials managers over properties files of the application's data folder.
 */
public final class CredentialsManagerFactory {

	private CredentialsManagerFactory() {
	}

	/**
	 * @param fileName name of the properties file in the application's data folder.
	 */
	public static CredentialsManager createCredentialsManager(String fileName, CryptoManager cryptoManager)
			throws InvalidVirtualCenterInstallationException, CryptoException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(Utilities.GetCommonAppDataFilePath(fileName))) {
			properties.load(in);
		}
		catch (IOException e) {
			throw new CryptoException(String.format("Unable to read credentials file '%s'.", fileName), e);
		}
		return new CredentialsManager(properties, cryptoManager);
	}
}
