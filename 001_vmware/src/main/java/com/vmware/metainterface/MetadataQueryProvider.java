/*
 * Declares the getters a database-specific provider implements, each returning the SQL text of one
 * catalog query or check as a string.
 */
package com.vmware.metainterface;

public interface MetadataQueryProvider {
	
	public String getColumnsSql();
	public String getConstraintsSql();
	public String getIndexesSql();
	public String getRoutinesSql();
	public String getTablesSql();
	public String getTriggersSql();
	public String getViewsSql();
	public String getCompatibilitySql();
	public String getSchemasSql();
	public String getPermissionsSql();
	public String getVcVersionSql();

}
