package dbserver;

import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

/**
 * Stands in for the SQL Server (jTDS), Oracle (thin) and DB2 (jcc) database servers, which cannot
 * run here. It is a JDBC driver that accepts their URLs, whatever host and port they name:
 * <pre>
 *   jdbc:jtds:sqlserver://host[:port]/database[;instance=..][;domain=..][;other=..]
 *   jdbc:oracle:thin:@host:port:SID   @host:port/service   @//host:port/service
 *   jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=p)))(CONNECT_DATA=(SERVICE_NAME=svc)))   (or SID=)
 *   jdbc:db2://host:port/database
 * </pre>
 * Each database (the database, SID or service name, lower-cased) is an H2 file database in the
 * vendor's compatibility mode, in the folder named by the system property dbserver.dir (default
 * the folder databases in the stand-in's build folder, stubs/dbserver/target/databases). H2 checks
 * user and password. The catalog and server queries that the programs send
 * are answered by {@link Catalog}; every other statement runs on H2 as it is.
 * <p>
 * Settings (system properties; dbserver.VENDOR.KEY, e.g. dbserver.oracle.version, wins over dbserver.KEY):
 * dbserver.version (default 15.0.2000.5, 19.0.0.0.0 or 11.5.9.0), dbserver.edition (default
 * Enterprise Edition), dbserver.compatibility (SQL Server's level, default major version * 10).
 * <p>
 * Create a database from an H2 script, the user becoming its admin:
 * <pre>java -cp dbserver-1.0.jar:h2-2.2.224.jar dbserver.StandInDriver mssql|oracle|db2 DATABASE USER PASSWORD SCRIPT.sql</pre>
 * The script runs in the schema that the server would use by default: dbo for SQL Server, the
 * user's name (upper-cased) for Oracle and DB2; connections start in that schema when it exists.
 */
public final class StandInDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** What a database name may look like; it names a file. */
    static final String NAME = "[A-Za-z0-9_$][A-Za-z0-9_$.-]*";
    private static final List<String> VENDORS = List.of("mssql", "oracle", "db2");
    private static final Pattern CONNECT_DATA =
            Pattern.compile("\\((?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)", Pattern.CASE_INSENSITIVE);

    public static void main(String[] args) throws Exception {
        if (args.length != 5 || !VENDORS.contains(args[0].toLowerCase(Locale.ROOT))) {
            System.err.println("usage: java -cp <dbserver jar>:<h2 jar> " + StandInDriver.class.getName()
                    + " <mssql|oracle|db2> <database> <user> <password> <script.sql>");
            System.exit(2);
        }
        String vendor = args[0].toLowerCase(Locale.ROOT);
        String schema = defaultSchema(vendor, args[2]);
        try (Connection c = open(vendor, args[1], args[2], args[3], true);
                Statement s = c.createStatement();
                Reader script = Files.newBufferedReader(Paths.get(args[4]))) {
            s.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema.replace("\"", "\"\"") + "\"");
            c.setSchema(schema);
            RunScript.execute(c, script);
        }
        System.out.println("Database " + args[1] + " is ready: " + file(args[1]) + ".mv.db");
    }

    /** Returns {vendor, database} for a URL this driver accepts (database may be null), else null. */
    static String[] parse(String url) {
        String low = url == null ? "" : url.toLowerCase(Locale.ROOT);
        String rest;
        if (low.startsWith("jdbc:jtds:sqlserver://")) {
            rest = url.substring(22).split(";")[0];
            return new String[] {"mssql", rest.contains("/") ? rest.substring(rest.indexOf('/') + 1) : null};
        }
        if (low.startsWith("jdbc:oracle:thin:")) {
            rest = url.substring(url.indexOf('@') + 1).trim();
            if (rest.startsWith("(")) {
                Matcher m = CONNECT_DATA.matcher(rest);
                return new String[] {"oracle", m.find() ? m.group(1) : null};
            }
            rest = rest.replaceFirst("^//", "").split("\\?")[0];
            String[] parts = rest.split(":");
            String db = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1) : parts.length == 3 ? parts[2] : null;
            return new String[] {"oracle", db};
        }
        if (low.startsWith("jdbc:db2://")) {
            rest = url.substring(11);
            return new String[] {"db2", rest.contains("/") ? rest.substring(rest.indexOf('/') + 1).split("[:;]")[0] : null};
        }
        return null;
    }

    /** The H2 file of a database, without its .mv.db suffix. */
    static Path file(String database) throws SQLException {
        if (database == null || !database.matches(NAME)) {
            throw new SQLException("Invalid or missing database name: " + database, "08001");
        }
        String dir = System.getProperty("dbserver.dir");
        if (dir == null) {
            // The stand-in's build folder: the folder of its jar (or of its classes folder).
            try {
                dir = Paths.get(StandInDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                        .getParent().resolve("databases").toString();
            } catch (java.net.URISyntaxException e) {
                throw new SQLException("Unable to locate the stand-in's build folder.", e);
            }
        }
        return Paths.get(dir, database.toLowerCase(Locale.ROOT)).toAbsolutePath();
    }

    private static String defaultSchema(String vendor, String user) {
        return vendor.equals("mssql") ? "dbo" : String.valueOf(user).toUpperCase(Locale.ROOT);
    }

    private static Connection open(String vendor, String database, String user, String password, boolean create)
            throws SQLException {
        String mode = switch (vendor) {
            case "mssql" -> "MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
            case "oracle" -> "Oracle;DEFAULT_NULL_ORDERING=HIGH";
            default -> "DB2;DEFAULT_NULL_ORDERING=HIGH";
        };
        Properties p = new Properties();
        p.setProperty("user", user == null ? "" : user);
        p.setProperty("password", password == null ? "" : password);
        return new org.h2.Driver().connect("jdbc:h2:file:" + file(database) + ";MODE=" + mode + (create ? "" : ";IFEXISTS=TRUE"), p);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        String[] target = parse(url);
        if (target == null) {
            return null;
        }
        Connection h2 = open(target[0], target[1], info.getProperty("user"), info.getProperty("password"), false);
        try {
            h2.setSchema(defaultSchema(target[0], info.getProperty("user")));
        } catch (SQLException e) {
            // no such schema: the connection stays in PUBLIC
        }
        return Handler.proxy(Connection.class, new Handler(h2, new Catalog(h2, target[0]), null));
    }

    @Override
    public boolean acceptsURL(String url) {
        return parse(url) != null;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Passes each call on to the H2 connection or statement, except that a catalog query that
     * {@link Catalog} recognises is answered by it. Such a prepared statement keeps its parameters.
     */
    private static final class Handler implements InvocationHandler {
        private final Object target;
        private final Catalog catalog;
        private final String query;
        private final List<Object> params = new ArrayList<>();
        private ResultSet answer;

        Handler(Object target, Catalog catalog, String query) {
            this.target = target;
            this.catalog = catalog;
            this.query = query;
        }

        static <T> T proxy(Class<T> type, Handler handler) {
            return type.cast(Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type}, handler));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String name = m.getName();
            int argc = a == null ? 0 : a.length;
            String sql = argc > 0 && a[0] instanceof String ? (String) a[0] : null;
            if (target instanceof Connection) {
                if (name.equals("prepareStatement") && catalog.recognises(sql)) {
                    return proxy(PreparedStatement.class, new Handler(((Connection) target).createStatement(), catalog, sql));
                }
                return name.equals("createStatement") ? proxy(Statement.class, new Handler(call(m, a), catalog, null)) : call(m, a);
            }
            if (name.startsWith("execute")) {
                answer = null;
            }
            if (query != null && name.startsWith("set") && argc >= 2 && a[0] instanceof Integer) {
                int index = (Integer) a[0];
                while (params.size() < index) {
                    params.add(null);
                }
                params.set(index - 1, name.equals("setNull") ? null : a[1]);
                return null;
            }
            if (query != null && name.equals("clearParameters")) {
                params.clear();
                return null;
            }
            String recognised = query != null && argc == 0 ? query : catalog.recognises(sql) ? sql : null;
            if (recognised != null && (name.equals("executeQuery") || name.equals("execute"))) {
                answer = catalog.answer(recognised, params);
                return name.equals("execute") ? Boolean.TRUE : answer;
            }
            if (answer != null && name.equals("getResultSet")) {
                return answer;
            }
            if (answer != null && name.equals("getUpdateCount")) {
                return -1;
            }
            if (!m.getDeclaringClass().isInstance(target)) {
                throw new SQLFeatureNotSupportedException(name + " of a catalog query");
            }
            return call(m, a);
        }

        private Object call(Method m, Object[] a) throws Throwable {
            try {
                return m.invoke(target, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
