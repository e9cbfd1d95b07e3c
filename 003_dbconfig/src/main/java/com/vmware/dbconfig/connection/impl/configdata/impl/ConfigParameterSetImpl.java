/*
 * Describes one parameter set: its id, description, parent id, parameters, nested sub-sets and a
 * map from each driver to the URL format it uses for this set. Only id and the formats map are
 * checked at construction; parameters and subParameterSets are stored as given, even if null.
 * Equality, hashing, getId and toString all rest on the parentId and id pair, rendered as
 * [parentId]id.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.ConfigFormat;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameter;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigParameterSetImpl implements ConfigParameterSet {

    private final String id;
    private final String description;
    /**
     * Shared by getId and toString so both render the same string.
     */
    private static final String ID_FORMAT = "[%s]%s";
    private final String parentId;

    private final Set<ConfigParameter> parameters;
    private final List<ConfigParameterSetImpl> subParameterSets;

    /**
     * Lookups through Map.get depend on driver equals, and on hashCode for hash-based maps; for
     * ConfigDriverImpl that is database id plus name, so a separately built driver with the same
     * pair still finds its entry.
     */
    private final Map<ConfigDriver, ConfigFormat> formats;

    public ConfigParameterSetImpl(final String id, final String description, final String parentId,
            final Set<ConfigParameter> parameters, final List<ConfigParameterSetImpl> subParameterSets,
            final Map<ConfigDriver, ConfigFormat> formats) {

        if (Utilities.isEmptyString(id)) {
            throw new IllegalArgumentException("Argument 'id' is null or empty string.");
        }
        if (formats == null) {
            throw new IllegalArgumentException("Argument 'formats' is null.");
        }

        this.id = id;
        this.description = description;
        this.parentId = parentId;
        // Not null-checked; the getters pass these to Utilities wrappers unchanged.
        this.parameters = parameters;
        this.subParameterSets = subParameterSets;
        this.formats = formats;
    }

    @Override
    public Set<ConfigParameter> getParams() {
        return Utilities.unmodifiableSet(this.parameters);
    }

    @Override
    public List<ConfigParameterSetImpl> getMetaParameterSets() {
        return Utilities.unmodifiableList(this.subParameterSets);
    }

    @Override
    public ConfigFormat getMetaFormat(final ConfigDriver driver) {
        // Returns null when this set defines no format for the given driver, as Map.get does for
        // an absent key.
        return this.formats.get(driver);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { this.id, this.parentId });
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ConfigParameterSetImpl other = (ConfigParameterSetImpl) obj;
        // Two sets with the same id under different parents are distinct, e.g. [a]x and [b]x,
        // because both fields must match.
        return Arrays.equals(new Object[] { this.id, this.parentId }, new Object[] { other.id, other.parentId });
    }

    /**
     * Example: id x under parent p gives [p]x, and a null parent gives [null]x.
     */
    public String getId() {
        return String.format(ID_FORMAT, this.parentId, this.id);
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return String.format(ID_FORMAT, this.parentId, this.id);
    }
}
