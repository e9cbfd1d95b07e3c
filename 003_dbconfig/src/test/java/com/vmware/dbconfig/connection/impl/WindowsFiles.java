package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.Parameter;
import com.vmware.dbconfig.connection.ParameterSet;
import com.vmware.dbconfig.connection.ValidParameterSetData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The files that the Windows stand-ins read, in the folder that the test environment names
 * (REGISTRY_FILE, TNS_ADMIN, ALLUSERSPROFILE and DB2_CATALOG all lie in it). Each test lays them
 * anew.
 */
final class WindowsFiles {

    static final Path REGISTRY = Path.of(System.getenv("REGISTRY_FILE"));
    static final Path DIR = REGISTRY.getParent();
    static final String ODBC32 = "SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI";
    static final String ODBC64 = "SOFTWARE\\ODBC\\ODBC.INI";
    static final String SQL_SERVER = "SQL Server Native Client 10.0";
    static final String ORACLE = "Oracle in OraClient11g_home1";
    static final String DB2 = "IBM DB2 ODBC DRIVER - DB2COPY1";
    static final String SQL_SERVER_DLL = "C:\\Windows\\system32\\sqlncli10.dll";
    static final String ORACLE_DLL = "C:\\oracle\\client_1\\BIN\\SQORA32.DLL";
    /** The DB2 folder is DIR/SQLLIB; the analyzer runs DIR/SQLLIB\bin\db2.exe. */
    static final String DB2_DLL = DIR.resolve("SQLLIB/BIN/db2cli.dll").toString();

    private WindowsFiles() {
    }

    /** An empty folder and a registry with the three drivers installed for 32 and 64 bit. */
    static void reset() throws IOException {
        if (Files.exists(DIR)) {
            try (Stream<Path> paths = Files.walk(DIR)) {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(DIR);
        StringBuilder text = new StringBuilder();
        for (String odbc : new String[] {"SOFTWARE\\ODBC", "SOFTWARE\\Wow6432Node\\ODBC"}) {
            text.append(key(odbc + "\\ODBCINST.INI\\" + SQL_SERVER, "Driver=" + SQL_SERVER_DLL));
            text.append(key(odbc + "\\ODBCINST.INI\\" + ORACLE, "Driver=" + ORACLE_DLL));
            text.append(key(odbc + "\\ODBCINST.INI\\" + DB2, "Driver=" + DB2_DLL));
        }
        Files.writeString(REGISTRY, text);
    }

    /** Adds a data source of the driver under the hive, with its registry values. */
    static void addDsn(String hive, String name, String driver, String... values) throws IOException {
        Files.writeString(REGISTRY, registry() + key(hive + "\\ODBC Data Sources", name + "=" + driver)
                + key(hive + "\\" + name, values));
    }

    static String registry() throws IOException {
        return Files.readString(REGISTRY);
    }

    /** Writes a file at a path relative to DIR. */
    static Path write(String path, String text) throws IOException {
        Path file = DIR.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /**
     * Lays out DB2: the client's db2cli.ini under ALLUSERSPROFILE, the catalog of the command line
     * stand-in, and the stand-in itself where the analyzer runs it, DIR/SQLLIB\bin\db2.exe: on
     * Linux, a file of that name in DIR. With cliIni null, no db2cli.ini is written.
     */
    static void db2(String cliIni, String catalog) throws IOException {
        if (cliIni != null)
            write("allusers/Application Data/IBM/DB2/DB2COPY1/db2cli.ini", cliIni);
        write("catalog.txt", catalog);
        Files.createSymbolicLink(DIR.toRealPath().resolve("SQLLIB\\bin\\db2.exe"),
                Path.of("../stubs/db2/db2").toAbsolutePath());
    }

    /** The parameters of valid data, by name. */
    static Map<String, String> parameters(ValidParameterSetData data) {
        Map<String, String> result = new HashMap<>();
        for (ParameterSet set : data.getParameterSet()) {
            for (Parameter parameter : set.getParameters()) {
                result.put(parameter.getName(), parameter.getValue());
            }
        }
        return result;
    }

    private static String key(String key, String... values) {
        return "\n[HKEY_LOCAL_MACHINE\\" + key + "]\n" + String.join("\n", values) + "\n";
    }
}
