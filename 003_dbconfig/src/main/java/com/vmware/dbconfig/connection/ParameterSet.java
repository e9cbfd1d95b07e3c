/*
 * Groups resolved Parameter objects with the configured parameter set they were resolved against.
 * ValidParameterSetData builds one per matching root set or subset.
 */
package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances of this class will be added to validated data set.
 */
public class ParameterSet {

    private static Log _log = LogFactory.getLog(ParameterSet.class);

    /**
     * The set passed in is stored as the same object, not copied. getParameters returns that same
     * object.
     */
    private final Set<Parameter> parameters;

    private final ConfigParameterSet configParameterSet;

    ParameterSet(Set<Parameter> parameters, ConfigParameterSet configParameterSet) {
        Utilities.validateNotNull(parameters, "parameters", _log, LogType.ERROR);
        Utilities.validateNotNull(configParameterSet, "configParameterSet", _log, LogType.ERROR);
        this.parameters = parameters;
        this.configParameterSet = configParameterSet;
    }

    public Set<Parameter> getParameters() {
        return parameters;
    }

    /**
     * @return the metaParameterSet
     */
    public ConfigParameterSet getMetaParameterSet() {
        // Returns the configured set these parameters were resolved against.
        return configParameterSet;
    }

}
