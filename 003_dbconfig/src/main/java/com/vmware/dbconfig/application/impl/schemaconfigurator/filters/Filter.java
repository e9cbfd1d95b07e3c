/*
 * Implementations rewrite a map of version data in place, adding, replacing or removing entries.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.filters;

import java.util.Map;

public interface Filter {

    void apply(Map<String, String> data);
    
}
