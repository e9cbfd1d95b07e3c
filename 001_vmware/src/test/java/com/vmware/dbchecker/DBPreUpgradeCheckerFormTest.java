package com.vmware.dbchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The window's form rules. Needs an X display (Xvfb in CI); without one the tests are skipped.
 */
class DBPreUpgradeCheckerFormTest {

	private DBPreUpgradeChecker window;

	@BeforeEach
	void open() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no X display: start Xvfb and set DISPLAY");
		SwingUtilities.invokeAndWait(() -> {
			this.window = new DBPreUpgradeChecker();
			this.window.pack();
			this.window.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		if (this.window != null) {
			SwingUtilities.invokeAndWait(this.window::dispose);
		}
	}

	@Test
	void runIsEnabledOnlyWhileTheFormIsComplete() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton run = field("btnRun");
			assertFalse(run.isEnabled());

			this.<AbstractButton>field("rdbtnCredentials").doClick();
			this.<JComboBox<?>>field("cbRdbms").setSelectedItem("mssql");
			text("tfHost", "db1");
			text("tfDatabase", "VCDB");
			text("tfUser", "sa");
			text("tfPassword", "secret");
			text("tfSignature", "/tmp/signature.xml");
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

			this.<JComboBox<?>>field("cbRdbms").setSelectedItem("oracle");
			assertFalse(run.isEnabled(), "oracle without user, SID or service name");
			text("tfUser", "scott");
			assertFalse(run.isEnabled(), "oracle without SID or service name");
			text("tfServiceName", "orcl.example");
			assertTrue(run.isEnabled());
			text("tfServiceName", "");
			text("tfHost", "");
			text("tfConnectionString", "jdbc:oracle:thin:@db1:1521:ORCL");
			assertTrue(run.isEnabled(), "a connection string with user and password is enough");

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
			AbstractButton toggle = field("toggleBtnPassword");
			JPasswordField password = field("tfPassword");
			this.<AbstractButton>field("rdbtnCredentials").doClick();
			assertFalse(toggle.isEnabled());
			password.setText("secret");
			assertTrue(toggle.isEnabled());
			assertTrue(password.echoCharIsSet());

			toggle.doClick();
			assertFalse(password.echoCharIsSet());
			assertEquals("Hide Password", toggle.getText());
			toggle.doClick();
			assertEquals('*', password.getEchoChar());
			assertEquals("Show Password", toggle.getText());
		});
	}

	private void text(String name, String value) {
		this.<JTextField>field(name).setText(value);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			Field f = DBPreUpgradeChecker.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(this.window);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
