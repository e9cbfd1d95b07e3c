package com.vmware.builder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import dbserver.StandInDriver;

/**
 * The checked databases of the tests, made once per test run on the database server stand-in
 * (stubs/dbserver, folder dbserver.dir) through its own main(). Each has user APP with password
 * secret, a VPX_VERSION row for its version and, beside it, one table with a key, an index and a
 * trigger, a view, a routine and the CREATE TABLE permission only.
 */
public final class TestDatabases {

	public static final String USER = "app";
	public static final String PASSWORD = "secret";

	private static final String CHECKED = "CREATE TABLE VPX_VERSION (VER_ID INT NOT NULL);\n"
			+ "INSERT INTO VPX_VERSION VALUES (%d);\n"
			+ "CREATE TABLE VPX_ITEM (ID INT NOT NULL, NAME VARCHAR(64) DEFAULT 'none', CONSTRAINT PK_ITEM PRIMARY KEY (ID));\n"
			+ "CREATE INDEX IX_ITEM_NAME ON VPX_ITEM (NAME);\n"
			+ "CREATE TRIGGER TR_ITEM AFTER INSERT ON VPX_ITEM FOR EACH ROW CALL 'dbserver.NoTrigger';\n"
			+ "CREATE VIEW VPXV_ITEM AS SELECT ID, NAME FROM VPX_ITEM;\n"
			+ "CREATE ALIAS CLEANUP_PROC FOR 'java.lang.Math.abs(int)';\n"
			+ "CREATE ROLE \"CREATE TABLE\";\n"
			+ "GRANT \"CREATE TABLE\" TO APP;\n";

	private static boolean made;

	private TestDatabases() {
	}

	/**
	 * mssql appdb (4.1), oracle orcl (4.0), db2 sample (2.5); mssql newer (5.0), mssql empty (no
	 * VPX_VERSION row) and oracle ready (4.1, only VPX_VERSION, the DBA role).
	 */
	public static synchronized void make() throws Exception {
		if (made) {
			return;
		}
		Path dir = Paths.get(System.getProperty("dbserver.dir"));
		if (Files.exists(dir)) {
			for (File f : dir.toFile().listFiles()) {
				f.delete();
			}
		}
		database("mssql", "appdb", String.format(CHECKED, 410));
		database("oracle", "orcl", String.format(CHECKED, 405));
		database("db2", "sample", String.format(CHECKED, 5));
		database("mssql", "newer", String.format(CHECKED, 500));
		database("mssql", "empty", "CREATE TABLE VPX_VERSION (VER_ID INT NOT NULL);\n");
		database("oracle", "ready", "CREATE TABLE VPX_VERSION (VER_ID INT NOT NULL);\nINSERT INTO VPX_VERSION VALUES (410);\n"
				+ "CREATE ROLE DBA;\nGRANT DBA TO APP;\n");
		made = true;
	}

	private static void database(String type, String name, String script) throws Exception {
		Path file = Files.createTempFile(name, ".sql");
		Files.writeString(file, script);
		StandInDriver.main(new String[] { type, name, USER, PASSWORD, file.toString() });
		Files.delete(file);
	}
}
