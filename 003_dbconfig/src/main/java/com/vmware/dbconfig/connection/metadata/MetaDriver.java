/*
 * Describes one database driver by its name, type and description.
 */
package com.vmware.dbconfig.connection.metadata;

public interface MetaDriver {
	public String getName();
	public String getType();
	public String getDescription();
}
