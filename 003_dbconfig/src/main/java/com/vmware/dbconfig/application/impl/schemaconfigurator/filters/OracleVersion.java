/*
 * Splits the raw "version" entry in the version data into a fixed-width "version" part and a
 * "patch" part.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.filters;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleVersion implements Filter {
	
	private static Log log = LogFactory.getLog(OracleVersion.class);
	
	private static final String VERSION_COLUMN = "version";
	private static final String PATCH_COLUMN = "patch";
	private static final int VERSION_PATCH_DELIMITER_POSITION = 4;

	@Override
	public void apply(Map<String, String> data) {
		// Because the entry is removed first, a missing or empty value leaves no "version" entry
		// and adds no patch, and nothing is logged.
		String actualValue = data.remove(VERSION_COLUMN);
		
		if (!Utilities.isEmptyString(actualValue)) {
			actualValue = actualValue.trim();
			
			if (log.isDebugEnabled()) {
				log.debug(String.format("Applying filter OracleVersion to '%s' with value '%s'.", 
						VERSION_COLUMN, actualValue));
			}
			
			String version = actualValue.substring(0, VERSION_PATCH_DELIMITER_POSITION);
			data.put(VERSION_COLUMN, version);
			String patch = actualValue.substring(VERSION_PATCH_DELIMITER_POSITION + 1);
			data.put(PATCH_COLUMN, patch);
		}
	}

}
