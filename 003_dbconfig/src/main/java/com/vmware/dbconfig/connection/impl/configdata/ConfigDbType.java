package com.vmware.dbconfig.connection.impl.configdata;

import com.vmware.dbconfig.connection.exceptions.UnsupprotedDriverException;
import com.vmware.dbconfig.connection.metadata.MetaDbType;

import java.util.List;
import java.util.Set;

/**
 * Database type with its parameter sets and drivers. getDriver looks a driver up by name and
 * throws instead of returning null.
 */
public interface ConfigDbType extends MetaDbType {

    @Override
    List<? extends ConfigParameterSet> getParamSets();

    @Override
    Set<? extends ConfigDriver> getDrivers();

    /**
     * @param name
     *            name of the driver.
     * @return driver with given name.
     * @throws UnsupprotedDriverException
     *             thrown if driver is not supported by this database type.
     */
    ConfigDriver getDriver(String name) throws UnsupprotedDriverException;
}
