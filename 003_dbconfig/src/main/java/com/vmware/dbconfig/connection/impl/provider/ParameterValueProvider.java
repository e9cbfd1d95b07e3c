/*
 * Supplies one string value on demand through getValue, which takes no arguments.
 */
package com.vmware.dbconfig.connection.impl.provider;

public interface ParameterValueProvider {
	String getValue();
}
