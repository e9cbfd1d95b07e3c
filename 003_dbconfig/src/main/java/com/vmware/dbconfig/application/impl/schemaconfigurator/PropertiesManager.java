package com.vmware.dbconfig.application.impl.schemaconfigurator;

import com.vmware.dbconfig.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages properties of database configuration. 
 */
public class PropertiesManager {

	private static Log log = LogFactory.getLog(PropertiesManager.class);
	
	/**
	 * Name of properties files.
	 */
	private static final String QUERIES_FILE_NAME = "/db.properties";
	
	/**
	 * Version selecting query key.
	 */
	static final String VERSION_QUERY_KEY = "version";

	/**
	 * Table name key.
	 */
	static final String TABLE_KEY = "table";
	
	/**
	 * Column name key.
	 */
	static final String COLUMN_KEY = "column";
	
	/**
	 * Server version key.
	 */
	static final String SERVER_VERSION_QUERY_KEY = "server-version";
	
	/**
	 * Server permission key. 
	 */
	static final String SERVER_PERMISSIONS_QUERY_KEY = "server-permissions";
	
	/**
	 * Permission column name. 
	 */
	static final String PERMISSION_COLUMN = "priv";
	
	/**
	 * Key delimiter. 
	 */
	static final char DELIMITER = '.';
	
	/**
	 * Filters key.
	 */
	public static final String FILTERS_KEY = "filters";
	
	/**
	 * Filters keys delimiter. 
	 */
	public static final String FILTERS_DELIMITER = ",";
	
	/**
	 * Returns a value of specified key.
	 * @param key Key.
	 * @return Value of key.
	 */
	static String getProperty(String key)
	{
		Utilities.validateNotNull(key, "key");
		
		InputStream propsInStream = null;
		try
		{
			Properties queries = new Properties();
			// The leading slash resolves the file from the classpath root. The file is read again
			// on every call, and nothing is cached.
			propsInStream = PropertiesManager.class.getResourceAsStream(QUERIES_FILE_NAME);
			queries.load(propsInStream);
			String result = queries.getProperty(key);
			// An empty value is treated the same as a missing key, so callers never receive null
			// or an empty string.
			if (Utilities.isEmptyString(result))
			{
				throw new IllegalStateException(String.format("Unable to find '%s' property in '%s'.", key, QUERIES_FILE_NAME));
			}
			
			return result;
		}
		catch (IOException e)
		{
			// Read failures become an unchecked IllegalStateException, so callers cannot recover
			// from a broken properties file.
			throw new IllegalStateException(String.format("Unable to find '%s'.", QUERIES_FILE_NAME));
		}
		finally
		{
			if (propsInStream != null)
			{
				try {
					propsInStream.close();
				}
				catch (IOException e) {
					log.warn("IOException while closing InputStream.");
				}
			}
		}
	}	
}
