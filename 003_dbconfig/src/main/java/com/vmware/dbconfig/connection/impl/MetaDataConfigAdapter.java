/*
 * Translates between the metadata interfaces and the configuration objects of one
 * ConfigDataRepository. Config-to-meta conversions return the same object, since each Config type
 * is usable as its Meta counterpart. Meta-to-config conversions search the repository: database
 * types by name, drivers and parameter sets by equals. They throw AssertionError when nothing
 * matches, because the argument must then come from another repository.
 */
package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.impl.configdata.ConfigDataRepository;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.connection.metadata.MetaDbType;
import com.vmware.dbconfig.connection.metadata.MetaDriver;
import com.vmware.dbconfig.connection.metadata.MetaParameterSet;

public class MetaDataConfigAdapter {

	/**
	 * Every reverse lookup scans this repository, so the cost grows with its size.
	 */
	private final ConfigDataRepository dataRepository;

	public MetaDataConfigAdapter(ConfigDataRepository dataRepository) {
		this.dataRepository = dataRepository;
	}

	public MetaDbType convert(ConfigDbType adaptee) {
		return adaptee;
	}

	public ConfigDbType convert(MetaDbType adaptee) {
		for (ConfigDbType dbType : dataRepository.getDbTypes()) {
			if (dbType.getName().equals(adaptee.getName())) {
				return dbType;
			}
		}
		// An Error rather than a checked exception, so callers are not forced to handle it.
		throw new AssertionError("Adapting databases from different repositories.");
	}

	public MetaDriver convert(ConfigDriver adaptee) {
		return adaptee;
	}

	public ConfigDriver convert(MetaDriver adaptee) {
		for (ConfigDbType dbType : dataRepository.getDbTypes()) {
			for (ConfigDriver driver : dbType.getDrivers()) {
				// Matching relies on ConfigDriver.equals against a MetaDriver. The first equal
				// driver across all database types wins.
				if (driver.equals(adaptee)) {
					return driver;
				}
			}
		}
		throw new AssertionError("Adapting drivers from different repositories.");
	}

	public ConfigParameterSet convert(MetaParameterSet metaParameterSet) {
		for (ConfigDbType dbType : dataRepository.getDbTypes()) {
			for (ConfigParameterSet paramSet : dbType.getParamSets()) {
				if (paramSet.equals(metaParameterSet)) {
					return paramSet;
				}
			}
		}
		throw new AssertionError("Adapting parameter sets from different repositories.");
	}

	public MetaParameterSet convert(ConfigParameterSet configParameterSet) {
		return configParameterSet;
	}
}
