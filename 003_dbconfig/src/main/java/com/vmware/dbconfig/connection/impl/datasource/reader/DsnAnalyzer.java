/*
 * Chooses and runs a database-specific analyzer for a named ODBC DSN, using values read from the
 * registry under a caller-supplied hive. The static analyze method reads the DSN's driver
 * description and DLL, records them in the caller's map, and picks a subclass by the DLL's file
 * name. It then calls that subclass's analyze, which may set a JDBC URL and driver class through
 * the protected setters and add entries to the same shared map. While either value is unset, the
 * getters return the jdbc:odbc bridge URL and bridge driver class instead.
 */
package com.vmware.dbconfig.connection.impl.datasource.reader;

import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.utilities.RegistryEditor;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides method to determine what type of DSN we are dealing with and the underlying url.
 * The url is determined from a specified DSN name, and the Registry on Windows.
 */
public abstract class DsnAnalyzer {

    /**
     * These constants are the keys that this class and its subclasses write into the caller's
     * properties map.
     */
    public static final String DRIVER_CLASS = "driverClass";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String DATABASE = "database";

    public static final String DRIVER_DLL = "driverDll";

    public static final String DRIVER="driver";

    public static final String DB_TYPE = "dbtype";
    public static final String INTEGRATED_SECURITY = "integrated-security";
    public static final String INSTANCE = "instance";

    public static final String ORACLE_HOME = "oracleHome";

    public String getDsn()  {
        return _dsn;
    }
    /**
     * Falls back to the bridge URL: a DSN named vc gives jdbc:odbc:vc.
     */
    public String getUrl()  {
        return _url == null ? _bridgeUrl : _url;
    }

    protected void setUrl(String url) { _url = url; }

    public String getDriverClass()  {
        return _driverClass == null ? _bridgeDriverClass : _driverClass;
    }

    protected void setDriverClass(String driverClass) { _driverClass = driverClass; }

    /**
     * This checks only _url, so after defaultToJdbcOdbc it reports true even though getUrl still
     * returns the bridge URL.
     */
    public boolean isUnsupported() {
        return _url == null;
    }

    public abstract String getDbType();

    // ----- Static methods -----

    public static DsnAnalyzer analyze(String dsn, Map<String, String> extractedProperties, String dsnHive)
        throws InavalidDsnException
    {
        // The ODBC Data Sources listing under the hive has one value per DSN, whose data is the
        // driver description.
        String driverType = getRegKey(dsnHive + "\\ODBC Data Sources", dsn);

        // Both values are stored before the validity check, so the caller's map receives them even
        // when the exception below follows.
        extractedProperties.put(DRIVER, driverType);

        String driverDll = getRegKey(dsnHive + "\\" + dsn, "Driver");
        extractedProperties.put(DRIVER_DLL, driverDll);
        
        if (driverDll == null || driverType == null) {
            throw new InavalidDsnException("Invalid DSN " + dsn);
        }

        _log.debug("driverType = \"" + driverType + "\", driverDll = \"" + driverDll + "\"");

        DsnAnalyzer ret = null;

        // Matching is case-insensitive, so a path ending in SQLNCLI10.DLL selects the SQL Server
        // analyzer.
        String d = driverDll.toLowerCase();
        // determine the provider info
        if (d.endsWith("sqlncli.dll") || d.endsWith("sqlncli10.dll")) {
            _log.debug("dbtype = mssql");
            ret = new SqlServerDsnAnalyzer(dsn, extractedProperties, dsnHive);
            extractedProperties.put(DB_TYPE, "mssql");
        }
        else if (d.endsWith("sqora32.dll")) {
            _log.debug("dbtype = oracle");
            ret = new OracleDsnAnalyzer(dsn, extractedProperties, dsnHive);
            extractedProperties.put(DB_TYPE, "oracle");
        }
        else if (d.endsWith("db2cli.dll") || d.endsWith("db2clio.dll")) {
            _log.debug("dbtype = db2");
            ret = new Db2DsnAnalyzer(dsn, driverType, extractedProperties, dsnHive);
            extractedProperties.put(DB_TYPE, "db2");
        }
        else {
            throw new InavalidDsnException("Unknown DSN type for " + dsn + ": type = "  +
                            driverType + ", driver = " + driverDll);
        }

        // An analyzer that cannot resolve the DSN does not throw, so callers must check
        // isUnsupported or accept the bridge fallback.
        ret.analyze();

        _log.debug("url = \"" + ret.getUrl() + "\"");

        return ret;
    }

    /**
     * After analyze(), falls back on using the standard jdbc-odbc bridge
     */
    public void defaultToJdbcOdbc() {
        // Clearing both fields makes getUrl and getDriverClass return the bridge values.
        setDriverClass(null);
        setUrl(null);
    }

    protected abstract void analyze();

    private static String getRegKey(String key, String valueName) {
        return RegistryEditor.getValue(key, valueName);
    }

    protected String getDsnRegKey(String valueName) {
        return getRegKey(_dsnKey, valueName);
    }

    protected DsnAnalyzer(String dsn, Map<String, String> propertiesHook, String dsnHive)
    {
        _dsn = dsn;
        // With hive H and DSN vc this gives H\vc, the same key the static analyze reads Driver
        // from, and the key getDsnRegKey queries.
        _dsnKey = dsnHive + "\\" + dsn;
        _bridgeUrl = "jdbc:odbc:" + dsn;
        _propertiesHook = propertiesHook;
    }

    private static Log _log = LogFactory.getLog(DsnAnalyzer.class);

    private final String _dsn;

    private final String _dsnKey;

    private String _url;

    private final String _bridgeUrl;

    private String _driverClass;

    private static final String _bridgeDriverClass = "sun.jdbc.odbc.JdbcOdbcDriver";

    /**
     * This is the caller's map, shared with the static analyze method, so subclasses write their
     * results directly into it.
     */
    protected Map<String, String> _propertiesHook;
}
