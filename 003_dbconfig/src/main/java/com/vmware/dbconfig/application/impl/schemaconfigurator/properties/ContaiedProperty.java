/*
 * Accepts a value when, after both sides are trimmed, it contains any one of the configured
 * strings as a substring.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.properties;

import com.vmware.dbconfig.application.impl.schemaconfigurator.Property;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContaiedProperty implements Property {
    
    private static Log log = LogFactory.getLog(ContaiedProperty.class);

    private final List<String> propertyValues;
    
    public ContaiedProperty(List<String> values) {
        Utilities.validateNotNull(values, "values");
        this.propertyValues = values;
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Constructing ContaiedProperty with values '%s'.", values));
        }
    }
    
    @Override
    public boolean validate(String value) {
        Utilities.validateNotEmpty(value, "value");
        
        value = value.trim();
        // Alternatives are tried in order and the first hit returns true; an empty list always
        // yields false, while a configured string that trims to empty matches any value.
        for (String propertyValue: propertyValues) {
            propertyValue = propertyValue.trim();
            
            if (log.isDebugEnabled()) {
                log.debug(String.format("Comparing ContaiedProperty '%s' with '%s'.", propertyValue, value));
            }
            
            // The match is case-sensitive: "Enterprise" is found in "Oracle Enterprise Edition",
            // but "enterprise" is not.
            if (value.contains(propertyValue)) {
                return true;
            }
        }

        return false;
    }

}
