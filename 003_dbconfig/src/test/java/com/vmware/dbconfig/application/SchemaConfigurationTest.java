/*
 * Runs Configurator.configureDatabase end to end against databases created through StandInDriver,
 * checking which install bundles run and in what order. Each test builds its own database, whose
 * APP_VERSION table may record a bundle id, then configures it with the shared bundle list and
 * reads back table LOG, to which each bundle script appends its id. The recorded bundle, or a
 * version provider's choice, runs first, followed by each bundle named through depends; an empty
 * record installs cleaninstall. Unknown bundles, unloadable providers and missing permissions end
 * the run with exceptions.
 */
package com.vmware.dbconfig.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.dbconfig.application.exceptions.InsufficientPermissionsException;
import com.vmware.dbconfig.application.exceptions.UnknownBundleException;
import com.vmware.dbconfig.application.exceptions.VersionProviderException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbserver.StandInDriver;

/**
 * The database part of a configuration file run against the database server stand-in: which
 * bundle is installed, the bundles it depends on, and the permissions it needs. Each bundle's
 * script appends its id to table LOG.
 */
class SchemaConfigurationTest {

    @TempDir
    static Path dir;

    /** Bundles v1 -> v2 -> v3, cleaninstall, and v9 that depends on an unknown bundle. */
    private static final String BUNDLES = bundle("cleaninstall", null) + bundle("v1", "v2") + bundle("v2", "v3")
            + bundle("v3", null) + bundle("v9", "gone");

    @BeforeAll
    static void scripts() throws Exception {
        // Sets dbserver.dir to a folder under the temporary directory before any database is
        // created.
        System.setProperty("dbserver.dir", dir.resolve("databases").toString());
        for (String id : List.of("cleaninstall", "v1", "v2", "v3", "v9")) {
            // Each script inserts a row whose N is the current row count, so N numbers the rows 0,
            // 1, 2 in the order the bundles ran. ORDER BY N in log recovers that order.
            Files.writeString(dir.resolve(id + ".sql"), "INSERT INTO LOG SELECT COUNT(*), '" + id + "' FROM LOG;");
        }
    }

    /**
     * The depends attribute is left out when depends is null, which ends the chain. Every bundle
     * asks only for CREATE TABLE. Its file path keeps ${dir}, which configureDatabase fills from
     * the property map.
     */
    private static String bundle(String id, String depends) {
        return "<install-bundle id='" + id + "'" + (depends == null ? "" : " depends='" + depends + "'") + ">"
                + "<permissions><permission name='CREATE TABLE' object='database'/></permissions>"
                + "<fileset><file loc='${dir}/" + id + ".sql'/></fileset></install-bundle>";
    }

    /** Creates database name whose APP_VERSION records the given bundle (none when null). */
    private static String database(String name, String recorded) throws Exception {
        // Besides LOG and APP_VERSION, with a row only when recorded is given, the script creates
        // a role named CREATE TABLE and grants it to APP. That role is what lets the bundles'
        // single permission be found.
        Path script = Files.writeString(dir.resolve(name + ".sql"), "CREATE TABLE LOG (N INT, BUNDLE VARCHAR(20));"
                + "CREATE TABLE APP_VERSION (BUNDLE VARCHAR(20));"
                + (recorded == null ? "" : "INSERT INTO APP_VERSION VALUES ('" + recorded + "');")
                + "CREATE ROLE \"CREATE TABLE\"; GRANT \"CREATE TABLE\" TO APP;");
        // The vendor, database name, user, password and script path are passed as arguments to
        // StandInDriver.main.
        StandInDriver.main(new String[] {"mssql", name, "app", "secret", script.toString()});
        // The database name is the last segment of the jTDS-style URL, so each test reaches only
        // its own database.
        return "jdbc:jtds:sqlserver://localhost:1433/" + name;
    }

    private static List<String> configure(String url, String database, List<String> missing) throws Exception {
        String xml = "<configurator><database-config table='APP_VERSION' column='BUNDLE'>" + database
                + "</database-config></configurator>";
        // The caller supplies the missing list so a test can inspect what configureDatabase put in
        // it after an exception. The dir entry fills ${dir} in the bundle file locations.
        new Configurator(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).configureDatabase("mssql",
                Map.of("dir", dir.toString()), StandInDriver.class.getName(), url, "app", "secret", missing);
        return log(url);
    }

    private static List<String> log(String url) throws Exception {
        List<String> result = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url, "app", "secret");
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT BUNDLE FROM LOG ORDER BY N")) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    private static String mssql(String attributes) {
        // attributes is spliced into the opening tag as is, so callers pass it with a leading
        // space, as versionProviderWinsOverTable does.
        return "<database vendor='mssql'" + attributes + "><supported-version version='10.0'><edition value='Enterprise Edition'/></supported-version>"
                + BUNDLES + "</database>";
    }

    @Test
    void recordedBundleIsInstalledThenItsDependsChain() throws Exception {
        String url = database("recorded", "v1");
        // v1 depends on v2 and v2 on v3, which has no depends, so exactly three scripts run, in
        // that order.
        assertEquals(List.of("v1", "v2", "v3"), configure(url, mssql(""), new ArrayList<>()));
    }

    @Test
    void emptyRecordGivesCleanInstall() throws Exception {
        String url = database("empty", null);
        // With no row in APP_VERSION, only the cleaninstall bundle runs; it has no depends.
        assertEquals(List.of("cleaninstall"), configure(url, mssql(""), new ArrayList<>()));
    }

    /** Chooses v2 in place of what the table records. */
    public static class Provider implements VersionProvider {
        /**
         * Public and static so the class named in the versionProvider attribute can be loaded and
         * created by name.
         */
        @Override
        public String getValue() {
            return "v2";
        }
    }

    @Test
    void versionProviderWinsOverTable() throws Exception {
        String url = database("provided", "v1");
        // The table records v1, yet only v2 and v3 run, so the provider's value replaces the
        // recorded one.
        assertEquals(List.of("v2", "v3"), configure(url, mssql(" versionProvider='" + Provider.class.getName() + "'"),
                new ArrayList<>()));

        VersionProviderException e = assertThrows(VersionProviderException.class,
                () -> configure(url, mssql(" versionProvider='no.such.Provider'"), new ArrayList<>()));
        // The same database is reused. A class name that cannot be loaded gives
        // VersionProviderException naming that class.
        assertEquals("Unable to find class 'no.such.Provider'.", e.getMessage());
    }

    @Test
    void unknownBundleStopsTheChain() throws Exception {
        UnknownBundleException recorded = assertThrows(UnknownBundleException.class,
                () -> configure(database("unknown", "v0"), mssql(""), new ArrayList<>()));
        // A recorded id with no matching bundle fails with UnknownBundleException naming that id.
        assertEquals("Unable to find bundle 'v0'.", recorded.getMessage());

        String url = database("dangling", "v9");
        UnknownBundleException depends = assertThrows(UnknownBundleException.class,
                () -> configure(url, mssql(""), new ArrayList<>()));
        assertEquals("Unable to find bundle 'gone'.", depends.getMessage());
        // v9's script has already run when its depends target gone turns out to be missing. The
        // chain stops partway, and the installs made so far stay in LOG.
        assertEquals(List.of("v9"), log(url));
    }

    @Test
    void missingPermissionsAreListedAndNothingIsInstalled() throws Exception {
        String url = database("permissions", null);
        // The bundle asks for four permissions. The test expects CREATE TABLE, granted as a role,
        // and CREATE VIEW, returned by the sql query, to count as held.
        String bundle = "<install-bundle id='cleaninstall'><permissions>"
                + "<permission name='CREATE TABLE' object='database'/><permission name='CREATE VIEW' object='database'/>"
                + "<permission name='ALTER ANY SCHEMA' object='database'/><permission name='BACKUP DATABASE' object='database'/>"
                + "<sql>SELECT 'CREATE VIEW' AS priv</sql></permissions>"
                + "<fileset><file loc='${dir}/cleaninstall.sql'/></fileset></install-bundle>";
        List<String> missing = new ArrayList<>();
        assertThrows(InsufficientPermissionsException.class, () -> configure(url,
                "<database vendor='mssql'><supported-version version='10.0'/>" + bundle + "</database>", missing));
        // The caller's list receives the names still missing, in the order the bundle declares
        // them.
        assertEquals(List.of("ALTER ANY SCHEMA", "BACKUP DATABASE"), missing);
        // Permissions are checked before any script runs, so LOG stays empty.
        assertEquals(List.of(), log(url));
    }
}
