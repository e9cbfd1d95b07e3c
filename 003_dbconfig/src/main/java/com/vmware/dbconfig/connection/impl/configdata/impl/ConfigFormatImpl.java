/*
 * Describes one URL format: its id, parent id, URL template and nested formats, plus a reference
 * to the parameter set it belongs to. That reference is set after construction through
 * setConfigParameterSetReference and stays null until then. The placeholder helpers wrap a given
 * expression in the escaped marker strings from ConfigFormat, and equality and hashing use only id
 * and parentId.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import com.vmware.dbconfig.connection.impl.configdata.ConfigFormat;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.Arrays;
import java.util.List;

public class ConfigFormatImpl implements ConfigFormat {

    private final String id;
    private final String parentId;
    private final String urlTemplate;
    private final List<ConfigFormatImpl> configFormatImpls;
    /**
     * Not final because it is filled in after construction; getMetaParameterSet returns null
     * before setConfigParameterSetReference is called.
     */
    private ConfigParameterSet configParameterSet;

    public ConfigFormatImpl(final String id, final String parentId, final String urlTemplate,
            final List<ConfigFormatImpl> configFormatImpls) {
        this.id = id;
        this.parentId = parentId;
        this.urlTemplate = urlTemplate;
        this.configFormatImpls = configFormatImpls;
    }

    @Override
    public ConfigParameterSet getMetaParameterSet() {
        return this.configParameterSet;
    }

    @Override
    public String getUrlTemplate() {
        return this.urlTemplate;
    }

    @Override
    public List<ConfigFormatImpl> getFormats() {
        return Utilities.unmodifiableList(this.configFormatImpls);
    }

    @Override
    public String getPlaceholder(final String name) {
        return Utilities.escapeRegEx(PLACEHOLDER_PREFIX) + name + Utilities.escapeRegEx(PLACEHOLDER_SUFFIX);
    }

    @Override
    public String getOptionalPlaceholder(final String regEx) {
        return Utilities.escapeRegEx(OPTIONAL_PREFIX) + regEx + Utilities.escapeRegEx(OPTIONAL_SUFFIX);
    }

    public void setConfigParameterSetReference(final ConfigParameterSet configParameterSet) {
        this.configParameterSet = configParameterSet;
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
        final ConfigFormatImpl other = (ConfigFormatImpl) obj;
        return Arrays.equals(new Object[] { this.id, this.parentId }, new Object[] { other.id, other.parentId });
    }

    /**
     * Combines parent and own id as [parent]id, e.g. parent mssql and id url1 give [mssql]url1; a
     * null parent prints as [null]url1.
     */
    public String getId() {
        return String.format("[%s]%s", this.parentId, this.id);
    }
}
