/*
 * Checks how DsnAnalyzer.analyze turns an ODBC64 data source into host, port, instance and
 * database properties for SQL Server, Oracle and DB2 drivers. Helpers from WindowsFiles lay out
 * the registry values, tnsnames.ora and DB2 listings the analyzer reads. The local analyze helper
 * adds a data source, runs the analyzer and reduces the result to a sorted text of its non-empty
 * connection keys, so the expected strings list keys alphabetically.
 */
package com.vmware.dbconfig.connection.impl;

import static com.vmware.dbconfig.connection.impl.WindowsFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.impl.datasource.reader.DsnAnalyzer;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How the analyzers read the registry values, tnsnames.ora and the DB2 listings. */
class DsnAnalyzerTest {

    @BeforeEach
    void lay() throws Exception {
        // reset runs before each test, so data sources and files written by one test are not seen
        // by the next.
        reset();
    }

    @Test
    void sqlServerTakesLocalNamesInstancesAndTheDsnAsHost() throws Exception {
        // (local) becomes localhost, and the part after the backslash becomes the instance. A lone
        // dot is read as localhost as well.
        assertEquals("{host=localhost, instance=SQLEXPRESS}", analyze("a", SQL_SERVER, SQL_SERVER_DLL,
                "Server=(local)\\SQLEXPRESS"));
        assertEquals("{host=localhost}", analyze("b", SQL_SERVER, SQL_SERVER_DLL, "Server=."));
        // A port follows a comma after the server.
        assertEquals("{host=localhost, port=1433}", analyze("d", SQL_SERVER, SQL_SERVER_DLL, "Server=(local),1433"));
        // With no Server value, the data source name c itself becomes the host.
        assertEquals("{host=c}", analyze("c", SQL_SERVER, SQL_SERVER_DLL, "Database="));
    }

    @Test
    void oracleServerNameIsALiteralOrATnsName() throws Exception {
        write("tns/tnsnames.ora", "OLD = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = oldhost)"
                + "(PORT = 1521))(CONNECT_DATA = (SID = OLDSID)))\n");

        assertEquals("{host=orahost, instance=orcl, port=1522}", analyze("a", ORACLE, ORACLE_DLL,
                "ServerName=//orahost:1522/orcl"));
        assertEquals("{host=orahost, instance=orcl}", analyze("b", ORACLE, ORACLE_DLL, "ServerName=orahost/orcl"));
        // A name that is neither //host:port/service nor host/service is looked up in
        // tnsnames.ora. OLD gives its host, port and SID; an unknown name adds nothing.
        assertEquals("{host=oldhost, instance=OLDSID, port=1521}", analyze("c", ORACLE, ORACLE_DLL,
                "ServerName=OLD"));
        assertEquals("{}", analyze("d", ORACLE, ORACLE_DLL, "ServerName=NOSUCH"));
    }

    @Test
    void db2NeedsAnAliasAndARemoteCatalogEntry() throws Exception {
        // The first text gives a DBALIAS per data source, and the second catalogs the databases.
        // LOCALDB has no node, NOSUCH is not catalogued, and SALES is reached through node N1 on
        // db2host:50000.
        db2("[a]\nDBALIAS=LOCALDB\n[b]\nDBALIAS=NOSUCH\n[c]\nDBALIAS=SALES\n[e]\nDBALIAS=SALES ; the sales alias\n",
                "catalog database LOCALDB\ncatalog tcpip node N1 remote db2host server 50000\n"
                + "catalog database SALES at node N1\n");

        assertEquals("{}", analyze("a", DB2, DB2_DLL));
        assertEquals("{}", analyze("b", DB2, DB2_DLL));
        assertEquals("{database=SALES, host=db2host, port=50000}", analyze("c", DB2, DB2_DLL));
        // Text after the alias, here a ; comment, is ignored.
        assertEquals("{database=SALES, host=db2host, port=50000}", analyze("e", DB2, DB2_DLL));
        // A data source with no DB2 entry gives nothing rather than failing.
        assertEquals("{}", analyze("nocli", DB2, DB2_DLL));
    }

    @Test
    void aDataSourceNeedsItsDriverValue() throws Exception {
        addDsn(ODBC64, "nodriver", SQL_SERVER, "Server=dbhost");

        InavalidDsnException e = assertThrows(InavalidDsnException.class,
                () -> DsnAnalyzer.analyze("nodriver", new HashMap<>(), ODBC64));
        assertTrue(e.getMessage().contains("nodriver"));
    }

    /** The host, port, instance and database that analysing the new data source gives. */
    private static String analyze(String dsn, String driver, String dll, String... values) throws Exception {
        String[] all = new String[values.length + 1];
        // Every data source made here gets a Driver value naming the driver's library first, since
        // one without it is refused.
        all[0] = "Driver=" + dll;
        System.arraycopy(values, 0, all, 1, values.length);
        addDsn(ODBC64, dsn, driver, all);
        Map<String, String> properties = new HashMap<>();
        DsnAnalyzer.analyze(dsn, properties, ODBC64);
        Map<String, String> found = new TreeMap<>();
        for (String key : new String[] {"host", "port", "instance", "database"}) {
            String value = properties.get(key);
            // Empty strings are dropped along with nulls, so a key present with an empty value
            // does not appear in the compared text.
            if (value != null && !value.isEmpty()) {
                found.put(key, value);
            }
        }
        return found.toString();
    }
}
