/*
 * Describes one database type: its name, its description, an ordered list of parameter sets and a
 * set of drivers.
 */
package com.vmware.dbconfig.connection.metadata;

import com.vmware.dbconfig.connection.exceptions.UnsupprotedDriverException;

import java.util.List;
import java.util.Set;

public interface MetaDbType {
	public String getName();

	public String getDescription();

	public List<? extends MetaParameterSet> getParamSets();

	public Set<? extends MetaDriver> getDrivers();

	public boolean contains(MetaDriver driver);

	/**
	 * Looks up a driver by a type string; a type that has no driver may be reported through
	 * UnsupprotedDriverException.
	 */
	public MetaDriver getDriver(String type) throws UnsupprotedDriverException;

}
