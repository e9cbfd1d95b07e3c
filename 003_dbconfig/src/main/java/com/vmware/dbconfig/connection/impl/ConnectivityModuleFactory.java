package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.ParameterSetData;
import com.vmware.dbconfig.connection.UrlBuilder;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDbType;

/**
 * Connectivity module factory is used to construct new instance of each class
 * in connectivity module. This instance can be used to access public methods in
 * each class
 * 
 */
public class ConnectivityModuleFactory {

	/**
	 * Each call returns a new builder; no instance is shared.
	 */
	public static UrlBuilder createUrlBuilder() {
		return new DefaultUrlBuilder();
	}

	/**
	 * Any declared exception propagates from the constructor, so an object is returned only when
	 * construction succeeds.
	 */
	public static ValidParameterSetData createValidParameterSetData(
			MetaDbType metaDbType, ParameterSetData properties)
			throws UncompatibleParamSetException, ValueProviderException,
			ConnectivityConfigurationFileException {
		return new ValidParameterSetData(metaDbType, properties);
	}

	/**
	 * The repository is passed straight through; the caller decides which one backs the adapter.
	 */
	public static MetaDataConfigAdapter createMetaDataConfigAdapter(
			ConfigDataRepository dataRepository) {
		return new MetaDataConfigAdapter(dataRepository);
	}

}
