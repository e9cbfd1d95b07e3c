package com.vmware.dbconfig.connection.impl.datasource.reader;

import java.util.Map;

/**
 * Turns a SQL Server ODBC DSN into a Microsoft JDBC URL. Server may be "host", "host\instance" or
 * "host,port", and "." or "(local)" means localhost.
 */
public class SqlServerDsnAnalyzer extends DsnAnalyzer
{
    /**
     * SQL Server DSNs in the ODBC registry provide URL-like property values
     *  so the analysis is very straightforward.
     *  
     * @param dsn String name of DSN as read in.
     * @param propertiesHook Map in which to accumulate parsed values.
     * @param dsnHive String registry location of the DSN
     */
    public SqlServerDsnAnalyzer (String dsn, Map<String, String> propertiesHook, String dsnHive)
    {
        super(dsn, propertiesHook, dsnHive);
    }


    /**
     * Analyze the DSN for access information.  If successful,
     *  set the URL and driver class and also
     *  set properties based on the DSN.
     */
    @Override
    protected void analyze()
    {
        String db = getDsnRegKey("Database");
        // Raw registry values are stored even when null.
        _propertiesHook.put("database", db);
        String server = getDsnRegKey("Server");
        String trusted= getDsnRegKey("Trusted_Connection");
        _propertiesHook.put("integrated-security", trusted);
        if (server == null || server.length() == 0)
        {
            // With no Server key, the DSN name itself is used as the host.
            server = getDsn();
            _propertiesHook.put("host", server);
        }
        else
        {
            if(server.equals(".")||server.equalsIgnoreCase("(local)"))
            {
                server = "localhost";
                _propertiesHook.put("host", server);
            }
            int slashpos = server.indexOf('\\');
            if (slashpos >= 0)
            {
                String host = server.substring(0, slashpos);
                _propertiesHook.put("host", host);
                String instance = server.substring(slashpos + 1);
                _propertiesHook.put("instance", instance);
                if(host.equals(".")||host.equalsIgnoreCase("(local)"))
                {
                    server = "localhost\\"+instance;
                    _propertiesHook.put("host", "localhost");
                }
            }
            // The test is commapos > 0, so a leading comma is not taken as a port separator.
            // Example: "dbhost,1433" becomes "dbhost:1433" with "port" = "1433".
            int commapos = server.indexOf(',');
            if(commapos>0)
            {
                String host = server.substring(0, commapos);
                if(host.equals(".")||host.equalsIgnoreCase("(local)"))
                {
                    host = "localhost";
                }
                _propertiesHook.put("host", host);
                String port = server.substring(commapos + 1);
                _propertiesHook.put("port", port);
                server = host+":"+port;
                
            }
        }
        
        //
        // set driver class
        //
        setDriverClass("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        _propertiesHook.put("driverClass", "com.microsoft.sqlserver.jdbc.SQLServerDriver");

        String dbQual = "";
        if (db != null && db.length() > 0)
        {
            dbQual = ";databaseName=" + db;
        }
        String url = "jdbc:sqlserver://" + server + dbQual;
        if (trusted != null && trusted.equalsIgnoreCase("yes"))
        {
            url = url + ";integratedSecurity=true";
        }
        setUrl(url);
    }


    /* (non-Javadoc)
     * @see com.vmware.dbconfig.connection.impl.datasource.reader.DsnAnalyzer#getDbType()
     */
    @Override
    public String getDbType()
    {
        return "mssql";
    }
}
