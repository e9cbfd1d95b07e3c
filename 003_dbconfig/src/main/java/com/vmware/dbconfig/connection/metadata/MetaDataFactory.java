/*
 * Builds the metadata repository: each call constructs a new XmlDataRepository, and that
 * constructor may throw ConnectivityConfigurationFileException to the caller.
 */
package com.vmware.dbconfig.connection.metadata;

import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;

public class MetaDataFactory {

	public static MetaDataRepository createMetaDataRepository()
			throws ConnectivityConfigurationFileException {
		return new XmlDataRepository();
	}

}
