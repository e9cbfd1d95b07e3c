/*
 * Replaces the raw "product" entry in the version data with one of three coarse edition labels.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.filters;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleProduct implements Filter {

	private static Log log = LogFactory.getLog(OracleProduct.class);
	
	private static final String PRODUCT_COLUMN = "product";
	
	private static final String PERSONAL = "personal";
	private static final String ENTERPRISE = "enterprise";
	private static final String STANDARD = "standard";
	
	@Override
	public void apply(Map<String, String> data) {
		// The entry is removed first, so when the value is missing or empty the map ends up with
		// no "product" key at all and only a warning is logged.
		String actualValue = data.remove(PRODUCT_COLUMN);
		
		if (!Utilities.isEmptyString(actualValue)) {
			actualValue = actualValue.trim();
			
			if (log.isDebugEnabled()) {
				log.debug(String.format("Applying filter OracleProduct to '%s' with value '%s'.", 
						PRODUCT_COLUMN, actualValue));
			}
			
			// The checks are case-sensitive and run in order: a trimmed value starting with
			// "personal" wins, then one ending with "enterprise edition", and any other value
			// becomes "standard".
			if (actualValue.startsWith("personal")) {
				data.put(PRODUCT_COLUMN, PERSONAL);
			}
			else if (actualValue.endsWith("enterprise edition")) {
				data.put(PRODUCT_COLUMN, ENTERPRISE);
			}
			else {
				data.put(PRODUCT_COLUMN, STANDARD);
			}
		}
		else {
			log.warn("Property to wich filter is applied is missing.");
		}
	}

}
