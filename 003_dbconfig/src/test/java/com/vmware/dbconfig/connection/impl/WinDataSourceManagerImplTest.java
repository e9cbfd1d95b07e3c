/*
 * Tests WinDataSourceManagerImpl against the registry text and the tnsnames.ora and DB2 files that
 * WindowsFiles lays out, and lay() rebuilds them before every test so no data source carries over.
 * The read tests register a 64-bit data source with addDsn and check through assertRead that
 * readDsn maps its driver library to a configured driver name and its registry values to
 * parameters. The create and update tests build data from XmlDataRepository's type definitions
 * with data() and read the result back the same way.
 */
package com.vmware.dbconfig.connection.impl;

import static com.vmware.dbconfig.connection.impl.WindowsFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.AlreadyExsistingDsnException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WinDataSourceManagerImplTest {

    /**
     * JUnit's default lifecycle makes a new test instance for each test method, so every test gets
     * its own manager.
     */
    private final WinDataSourceManagerImpl manager = new WinDataSourceManagerImpl();

    @BeforeEach
    void lay() throws Exception {
        reset();
    }

    @Test
    void readsSqlServerDataSources() throws Exception {
        // The Server value "dbhost,1433" is expected to split at the comma into host and port.
        addDsn(ODBC64, "sales", SQL_SERVER, "Driver=" + SQL_SERVER_DLL, "Server=dbhost,1433",
                "Database=salesdb");
        // A backslash in Server separates host from instance, and Trusted_Connection=yes is
        // expected back as integrated-security.
        addDsn(ODBC64, "hr", SQL_SERVER, "Driver=" + SQL_SERVER_DLL, "Server=dbhost\\HRSQL",
                "Database=hrdb", "Trusted_Connection=yes");

        // assertEquals on maps means any extra or missing parameter fails, not only a wrong value.
        assertRead("sales", "sqlncli", Map.of("host", "dbhost", "port", "1433", "database", "salesdb"));
        assertRead("hr", "sqlncli", Map.of("host", "dbhost", "instance", "HRSQL", "database", "hrdb",
                "integrated-security", "yes"));
    }

    @Test
    void readsOracleDataSourcesByLiteralAndByTnsName() throws Exception {
        // A ServerName in host:port/name form is parsed as it stands, giving host, port and
        // instance.
        addDsn(ODBC64, "ora", ORACLE, "Driver=" + ORACLE_DLL, "ServerName=orahost:1522/orcl");
        // A bare ServerName has no host in it, so readDsn has to resolve PROD through the
        // tnsnames.ora written next.
        addDsn(ODBC64, "oratns", ORACLE, "Driver=" + ORACLE_DLL, "ServerName=PROD");
        // The entry supplies host prodhost, port 1530 and a SERVICE_NAME, and that service name is
        // expected back as the instance.
        write("tns/tnsnames.ora", "PROD =\n  (DESCRIPTION =\n    (ADDRESS = (PROTOCOL = TCP)"
                + "(HOST = prodhost)(PORT = 1530))\n    (CONNECT_DATA = (SERVICE_NAME = prod.example))\n  )\n");

        assertRead("ora", "oraodbc", Map.of("host", "orahost", "port", "1522", "instance", "orcl"));
        assertRead("oratns", "oraodbc", Map.of("host", "prodhost", "port", "1530", "instance", "prod.example"));
    }

    @Test
    void readsDb2DataSourceThroughCliIniAndDirectories() throws Exception {
        // The DB2 registry entry holds only the driver, so everything else must come from
        // db2cli.ini and the catalog.
        addDsn(ODBC64, "db2sales", DB2, "Driver=" + DB2_DLL);
        // The chain runs db2sales to DBALIAS SALESA, then SALESA to database SALES at node NODE1,
        // then NODE1 to db2host port 50001.
        db2("[db2sales]\nDBALIAS=SALESA\n",
                "catalog tcpip node NODE1 remote db2host server 50001\n"
                + "catalog database SALES as SALESA at node NODE1\n");

        // The expected database is the catalogued name SALES, not the alias SALESA.
        assertRead("db2sales", "db2odbc", Map.of("host", "db2host", "port", "50001", "database", "SALES"));
    }

    @Test
    void unknownNamesAndDriverLibrariesAreInvalid() throws Exception {
        // The entry's Driver path matches none of the drivers that reset() installs.
        addDsn(ODBC64, "odd", SQL_SERVER, "Driver=C:\\drivers\\odd.dll", "Server=dbhost");

        assertThrows(InavalidDsnException.class, () -> manager.readDsn("nosuch"));
        // The message must name the unmatched library path so the failing entry can be found.
        InavalidDsnException e = assertThrows(InavalidDsnException.class, () -> manager.readDsn("odd"));
        assertTrue(e.getMessage().contains("C:\\drivers\\odd.dll"), e.getMessage());
    }

    @Test
    void createdDataSourceReadsBackAndUpdateReplacesIt() throws Exception {
        ConfigDbType mssql = new XmlDataRepository().getDbType("mssql");
        ConfigDriver driver = mssql.getDriver("sqlncli");
        Map<String, String> first = Map.of("host", "dbhost", "port", "1433", "database", "salesdb");
        // The second map uses an instance instead of a port, so the update also changes which
        // parameters are present.
        Map<String, String> second = Map.of("host", "otherhost", "instance", "SQLEXPRESS", "database", "salesdb");

        manager.createDsn("sales", driver, data(mssql, first));
        assertRead("sales", "sqlncli", first);
        // Creating a name that already exists must fail rather than overwrite it.
        assertThrows(AlreadyExsistingDsnException.class, () -> manager.createDsn("sales", driver, data(mssql, second)));

        manager.updateDsn("sales", driver, data(mssql, second));
        assertRead("sales", "sqlncli", second);
        // the driver has no connection string for a SID, so the update fails and keeps the old data source
        ConfigDbType oracle = new XmlDataRepository().getDbType("oracle");
        assertThrows(Exception.class, () -> manager.updateDsn("sales", oracle.getDriver("oraodbc"),
                data(oracle, Map.of("host", "h", "sid", "ORCL"))));
        // Reading again shows that the failed update left the data source as the previous update
        // wrote it.
        assertRead("sales", "sqlncli", second);
        // Updating a name that is not registered is rejected as an invalid data source name.
        assertThrows(InavalidDsnException.class, () -> manager.updateDsn("nosuch", driver, data(mssql, second)));
    }

    @Test
    void createdDb2DataSourceReadsBackThroughCliIniAndUpdateReplacesIt() throws Exception {
        // With cliIni null no db2cli.ini exists beforehand; two nodes and databases let create and
        // update each resolve to a different one.
        db2(null, "catalog tcpip node N1 remote whhost server 50001\ncatalog database WHDB at node N1\n"
                + "catalog tcpip node N2 remote mkhost server 50002\ncatalog database MKDB at node N2\n");
        ConfigDbType db2 = new XmlDataRepository().getDbType("db2");
        ConfigDriver driver = db2.getDriver("db2odbc");
        Map<String, String> first = Map.of("host", "whhost", "port", "50001", "database", "WHDB");
        Map<String, String> second = Map.of("host", "mkhost", "port", "50002", "database", "MKDB");

        // The created DB2 source is expected to read back through the same cli-ini and catalog
        // lookup as a hand-registered one.
        manager.createDsn("whse", driver, data(db2, first));
        assertRead("whse", "db2odbc", first);
        manager.updateDsn("whse", driver, data(db2, second));
        assertRead("whse", "db2odbc", second);
    }

    @Test
    void registeringNeedsAnInstalledDriver() throws Exception {
        // replace renames the Oracle driver under both the 64-bit and 32-bit ODBCINST.INI keys, so
        // no installed driver has its name.
        Files.writeString(REGISTRY, registry().replace(ORACLE, "Other driver"));
        ConfigDbType oracle = new XmlDataRepository().getDbType("oracle");

        assertThrows(DataSourceOperationException.class, () -> manager.createDsn("ora", oracle.getDriver("oraodbc"),
                data(oracle, Map.of("host", "orahost", "instance", "orcl"))));
        // The failed create must leave no "ora" entry behind.
        assertThrows(InavalidDsnException.class, () -> manager.readDsn("ora"));
    }

    /**
     * Wraps the raw values in PropertiesParameterSetData and turns them into ValidParameterSetData
     * for the type through ConnectivityModuleFactory.
     */
    private static ValidParameterSetData data(ConfigDbType type, Map<String, String> values) throws Exception {
        return ConnectivityModuleFactory.createValidParameterSetData(type, new PropertiesParameterSetData(values));
    }

    /**
     * Flattens all parameter sets into one name-to-value map, so the comparison ignores order and
     * set boundaries.
     */
    private void assertRead(String dsn, String driver, Map<String, String> parameters) throws Exception {
        Pair<ConfigDriver, ValidParameterSetData> read = manager.readDsn(dsn);
        assertEquals(driver, read.getFirst().getName());
        assertEquals(parameters, parameters(read.getSecond()));
    }
}
