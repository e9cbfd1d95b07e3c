package dbserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the stand-in database server: per vendor, a database made from schema.sql answers every
 * query of that vendor's metadata query provider (read from the provider's source in this repo)
 * and of db.properties, through DriverManager and the URL that the signature builder makes.
 */
class StandInDriverTest {

    private static final Path ROOT = Paths.get("").toAbsolutePath().getParent().getParent();

    @BeforeAll
    static void folder() throws IOException {
        Path dir = Paths.get("target", "dbserver-test");
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        System.setProperty("dbserver.dir", dir.toString());
    }

    @Test
    void sqlServer() throws Exception {
        Map<String, String> r = run("mssql", "MSSQL", "TestDb", "jdbc:jtds:sqlserver://dbhost/TestDb;instance=SQLEXPRESS;domain=CORP");
        assertEquals("[[ITEM], [VPX_VERSION]]", r.get("sqlTables"));
        assertEquals("[[ID, int, 1, --, NOT NULL, null], [NAME, varchar, 2, 64, NULL, ('none')],"
                + " [SIZE_KB, bigint, 3, --, NULL, ((0))]]", r.get("sqlColumns"));
        assertEquals("[[PK_ITEM, PRIMARY KEY, ID]]", r.get("sqlConstraints"));
        assertEquals("[[IX_ITEM_SIZE, ID], [IX_ITEM_SIZE, SIZE_KB]]", r.get("sqlIndexes"));
        assertEquals("[[TR_ITEM, AFTER UPDATE,INSERT]]", r.get("sqlTriggers"));
        assertEquals("[[V_ITEM]]", r.get("sqlViews"));
        assertEquals("[[F_ABS]]", r.get("sqlRoutines"));
        assertEquals("[[150]]", r.get("sqlCompatibility"));
        assertEquals("[[1]]", r.get("sqlSchemas"));
        assertTrue(r.get("sqlPermissions").startsWith("[[CREATE VIEW], [CREATE PROCEDURE], [ALTER ON SCHEMA dbo], "));
        assertTrue(r.get("sqlPermissions").endsWith(", [EXECUTE sp_add_category]]"));
        assertEquals("[[4.1]]", r.get("sqlVcVersion"));
        assertEquals("[[15.0.2000.5, Enterprise Edition]]", r.get("server-version"));
        assertEquals("[[CREATE TABLE]]", r.get("server-permissions"));
        assertEquals("[[410]]", r.get("version"));
    }

    @Test
    void oracle() throws Exception {
        Map<String, String> r = run("oracle", "Oracle", "ORCL", "jdbc:oracle:thin:@dbhost:1521:ORCL");
        assertEquals("[[ITEM], [VPX_VERSION]]", r.get("sqlTables"));
        assertEquals("[[ID, NUMBER, 1, --, NOT NULL, null], [NAME, VARCHAR2, 2, 64, NULL, 'none'],"
                + " [SIZE_KB, NUMBER, 3, --, NULL, 0]]", r.get("sqlColumns"));
        assertEquals("[[PK_ITEM, P, ID]]", r.get("sqlConstraints"));
        assertEquals("[[IX_ITEM_SIZE, SIZE_KB], [IX_ITEM_SIZE, ID], [PK_ITEM, ID]]", r.get("sqlIndexes"));
        assertEquals("[[TR_ITEM, AFTER EACH ROW INSERT OR UPDATE]]", r.get("sqlTriggers"));
        assertEquals("[[V_ITEM]]", r.get("sqlViews"));
        assertEquals("[[F_ABS]]", r.get("sqlRoutines"));
        assertEquals("[[CREATE VIEW], [CREATE PROCEDURE], [CREATE MATERIALIZED VIEW], [CREATE SEQUENCE],"
                + " [EXECUTE ON DBMS_JOB], [EXECUTE ON DBMS_LOCK]]", r.get("sqlPermissions"));
        assertEquals("[[4.1]]", r.get("sqlVcVersion"));
        assertEquals("[[Oracle Database Enterprise Edition, 19.0.0.0.0]]", r.get("server-version"));
        assertEquals("[[CREATE TABLE]]", r.get("server-permissions"));
    }

    @Test
    void db2() throws Exception {
        Map<String, String> r = run("db2", "DB2", "SAMPLE", "jdbc:db2://dbhost:50000/SAMPLE");
        assertEquals("[[ITEM], [VPX_VERSION]]", r.get("sqlTables"));
        assertEquals("[[ID, INTEGER, 0, 4, NOT NULL, --], [NAME, VARCHAR, 1, 64, NULL, 'none'],"
                + " [SIZE_KB, BIGINT, 2, 8, NULL, 0]]", r.get("sqlColumns"));
        assertEquals("[[PK_ITEM, P, ID]]", r.get("sqlConstraints"));
        assertTrue(r.get("sqlIndexes").startsWith("[[IX_ITEM_SIZE, SIZE_KB], [IX_ITEM_SIZE, ID], ["));
        assertEquals("[[TR_ITEM, AFTER UPDATE]]", r.get("sqlTriggers"));
        assertEquals("[[V_ITEM]]", r.get("sqlViews"));
        assertEquals("[[F_ABS]]", r.get("sqlRoutines"));
        assertTrue(r.get("sqlPermissions").startsWith("[[LARGE TABLESPACE "));
        assertTrue(r.get("sqlPermissions").endsWith("[SYSTEM TEMPORARY -- 32768], [ALTER SCHEMA], [CREATE SCHEMA], [DROP SCHEMA]]"));
        assertEquals("[[4.1]]", r.get("sqlVcVersion"));
        assertEquals("[[11.5.9.0]]", r.get("server-version"));
        assertEquals("[[CREATE TABLE]]", r.get("server-permissions"));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        StandInDriver.main(new String[] {"mssql", "Locked", "app", "secret", "src/test/resources/schema.sql"});
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:jtds:sqlserver://h:1433/Locked", "app", "wrong"));
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:jtds:sqlserver://h:1433/Missing", "app", "secret"));
    }

    @Test
    void urlForms() {
        assertArrayEquals(new String[] {"mssql", "Db1"}, StandInDriver.parse("jdbc:jtds:sqlserver://h/Db1;instance=I;domain=D"));
        assertArrayEquals(new String[] {"mssql", "Db1"}, StandInDriver.parse("jdbc:jtds:sqlserver://h:1433/Db1"));
        assertArrayEquals(new String[] {"oracle", "ORCL"}, StandInDriver.parse("jdbc:oracle:thin:@h:1521:ORCL"));
        assertArrayEquals(new String[] {"oracle", "svc"}, StandInDriver.parse("jdbc:oracle:thin:@h:1521/svc"));
        assertArrayEquals(new String[] {"oracle", "svc"}, StandInDriver.parse("jdbc:oracle:thin:@//h:1521/svc"));
        assertArrayEquals(new String[] {"oracle", "svc"}, StandInDriver.parse("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST="
                + "(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=svc)))"));
        assertArrayEquals(new String[] {"oracle", "S1"}, StandInDriver.parse("jdbc:oracle:thin:@(DESCRIPTION="
                + "(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521))(CONNECT_DATA=(SID = S1)))"));
        assertArrayEquals(new String[] {"db2", "SAMPLE"}, StandInDriver.parse("jdbc:db2://h:50000/SAMPLE"));
        assertNull(StandInDriver.parse("jdbc:h2:mem:x"));
    }

    /** Makes the database from schema.sql and returns the rows of each query, keyed by its name. */
    private static Map<String, String> run(String vendor, String provider, String db, String url) throws Exception {
        StandInDriver.main(new String[] {vendor, db, "app", "secret", "src/test/resources/schema.sql"});
        Map<String, String> queries = providerQueries(provider + "MetadataQueryProvider.java");
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(ROOT.resolve("003_dbconfig/src/main/resources/db.properties"))) {
            props.load(in);
        }
        queries.put("server-version", props.getProperty(vendor + ".server-version"));
        queries.put("server-permissions", props.getProperty(vendor + ".server-permissions"));
        queries.put("version", props.getProperty("version").replace("${table}", "VPX_VERSION").replace("${column}", "VER_ID"));
        Map<String, String> out = new HashMap<>();
        try (Connection c = DriverManager.getConnection(url, "app", "secret")) {
            for (Map.Entry<String, String> q : queries.entrySet()) {
                if (q.getValue().isEmpty()) {
                    continue;
                }
                if (!q.getKey().startsWith("sql")) {
                    try (Statement s = c.createStatement()) {
                        out.put(q.getKey(), rows(s.executeQuery(q.getValue())));
                    }
                    continue;
                }
                try (PreparedStatement ps = c.prepareStatement(q.getValue())) {
                    if (q.getValue().contains("?")) {
                        ps.setString(1, q.getKey().equals("sqlCompatibility") ? db : "ITEM");
                    }
                    out.put(q.getKey(), rows(ps.executeQuery()));
                }
            }
        }
        return out;
    }

    private static String rows(ResultSet rs) throws SQLException {
        List<List<String>> rows = new ArrayList<>();
        while (rs.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.add(String.valueOf(rs.getObject(i)));
            }
            rows.add(row);
        }
        return rows.toString();
    }

    /** The String constants of a provider class, read from its source: name to SQL text. */
    private static Map<String, String> providerQueries(String fileName) throws IOException {
        Path file;
        try (Stream<Path> files = Files.walk(ROOT)) {
            file = files.filter(f -> f.endsWith(fileName) && f.toString().contains("src")).findFirst().orElseThrow();
        }
        String src = Files.readString(file);
        Map<String, String> queries = new LinkedHashMap<>();
        Matcher m = Pattern.compile("String (sql\\w+)\\s*=").matcher(src);
        while (m.find()) {
            StringBuilder sql = new StringBuilder();
            for (int i = m.end(); src.charAt(i) != ';'; i++) {
                if (src.charAt(i) == '"') {
                    for (i++; src.charAt(i) != '"'; i++) {
                        char ch = src.charAt(i);
                        sql.append(ch != '\\' ? ch : src.charAt(++i) == 'n' ? '\n' : src.charAt(i));
                    }
                }
            }
            queries.put(m.group(1), sql.toString());
        }
        return queries;
    }
}
