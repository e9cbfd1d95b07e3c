/*
 * Unlike a real server, which parses and runs each query, this catalog picks an answer by text
 * fragment. It builds rows from H2 or system properties and labels them per vendor through the
 * index v.
 */
package dbserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.engine.Database;
import org.h2.engine.RightOwner;
import org.h2.engine.Role;
import org.h2.engine.SessionLocal;
import org.h2.jdbc.JdbcConnection;
import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the catalog of a SQL Server, Oracle or DB2 server. It recognises each catalog and
 * server query that the programs send (by a fragment of its text that no other query has) and
 * answers it from the H2 database's own INFORMATION_SCHEMA, with the column names and positions
 * that the real server returns. Listings cover the connection's current schema. Permissions are
 * the H2 roles granted to the user, each named as the permission (e.g. a role "CREATE TABLE");
 * the server version and SQL Server's compatibility level are settings (see StandInDriver).
 */
final class Catalog {

    /** Vendor, kind of query, fragment (lower case, blanks collapsed); the first match wins. */
    private static final String[][] QUERIES = {
        {"mssql", "permissions", "into #tmp"},
        {"mssql", "privileges", "as priv from fn_my_permissions"},
        {"mssql", "tables", "from information_schema.tables where table_type = 'base table'"},
        {"mssql", "columns", "from information_schema.columns where table_name = ?"},
        {"mssql", "constraints", "join information_schema.key_column_usage"},
        {"mssql", "indexes", "join sys.index_columns"},
        {"mssql", "triggers", "'execisaftertrigger'"},
        {"mssql", "views", "from sys.objects o where o.type = 'v'"},
        {"mssql", "routines", "from sys.objects o where o.type in ("},
        {"mssql", "compatibility", "select compatibility_level from sys.databases"},
        {"mssql", "schemacount", "as schema_count"},
        {"mssql", "version", "serverproperty('productversion')"},
        {"oracle", "permissions", "role_sys_privs"},
        {"oracle", "privileges", "from session_privs"},
        {"oracle", "tables", "from user_tables"},
        {"oracle", "columns", "from user_tab_columns"},
        {"oracle", "constraints", "from user_cons_columns"},
        {"oracle", "indexes", "from user_ind_columns"},
        {"oracle", "triggers", "from user_triggers"},
        {"oracle", "views", "from user_views"},
        {"oracle", "routines", "from user_objects where object_type in ('function','procedure')"},
        {"oracle", "version", "from product_component_version"},
        {"db2", "permissions", "syscat.tbspaceauth"},
        {"db2", "privileges", "from syscat.dbauth"},
        {"db2", "tables", "from syscat.tables where"},
        {"db2", "columns", "from syscat.columns"},
        {"db2", "constraints", "from syscat.keycoluse"},
        {"db2", "indexes", "from syscat.indexcoluse"},
        {"db2", "triggers", "from syscat.triggers"},
        {"db2", "views", "from syscat.views"},
        {"db2", "routines", "from sysibm.routines"},
        {"db2", "version", "sysibmadm.env_inst_info"},
    };

    /** Column labels of each answer: SQL Server | Oracle | DB2, columns separated by ';'. */
    private static final Map<String, String> LABELS = Map.ofEntries(
        Map.entry("tables", "TABLE_NAME|TABLE_NAME|TABNAME"),
        Map.entry("columns", "COLUMN_NAME;DATA_TYPE;ORDINAL_POSITION;;IS_NULLABLE;COLUMN_DEFAULT"
                + "|COLUMN_NAME;DATA_TYPE;COLUMN_ID;COALESCE(TO_CHAR(CHAR_COL_DECL_LENGTH),'--');NULLABLE;DATA_DEFAULT"
                + "|COLNAME;TYPENAME;COLNO;LEN;NULLS;DEF"),
        Map.entry("constraints", "CONSTRAINT_NAME;CONSTRAINT_TYPE;COLUMN_NAME|CONSTRAINT_NAME;CONSTRAINT_TYPE;COLUMN_NAME"
                + "|CONSTNAME;TYPE;COLNAME"),
        Map.entry("indexes", "index_name;column_name|INDEX_NAME;COLUMN_NAME|INDNAME;COLNAME"),
        Map.entry("triggers", "trigger_name;trigger_type|TRIGGER_NAME;TRIGGER_TYPE|TRIGNAME;TRIGTYPE"),
        Map.entry("views", "name|VIEW_NAME|VIEWNAME"),
        Map.entry("routines", "name|OBJECT_NAME|ROUTINE_NAME"),
        Map.entry("compatibility", "compatibility_level||"),
        Map.entry("schemacount", "schema_count||"),
        Map.entry("permissions", "permission_name|PERMISSION_NAME|PERMISSION"),
        Map.entry("privileges", "PRIV|PRIV|PRIV"),
        Map.entry("version", "VERSION;EDITION|PRODUCT;VERSION|VERSION"));

    /** H2 type | name SQL Server, Oracle and DB2 give it | DB2's fixed length. */
    private static final String[] TYPES = {
        "INTEGER|int|NUMBER|INTEGER|4", "BIGINT|bigint|NUMBER|BIGINT|8", "SMALLINT|smallint|NUMBER|SMALLINT|2",
        "TINYINT|tinyint|NUMBER|SMALLINT|2", "NUMERIC|numeric|NUMBER|DECIMAL|", "DECIMAL|decimal|NUMBER|DECIMAL|",
        "DECFLOAT|float|NUMBER|DECFLOAT|", "BOOLEAN|bit|NUMBER|BOOLEAN|1", "REAL|real|FLOAT|REAL|4",
        "DOUBLE PRECISION|float|FLOAT|DOUBLE|8", "CHARACTER VARYING|varchar|VARCHAR2|VARCHAR|",
        "CHARACTER|char|CHAR|CHARACTER|", "CHARACTER LARGE OBJECT|text|CLOB|CLOB|",
        "BINARY VARYING|varbinary|RAW|VARBINARY|", "BINARY|binary|RAW|BINARY|", "BINARY LARGE OBJECT|image|BLOB|BLOB|",
        "DATE|date|DATE|DATE|4", "TIME|time|DATE|TIME|3", "TIMESTAMP|datetime|TIMESTAMP|TIMESTAMP|10"};

    /**
     * These fixed versions are reported unless a dbserver property is set, whereas a real server
     * reports the version actually installed.
     */
    private static final String[] DEFAULT_VERSIONS = {"15.0.2000.5", "19.0.0.0.0", "11.5.9.0"};
    private static final int MSSQL = 0;
    private static final int ORACLE = 1;
    private static final int DB2 = 2;

    private final Connection h2;
    private final String vendor;
    private final int v;

    Catalog(Connection h2, String vendor) {
        this.h2 = h2;
        this.vendor = vendor;
        this.v = List.of("mssql", "oracle", "db2").indexOf(vendor);
    }

    boolean recognises(String sql) {
        return kind(sql) != null;
    }

    private String kind(String sql) {
        if (sql == null) {
            return null;
        }
        String text = sql.replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        for (String[] q : QUERIES) {
            if (q[0].equals(vendor) && text.contains(q[2])) {
                return q[1];
            }
        }
        return null;
    }

    ResultSet answer(String sql, List<Object> params) throws SQLException {
        String kind = kind(sql);
        String p = params.isEmpty() || params.get(0) == null ? null : params.get(0).toString();
        List<Object[]> rows = switch (kind) {
            case "tables" -> query("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA"
                    + " AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME");
            case "views" -> query("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA"
                    + " AND TABLE_TYPE = 'VIEW' ORDER BY TABLE_NAME");
            case "routines" -> query("SELECT DISTINCT ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES"
                    + " WHERE ROUTINE_SCHEMA = CURRENT_SCHEMA ORDER BY ROUTINE_NAME");
            case "columns" -> columns(p);
            case "constraints" -> constraints(p);
            case "indexes" -> indexes(p);
            case "triggers" -> triggers(p);
            case "schemacount" -> query("SELECT COUNT(DISTINCT S) FROM (SELECT TABLE_SCHEMA S FROM INFORMATION_SCHEMA.TABLES"
                    + " UNION ALL SELECT ROUTINE_SCHEMA FROM INFORMATION_SCHEMA.ROUTINES"
                    + " UNION ALL SELECT SEQUENCE_SCHEMA FROM INFORMATION_SCHEMA.SEQUENCES"
                    + " UNION ALL SELECT TRIGGER_SCHEMA FROM INFORMATION_SCHEMA.TRIGGERS) X WHERE S <> 'INFORMATION_SCHEMA'");
            // Unlike SQL Server, which stores a level for each database in sys.databases, the
            // level here is the compatibility setting or else the major version followed by 0, so
            // 15.0.2000.5 gives 150. A name not matching StandInDriver.NAME or without a .mv.db
            // file gives no row.
            case "compatibility" -> p != null && p.matches(StandInDriver.NAME)
                    && Files.exists(Paths.get(StandInDriver.file(p) + ".mv.db"))
                    ? List.<Object[]>of(new Object[] {Integer.valueOf(setting("compatibility", version().split("\\.")[0] + "0"))})
                    : List.of();
            // The edition is a setting that defaults to Enterprise Edition, not the edition of a
            // running server.
            case "version" -> List.<Object[]>of(v == MSSQL ? new Object[] {version(), setting("edition", "Enterprise Edition")}
                    : v == ORACLE ? new Object[] {"Oracle Database " + setting("edition", "Enterprise Edition"), version()}
                    : new Object[] {version()});
            // This lists the names of the granted H2 roles, where a real server reports the
            // privileges the user actually holds.
            case "privileges" -> roles().stream().map(r -> new Object[] {r}).toList();
            default -> missingPermissions(sql.replaceAll("\\s+", " "));
        };
        return result(LABELS.get(kind).split("\\|", -1)[v].split(";", -1), rows);
    }

    private List<Object[]> columns(String table) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] c : query("SELECT COLUMN_NAME, DATA_TYPE, ORDINAL_POSITION, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
                + " DATETIME_PRECISION, IS_NULLABLE, COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", table)) {
            String h2Type = (String) c[1];
            String[] type = (h2Type + "|" + h2Type.toLowerCase(Locale.ROOT) + "|" + h2Type + "|" + h2Type + "|").split("\\|", -1);
            for (String t : TYPES) {
                if (t.startsWith(h2Type + "|")) {
                    type = t.split("\\|", -1);
                }
            }
            int precision = c[5] == null ? 0 : ((Number) c[5]).intValue();
            String name = h2Type.equals("TIMESTAMP") && v == MSSQL && precision > 3 ? "datetime2"
                    : h2Type.equals("TIMESTAMP") && v == ORACLE ? (precision == 0 ? "DATE" : "TIMESTAMP(" + precision + ")")
                    : type[v + 1];
            String length = c[3] == null ? "--" : c[3].toString();
            if (v == ORACLE && (!h2Type.startsWith("CHARACTER") || h2Type.endsWith("OBJECT"))) {
                length = "--";
            } else if (v == DB2) {
                length = !type[4].isEmpty() ? type[4] : c[3] != null ? length : c[4] != null ? c[4].toString() : "--";
            }
            String def = (String) c[7];
            if (v == MSSQL && def != null) {
                def = def.matches("-?[0-9.]+") ? "((" + def + "))" : "(" + def + ")";
            } else if (v == DB2 && def == null) {
                def = "--";
            }
            int position = ((Number) c[2]).intValue() - (v == DB2 ? 1 : 0);
            rows.add(new Object[] {c[0], name, position, length, "YES".equals(c[6]) ? "NULL" : "NOT NULL", def});
        }
        return rows;
    }

    private List<Object[]> constraints(String table) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] c : query("SELECT TC.CONSTRAINT_NAME, TC.CONSTRAINT_TYPE, COALESCE(K.COLUMN_NAME, U.COLUMN_NAME)"
                + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC"
                + " LEFT JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
                + " ON K.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = TC.CONSTRAINT_NAME"
                + " LEFT JOIN INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE U ON TC.CONSTRAINT_TYPE = 'CHECK'"
                + " AND U.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND U.CONSTRAINT_NAME = TC.CONSTRAINT_NAME"
                + " WHERE TC.TABLE_SCHEMA = CURRENT_SCHEMA AND TC.TABLE_NAME = ?"
                + " AND COALESCE(K.COLUMN_NAME, U.COLUMN_NAME) IS NOT NULL"
                + " ORDER BY TC.CONSTRAINT_NAME, K.ORDINAL_POSITION, U.COLUMN_NAME", table)) {
            String name = (String) c[0];
            String type = (String) c[1];
            if (v == MSSQL && type.equals("CHECK") || v == ORACLE && name.matches("CONSTRAINT_[0-9A-F]+")) {
                continue; // SQL Server lists key columns only; Oracle's query keeps named constraints only
            }
            String code = type.equals("FOREIGN KEY") ? (v == ORACLE ? "R" : "F") : type.substring(0, 1);
            rows.add(new Object[] {name, v == MSSQL ? type : code, c[2]});
        }
        return rows;
    }

    private List<Object[]> indexes(String table) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] c : query("SELECT I.INDEX_NAME, IC.COLUMN_NAME, I.IS_GENERATED, TC.CONSTRAINT_NAME,"
                + " IC.ORDINAL_POSITION, COL.ORDINAL_POSITION FROM INFORMATION_SCHEMA.INDEXES I"
                + " JOIN INFORMATION_SCHEMA.INDEX_COLUMNS IC ON IC.INDEX_SCHEMA = I.INDEX_SCHEMA AND IC.INDEX_NAME = I.INDEX_NAME"
                + " JOIN INFORMATION_SCHEMA.COLUMNS COL ON COL.TABLE_SCHEMA = I.TABLE_SCHEMA"
                + " AND COL.TABLE_NAME = I.TABLE_NAME AND COL.COLUMN_NAME = IC.COLUMN_NAME"
                + " LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC ON TC.INDEX_SCHEMA = I.INDEX_SCHEMA"
                + " AND TC.INDEX_NAME = I.INDEX_NAME AND TC.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')"
                + " WHERE I.TABLE_SCHEMA = CURRENT_SCHEMA AND I.TABLE_NAME = ?", table)) {
            boolean keyIndex = c[3] != null;
            if (Boolean.TRUE.equals(c[2]) && !keyIndex || v == MSSQL && keyIndex) {
                continue; // H2's own index of a foreign key; SQL Server's query leaves out key indexes
            }
            String name = v == MSSQL ? truncate((String) c[0]) : v == ORACLE && keyIndex ? (String) c[3] : (String) c[0];
            // SQL Server orders an index's columns by their place in the table, the others by key order
            rows.add(new Object[] {name, c[1], ((Number) c[v == MSSQL ? 5 : 4]).intValue()});
        }
        rows.sort(Comparator.comparing((Object[] r) -> (String) r[0]).thenComparing(r -> (Integer) r[2]));
        return rows.stream().map(r -> new Object[] {r[0], r[1]}).toList();
    }

    /** SQL Server's CAST(.. AS VARCHAR) keeps 30 characters. */
    private static String truncate(String name) {
        return name.length() > 30 ? name.substring(0, 30) : name;
    }

    private List<Object[]> triggers(String table) throws SQLException {
        Map<String, List<Object[]>> byName = new LinkedHashMap<>();
        for (Object[] c : query("SELECT TRIGGER_NAME, ACTION_TIMING, ACTION_ORIENTATION, EVENT_MANIPULATION"
                + " FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_SCHEMA = CURRENT_SCHEMA AND EVENT_OBJECT_TABLE = ?"
                + " ORDER BY TRIGGER_NAME", table)) {
            byName.computeIfAbsent((String) c[0], k -> new ArrayList<>()).add(c);
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<Object[]>> t : byName.entrySet()) {
            Object[] first = t.getValue().get(0);
            String timing = (String) first[1];
            Set<Object> events = new TreeSet<>();
            t.getValue().forEach(r -> events.add(r[3]));
            String type;
            if (v == MSSQL) {
                type = (timing.equals("BEFORE") ? "" : timing + " ") + String.join(",",
                        List.of("UPDATE", "DELETE", "INSERT").stream().filter(events::contains).toList());
            } else if (v == ORACLE) {
                type = (timing.equals("INSTEAD OF") ? timing : timing + ("ROW".equals(first[2]) ? " EACH ROW" : " STATEMENT"))
                        + " " + String.join(" OR ", List.of("INSERT", "UPDATE", "DELETE").stream().filter(events::contains).toList());
            } else {
                type = timing + " " + (events.size() == 1 ? first[3] : "UPDATE");
            }
            rows.add(new Object[] {t.getKey(), type});
        }
        return rows;
    }

    /** The permissions that the query requires (read from its text) and the user holds no role for. */
    private List<Object[]> missingPermissions(String sql) throws SQLException {
        // A real server checks its own grants; here the required names are read from the query's
        // literals. A DB2 row 'TS1' TBSPACE, 4 PAGESIZEK, 'L' DATATYPE becomes LARGE TABLESPACE
        // TS1 4096, and only names with no same-named role, case ignored, are returned.
        List<String> required = new ArrayList<>();
        if (v == MSSQL) {
            String schema = h2.getSchema();
            find(required, "SELECT '([^']+)'", sql.substring(0, sql.toUpperCase(Locale.ROOT).indexOf("INTO #TMP")), m -> m.group(1));
            find(required, "'(\\w+ ON SCHEMA )' \\+ schema_name\\(\\)", sql, m -> m.group(1) + schema);
            find(required, "''(\\w+)''(?: AS permission_name)? ?, ?''(\\w+)''", sql, m -> m.group(1) + " " + m.group(2));
        } else if (v == ORACLE) {
            find(required, "'([^']+)'(?: AS permission_name)? FROM DUAL", sql, m -> m.group(1));
        } else {
            find(required, "'([^']+)' TBSPACE, (\\d+) PAGESIZEK, '(\\w)' DATATYPE", sql, m -> switch (m.group(3)) {
                case "L" -> "LARGE TABLESPACE " + m.group(1) + " " + Integer.parseInt(m.group(2)) * 1024;
                case "T" -> "SYSTEM TEMPORARY " + m.group(1) + " " + Integer.parseInt(m.group(2)) * 1024;
                default -> m.group(1);
            });
        }
        Set<String> held = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        held.addAll(roles());
        // A role named DBA clears every requirement, without the catalog checking what that role
        // grants.
        if (v == ORACLE && held.contains("DBA")) {
            return List.of();
        }
        return required.stream().filter(r -> !held.contains(r)).map(r -> new Object[] {r}).toList();
    }

    private static void find(List<String> into, String regex, String text, Function<Matcher, String> value) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        while (m.find()) {
            into.add(value.apply(m));
        }
    }

    /** The names of the roles granted to the connected user, directly or through other roles. */
    private List<String> roles() {
        SessionLocal session = (SessionLocal) ((JdbcConnection) h2).getSession();
        Database db = session.getDatabase();
        List<String> names = new ArrayList<>();
        for (RightOwner owner : db.getAllUsersAndRoles()) {
            if (owner instanceof Role && owner != db.getPublicRole() && session.getUser().isRoleGranted((Role) owner)) {
                names.add(owner.getName());
            }
        }
        names.sort(null);
        return names;
    }

    private String version() {
        return setting("version", DEFAULT_VERSIONS[v]);
    }

    private String setting(String key, String defaultValue) {
        return System.getProperty("dbserver." + vendor + "." + key, System.getProperty("dbserver." + key, defaultValue));
    }

    private List<Object[]> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                List<Object[]> rows = new ArrayList<>();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
        }
    }

    private static ResultSet result(String[] labels, List<Object[]> rows) {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < labels.length; i++) {
            boolean number = !rows.isEmpty() && rows.get(0)[i] instanceof Number;
            rs.addColumn(labels[i], number ? Types.INTEGER : Types.VARCHAR, number ? 10 : 255, 0);
        }
        rows.forEach(rs::addRow);
        return rs;
    }
}
