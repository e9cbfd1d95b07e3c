package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InsufficientPermissionsException;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.util.List;
import java.util.Map;

/**
 * Represents database configuration bundle. 
 */
public interface Bundle {
	/**
	 * Installs bundle.
	 * @param sqlExecutor SqlExecutor object.
	 * @param missingPermissions Returning parameter. Is passed as empty list and retruned as list filled with missing permissions. It may be filled with permissions which belong to parent bundles.
	 * @param properties Database configuration properties.
	 * @throws InsufficientPermissionsException If configuration user don't have appropriate permissions.
	 * @throws DbException In case of database error.
	 * @throws InsufficientPropertiesException If not enough properties to install bundle.
	 */
	void install(SqlExecutor sqlExecutor, List<String> missingPermissions, Map<String, String> properties) throws InsufficientPermissionsException, DbException, InsufficientPropertiesException;
	/**
	 * Returns identifier of inherited bundle. 
	 * @return Parent bundle, or null.
	 */
	String getDependsBundle();
}
