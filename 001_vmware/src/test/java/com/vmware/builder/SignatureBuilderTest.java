/*
 * Drives SignatureBuilder the way the window does: each test sets the static connection fields,
 * calls signatureBuilder() to write the signature XML into a temporary folder, then passes that
 * file to SignatureComparator.validateSignature and checks the findings. Every setter writes
 * static state, so emptyForm() resets all of them before each test. The databases come from
 * TestDatabases.make(), run once for the class. Each checked database holds VPX_ITEM, which the
 * reference schema lacks, so EXTRA_TABLE among the findings shows that both the build and the
 * comparison ran.
 */
package com.vmware.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.comparator.SignatureComparator;
import com.vmware.dbconfig.connection.DataSourceManagerFactory;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;
import com.vmware.dbconfig.connection.impl.ConnectivityModuleFactory;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checker's runs as the window makes them: SignatureBuilder's static setters, signatureBuilder()
 * and SignatureComparator.validateSignature on the file written, against the database server
 * stand-in (the real drivers find no server on localhost and the stand-in answers).
 */
class SignatureBuilderTest {

	/**
	 * VPX_ITEM is created in every checked database from the common TestDatabases script, so this
	 * is the finding each successful run is checked for.
	 */
	private static final String EXTRA_TABLE = "Extra table VPX_ITEM: it has the application's VPX_ prefix but is not in the reference schema.";

	@TempDir
	Path dir;

	/**
	 * Absolute path of signature.xml inside the per-test temporary folder; set in emptyForm() and
	 * read by check() and by the file assertions.
	 */
	private String signature;

	@BeforeAll
	static void databases() throws Exception {
		TestDatabases.make();
	}

	/** Every setting is static and kept between runs, so each test starts from the window's empty form. */
	@BeforeEach
	void emptyForm() {
		this.signature = this.dir.resolve("signature.xml").toString();
		SignatureBuilder.setOdbcName("");
		SignatureBuilder.setRdbmsType("");
		SignatureBuilder.setDbHost("localhost");
		// Port 0 is the empty form's value; the mssql tests set 1433 or an instance name, while
		// the oracle and db2 tests leave it at 0.
		SignatureBuilder.setDbPort(0);
		SignatureBuilder.setDatabase("");
		SignatureBuilder.setMssqlInstance("");
		SignatureBuilder.setWindowsDomain("");
		SignatureBuilder.setOracleSid("");
		SignatureBuilder.setOracleServiceName("");
		SignatureBuilder.setOracleConnString("");
		// User and password stay set, since every test database grants access to
		// TestDatabases.USER.
		SignatureBuilder.setDbUser(TestDatabases.USER);
		SignatureBuilder.setDbPass(TestDatabases.PASSWORD);
		SignatureBuilder.setSignaturePath(this.signature);
	}

	/**
	 * Builds and validates in one step: signatureBuilder() must return the path it wrote and leave
	 * an empty error message, otherwise the test fails before any comparison.
	 */
	private List<String> check() throws Exception {
		assertEquals(this.signature, SignatureBuilder.signatureBuilder());
		assertEquals("", SignatureBuilder.getErrorMessage());
		return SignatureComparator.validateSignature(this.signature);
	}

	@Test
	void mssqlByInstanceAndWithDomain() throws Exception {
		SignatureBuilder.setRdbmsType("mssql");
		SignatureBuilder.setDatabase("appdb");
		SignatureBuilder.setMssqlInstance("SQLEXPRESS");
		// First mssql form: a named instance and no port.
		assertTrue(check().contains(EXTRA_TABLE));

		// Second form: the instance is cleared, and port 1433 plus a Windows domain are given
		// instead; user and password from emptyForm() are still set.
		SignatureBuilder.setMssqlInstance("");
		SignatureBuilder.setDbPort(1433);
		SignatureBuilder.setWindowsDomain("CORP");
		assertTrue(check().contains(EXTRA_TABLE));
	}

	@Test
	void oracleBySidServiceNameAndConnectionString() throws Exception {
		SignatureBuilder.setRdbmsType("oracle");
		SignatureBuilder.setOracleSid("orcl");
		List<String> found = check();
		assertTrue(found.contains(EXTRA_TABLE), found.toString());
		assertTrue(found.contains("Missing permission: CREATE SEQUENCE."), found.toString());
		// orcl is built as version 4.0 in TestDatabases; its only granted role is CREATE TABLE, so
		// CREATE SEQUENCE is reported missing.
		assertTrue(Files.readString(Path.of(this.signature)).contains("version=\"4.0\""));

		SignatureBuilder.setOracleSid("");
		SignatureBuilder.setOracleServiceName("orcl");
		assertTrue(check().contains(EXTRA_TABLE));

		SignatureBuilder.setOracleServiceName("");
		// The host is emptied so that only the full connection string can supply the server
		// address.
		SignatureBuilder.setDbHost("");
		SignatureBuilder.setOracleConnString("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)"
				+ "(HOST=localhost)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=orcl)))");
		assertTrue(check().contains(EXTRA_TABLE));
	}

	@Test
	void db2() throws Exception {
		SignatureBuilder.setRdbmsType("db2");
		SignatureBuilder.setDatabase("sample");
		List<String> found = check();
		assertTrue(found.contains(EXTRA_TABLE), found.toString());
		assertTrue(found.contains("Missing permission: LARGE TABLESPACE VCTS_8K 8192."), found.toString());
		// The db2 sample database is built as version 2.5, and the tablespace permission its
		// reference expects is not granted there.
		assertTrue(Files.readString(Path.of(this.signature)).contains("version=\"2.5\""));
	}

	@Test
	void odbcDataSourceGivesTypeDatabaseAndUrl() throws Exception {
		Path odbcIni = Path.of(System.getProperty("user.home"), ".odbc.ini");
		Files.createDirectories(odbcIni.getParent());
		Files.writeString(odbcIni, "");
		// An empty ~/.odbc.ini comes first, so the data source named checked is created from no
		// entries; it points the freetds driver at mssql appdb.
		ConfigDbType mssql = new XmlDataRepository().getDbType("mssql");
		DataSourceManagerFactory.createDataSourceManager().createDsn("checked", mssql.getDriver("freetds"),
				ConnectivityModuleFactory.createValidParameterSetData(mssql, new PropertiesParameterSetData(
						Map.of("host", "localhost", "port", "1433", "database", "appdb"))));

		SignatureBuilder.setOdbcName("checked");
		// The window sends the combo's type too; the data source's type wins.
		SignatureBuilder.setRdbmsType("db2");
		assertTrue(check().contains(EXTRA_TABLE));
		assertTrue(Files.readString(Path.of(this.signature)).contains("type=\"mssql\""));
	}

	@Test
	void unsupportedVersionAndEmptyVersionTable() throws Exception {
		SignatureBuilder.setRdbmsType("mssql");
		SignatureBuilder.setDbPort(1433);
		SignatureBuilder.setDatabase("newer");
		// Database newer carries version 5.0: the builder still writes the file, and validation
		// stops at the version gate with this single message.
		assertEquals(List.of("The tool doesn't support VC version 5.0"), check());

		// No version row: nothing is written, and the error message says so.
		Files.delete(Path.of(this.signature));
		SignatureBuilder.setDatabase("empty");
		// Database empty has a VPX_VERSION table with no row, so the root element cannot be built,
		// and the file deleted above must not reappear.
		SignatureBuilder.signatureBuilder();
		assertEquals("Failed to add root element.", SignatureBuilder.getErrorMessage());
		assertFalse(Files.exists(Path.of(this.signature)));
	}

	@Test
	void wrongPasswordGivesTheDriversMessage() throws Exception {
		SignatureBuilder.setRdbmsType("mssql");
		SignatureBuilder.setDbPort(1433);
		SignatureBuilder.setDatabase("appdb");
		// The connection fails; the message text comes from the driver, so only its presence is
		// checked, and no file is written.
		SignatureBuilder.setDbPass("wrong");
		SignatureBuilder.signatureBuilder();
		assertFalse(SignatureBuilder.getErrorMessage().isEmpty());
		assertFalse(Files.exists(Path.of(this.signature)));
	}
}
