package com.vmware.dbconfig.connection;

import java.util.List;

/**
 * Used to provide properties for Connection Builder.
 * 
 */
public interface ParameterSetData {

    /**
     * Supported connection subsets.
     * 
     * @return List of subsets.
     */
    List<ParameterSetData> getPropertySets();

    /**
     * Returns value for provided property name.
     * 
     * @param propertyName
     *            Property name.
     * @return Property value.
     */
    String get(String propertyName);
}
