package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InsufficientPermissionsException;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents database configuration bundle. 
 */
public class BundleImpl implements Bundle {

	private static Log log = LogFactory.getLog(BundleImpl.class);
	
	/**
	 * Database vendor. 
	 */
	private final String vendor;
	
	/**
	 * Permissions which are required for bundle installation. 
	 */
	private final List<String> reqiuredPrivileges;
	
	/**
	 * Queries for getting current permissions.
	 */
	private final List<String> queries;

	/**
	 * Paths to database schema installation scripts.
	 */
	private final List<String> installScripts;
	
	/**
	 * Identifier of parent bundle. 
	 */
	private final String depends;
	
	/**
	 * Constructor. 
	 * @param privileges Permissions which are required for bundle installation.
	 * @param queries Queries for getting current permissions.
	 * @param installScripts Paths to database schema installation scripts. Each script will be run in order they are stored in list.
	 * @param depends Identifier of parent bundle.
	 * @param vendor Database vendor.
	 */
	public BundleImpl(
			List<String> privileges,
			List<String> queries,
			List<String> installScripts,
			String depends,
			String vendor)
	{
		Utilities.validateNotEmpty(vendor, "vendor");
		Utilities.validateNotNull(privileges, "privileges");
		Utilities.validateNotNull(installScripts, "installScripts");
			
		this.vendor = vendor;
		// unmodifiableList is a read-only view, not a copy, so later changes to the caller's list
		// still show through.
		this.reqiuredPrivileges = Collections.unmodifiableList(privileges);
		this.installScripts = Collections.unmodifiableList(installScripts);
		this.depends = depends;
		
		// Extra permission queries are optional. A null becomes an empty list, so checkPermissions
		// then relies on the default query alone.
		if (queries != null)
		{
			this.queries = Collections.unmodifiableList(queries);
		}
		else
		{
			this.queries = Collections.emptyList(); 
		}
		
		if (log.isDebugEnabled()) {
			log.debug(String.format("Constructing bundle with privileges '%s', queries '%s', install scripts '%s', depends '%s' for vendor '%s'", privileges, queries, installScripts, depends, vendor));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void install(SqlExecutor sqlExecutor, List<String> missingPermissions, Map<String, String> properties)
			throws InsufficientPermissionsException, DbException, InsufficientPropertiesException
	{
		Utilities.validateNotNull(sqlExecutor, "sqlExecutor");
		Utilities.validateNotNull(missingPermissions, "missingPermissions");
		Utilities.validateNotNull(properties, "properties");
		
		// Permissions are checked before any script runs, so a missing permission stops this
		// bundle before it changes the database.
		checkPermissions(sqlExecutor, missingPermissions);
		installBundle(sqlExecutor, properties);
	}
	
	/**
	 * Checks if there are enough permissions to install bundle.
	 * @param sqlExecutor SqlExecutor object.
	 * @param missingPermissions Returning parameter. Is passed as empty list and retruned as list filled with missing permissions.
	 * @throws InsufficientPermissionsException If configuration user don't have appropriate permissions.
	 * @throws DbException In case of database error.
	 */
	private void checkPermissions(SqlExecutor sqlExecutor, List<String> missingPermissions)
			throws InsufficientPermissionsException, DbException
	{
		List<String> currentPrivileges = new LinkedList<String>();
		
		// The key is vendor + '.' + "server-permissions", e.g. vendor "v1" gives
		// "v1.server-permissions". getProperty throws if the key is absent or empty.
		String permissionsQuery = PropertiesManager.getProperty(vendor + PropertiesManager.DELIMITER + PropertiesManager.SERVER_PERMISSIONS_QUERY_KEY);
		if (log.isDebugEnabled()) {
			log.debug(String.format("Adding requested privileges using default query '%s'.", permissionsQuery));
		}
		
		ResultSet defaultQueryResult  = sqlExecutor.executeQuery(permissionsQuery);
		try {
			String permission = null;
			// Every row adds its "priv" column value. Duplicates are harmless because the list is
			// only used with removeAll.
			while (defaultQueryResult.next()) {
				permission = defaultQueryResult.getString(PropertiesManager.PERMISSION_COLUMN);
				currentPrivileges.add(permission);
			}
		}
		catch (SQLException e) {
			throw new DbException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Adding requested privileges using queries from configuration file.");
		}
		// Each configured query must also return a "priv" column. Its rows are merged with the
		// default query's rows.
		for (String confFileQuery : this.queries)
		{
			ResultSet confFileQueriesResult = sqlExecutor.executeQuery(confFileQuery);
			try {
				String permission = null;
				while (confFileQueriesResult.next()) {
					permission = confFileQueriesResult.getString(PropertiesManager.PERMISSION_COLUMN);
					currentPrivileges.add(permission);
				}
			}
			catch (SQLException e) {
				throw new DbException(e);
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug(String.format("Current privileges '%s', reqired privileges '%s'.", currentPrivileges, this.reqiuredPrivileges));
		}
		// The copy keeps reqiuredPrivileges intact. Matching is exact, case-sensitive string
		// equality. Example: required [A, B], current [A, C] gives missing [B].
		List<String> permissions = new LinkedList<String>(this.reqiuredPrivileges);
		permissions.removeAll(currentPrivileges);
		// The list is cleared on every call, so it ends empty on success. After a failure it holds
		// only the failing bundle's missing permissions.
		missingPermissions.clear();
		missingPermissions.addAll(permissions);
		if (!permissions.isEmpty()) {
			throw new InsufficientPermissionsException(String.format("Missing permissions for installing bundle '%s'", permissions));
		}
	}

	/**
	 * Runs database installation scripts.
	 * @param sqlExecutor SqlExecutor object.
	 * @param properties Configuration files. Used to build final installation script.
	 * @throws DbException In case of database error.
	 * @throws InsufficientPropertiesException If not enough properties is passed to build final installation script.
	 */
	private void installBundle(SqlExecutor sqlExecutor, Map<String, String> properties) throws DbException, InsufficientPropertiesException {
		if (log.isDebugEnabled()) {
			log.debug(String.format("Running install scripts with properties '%s'.", properties));
		}
		
		for (String installScript : this.installScripts) {
			if (log.isDebugEnabled()) {
				log.debug(String.format("Running install script '%s'.", installScript));
			}
			
			// The path is substituted before loading because the file name itself may contain
			// placeholders. The content is substituted after loading.
			installScript = Utilities.replace(installScript, properties);
			String script = loadScript(installScript);
			// Every placeholder in the script text needs a property, otherwise
			// InsufficientPropertiesException is thrown before this script executes. Scripts that
			// already ran stay applied.
			script = Utilities.replace(script, properties);
			sqlExecutor.execute(script);
		}
	}
	
	/**
	 * Loads script content.
	 * @param sourceFilePath Path to script file.
	 * @return Script content.
	 * @throws DbException In case of database error.
	 */
	private String loadScript(String sourceFilePath) throws DbException
	{
		// The file is read in 1024-character chunks with the platform default charset.
		char[] chr = new char[1024];
		StringBuffer buffer = new StringBuffer();
		int len;
		FileReader reader = null;
		try
		{
			reader = new FileReader(sourceFilePath);
			// read returns -1 at end of file, which ends the loop.
			while ((len = reader.read(chr)) > 0)
			{
				buffer.append(chr, 0, len);
			}
			
		}
		catch (FileNotFoundException e)
		{
			// A missing script file surfaces as an unchecked IllegalStateException, not as
			// DbException.
			throw new IllegalStateException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new DbException(e.getMessage(), e);
		}
		finally
		{
			if (reader != null)
			{
				try {
					reader.close();
				}
				catch (IOException e) {
					log.warn("IOException while closing FileReaded.");
				}
			}
		}
			
		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDependsBundle() {
		return this.depends;
	}

}
