/*
 * Accepts a value when, after both sides are trimmed, it equals any one of the configured strings
 * ignoring case.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.properties;

import com.vmware.dbconfig.application.impl.schemaconfigurator.Property;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EqualsProperty implements Property {
    
    private static Log log = LogFactory.getLog(EqualsProperty.class);

    private final List<String> propertyValues;
    
    public EqualsProperty(List<String> values) {
        Utilities.validateNotNull(values, "values");
        this.propertyValues = values;
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Constructing EqualsProperty with values '%s'.", values));
        }
    }
    
    @Override
    public boolean validate(String value) {
        Utilities.validateNotEmpty(value, "value");
        
        value = value.trim();
        // Alternatives are tried in order and the first equal one returns true; an empty list
        // always yields false.
        for (String propertyValue: propertyValues) {
            propertyValue = propertyValue.trim();
            
            if (log.isDebugEnabled()) {
                log.debug(String.format("Comparing EqualsProperty '%s' with '%s'.", propertyValue, value));
            }
            
            // Case is ignored but nothing else is normalised, so "Standard" matches "standard"
            // while "10.2" does not match "10.2.0".
            if (propertyValue.equalsIgnoreCase(value)) {
                return true;
            }
        }

        return false;
    }

}
