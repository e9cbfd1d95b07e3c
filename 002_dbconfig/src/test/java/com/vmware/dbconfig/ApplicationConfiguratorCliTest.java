/*
 * Runs ApplicationConfiguratorCli.configure end to end against databases created through
 * StandInDriver.main, and checks the returned text, the files written to the out folder and the
 * rows left in the database. Each configure call gets the data folder and a fresh out folder as
 * extra -confprops, which conf.xml uses for its templates and outputs. The database folder is one
 * static temporary directory, set as the dbserver.dir system property before any test creates a
 * database, and each test uses its own database names. Some tests also write ~/.odbc.ini or the
 * dbconfig application data folder.
 */
package com.vmware.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.connection.DataSourceManagerFactory;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.impl.ConnectivityModuleFactory;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.utilities.CryptoManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbserver.StandInDriver;

/**
 * ApplicationConfiguratorCli.configure with conf.xml (src/test/resources/cli) against the database
 * server stand-in. The build points ALLUSERSPROFILE at target/allusers and HOME at target/home.
 */
class ApplicationConfiguratorCliTest {

    /**
     * Absolute paths, since they are passed as arguments and written into configuration files.
     */
    private static final Path DATA = Path.of("src/test/resources/cli").toAbsolutePath();
    private static final Path SSL = Path.of("src/test/resources/ssl").toAbsolutePath();
    /**
     * The text configure() returns when a run completes; anything else is an error message or a
     * listing.
     */
    private static final String SUCCESS = "CONFIGURATION EXECUTED SUCCESSFULLY!";

    /**
     * Static so that one folder serves all tests and can be set as a system property in server().
     */
    @TempDir
    static Path databases;

    @TempDir
    Path out;

    @BeforeAll
    static void server() {
        // Runs once before all tests, so the database folder points at the temporary directory
        // before the first database is created.
        System.setProperty("dbserver.dir", databases.toString());
    }

    /** Creates a database whose admin is app (password secret); REPORTER has no permission. */
    private static void database(String vendor, String name) throws Exception {
        StandInDriver.main(new String[] {vendor, name, "app", "secret", DATA.resolve("server.sql").toString()});
    }

    private String configure(String args) {
        // Appends a second -confprops group holding data and out; the key k1 checks below show
        // that both groups reach the configuration. Splitting on runs of whitespace keeps the
        // absolute paths whole only while they contain no spaces.
        return ApplicationConfiguratorCli.configure(
                (args + " -confprops data " + DATA + " out " + out).trim().split("\\s+"));
    }

    private static List<String> query(String url, String sql) throws Exception {
        List<String> result = new ArrayList<>();
        // Connects with the admin account and collects column 1 of each row, in result order.
        try (Connection c = DriverManager.getConnection(url, "app", "secret");
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    @Test
    void mssqlCleanInstallThenRecordedBundleAndItsDepends() throws Exception {
        database("mssql", "VCDB");
        // The jtds driver with host, port and database gives the URL checked in app.properties
        // below.
        String args = "-dbtype mssql -driver jtds -connprops host localhost port 1433 database VCDB"
                + " -username app -password secret -conf " + DATA.resolve("conf.xml") + " -confprops key k1";
        assertEquals(SUCCESS, configure(args));
        String url = "jdbc:jtds:sqlserver://localhost:1433/VCDB";
        // conf.xml writes url, user and key in this order, and app.copy must equal app.properties
        // exactly.
        assertEquals("url=" + url + "\nuser=app\nkey=k1\n", Files.readString(out.resolve("app.properties")));
        assertEquals(Files.readString(out.resolve("app.properties")), Files.readString(out.resolve("app.copy")));
        assertEquals(List.of("k1"), query(url, "SELECT SETTING FROM APP_SETTING"));

        // A second run on the same database with a new key records the upgrade bundle in
        // APP_HISTORY and leaves k2 as the only setting row.
        assertEquals(SUCCESS, configure(args.replace("key k1", "key k2")));
        assertEquals(List.of("upgrade"), query(url, "SELECT BUNDLE FROM APP_HISTORY"));
        assertEquals(List.of("k2"), query(url, "SELECT SETTING FROM APP_SETTING"));
    }

    @Test
    void oracleVersionAndEditionPassTheFilters() throws Exception {
        database("oracle", "ORCL");
        assertEquals(SUCCESS, configure("-dbtype oracle -driver orathin -connprops host localhost sid ORCL"
                + " -username app -password secret -conf " + DATA.resolve("conf.xml") + " -confprops key k1"));
        // Given only host and sid, the orathin URL uses port 1521.
        assertEquals(List.of("k1"), query("jdbc:oracle:thin:@localhost:1521:ORCL", "SELECT SETTING FROM APP_SETTING"));
        // a -subset group followed by another option keeps its address
        database("oracle", "ADDRESSES");
        // The -subset host group sits between instance and -username; the properties file must
        // still carry the host and port 1521 in its address.
        assertEquals(SUCCESS, configure("-dbtype oracle -driver orathin -connprops instance ADDRESSES -subset host localhost"
                + " -username app -password secret -conf " + DATA.resolve("conf.xml") + " -confprops key k1"));
        assertTrue(Files.readString(out.resolve("app.properties")).contains("(HOST=localhost)(PORT=1521)"));
    }

    @Test
    void db2() throws Exception {
        database("db2", "SAMPLE");
        assertEquals(SUCCESS, configure("-dbtype db2 -driver db2jdbco -connprops host localhost database SAMPLE"
                + " -username app -password secret -conf " + DATA.resolve("conf.xml") + " -confprops key k1"));
        assertEquals(List.of("k1"), query("jdbc:db2://localhost:50000/SAMPLE", "SELECT SETTING FROM APP_SETTING"));
    }

    @Test
    void userWithoutPermissionGetsTheirList() throws Exception {
        database("mssql", "NOPERM");
        // The reporter user has no permissions on NOPERM, so configure returns the list of missing
        // permissions instead of the success text.
        assertEquals("Missing database permissions are:\nCREATE TABLE\n", configure("-dbtype mssql -driver jtds"
                + " -connprops host localhost database NOPERM -username reporter -password secret -conf "
                + DATA.resolve("conf.xml") + " -confprops key k1"));
    }

    @Test
    void failuresArePrintedAsTheirMessages() throws Exception {
        database("mssql", "FAILS");
        String args = "-dbtype mssql -driver jtds -connprops host localhost database FAILS -username app -password secret -conf ";
        String conf = DATA.resolve("conf.xml").toString();

        // This property makes the mssql database report an unsupported version; finally clears it
        // so later runs see the default again.
        System.setProperty("dbserver.mssql.version", "10.00.1600.22");
        try {
            String message = configure(args + conf + " -confprops key k1");
            assertTrue(message.startsWith("Database version '{") && message.contains("version=10.00.1600.22")
                    && message.endsWith("}' is not supported."), message);
        } finally {
            System.clearProperty("dbserver.mssql.version");
        }
        // conf.xml needs the key property, so leaving out the key group yields this message.
        assertEquals("Property 'key' is not specified.", configure(args + conf));

        Path broken = Files.writeString(out.resolve("broken.xml"), "<configurator><database-config table='T'/></configurator>");
        // A database-config element without its column attribute fails schema validation, and the
        // validator's message is returned unchanged.
        assertEquals("cvc-complex-type.4: Attribute 'column' must appear on element 'database-config'.", configure(args + broken));

        Path failing = Files.writeString(out.resolve("failing.xml"),
                "<configurator><application-config><run command='false'/></application-config></configurator>");
        // The command false exits with code 1 and prints nothing, hence the empty text after the
        // colon.
        assertEquals("Command 'false' failed with exit code 1: ", configure(args + failing));
    }

    @Test
    void passwordEncryptedWithCertificateReachesTemplate() throws Exception {
        // The template holds only the placeholder, so the file written to ${out}/pass contains
        // just the encrypted password.
        Path template = Files.writeString(out.resolve("t"), "${password.encrypted}");
        Path conf = Files.writeString(out.resolve("conf.xml"), "<configurator><application-config><replace template='"
                + template + "' file='${out}/pass'/></application-config></configurator>");
        // The key and certificate are passed explicitly, so no stored credentials or data folder
        // are needed.
        assertEquals(SUCCESS, configure("-dbtype mssql -driver jtds -connprops host localhost database NONE -password P1"
                + " -key " + SSL.resolve("rui.key") + " -cert " + SSL.resolve("rui.crt") + " -conf " + conf));
        String encrypted = Files.readString(out.resolve("pass")).trim();
        CryptoManager crypto = new CryptoManager(SSL.resolve("rui.key").toFile(), SSL.resolve("rui.crt").toFile());
        // Decrypting with the same key pair must give back the plain password passed with
        // -password.
        assertEquals("P1", String.valueOf(crypto.decrypt(encrypted)));
    }

    @Test
    void storedCredentialsAreUsedOnlyWhenTheDataFolderExists() throws Exception {
        // The folder is removed first so that the first run meets the missing-folder case.
        Path folder = Path.of(System.getenv("ALLUSERSPROFILE"), "Application Data", "dbconfig");
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                // Reverse order visits children before their parents, so each directory is already
                // empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        String args = "-dbtype mssql -driver jtds -connprops host localhost database STORED -usevccred -conf "
                + DATA.resolve("conf.xml") + " -confprops key k1";
        // -usevccred reads stored credentials, and without the folder configure returns this
        // message.
        assertEquals("Application data folder '" + folder + "' does not exist.", configure(args));

        // The folder gets the SSL key and certificate plus a vcdb.properties with the username and
        // the password encrypted by that key pair.
        Files.createDirectories(folder.resolve("SSL"));
        Files.copy(SSL.resolve("rui.key"), folder.resolve("SSL/rui.key"));
        Files.copy(SSL.resolve("rui.crt"), folder.resolve("SSL/rui.crt"));
        CryptoManager crypto = new CryptoManager(SSL.resolve("rui.key").toFile(), SSL.resolve("rui.crt").toFile());
        Files.writeString(folder.resolve("vcdb.properties"),
                "username=app\npassword=" + String.valueOf(crypto.encrypt("secret")) + "\n");
        database("mssql", "STORED");
        assertEquals(SUCCESS, configure(args));
        // The user comes from vcdb.properties, since no -username is given.
        assertTrue(Files.readString(out.resolve("app.properties")).contains("user=app\n"));
        // the flag is read as the last argument too, after the connection properties
        assertEquals(SUCCESS, ApplicationConfiguratorCli.configure(("-dbtype mssql -driver jtds -conf " + DATA.resolve("conf.xml")
                + " -confprops key k1 data " + DATA + " out " + out + " -connprops host localhost database STORED -usevccred").split(" ")));
    }

    @Test
    void dataSourceGivesTheDatabase() throws Exception {
        // ~/.odbc.ini is emptied first, so only the data source created here exists.
        Path odbcIni = Path.of(System.getProperty("user.home"), ".odbc.ini");
        Files.createDirectories(odbcIni.getParent());
        Files.writeString(odbcIni, "");
        ConfigDbType mssql = new XmlDataRepository().getDbType("mssql");
        DataSourceManagerFactory.createDataSourceManager().createDsn("appdb", mssql.getDriver("freetds"),
                ConnectivityModuleFactory.createValidParameterSetData(mssql, new PropertiesParameterSetData(
                        Map.of("host", "localhost", "port", "1433", "database", "dsndb"))));
        database("mssql", "dsndb");
        // -dsn replaces -dbtype and -connprops; host, port and database come from the data source,
        // as the URL in app.properties shows.
        assertEquals(SUCCESS, configure("-dsn appdb -driver jtds -username app -password secret -conf "
                + DATA.resolve("conf.xml") + " -confprops key k1"));
        assertTrue(Files.readString(out.resolve("app.properties")).startsWith(
                "url=jdbc:jtds:sqlserver://localhost:1433/dsndb\n"));
    }
}
