/*
 * Holds one driver of a database type: its name, type, database id, driver string, driver class,
 * description and the URL formats it supports. Name, databaseId and type must be non-empty and the
 * format set non-null, while driver, driverClass and description may be null. Identity is the pair
 * of database id and name, so equals and hashCode agree and drivers can serve as keys of the
 * per-driver format map in ConfigParameterSetImpl.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.Arrays;
import java.util.Set;

public class ConfigDriverImpl implements ConfigDriver {

    private final String name;
    private final String type;
    private final String description;
    private final String databaseId;
    /**
     * Stored as passed; getFormats returns it through Utilities.unmodifiableSet.
     */
    private final Set<ConfigFormatImpl> configFormatImpls;
    private final String driver;
    private final String driverClass;

    public ConfigDriverImpl(final String name, final String driver, final String driverClass,
            final String description, final String databaseId, final String type,
            final Set<ConfigFormatImpl> configFormatImpls) {
        Utilities.validateNotEmpty(name, "name");
        Utilities.validateNotEmpty(databaseId, "databaseId");
        Utilities.validateNotEmpty(type, "type");
        Utilities.validateNotNull(configFormatImpls, "configFormatImpls");

        this.name = name;
        this.driver = driver;
        this.driverClass = driverClass;
        this.description = description;
        this.databaseId = databaseId;
        this.type = type;
        this.configFormatImpls = configFormatImpls;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public Set<ConfigFormatImpl> getFormats() {
        return Utilities.unmodifiableSet(this.configFormatImpls);
    }

    /**
     * Built from the same two fields equals compares, so equal drivers share a hash; two drivers
     * named the same under different database ids are unequal.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { this.databaseId, this.name });
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a ConfigDriverImpl even with
        // the same id pair.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ConfigDriverImpl other = (ConfigDriverImpl) obj;
        return Arrays.equals(new Object[] { this.databaseId, this.name }, new Object[] { other.databaseId, other.name });
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDriver() {
        return driver;
    }

    @Override
    public String getDriverClass() {
        return driverClass;
    }

}
