package com.vmware.dbconfig.connection.impl.datasource.reader;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.net.jdbc.nl.NLParamParser;
import oracle.net.jdbc.nl.NVPair;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds an Oracle thin-driver URL from an ODBC DSN. ServerName is either a literal
 * host/port/instance or a TNS name that is resolved through a tnsnames.ora file.
 */
public class OracleDsnAnalyzer extends DsnAnalyzer
{
    /** logger */
    private static Log _log = LogFactory.getLog(OracleDsnAnalyzer.class);


    /**
     * Constructor for Oracle DSN analyzer.
     * @param dsn String name of DSN.  Should match Registry.
     * @param propertiesHook Map for accumulation of values inferred from DSN.
     *  Keys and values are well-known names to be used later by the reader.
     * @param dsnHive String registry location of the DSN
     */
    public OracleDsnAnalyzer (String dsn, Map<String, String> propertiesHook, String dsnHive)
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
        //
        // The registry key ServerName is either a literal
        //  host/port/instance specification or a TNS name.  A TNS name
        //  needs to be resolved through a tnsnames.ora file located in
        //  a network/admin folder, searched for starting from the
        //  environment and the driver path in registry key Driver.
        //
        String tnsval = getDsnRegKey("ServerName");
        String url = null;
        // Without ServerName nothing is set: no driver class, no URL and no properties.
        if (tnsval == null)
        {
            _log.debug("ServerName not found in registry for Oracle DSN " + getDsn());
            return;
        }
        
        // Trimmed so that surrounding blanks do not defeat either the literal pattern or the TNS
        // lookup.
        tnsval = tnsval.trim();
        // An optional leading "//" is skipped. Example:
        // "dbhost:1521/orcl" gives host "dbhost", port "1521" and instance "orcl". "dbhost/orcl"
        // gives no port. A bare TNS name such as "ORCL" has no ':' or '/', so it falls through to
        // the lookup.
        Pattern p = Pattern.compile("(?://)?([^/:]*)(:([0-9]+))?[:/](.*)");
        Matcher m = p.matcher(tnsval);
        
        if (m.matches())
        {
            _log.debug ("literal Oracle TNS URL = " + tnsval);
            url = tnsval;
            // Group 3 is null when no port is written, so a null "port" value is stored and the
            // map must accept nulls.
            _propertiesHook.put("host", m.group(1));
            _propertiesHook.put("port", m.group(3));
            _propertiesHook.put("instance", m.group(4));
        }
        else
        {
            // Recorded before the lookup, so it is present even when resolution fails later.
            String driverDll = getDsnRegKey("Driver");
            _propertiesHook.put("driverDll", driverDll);
            _log.debug("Oracle TNS name = " + tnsval);
            File tnsFile = findTNSAdmin(driverDll);
            if (tnsFile == null)
            {
                _log.debug("Cannot find tnsadmin.ora from driver DLL " + driverDll +
                        " to resolve " + "ServerName for Oracle DSN " + getDsn() + ": " + tnsval);
                return;
            }
            _log.debug("Oracle TNSadmin file = " + tnsFile);
            String tnsentry = getTNSEntry(tnsFile, getDsn(), tnsval);
            _log.debug("Oracle TNS entry = " + tnsentry);
            // getTNSEntry returns null both for an absent name and for an unparsable file, and it
            // logs both.
            if (tnsentry == null)
            {
                return;
            }
            
            // These patterns match only uppercase keys with no blanks around '=', and each takes
            // its first occurrence in the entry.
            Matcher hostMatcher = Pattern.compile("\\(HOST=([^)]*)\\)").matcher(tnsentry);
            if (!hostMatcher.find())
            {
                _log.debug("Could not locate hostname for DSN " + getDsn() + " in: " + tnsentry);
                return;
            }
            String host = hostMatcher.group(1);

            Matcher portMatcher = Pattern.compile("\\(PORT=([^)]*)\\)").matcher(tnsentry);
            if (!portMatcher.find())
            {
                _log.debug("Could not locate port number for DSN " + getDsn() + " in: " + tnsentry);
                return;
            }
            String port = portMatcher.group(1);
            
            //
            // there's either a SERVICE_NAME or an older-style SID
            //
            String instance;
            // SERVICE_NAME wins over SID when an entry has both.
            Matcher srvMatcher = Pattern.compile("\\(SERVICE_NAME=([^)]*)\\)").matcher(tnsentry);
            Matcher sidMatcher = Pattern.compile("\\(SID=([^)]*)\\)").matcher(tnsentry);
            
            if (srvMatcher.find())
            {
                instance = srvMatcher.group(1);
            }
            else if (sidMatcher.find())
            {
                instance = sidMatcher.group(1);
            }
            else
            {
                _log.debug("Could not locate instance name for DSN " + getDsn() + " in: " + tnsentry);
                return;
            }
            
            //
            // now do some validity checking
            //
            if (host.length() == 0)
            {
                _log.debug("Empty host name for DSN " + getDsn());
                return;
            }
            //port can be null, default to 1521
            if (instance.length() == 0)
            {
                _log.debug("Empty instance name for DSN " + getDsn());
                return;
            }
            else if (port == null || port.length() == 0)
            {
                // An empty PORT value is replaced by 1521.
                port = "1521";
            }
            // Example: host "db1", port "1521" and instance "orcl" give "//db1:1521/orcl", which
            // becomes "jdbc:oracle:thin:@//db1:1521/orcl" below.
            url = "//" + host + ":" + port + "/" + instance;
            _propertiesHook.put("host", host);
            _propertiesHook.put("port", port);
            _propertiesHook.put("instance", instance);
        }

        // set driver class and URL
        setDriverClass("oracle.jdbc.driver.OracleDriver");
        // Only paths that reach here set the driver class and URL; every early return above leaves
        // them unset.
        _propertiesHook.put("driverClass", "oracle.jdbc.driver.OracleDriver");
        setUrl("jdbc:oracle:thin:@" + url);
    }
    
    
    /**
     * Parse a TNS file looking for the provided name.
     * If found, return the value from Oracle.
     * If not found, return null.
     *  
     * @param tnsFile Oracle tnsnames.ora file
     * @param dsn String data source name
     * @param serverName String ServerName read from registry
     * @return String TNS entry found
     */
    private String getTNSEntry(File tnsFile, String dsn, String serverName)
    {
        NVPair element = null;
        
        // Any read or parse failure is logged and treated like a missing name, so the caller only
        // ever sees null.
        try (FileReader tnsReader = new FileReader(tnsFile))
        {
            NLParamParser parser = new NLParamParser(tnsReader);
            element = parser.getNLPListElement(serverName);
        }
        catch (Exception e)
        {
            _log.debug("Unable to parse TNSNames file: " + tnsFile.toString(), e);
        }
        
        if (element == null)
        {
            _log.debug("ServerName " + serverName + " for DSN " + dsn +
                    " not found in TNSNames file: " + tnsFile.toString());
            return null;
        }

        // This text is what the HOST, PORT and instance patterns in analyze() are applied to.
        return element.valueToString();
    }
    
    
    /**
     * Try to access tnsnames.ora given directory name.  Return file
     *  if successful, otherwise return null.
     *  
     * @param dirName String admin directory
     * @return File tnsnames.ora file
     */
    private File getTNSAdmin(String dirName)
    {
        File dir = new File(dirName);
        File tns = new File(dir, "tnsnames.ora");
        
        // Both checks are needed: a directory named tnsnames.ora, or an unreadable file, counts as
        // not found.
        boolean found = tns.isFile() && tns.canRead();
        _log.debug("Looking for tnsnames.ora in " + dir.getAbsolutePath() + (found ? ": OK" : ": not found"));
        
        return found ? tns : null;
    }


    /**
     * Search the file system for a tnsnames.ora file
     *  suitable for resolving literal ODBC TNS names
     *  to URLs.  The locations are tried in this order:
     *   $TNS_ADMIN
     *   $ORACLE_HOME/network/admin
     *   driverdir/network/admin
     *   driverdir/../network/admin
     *   
     * @param driverDll String absolute path to Oracle driver from
     *  registry key Driver.
     * @return File pointing at tnsnames.ora, if found;
     *  else null.
     *  Caches the ORACLE_HOME value in a property
     */
    private File findTNSAdmin(String driverDll)
    {
        File tns;
        // The first hit wins. A TNS_ADMIN directory without a readable tnsnames.ora falls through
        // to ORACLE_HOME.
        String tnsadmin = System.getenv("TNS_ADMIN");

        if (tnsadmin != null)
        {
            _log.debug("TNS_ADMIN defined as " + tnsadmin);
            if ((tns = getTNSAdmin(tnsadmin)) != null)
                return tns;
        }
        

        String orahome = System.getenv("ORACLE_HOME");
        // Stored before the null check, so "oracleHome" is set, possibly to null, whenever
        // TNS_ADMIN did not resolve.
        _propertiesHook.put("oracleHome", orahome);
        if (orahome != null)
        {
            _log.debug("ORACLE_HOME defined as " + orahome);
            tnsadmin = new File(orahome, "network/admin").getPath();
            if ((tns = getTNSAdmin(tnsadmin)) != null)
                return tns;
        }
        

        // Example: a driver at C:\ora\bin\drv.dll tries C:\ora\bin\network\admin first, then
        // C:\ora\network\admin.
        File driverdir = new File(driverDll).getParentFile();
        tnsadmin = new File(driverdir, "network/admin").getPath();
        if ((tns = getTNSAdmin(tnsadmin)) != null)
            return tns;
        driverdir = driverdir.getParentFile();
        tnsadmin = new File(driverdir, "network/admin").getPath();
        if ((tns = getTNSAdmin(tnsadmin)) != null)
            return tns;


        return null;
    }

    /* (non-Javadoc)
     * @see com.vmware.dbconfig.connection.impl.datasource.reader.DsnAnalyzer#getDbType()
     */
    @Override
    public String getDbType()
    {
        return "oracle";
    }
}
