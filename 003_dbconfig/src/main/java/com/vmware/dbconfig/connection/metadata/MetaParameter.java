/*
 * Describes one connection parameter: its name, its description, whether it is required, and its
 * default and provided values.
 */
package com.vmware.dbconfig.connection.metadata;

import com.vmware.dbconfig.connection.exceptions.ValueProviderException;

public interface MetaParameter {
	public String getName();

	public String getDescription();

	public boolean isRequired();

	public String getDefaultValue();

	/**
	 * May throw ValueProviderException, which getDefaultValue does not declare.
	 */
	public String getProvidedValue() throws ValueProviderException;
}
