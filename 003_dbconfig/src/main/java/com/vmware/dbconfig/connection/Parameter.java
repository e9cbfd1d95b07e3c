/*
 * Pairs one configured parameter definition with its resolved string value. The name is always
 * read from the definition. Instances are built only within this package, as ValidParameterSetData
 * resolves input.
 */
package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.impl.configdata.ConfigParameter;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is intended to be immutable.
 */
public class Parameter {

    private static Log _log = LogFactory.getLog(Parameter.class);

    private final ConfigParameter configParameter;

    private final String value;

    Parameter(ConfigParameter configParameter, String value) {
        Utilities.validateNotNull(configParameter, "configParameter", _log, LogType.ERROR);
        // The value must be non-empty here, so callers create a Parameter only after a value has
        // been resolved.
        Utilities.validateNotEmpty(value, "value", _log, LogType.ERROR);
        this.configParameter = configParameter;
        this.value = value;
    }

    public String getName() {
        return configParameter.getName();
    }

    public String getValue() {
        return value;
    }

}
