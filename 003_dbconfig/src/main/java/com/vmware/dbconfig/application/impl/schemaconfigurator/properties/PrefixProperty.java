/*
 * Accepts a value when, after both sides are trimmed, it begins with any one of the configured
 * strings.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.properties;

import com.vmware.dbconfig.application.impl.schemaconfigurator.Property;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrefixProperty implements Property {
    
    private static Log log = LogFactory.getLog(PrefixProperty.class);

    private final List<String> propertyValues;
    
    public PrefixProperty(List<String> values) {
        Utilities.validateNotNull(values, "values");
        this.propertyValues = values;
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Constructing StartsWithProperty with values '%s'.", values));
        }
    }
    
    @Override
    public boolean validate(String value) 
    {
        Utilities.validateNotEmpty(value, "value");
        
        value = value.trim();
        // Alternatives are tried in order and the first match returns true; an empty list always
        // yields false.
        for (String propertyValue: propertyValues) {
            propertyValue = propertyValue.trim();
            
            if (log.isDebugEnabled()) {
                log.debug(String.format("Comparing PrefixProperty '%s' with '%s'.", propertyValue, value));
            }
            
            if (value.startsWith(propertyValue)) {
                return true;
            }
        }

        return false;
    }

}
