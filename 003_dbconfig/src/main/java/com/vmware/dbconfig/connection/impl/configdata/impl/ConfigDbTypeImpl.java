/*
 * Holds one database type read from configuration: its id, description, ordered parameter sets and
 * supported drivers. The constructor rejects a missing id or null collections, and the getters
 * return the stored collections through Utilities.unmodifiableList and unmodifiableSet. getDriver
 * finds a driver by name with a linear scan and throws when none matches, while contains relies on
 * driver equality, which for ConfigDriverImpl means the same database id and name.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import com.vmware.dbconfig.connection.exceptions.UnsupprotedDriverException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.connection.metadata.MetaDriver;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;
import java.util.Set;

public class ConfigDbTypeImpl implements ConfigDbType {

    private final String id;
    private final String description;
    private final List<? extends ConfigParameterSet> configParameterSets;
    private final Set<? extends ConfigDriver> configDrivers;

    public ConfigDbTypeImpl(final String id, final String description,
            final List<? extends ConfigParameterSet> configParameterSets,
            final Set<? extends ConfigDriver> configDrivers) {
        // An empty id is rejected as well as null; description alone may be null.
        if (Utilities.isEmptyString(id)) {
            throw new IllegalArgumentException("Argument 'id' is null.");
        }
        if (configParameterSets == null) {
            throw new IllegalArgumentException("Argument 'configParameterSets' is null.");
        }
        if (configDrivers == null) {
            throw new IllegalArgumentException("Argument 'configDrivers' is null.");
        }

        this.id = id;
        this.description = description;
        this.configParameterSets = configParameterSets;
        this.configDrivers = configDrivers;
    }

    @Override
    public String getName() {
        // The id doubles as the type's name.
        return this.id;
    }

    @Override
    public List<? extends ConfigParameterSet> getParamSets() {
        return Utilities.unmodifiableList(this.configParameterSets);
    }

    @Override
    public Set<? extends ConfigDriver> getDrivers() {
        return Utilities.unmodifiableSet(this.configDrivers);
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public ConfigDriver getDriver(final String name) throws UnsupprotedDriverException {
        for (final ConfigDriver configDriver : this.configDrivers) {
            if (configDriver.getName().equals(name)) {
                return configDriver;
            }
        }

        throw new UnsupprotedDriverException(String.format("Driver '%s' is not supported.", name));
    }

    @Override
    public boolean contains(final MetaDriver metaDriver) {
        Utilities.validateNotNull(metaDriver, "metaDriver");

        for (final ConfigDriver configDriver : this.configDrivers) {
            if (configDriver.equals(metaDriver)) {
                return true;
            }
        }
        return false;
    }
}
