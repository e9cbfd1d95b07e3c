/*
 * Narrows MetaParameterSet to config parameters and nested config sets, and adds a lookup of the
 * format a given driver uses for this set.
 */
package com.vmware.dbconfig.connection.impl.configdata;

import com.vmware.dbconfig.connection.metadata.MetaParameterSet;

import java.util.List;
import java.util.Set;

public interface ConfigParameterSet extends MetaParameterSet {

    @Override
    Set<? extends ConfigParameter> getParams();

    @Override
    List<? extends ConfigParameterSet> getMetaParameterSets();

    ConfigFormat getMetaFormat(ConfigDriver metaDriver);
}
