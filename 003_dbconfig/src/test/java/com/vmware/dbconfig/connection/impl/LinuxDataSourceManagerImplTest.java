/*
 * Checks the Linux DataSourceManager. createDsn, updateDsn and readDsn work on named sections of
 * ~/.odbc.ini, and readDsn rebuilds the driver and a parameter set for its database type. Local
 * helpers build mssql parameter sets from key/value pairs and flatten sets back into one map for
 * comparison. The static helpers that read one ini section and match a driver library are also
 * tested on files written to a temporary folder.
 */
package com.vmware.dbconfig.connection.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.connection.ConnectionBuilderCli;
import com.vmware.dbconfig.connection.DataSourceManager;
import com.vmware.dbconfig.connection.DataSourceManagerFactory;
import com.vmware.dbconfig.connection.Parameter;
import com.vmware.dbconfig.connection.ParameterSet;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.AlreadyExsistingDsnException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs odbcinst against the ~/.odbc.ini of the test home folder (user.home, HOME and ODBCINI are
 * set by the build) and the FreeTDS driver registered in /etc/odbcinst.ini.
 */
class LinuxDataSourceManagerImplTest {

    /**
     * Resolved once from user.home; the tests read this file back after manager calls, or write it
     * to set up a case.
     */
    private static final Path ODBC_INI = Path.of(System.getProperty("user.home"), ".odbc.ini");

    private final DataSourceManager manager = DataSourceManagerFactory.createDataSourceManager();

    @TempDir
    Path dir;

    @BeforeEach
    void emptyOdbcIni() throws Exception {
        Files.createDirectories(ODBC_INI.getParent());
        // Each test starts from an empty file, so a data source left by an earlier test cannot
        // raise AlreadyExsistingDsnException.
        Files.writeString(ODBC_INI, "");
    }

    private static ConfigDbType mssql() throws Exception {
        return new XmlDataRepository().getDbType("mssql");
    }

    private static ValidParameterSetData data(String... keyValues) throws Exception {
        Map<String, String> properties = new HashMap<String, String>();
        // Arguments alternate key and value. An odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.put(keyValues[i], keyValues[i + 1]);
        }
        // Every set is built for the mssql type, which is why the Oracle case builds its own set.
        return ConnectivityModuleFactory.createValidParameterSetData(mssql(), new PropertiesParameterSetData(properties));
    }

    private static Map<String, String> parameters(ValidParameterSetData data) {
        Map<String, String> result = new HashMap<String, String>();
        for (ParameterSet set : data.getParameterSet()) {
            for (Parameter parameter : set.getParameters()) {
                // Parameters of all sets go into one map, so a name found in several sets keeps
                // the last value seen.
                result.put(parameter.getName(), parameter.getValue());
            }
        }
        return result;
    }

    @Test
    void createWritesSectionOnceAndReadGivesDriverAndParameters() throws Exception {
        ConfigDriver freetds = mssql().getDriver("freetds");
        manager.createDsn("sales", freetds, data("host", "db1", "port", "1433", "database", "vcdb"));
        String ini = Files.readString(ODBC_INI);
        // Stored keys are not always the parameter names: host is written as ServerName while port
        // keeps its name, and the driver appears under its installed name FreeTDS.
        assertTrue(ini.contains("[sales]") && ini.contains("Driver=FreeTDS") && ini.contains("ServerName=db1")
                && ini.contains("port=1433"), ini);
        // Creating a name that already exists fails even when the new parameters differ.
        assertThrows(AlreadyExsistingDsnException.class,
                () -> manager.createDsn("sales", freetds, data("host", "db2", "database", "vcdb")));

        Pair<ConfigDriver, ValidParameterSetData> read = manager.readDsn("sales");
        assertEquals("freetds", read.getFirst().getName());
        // The section's driver is mapped back to the freetds entry, and the parameter set to the
        // mssql type.
        assertEquals("mssql", read.getSecond().getDbType().getName());
        Map<String, String> parameters = parameters(read.getSecond());
        assertEquals("db1", parameters.get("host"));
        assertEquals("1433", parameters.get("port"));
        assertEquals("vcdb", parameters.get("database"));
    }

    @Test
    void updateReplacesSectionAndUnknownNamesAreRefused() throws Exception {
        ConfigDriver freetds = mssql().getDriver("freetds");
        manager.createDsn("sales", freetds, data("host", "db1", "port", "1433", "database", "vcdb"));
        manager.updateDsn("sales", freetds, data("host", "db2", "instance", "sqlexp", "database", "vcdb"));
        Map<String, String> parameters = parameters(manager.readDsn("sales").getSecond());
        assertEquals("db2", parameters.get("host"));
        assertEquals("sqlexp", parameters.get("instance"));
        // The whole section is replaced, so port from the first create is gone rather than merged.
        assertEquals(null, parameters.get("port"));

        assertThrows(InavalidDsnException.class, () -> manager.readDsn("nosuch"));
        // Neither read nor update accepts a name without a section; update does not create it.
        assertThrows(InavalidDsnException.class, () -> manager.updateDsn("nosuch", freetds, data("host", "h", "database", "d")));
    }

    @Test
    void firstDataSourceCreatesTheFile() throws Exception {
        // With no ~/.odbc.ini at all, createDsn has to produce the file itself.
        Files.delete(ODBC_INI);
        manager.createDsn("first", mssql().getDriver("freetds"), data("host", "db1", "database", "vcdb"));
        assertEquals("db1", parameters(manager.readDsn("first").getSecond()).get("host"));
    }

    @Test
    void failedUpdateKeepsTheOldDataSource() throws Exception {
        manager.createDsn("sales", mssql().getDriver("freetds"), data("host", "db1", "port", "1433", "database", "vcdb"));
        ConfigDbType oracle = new XmlDataRepository().getDbType("oracle");
        // An update failing with DataSourceOperationException must leave the existing section as
        // it was, checked by reading host db1 back.
        assertThrows(DataSourceOperationException.class, () -> manager.updateDsn("sales", oracle.getDriver("oraodbclinux"),
                ConnectivityModuleFactory.createValidParameterSetData(oracle,
                        new PropertiesParameterSetData(Map.of("host", "h", "instance", "svc")))));
        assertEquals("db1", parameters(manager.readDsn("sales").getSecond()).get("host"));
    }

    @Test
    void sectionWithoutRequiredParametersIsReported() throws Exception {
        // The section names the driver and host but no database, so no mssql parameter set can be
        // completed.
        Files.writeString(ODBC_INI, "[bare]\nDriver=FreeTDS\nhost=db1\n");
        DataSourceOperationException e = assertThrows(DataSourceOperationException.class, () -> manager.readDsn("bare"));
        assertEquals("Data source 'bare' does not have enough properties for valid parameter set.", e.getMessage());
    }

    @Test
    void connectionBuilderBuildsUrlOfDsnForItsOwnDriver() throws Exception {
        manager.createDsn("sales", mssql().getDriver("freetds"), data("host", "db1", "port", "1433", "database", "vcdb"));
        // For this freetds data source, the built URL is expected to be just the host db1.
        assertEquals("db1", ConnectionBuilderCli.buildUrl(new String[] { "-dsn", "sales" }));
        // An unknown data source gives a message, not an exception.
        assertEquals("DataSource 'nosuch' does not exists.", ConnectionBuilderCli.buildUrl(new String[] { "-dsn", "nosuch" }));
    }

    @Test
    void sectionEndsAtBlankLineOrNextHeaderAndFirstEqualsSplits() throws Exception {
        // Section a ends at the blank line, so afterBlank is not read. In b the ; comment line is
        // skipped and spaces around = are trimmed.
        File ini = Files.writeString(dir.resolve("odbc.ini"),
                "[a]\nServerName=x=y\n\nafterBlank=1\n[b]\n; comment\nk = v\n[c]\nlast=1\n").toFile();
        // Only the first = splits key from value, so x=y stays whole.
        assertEquals(Map.of("ServerName", "x=y"), LinuxDataSourceManagerImpl.getOdbcNodeProperties("a", ini));
        assertEquals(Map.of("k", "v"), LinuxDataSourceManagerImpl.getOdbcNodeProperties("b", ini));
    }

    @Test
    void driverLibraryIsMatchedByPattern() throws Exception {
        File drivers = Files.writeString(dir.resolve("odbcinst.ini"),
                "[Other]\nDriver=/usr/lib/libother.so\n[TDS]\nDriver=/usr/lib/x86_64-linux-gnu/odbc/libtdsodbc.so\n").toFile();
        // The TDS section is chosen because its Driver path matches the freetds library, and the
        // section name is returned rather than the path.
        assertEquals("TDS", LinuxDataSourceManagerImpl.getInstalledDriverName(mssql().getDriver("freetds"), drivers));
        // In reverse, the library file name alone identifies the mssql type, and a library no type
        // knows fails with DataSourceOperationException.
        assertEquals("mssql", LinuxDataSourceManagerImpl.getDataSourceConfiguration("libtdsodbc.so").getSecond().getName());
        assertThrows(DataSourceOperationException.class, () -> LinuxDataSourceManagerImpl.getDataSourceConfiguration("libother.so"));
    }
}
