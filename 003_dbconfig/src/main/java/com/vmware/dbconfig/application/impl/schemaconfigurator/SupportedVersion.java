/*
 * Describes one supported database version as a set of named conditions and checks whether the
 * current version data meets all of them.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SupportedVersion {

    private static Log log = LogFactory.getLog(SupportedVersion.class);

    private final Map<String, Property> versionData;

    public SupportedVersion(Map<String, Property> versionData) {
        Utilities.validateNotNull(versionData, "versionData");
        // The unmodifiable wrapper is a read-only view: this class cannot change the map, but
        // changes made through the caller's own reference still show through.
        this.versionData = Collections.unmodifiableMap(versionData);

        if (log.isDebugEnabled()) {
            log.debug(String.format("Constructing SupportedVersion object with version data '%s'.", 
                    this.versionData));
        }
    }

    /**
     * Returns true only if every named property is present in currentVersionData and its Property
     * accepts the value; keys found only in currentVersionData are ignored, and an empty
     * versionData accepts any input. Example: {version: prefix "10.2"} against {version: "10.2.0",
     * product: "standard"} passes.
     */
    public boolean validate(Map<String, String> currentVersionData) {
        Utilities.validateNotNull(currentVersionData, "currentVersionData");
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("Validating SupportedVersion '%s' with current version '%s'", versionData, currentVersionData));
        }
        
        String currentPropertyValue = null;

        for (String propertyName : versionData.keySet()) {
            currentPropertyValue = currentVersionData.get(propertyName);
            if (currentPropertyValue == null) {
                return false;
            }

            Property property = versionData.get(propertyName);
            if (!property.validate(currentPropertyValue)) {
                return false;
            }
        }

        return true;
    }

}
