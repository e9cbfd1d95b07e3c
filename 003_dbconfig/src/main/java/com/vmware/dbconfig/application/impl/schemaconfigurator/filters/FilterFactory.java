/*
 * Maps a filter name taken from configuration to a Filter, creating a new instance on every call.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator.filters;

import com.vmware.dbconfig.utilities.Utilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterFactory {
	
	private static Log log = LogFactory.getLog(FilterFactory.class);
	
	private static final String ORACLE_PRODUCT = "OracleProduct";
	private static final String ORACLE_VERSION = "OracleVersion";
	
	public static Filter createFilter(String filterName) {
		Utilities.validateNotNull(filterName, "filterName");
		
		// Names are trimmed and matched ignoring case, so " oracleproduct " yields an
		// OracleProduct.
		filterName = filterName.trim();
		
		if (log.isDebugEnabled()) {
			log.debug(String.format("Constructing filter '%s'.", filterName));
		}
		
		if (ORACLE_PRODUCT.equalsIgnoreCase(filterName)) {
			return new OracleProduct();
		}
		
		if (ORACLE_VERSION.equalsIgnoreCase(filterName)) {
			return new OracleVersion();
		}
		
		// Any other name fails here with IllegalStateException instead of returning null.
		throw new IllegalStateException(String.format("Unable to find implemantation for '%s' filter.", filterName));
	}

}
