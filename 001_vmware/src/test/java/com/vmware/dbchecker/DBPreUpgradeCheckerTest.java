/*
 * Tests the DBPreUpgradeChecker window on the Swing event thread. Each test opens a fresh window
 * in open() and disposes of it in close(), and reaches the private components by reflection
 * through field(), so renaming a component breaks these tests. run() fills the credentials form,
 * clicks Run! and returns the progress list, while the form tests set fields and watch the Run!
 * and password toggle buttons enable and disable. The databases come from TestDatabases.make(),
 * and without a display every test is skipped.
 */
package com.vmware.dbchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.vmware.builder.TestDatabases;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The window: runs through Run! against the database server stand-in, and the form rules. Needs an
 * X display (Xvfb in CI); without one the tests are skipped.
 */
class DBPreUpgradeCheckerTest {

	/**
	 * Recreated before each test, so no form state carries over between tests.
	 */
	private DBPreUpgradeChecker window;

	@TempDir
	Path dir;

	@BeforeAll
	static void databases() throws Exception {
		TestDatabases.make();
	}

	@BeforeEach
	void open() throws Exception {
		// Skipped rather than failed when no display exists, because building the frame needs one.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no X display: start Xvfb and set DISPLAY");
		// Built, packed and shown on the event thread; invokeAndWait blocks until the window is
		// visible.
		SwingUtilities.invokeAndWait(() -> {
			this.window = new DBPreUpgradeChecker();
			this.window.pack();
			this.window.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		// Null when the assumption skipped the test before the window was created.
		if (this.window != null) {
			SwingUtilities.invokeAndWait(this.window::dispose);
		}
	}

	@Test
	void runWritesTheSignatureAndListsTheFindings() throws Exception {
		String signature = this.dir.resolve("appdb.xml").toString();
		// appdb is the mssql database built as version 4.1; port 1433 and the database name
		// complete the mssql form.
		List<String> rows = run("mssql", TestDatabases.PASSWORD, signature, "tfPort", "1433", "tfDatabase", "appdb");

		// The first row is not checked; the run's own rows start at index 1 with Running..., then
		// the path line, the findings and Done! last.
		assertEquals("Running...", rows.get(1));
		assertEquals("Created signature file at: " + signature, rows.get(2));
		assertTrue(rows.contains("Extra table VPX_ITEM: it has the application's VPX_ prefix but is not in the reference schema."), rows.toString());
		assertTrue(rows.contains("Extra view VPXV_ITEM: it has the application's VPXV_ prefix but is not in the reference schema."));
		assertTrue(rows.contains("Extra routine CLEANUP_PROC: it has the application's _PROC suffix but is not in the reference schema."));
		assertTrue(rows.contains("Missing permission: CREATE VIEW."));
		assertEquals("Done!", rows.get(rows.size() - 1));

		// The written file is parsed back and queried with XPath, so the signature's structure is
		// checked apart from the comparator's findings.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(signature);
		String table = "/DBobjects[@version='4.1'][@type='mssql']/tables/table[@name='VPX_ITEM']";
		// Each path must match at least one node: the root's version and type, a column with type
		// and length, the key, index and trigger with their columns or type, and the view, routine
		// and missing permission.
		for (String part : new String[] { table + "/columns/column[@name='NAME'][@datatype='varchar'][@length='64']",
				table + "/constraints/constraint[@name='PK_ITEM'][@type='PRIMARY KEY']/column[@name='ID']",
				table + "/indexes/index[@name='IX_ITEM_NAME']/column[@name='NAME']",
				table + "/triggers/trigger[@name='TR_ITEM'][@type='AFTER INSERT']", "/DBobjects/views/view[@name='VPXV_ITEM']",
				"/DBobjects/routines/routine[@name='CLEANUP_PROC']", "/DBobjects/permissions/permission[@name='CREATE VIEW']" }) {
			assertTrue((Boolean) XPathFactory.newInstance().newXPath().evaluate(part, doc, XPathConstants.BOOLEAN), part);
		}
	}

	@Test
	void errorEndsTheListAndIsLogged() throws Exception {
		// The wrong password makes the run fail: the driver's message comes third from last,
		// followed by the fixed error row and Done!.
		List<String> rows = run("mssql", "wrong", this.dir.resolve("none.xml").toString(), "tfPort", "1433", "tfDatabase", "appdb");

		assertEquals(List.of("Error running the tool. Please check log files!", "Done!"), rows.subList(rows.size() - 2, rows.size()));
		String cause = rows.get(rows.size() - 3);
		assertFalse(cause.isEmpty());
		// dbchecker.log is read from the working directory and must contain the same message that
		// the list shows.
		assertTrue(Files.readString(Path.of("dbchecker.log")).contains(cause));

		// A trailing space in the port still passes the form check, as run() asserts Run! enabled,
		// but the run itself ends in the same error rows.
		rows = run("mssql", TestDatabases.PASSWORD, this.dir.resolve("none.xml").toString(), "tfPort", "1433 ", "tfDatabase", "appdb");
		assertEquals(List.of("Error running the tool. Please check log files!", "Done!"), rows.subList(rows.size() - 2, rows.size()));
	}

	@Test
	void databaseMatchingTheReferenceIsReady() throws Exception {
		// Oracle database ready holds only VPX_VERSION at 4.1 and has the DBA role; after the
		// first three rows only the ready message and Done! follow.
		List<String> rows = run("oracle", TestDatabases.PASSWORD, this.dir.resolve("ready.xml").toString(), "tfSid", "ready");
		assertEquals(List.of("Database is ready for upgrade.", "Done!"), rows.subList(3, rows.size()));
	}

	@Test
	void runIsEnabledOnlyWhileTheFormIsComplete() throws Exception {
		// Every change and check runs inside one event-thread task, and the enabling logic must
		// react to each setText before the next assertion.
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton run = field("btnRun");
			assertFalse(run.isEnabled());

			this.<AbstractButton>field("rdbtnCredentials").doClick();
			this.<JComboBox<?>>field("cbRdbms").setSelectedItem("mssql");
			text("tfHost", "db1");
			text("tfDatabase", "APPDB");
			text("tfUser", "sa");
			text("tfPassword", "secret");
			text("tfSignature", "/tmp/signature.xml");
			// mssql needs either a port or an instance name; either one alone enables Run!.
			assertFalse(run.isEnabled(), "mssql with neither port nor instance");
			text("tfInstance", "SQLEXP");
			assertTrue(run.isEnabled());
			text("tfInstance", "");
			text("tfPort", "1433");
			assertTrue(run.isEnabled());
			// A domain stands in for user and password with mssql only.
			text("tfUser", "");
			assertFalse(run.isEnabled());
			text("tfDomain", "CORP");
			assertTrue(run.isEnabled());

			// Switching to oracle keeps the filled fields, but the domain no longer makes up for
			// the empty user, and oracle also needs a SID or service name.
			this.<JComboBox<?>>field("cbRdbms").setSelectedItem("oracle");
			assertFalse(run.isEnabled(), "oracle without user, SID or service name");
			text("tfUser", "scott");
			assertFalse(run.isEnabled(), "oracle without SID or service name");
			text("tfServiceName", "orcl.example");
			assertTrue(run.isEnabled());
			text("tfServiceName", "");
			text("tfHost", "");
			// With the host emptied, a full connection string takes the place of host, SID and
			// service name.
			text("tfConnectionString", "jdbc:oracle:thin:@db1:1521:ORCL");
			assertTrue(run.isEnabled(), "a connection string with user and password is enough");

			// ODBC mode disables the host field; a DSN name plus a selected database type is then
			// enough.
			this.<AbstractButton>field("rdbtnOdbc").doClick();
			assertFalse(run.isEnabled(), "ODBC without a DSN name");
			assertFalse(this.<JTextField>field("tfHost").isEnabled());
			text("tfOdbc", "checked");
			assertTrue(run.isEnabled());
			this.<JComboBox<?>>field("cbRdbms").setSelectedItem("Choose...");
			assertFalse(run.isEnabled(), "ODBC without a type");
		});
	}

	@Test
	void showPasswordShowsTheTextAndHidePasswordMasksIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The toggle stays disabled until the password field holds text.
			AbstractButton toggle = field("toggleBtnPassword");
			JPasswordField password = field("tfPassword");
			this.<AbstractButton>field("rdbtnCredentials").doClick();
			assertFalse(toggle.isEnabled());
			password.setText("secret");
			assertTrue(toggle.isEnabled());
			assertTrue(password.echoCharIsSet());

			// The first click clears the echo character to show the text, and the second restores
			// '*' and the Show label.
			toggle.doClick();
			assertFalse(password.echoCharIsSet());
			assertEquals("Hide Password", toggle.getText());
			toggle.doClick();
			assertEquals('*', password.getEchoChar());
			assertEquals("Show Password", toggle.getText());
		});
	}

	/** Fills the credentials form (host localhost, user app) and clicks Run!; returns the progress list. */
	private List<String> run(String type, String password, String signature, String... fieldsAndValues) throws Exception {
		// A one-element array carries the rows out of the lambda, which can only capture
		// effectively final locals.
		String[][] rows = new String[1][];
		SwingUtilities.invokeAndWait(() -> {
			this.<AbstractButton>field("rdbtnCredentials").doClick();
			this.<JComboBox<?>>field("cbRdbms").setSelectedItem(type);
			text("tfHost", "localhost");
			// fieldsAndValues alternates component names and texts, so it must have an even
			// length.
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				text(fieldsAndValues[i], fieldsAndValues[i + 1]);
			}
			text("tfUser", TestDatabases.USER);
			text("tfPassword", password);
			text("tfSignature", signature);
			AbstractButton run = field("btnRun");
			// Fails early if the given fields leave the form incomplete.
			assertTrue(run.isEnabled());
			// The click goes in as a MOUSE_CLICKED event, and the list is read right after it in
			// the same event-thread task, so the test relies on the handler finishing the whole
			// run before dispatchEvent returns.
			run.dispatchEvent(new MouseEvent(run, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
					MouseEvent.BUTTON1));
			// The rows are copied out as strings, so they can be checked after the task ends and
			// the window is disposed.
			rows[0] = Arrays.stream(this.<DefaultListModel<?>>field("listModel").toArray()).map(String::valueOf)
					.toArray(String[]::new);
		});
		return List.of(rows[0]);
	}

	private void text(String name, String value) {
		this.<JTextField>field(name).setText(value);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			// Only fields declared on DBPreUpgradeChecker itself are found; a wrong name becomes
			// an IllegalStateException.
			Field f = DBPreUpgradeChecker.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(this.window);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
