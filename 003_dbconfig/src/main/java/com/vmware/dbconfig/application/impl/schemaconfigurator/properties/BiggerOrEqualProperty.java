/*
 * Accepts a value when it compares at or above any one of the configured thresholds, comparing
 * without regard to case and only over each threshold's length.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.properties;

import com.vmware.dbconfig.application.impl.schemaconfigurator.Property;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BiggerOrEqualProperty implements Property {
    
    private static Log log = LogFactory.getLog(BiggerOrEqualProperty.class);

    private final List<String> propertyValues;
    
    public BiggerOrEqualProperty(List<String> values) {
        Utilities.validateNotNull(values, "values");
        this.propertyValues = values;
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Constructing BiggerOrEqualProperty with values '%s'.", values));
        }
    }
    
    @Override
    public boolean validate(String value) 
    {
        Utilities.validateNotEmpty(value, "value");
        
        // Thresholds are tried in list order and the first one the value meets returns true; an
        // empty list returns false.
        for (String propertyValue: propertyValues) {
            propertyValue = propertyValue.trim();
            String preProcessedValue = null;
            // A trimmed value shorter than the current threshold ends the whole check with false,
            // even when later thresholds in the list are shorter.
            if (value.trim().length() < propertyValue.length()) {
                return false;
            }
            else {
                preProcessedValue = value.trim().substring(0, propertyValue.length());
            }
            
            if (log.isDebugEnabled()) {
                log.debug(String.format("Comparing BiggerOrEqualProperty '%s' with '%s'.", 
                        propertyValue, preProcessedValue));
            }
            
        	int result = propertyValue.compareToIgnoreCase(preProcessedValue);
            if (result <= 0) {
                return true;
            }
        }
        return false;
    }

}
