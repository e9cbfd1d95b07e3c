package com.vmware.dbconfig.application.impl.schemaconfigurator;

/**
 * Represents database configuration property. 
 */
public interface Property {
	/**
	 * Checks if value is valid for property. 
	 * @param value Value to be checked. 
	 * @return True if value is valie, falseo otherwise. 
	 */
	boolean validate(String value);
}
