/*
 * Turns an ODBC data source that uses the DB2 CLI driver into a jdbc:db2 URL and driver class by
 * chaining several lookups. analyze reads the driver DLL path from the DSN's registry key and
 * takes the directory above its folder as the instance root. It then finds the DSN's DBALIAS in
 * the db2cli.ini files and runs the db2 command-line tool twice: once to map the alias to a node
 * and database name, and once to map the node to a host and service name. Every step logs and
 * returns early on failure, which leaves the URL unset so the base class falls back to the ODBC
 * bridge.
 */
package com.vmware.dbconfig.connection.impl.datasource.reader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Db2DsnAnalyzer extends DsnAnalyzer {
    private static Log _log = LogFactory.getLog(Db2DsnAnalyzer.class);
    /**
     * Driver description from the registry's ODBC Data Sources listing, passed in by
     * DsnAnalyzer.analyze and checked by the pattern in analyze.
     */
    private String _driverType;   // DB2 driver type


    public Db2DsnAnalyzer(String dsn, String driverType, Map<String, String> propertiesHook, String dsnHive)
    {
        super(dsn, propertiesHook, dsnHive);
        _driverType = driverType;
    }

    public String  getDbType() { return "db2"; }


    protected void analyze()
    {
        String dsn = getDsn();
        
        // Only descriptions starting with "IBM DB2 ODBC DRIVER -" (any case) are handled;
        // returning here leaves the URL null, so isUnsupported reports true.
        Pattern _db2Pat = Pattern.compile("IBM DB2 ODBC DRIVER - *(.*) *", Pattern.CASE_INSENSITIVE);
        Matcher m = _db2Pat.matcher(_driverType);
        if (!m.matches()) {
            _log.debug("Unsupported DB2 driver type: " + _driverType);
            return;
        }

        // DB2INST
        String driverDll = getDsnRegKey("Driver");
        // This overwrites the DRIVER_DLL entry that DsnAnalyzer.analyze already stored, using the
        // same Driver value read through the DSN key.
        _propertiesHook.put(DRIVER_DLL, driverDll);
        // The instance root is the grandparent of the DLL: C:\SQLLIB\BIN\db2cli.dll gives
        // C:\SQLLIB. execDb2Command later appends \bin\db2.exe to this root.
        File db2InstDir = new File(driverDll).getParentFile().getParentFile();
        String db2Inst;

        try {
            db2Inst = db2InstDir.getCanonicalPath();
            _log.debug("DB2INST = " + db2Inst);
        }
        catch (IOException e) {
            _log.debug("Unable to get canonical path for DB2INST " + db2InstDir, e);
            return;
        }


        // Each of the following lookups returns null after logging its reason, and analyze stops
        // at the first null.
        String dbAlias = getDbAlias(dsn, db2Inst);

        if (dbAlias == null)
            return;

        _log.debug("DB2Alias = " + dbAlias);
        String[] dbInfo = getDb2DBInfo(dbAlias, db2Inst);

        // 0: node name
        // 1: database name
        if (dbInfo == null)
            return;

        String nodeName = dbInfo[0];
        String dbName = dbInfo[1];
        _log.debug("Node name = " + nodeName + ", dbName = " + dbName);

        // 0: Hostname
        // 1: service name
        String[] nodeInfo = getDb2NodeInfo(nodeName, db2Inst);

        if (nodeInfo == null)
            return;

        String hostname = nodeInfo[0];
        String port = nodeInfo[1];

        _log.debug("Host name = " + hostname + ", port = " + port);

        setDriverClass("com.ibm.db2.jcc.DB2Driver");
        _propertiesHook.put(DRIVER_CLASS, "com.ibm.db2.jcc.DB2Driver");
        setUrl("jdbc:db2://" + hostname + ":" + port + "/" + dbName);

        _propertiesHook.put(HOST, hostname);
        _propertiesHook.put(PORT, port);
        _propertiesHook.put(DATABASE, dbName);
    }

    // find the DB2 alias corresponding to the DSN
    // looks for DSNs in DB2CLI.INI
    private String getDbAlias(String dsn, String db2Inst)
    {
        // Files are tried in listing order, and the first file with a section named after the DSN
        // and a non-empty DBALIAS wins. Section and key names are matched without regard to case,
        // because IniReader uses a case-insensitive comparator.
        List<String> cliIniFiles = getDb2CliIniFiles(db2Inst);

        if (cliIniFiles == null || cliIniFiles.isEmpty()) {
            _log.debug("Unable to locate any DB2cli.ini files");
            return null;
        }

        String dbAlias = null;

        for (String iniFile : cliIniFiles) {
            try {
                _log.debug("Looking for DBAlias for DSN '" + dsn + "' in " + iniFile);
                IniReader ir = new IniReader(true);
                ir.load(iniFile);

                if (!ir.hasSection(dsn))
                    continue;

                dbAlias = ir.getValue(dsn, "DBALIAS");

                if (dbAlias == null || dbAlias.length() == 0) {
                    _log.debug("null dbalias found for " + dsn + " in " + iniFile);
                    continue;
                }

                return dbAlias;
            }
            catch (Exception e) {
                _log.debug("cannot read db2cli.ini from " + iniFile, e);
            }
        }

        _log.debug("Unable to find DBALIAS for dsn " + dsn);
        return null;
    }

    // find the (absolute) paths to all DB2CLI.INI's
    private List<String> getDb2CliIniFiles(String db2Inst)
    {
        List<String> ret = null;

        // Each subdirectory of ALLUSERSPROFILE\Application Data\IBM\DB2 is probed for its own
        // db2cli.ini, and copies without a readable file are skipped.
        String allusersProf = System.getenv("ALLUSERSPROFILE");
        File ibmProf = new File(allusersProf, "Application Data/IBM/DB2");
        File[] copies =  ibmProf.listFiles();
        if (copies == null)
            return null;

        for (File copy : copies) {
            File cliIni = new File(copy, "db2cli.ini");

            if (!cliIni.canRead())
                continue;

            String cliIniCanon;
            try {
                cliIniCanon = cliIni.getCanonicalPath();
            }
            catch (IOException e) {
                _log.debug("Unable to get canonical path for cliIni " + cliIni, e);
                continue;
            }

            // The list is created lazily, so the result is null rather than empty when nothing is
            // found; getDbAlias checks for both cases.
            if (ret == null)
                ret = new ArrayList<String>();

            ret.add(cliIniCanon);
        }

        return ret;
    }

    // 0: nodeName
    // 1: dbName
    private String[] getDb2DBInfo(String dbAlias, String db2Inst)
    {
        _log.debug("Invoking db2 list db directory");
        IniReader r;
        try {
            // The tool's output is parsed as INI text. Each entry needs a header that is either
            // [name] or ends in ':' with no '=', followed by "key = value" lines; lines before the
            // first header are dropped because ignoreDefault is true.
            String dblist = execDb2Command(db2Inst, "list", "db", "directory");
            r = new IniReader(true);
            r.load(new StringReader(dblist));
        }
        catch (Exception e) {
            _log.debug("Unable to list db2 db directory", e);
            return null;
        }

        for (String secname : r.getSectionNames()) {
            String entryAlias = r.getValue(secname, "Database alias");

            _log.debug("Examining DB entry '" + secname + "', dbAlias = " + entryAlias);
            // Field names are looked up without regard to case, but the alias itself must match
            // exactly, including case.
            if (!dbAlias.equals(entryAlias))
                continue;

            String entryType = r.getValue(secname, "Directory entry type");
            // A matching entry that is not Remote ends the search with null; later entries are not
            // tried.
            if (!"Remote".equals(entryType)) {
                _log.debug("Unsupported directory entry type for database " + dbAlias + ": " + entryType);
                return null;
            }

            String dbname = r.getValue(secname, "Database name");
            String nodename = r.getValue(secname, "Node name");

            return new String[] {nodename, dbname};
        }

        _log.debug("Unknown database alias " + dbAlias);
        return null;
    }

    // 0: hostname
    // 1: service name
    private String[] getDb2NodeInfo(String nodeName, String db2Inst)
    {
        _log.debug("Invoking db2 list node directory");
        IniReader r;
        try {
            String nodeList = execDb2Command(db2Inst, "list", "node", "directory");
            r = new IniReader(true);
            r.load(new StringReader(nodeList));
        }
        catch (Exception e) {
            _log.debug("Unable to list db2 node directory", e);
            return null;
        }

        for (String secname : r.getSectionNames()) {
            String entryName = r.getValue(secname, "Node name");

            _log.debug("Examining Node entry '" + secname + "', node name = " + entryName);

            // As with the alias, the node name comparison is case-sensitive.
            if (!nodeName.equals(entryName))
                continue;

            String protocol = r.getValue(secname, "Protocol");
            // Only TCPIP nodes are supported, because the URL needs a host and a port.
            if (!"TCPIP".equals(protocol)) {
                _log.debug("Unsupported protocol for node " + nodeName + ": " + protocol);
                return null;
            }

            String hostname = r.getValue(secname, "Hostname");
            String port = r.getValue(secname, "Service name");

            return new String[] {hostname, port};
        }

        _log.debug("Unknown node " + nodeName);
        return null;
    }

    /**
     * Runs db2.exe from the instance's bin directory with DB2INST set to the instance root and
     * blocks until it exits. Any return code of zero or above is treated as success and standard
     * output is returned.
     */
    private String execDb2Command(String db2Inst, String ... args)
            throws Exception
    {
        List<String> cmdArgs = new ArrayList<String>();

        cmdArgs.add(db2Inst + "\\bin\\db2.exe");
        cmdArgs.addAll(Arrays.asList(args));

        SysCommand cmd = new SysCommand(cmdArgs);
        cmd.setEnvironment("DB2INST", db2Inst);
        cmd.setEnvironment("DB2CLP", "DB20FADE");

        int ret =  cmd.invokeSync();
        String output = cmd.getStandardOutput();
        if (ret < 0) {
            // The quoted command line is built only for the exception message.
            StringBuilder cmdStr = new StringBuilder();
            for (String s : cmdArgs) {
                if (cmdStr.length() > 0)
                    cmdStr.append(" ");
                cmdStr.append('"').append(s).append('"');               
            }
            _log.debug("Error output:\n" + output);
            throw new Exception("Command error " + ret + ": " + cmdStr);
        }

        return output;
    }
}
