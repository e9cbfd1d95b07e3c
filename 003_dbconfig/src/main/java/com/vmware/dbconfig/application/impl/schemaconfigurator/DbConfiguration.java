package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.application.exceptions.DbException;
import com.vmware.dbconfig.application.exceptions.InsufficientPermissionsException;
import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;
import com.vmware.dbconfig.application.exceptions.InvalidVersionException;
import com.vmware.dbconfig.application.exceptions.UnknownBundleException;
import com.vmware.dbconfig.application.exceptions.VersionProviderException;
import com.vmware.dbconfig.application.impl.schemaconfigurator.filters.Filter;
import com.vmware.dbconfig.application.impl.schemaconfigurator.filters.FilterFactory;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents database configurator. 
 */
public final class DbConfiguration {

	private static Log log = LogFactory.getLog(DbConfiguration.class);
	
	/**
	 * Bundle identifier, to be used as default bundle. 
	 */
	private static final String CLEAN_NSTALL_BUNDLE_ID = "cleaninstall";
	
	/**
	 * Bundles by identifier. 
	 */
	private final Map<String, Bundle> bundles;
	
	/**
	 * List of supported database versions. 
	 */
	private final List<SupportedVersion> supportedVersions;
	
	/**
	 * Name of custom bundle selector. 
	 */
	private final String versionProvider;
	
	/**
	 * Name of table where current bundle is stored. 
	 */
	private final String table;
	
	/**
	 * Name of column in table which stores bundle identifier.
	 */
	private final String column;
	
	/**
	 * Database vendor. 
	 */
	private final String vendor;
	
	/**
	 * Constructor. 
	 * @param vendor Databse vendor.
	 * @param bundles Bundles.
	 * @param supportedVersions Database versions that are supported.
	 * @param versionProvider A name of custom bundle selector.
	 * @param table Name of the table in which the current bundle is stored.
	 * @param column Name of the column in table which stores bundle identifier.
	 * @throws InvalidApplicationConfigurationFileException If passed parameters form invalid database configuration. 
	 */
	public DbConfiguration(
			String vendor, 
			Map<String, Bundle> bundles,
			List<SupportedVersion> supportedVersions,
			String versionProvider,
			String table,
			String column)
			throws InvalidApplicationConfigurationFileException
	{
		Utilities.validateNotEmpty(vendor, "vendor");
		Utilities.validateNotNull(bundles, "bundles");
		Utilities.validateNotNull(supportedVersions, "supportedVersions");
		
		this.vendor = vendor;
		// The map and list are stored as given, not copied.
		this.bundles = bundles;
		this.supportedVersions = supportedVersions;
		
		// Either a provider class name, or both table and column, must be present. When both are
		// given, getBundleName uses the provider.
		boolean invalidBundleSelectorInfo =
			Utilities.isEmptyString(versionProvider)
			&& (Utilities.isEmptyString(table) || Utilities.isEmptyString(column));
		if (invalidBundleSelectorInfo) {
			String message = "Database configuration must have table and column, or schema version provider.";
			throw new InvalidApplicationConfigurationFileException(message);
		}
		
		this.versionProvider = versionProvider;
		this.table = table;
		this.column = column;
		
		if (log.isDebugEnabled()) {
			log.debug(String.format("Constructing DbConfiguration object with bundles '%s' for vendor '%s' ", bundles, vendor));
		}
	}
	
	/**
	 * Configures database.
	 * @param sqlExecutor SqlExecutor object.
	 * @param properties Configuration properties.
	 * @param missingPermissions Returning parameter. Is passed as empty list and retruned as list filled with missing permissions. It may be filled with permissions which belong to parent bundles.
	 * @throws InvalidVersionException If database version is not suported.
	 * @throws DbException In case of database error.
	 * @throws InvalidApplicationConfigurationFileException If current application configuration file is invalid.
	 * @throws VersionProviderException In case of version provider error.
	 * @throws UnknownBundleException If current database schema refers to unknown bundle.
	 * @throws InsufficientPermissionsException If configuration user don't have appropriate permissions.
	 * @throws InsufficientPropertiesException If current database schema cannot be completed with provided configuration user properties.
	 */
	public void configure(SqlExecutor sqlExecutor, 
						  Map<String, String> properties, 
						  List<String> missingPermissions)
		throws InvalidVersionException, DbException,
		InvalidApplicationConfigurationFileException,
		VersionProviderException, 
		UnknownBundleException, 
		InsufficientPermissionsException,
		InsufficientPropertiesException
	{
		Utilities.validateNotNull(sqlExecutor, "sqlExecutor");
		Utilities.validateNotNull(properties, "properties");
		Utilities.validateNotNull(missingPermissions, "missingPermissions");
		
		// The server version is checked first, so an unsupported server fails before any bundle is
		// chosen or installed.
		validateVersion(sqlExecutor);
		String bundleName = getBundleName(sqlExecutor);
		if (log.isDebugEnabled()) {
			log.debug(String.format("First bundle is '%s'.", bundleName));
		}
		installBundle(bundleName, sqlExecutor, missingPermissions, properties);
	}
	
	/**
	 * Installs bundle, and bundles which are inherited by it.
	 * @param bundleName Bundle identifier.
	 * @param sqlExecutor SqlExecutor object.
	 * @param properties Configuration properties.
	 * @param missingPermissions Returning parameter. Is passed as empty list and retruned as list filled with missing permissions. It may be filled with permissions which belong to parent bundles.
	 * @throws UnknownBundleException If current database schema refers to unknown bundle.
	 * @throws InsufficientPermissionsException If configuration user don't have appropriate permissions.
	 * @throws DbException In case of database error.
	 * @throws InsufficientPropertiesException If not enough properties to install bundle.
	 */
	private void installBundle(String bundleName, SqlExecutor sqlExecutor, List<String> missingPermissions, Map<String, String> properties)
		throws UnknownBundleException,
		InsufficientPermissionsException,
		DbException,
		InsufficientPropertiesException
	{
		// The depends links must form a chain that ends in a null or empty identifier. No visited
		// set is kept, so the chain must not loop back.
		Bundle bundle = this.bundles.get(bundleName);
		if (bundle == null) {
			throw new UnknownBundleException(String.format("Unable to find bundle '%s'.", bundleName));
		}
		
		// A bundle is installed before its parent. The same missingPermissions list goes down the
		// chain, and the first failure stops the whole chain.
		bundle.install(sqlExecutor, missingPermissions, properties);
		
		String dependsBundle = bundle.getDependsBundle(); 
		if (log.isDebugEnabled()) {
			log.debug(String.format("Next bundle is '%s'.", dependsBundle));
		}
		if (!Utilities.isEmptyString(dependsBundle)) {
			installBundle(dependsBundle, sqlExecutor, missingPermissions, properties);
		}
	}
	
	/**
	 * Returns bundle to be installed. 
	 * @param sqlExecutor SqlExecutor object.
	 * @return Selecte bundle identifier.
	 * @throws DbException In case of database error.
	 * @throws InvalidApplicationConfigurationFileException If application configuration file is invalid.
	 * @throws VersionProviderException In case of version provider error.
	 */
	private String getBundleName(SqlExecutor sqlExecutor)
		throws DbException,
		InvalidApplicationConfigurationFileException,
		VersionProviderException 
	{
		String result = null;
		
		if (!Utilities.isEmptyString(this.versionProvider)) {
			log.debug("Using version provider to get bundle id.");
			result = getBundleFromProvider(this.versionProvider);
		}
		else if (Utilities.isEmptyString(this.table) || Utilities.isEmptyString(this.column)) {
			throw new InvalidApplicationConfigurationFileException("Configuration file must have table and column to get database schema version or version provider class.");
		}
		else {
			log.debug("Using table to get bundle id.");
			result = getBundleFromTable(sqlExecutor);
		}
		
		// Only the table path can yield null here: no row, an empty value, or a failed query. In
		// each of those cases the "cleaninstall" bundle is installed.
		if (result == null) {
			result = CLEAN_NSTALL_BUNDLE_ID;
		}
		return result;
	}
	
	/**
	 * Returns bundle to be installed.
	 * @param versionProvider Provider class. 
	 * @return Selecte bundle identifier.
	 * @throws VersionProviderException In case of version provider error. 
	 * @throws DbException In case of database error.
	 */
	@SuppressWarnings("unchecked")
	private String getBundleFromProvider(String versionProvider) throws VersionProviderException, DbException
	{
		try
		{
			if (log.isDebugEnabled()) {
				log.debug(String.format("Using class '%s' to get bundle id.", versionProvider));
			}
			// The class needs a no-argument constructor and a getValue method declared on the
			// class itself, since getDeclaredMethod ignores inherited methods.
			Class classObject = Class.forName(versionProvider);
			Method method = classObject.getDeclaredMethod("getValue");
			Object instance = classObject.newInstance();
			// If getValue returns null, toString throws a NullPointerException. The catch below
			// turns it into a VersionProviderException, so this path never returns null.
			return method.invoke(instance).toString();
		}
		catch (ClassNotFoundException e)
		{
			throw new VersionProviderException(String.format("Unable to find class '%s'.", versionProvider));
		}
		catch (Exception e)
		{
			throw new VersionProviderException(e);
		}
	}
	
	/**
	 * Returns bundle to be installed.
	 * @param sqlExecutor SqlExecutor object. 
	 * @return Selected bundle identifier.
	 * @throws DbException In case of database error.
	 */
	private String getBundleFromTable(SqlExecutor sqlExecutor) throws DbException
	{
		String versionSelectingQuery = null;
		
		try
		{
			// The "version" query from db.properties is filled from placeholders named "table" and
			// "column".
			versionSelectingQuery = PropertiesManager.getProperty(PropertiesManager.VERSION_QUERY_KEY);
			Map<String, String> replaceValues = new HashMap<String, String>();
			replaceValues.put(PropertiesManager.TABLE_KEY, this.table);
			replaceValues.put(PropertiesManager.COLUMN_KEY, this.column);
			versionSelectingQuery = Utilities.replace(versionSelectingQuery, replaceValues);
			
			if (log.isDebugEnabled()) {
				log.debug(String.format("Using query '%s' to get bundle id.", versionSelectingQuery));
			}
			ResultSet result = null;
			try
			{
				// Any query failure, for example a table that does not exist yet, is treated as
				// "no recorded version" and leads to a clean install.
				result = sqlExecutor.executeQuery(versionSelectingQuery);
			}
			catch (DbException e)
			{
				if (log.isDebugEnabled()) {
					log.debug(String.format("Version selecting query returned '%s'.", e.getMessage()));
				}
				return null;
			}
			
			// Only the first row is read.
			if (!result.next())
			{
				log.debug("Version selecting query returned empty result.");
				return null;
			}
			
			// The value is read by column name, so the query must return a column named exactly as
			// configured.
			String version =  result.getString(this.column);
			if (Utilities.isEmptyString(version)) {
				log.debug("Version selecting query returned empty value.");
				return null;
			}
			return version;
		}
		catch (InsufficientPropertiesException e)
		{
			// This arises only if the query template uses a placeholder other than table or
			// column, which is a property file problem, hence unchecked.
			throw new IllegalStateException(String.format("Unable to build version selecting query '%s'.", versionSelectingQuery));
		}
		catch (SQLException e)
		{
			throw new DbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Checks if current database is supported.
	 * @param sqlExecutor SqlExecutor object.
	 * @throws InvalidVersionException If database version is not suported.
	 * @throws DbException In case of database error.
	 */
	private void validateVersion(SqlExecutor sqlExecutor) throws InvalidVersionException, DbException
	{
		log.debug("Validating database version.");
		String dbVersionSelectingQuery = PropertiesManager.getProperty(vendor + PropertiesManager.DELIMITER + PropertiesManager.SERVER_VERSION_QUERY_KEY);
		ResultSet result = sqlExecutor.executeQuery(dbVersionSelectingQuery);
		
		Map<String, String> versionProperties = new HashMap<String, String>();  
		try
		{
			// Only the first row is used. Column names and non-null values are lowercased, so
			// filters and supported versions must compare in lower case. Null values are stored as
			// null.
			if (result.next())
			{
				ResultSetMetaData rsmd = result.getMetaData();
				int numColumns = rsmd.getColumnCount();
				for (int i = 1; i < (numColumns + 1); i++)
				{
					String columnName = rsmd.getColumnName(i).toLowerCase();
					String value = result.getString(i);
					if (value != null)
					{
						value = value.toLowerCase();
					}
					versionProperties.put(columnName, value);
				}
			}
			else
			{
				throw new DbException("Unable to get server version, returned result set is empty.");
			}
		}
		catch (SQLException e)
		{
			throw new DbException(e.getMessage(), e);
		}
			
		// Filters run before matching and may rewrite the map in place.
		applyFilters(versionProperties);		
		
		// The first supported version that validates ends the check. An empty list always throws
		// InvalidVersionException.
		for (SupportedVersion supportedVersion : this.supportedVersions)
		{
			if (supportedVersion.validate(versionProperties)) {
				return;
			}
		}
		
		throw new InvalidVersionException(String.format("Database version '%s' is not supported.", versionProperties)); 
	}
	
	/**
	 * Applyes filters before validation. 
	 * @param versionProperties Server version properties.
	 */
	private void applyFilters(Map<String, String> versionProperties)
	{
		String allFiltersString = PropertiesManager.getProperty(vendor + PropertiesManager.DELIMITER + PropertiesManager.FILTERS_KEY);
		// Every vendor needs a non-empty "filters" entry, or getProperty throws. Names are split
		// on "," without trimming, so "a, b" yields " b".
		String[] filterNames = allFiltersString.split(PropertiesManager.FILTERS_DELIMITER);
		for (String filterName : filterNames)
		{
			Filter filter = FilterFactory.createFilter(filterName);
			filter.apply(versionProperties);
		}
	}
}
