package com.vmware.dbchecker;

import com.vmware.builder.SignatureBuilder;
import com.vmware.comparator.SignatureComparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Single-window Swing form that collects either an ODBC DSN or direct connection details, passes
 * them to SignatureBuilder, writes a signature file and lists the SignatureComparator results.
 * Every component getter builds its component once and then returns the same instance.
 */
public class DBPreUpgradeChecker extends JFrame {
	private static final long serialVersionUID = 1L;
	private JTextField tfOdbc;
	private JTextField tfHost;
	private JTextField tfDatabase;
	private JTextField tfSid;
	private JTextField tfInstance;
	private JTextField tfPort;
	private JTextField tfUser;
	private JPasswordField tfPassword;
	private JTextField tfSignature;
	private JLabel lblHost;
	private JRadioButton rdbtnOdbc;
	private JRadioButton rdbtnCredentials;
	private ButtonGroup btngRadio;
	private JButton btnRun;
	private JLabel lblOdbc;
	private JLabel lblRdbms;
	private JComboBox cbRdbms;
	private JLabel lblSid;
	private JLabel lblDatabase;
	private JLabel lblInstance;
	private JLabel lblPort;
	private JLabel lblUser;
	private JLabel lblPassword;
	private JLabel lblSignature;
	private JButton btnFile;
	private DefaultListModel listModel;
	private JLabel lblDomain;
	private JTextField tfDomain;
	private JFileChooser fcSignature;
	private JLabel lblServiceName;
	private JTextField tfServiceName;
	private JLabel lblConnectionString;
	private JTextField tfConnectionString;
	private JList listProgress;
	private JScrollPane scrollPane;
	private JPanel contentPanel;
	private JToggleButton toggleBtnPassword;

	private static Logger log = Logger.getLogger(DBPreUpgradeChecker.class);

	/**
	 * pack() sizes the frame to the preferred size of the grid, replacing the 600x600 size set in
	 * initialize().
	 */
	public static void main(String args[]) {
		// instantiate and display a new form
		DBPreUpgradeChecker form = new DBPreUpgradeChecker();
		form.pack();
		form.setVisible(true);
	}

	public DBPreUpgradeChecker() {
		this.initialize();
		
		log.info("Main form initialized.");
	}

	/**
	 * Set the value for all required parameters when using customer's
	 * credentials
	 * 
	 * @throws NumberFormatException
	 *             - port is numeric
	 */
	private void setCredentialsParameters() throws NumberFormatException {
		// SignatureBuilder is used through static setters. Every credential field is copied,
		// including fields disabled for the chosen RDBMS, so disabled fields still send whatever
		// text they hold.
		SignatureBuilder.setRdbmsType(this.cbRdbms.getSelectedItem().toString());
		SignatureBuilder.setDbHost(this.tfHost.getText());
		SignatureBuilder.setDatabase(this.tfDatabase.getText());
		SignatureBuilder.setWindowsDomain(this.tfDomain.getText());
		SignatureBuilder.setMssqlInstance(this.tfInstance.getText());
		SignatureBuilder.setDbUser(this.tfUser.getText());
		SignatureBuilder.setDbPass(new String(this.tfPassword.getPassword()));
		
		SignatureBuilder.setOracleConnString(this.tfConnectionString.getText());
		SignatureBuilder.setOracleServiceName(this.tfServiceName.getText());
		// An empty port field sets port 0 (the type's default, or the MSSQL instance form), so no
		// port is kept from an earlier run. Any other non-numeric text makes parseInt throw
		// NumberFormatException.
		SignatureBuilder.setDbPort(this.tfPort.getText().length() > 0 ? Integer.parseInt(this.tfPort.getText()) : 0);
		// A DSN name kept from an earlier ODBC run would take over the credentials.
		SignatureBuilder.setOdbcName("");
		SignatureBuilder.setOracleSid(this.tfSid.getText());
		SignatureBuilder.setSignaturePath(this.tfSignature.getText());
	}

	/**
	 * Set the value for all required parameters when using customer's ODBC DSN
	 */
	private void setOdbcParameters() {
		// Only the DSN, signature path, user, password and RDBMS type are set in ODBC mode. No
		// host, port or type-specific setter is called.
		SignatureBuilder.setOdbcName(this.tfOdbc.getText());
		SignatureBuilder.setSignaturePath(this.tfSignature.getText());
		SignatureBuilder.setDbUser(this.tfUser.getText());
		SignatureBuilder.setDbPass(new String(this.tfPassword.getPassword()));
		SignatureBuilder.setRdbmsType(this.cbRdbms.getSelectedItem().toString());
	}

	/**
	 * A single GridBagConstraints is reused for every cell, so anchor, fill and gridwidth carry
	 * over until they are reassigned. That is why gridwidth is reset to 1 after each wide cell.
	 */
	private JPanel getJContentPane() {
		if (this.contentPanel == null) {
			// The button group must exist before getOdbcRadio() and getCredentialsRadio() run,
			// because both add their button to it. Neither radio starts selected, so all input
			// fields stay disabled until the user picks a mode.
			this.btngRadio = new ButtonGroup();

			this.contentPanel = new JPanel();
			this.contentPanel.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(2, 2, 2, 2);

			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.EAST;
			this.contentPanel.add(this.getOdbcRadio(), gc);

			gc.gridx = 1;
			gc.anchor = GridBagConstraints.EAST;
			this.contentPanel.add(this.getCredentialsRadio(), gc);

			gc.gridx = 3;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getRunBtn(), gc);

			gc.gridx = 0;
			gc.gridy = 1;
			gc.anchor = GridBagConstraints.EAST;
			this.contentPanel.add(this.getOdbcLabel(), gc);

			gc.gridx = 1;
			gc.anchor = GridBagConstraints.CENTER;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getOdbcText(), gc);

			gc.gridx = 0;
			gc.gridy = 2;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getRdbmsLabel(), gc);

			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getRdbmsList(), gc);

			gc.gridx = 0;
			gc.gridy = 3;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getHostLabel(), gc);

			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getHostText(), gc);

			gc.gridx = 2;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getDatabaseLabel(), gc);

			gc.gridx = 3;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getDatabaseText(), gc);

			gc.gridx = 0;
			gc.gridy = 4;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getPortLabel(), gc);

			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getPortText(), gc);

			gc.gridx = 2;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getInstanceLabel(), gc);

			gc.gridx = 3;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getInstanceText(), gc);

			gc.gridx = 0;
			gc.gridy = 5;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getDomainLabel(), gc);

			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getDomainText(), gc);

			gc.gridx = 0;
			gc.gridy = 6;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getSidLabel(), gc);

			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getSidText(), gc);

			gc.gridx = 2;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getServiceLabel(), gc);

			gc.gridx = 3;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getServiceText(), gc);

			gc.gridx = 0;
			gc.gridy = 7;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getConnStrLabel(), gc);

			gc.gridx = 1;
			// The connection string spans columns 1 to 3.
			gc.gridwidth = 3;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getConnStrText(), gc);

			gc.gridwidth = 1;
			gc.gridx = 0;
			gc.gridy = 8;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getUserLabel(), gc);

			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getUserText(), gc);

			gc.gridx = 2;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getPasswordLabel(), gc);

			gc.gridx = 3;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getPasswordText(), gc);

			gc.gridx = 4;
			this.contentPanel.add(this.getToggleBtn(), gc);

			gc.gridx = 0;
			gc.gridy = 9;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			this.contentPanel.add(this.getSignPathLabel(), gc);

			gc.gridx = 1;
			// The signature path spans columns 1 and 2, which leaves column 3 for the File button.
			gc.gridwidth = 2;
			gc.fill = GridBagConstraints.HORIZONTAL;
			this.contentPanel.add(this.getSignPathText(), gc);
			
			gc.gridwidth = 1;
			gc.gridx = 3;
			this.contentPanel.add(this.getFileBtn(), gc);
			// The chooser is built here because the File button's listener reads the fcSignature
			// field directly rather than through the getter.
			this.getFileChooser();

			gc.gridx = 0;
			gc.gridy = 10;
			// Five columns cover columns 0 to 4, including the toggle button column, so the
			// progress list runs the full width of the grid.
			gc.gridwidth = 5;
			gc.gridheight = 5;
			gc.fill = GridBagConstraints.BOTH;
			this.contentPanel.add(this.getProgressScroll(), gc);
		}
		return this.contentPanel;
	}

	/**
	 * Create an empty instance of the FileChooser used for pick database
	 * signature file
	 * 
	 * @return FileChooser instance
	 */
	private JFileChooser getFileChooser() {
		if (this.fcSignature == null) {
			this.fcSignature = new JFileChooser();
			// A save dialog is used because the chosen path is where the signature file is
			// written.
			this.fcSignature.setDialogType(JFileChooser.SAVE_DIALOG);
			this.fcSignature.setFileFilter(null);
			this.fcSignature.setName("fcSignature");
		}
		return this.fcSignature;
	}

	/**
	 * Create an empty instance of the ODBC Radio Button
	 * 
	 * @return RadioButton instance
	 */
	private JRadioButton getOdbcRadio() {
		if (this.rdbtnOdbc == null) {
			this.rdbtnOdbc = new JRadioButton("ODBC");
			this.rdbtnOdbc.setToolTipText("Provide ODBC DSN");
			this.btngRadio.add(this.rdbtnOdbc);
			// Item events fire on both selection and deselection. The isSelected() guard limits
			// the deselect event to refreshing the Run button.
			this.rdbtnOdbc.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (DBPreUpgradeChecker.this.rdbtnOdbc.isSelected()) {
						DBPreUpgradeChecker.this.lblHost.setEnabled(false);
						DBPreUpgradeChecker.this.tfHost.setEnabled(false);

						DBPreUpgradeChecker.this.lblDatabase.setEnabled(false);
						DBPreUpgradeChecker.this.tfDatabase.setEnabled(false);

						DBPreUpgradeChecker.this.lblPort.setEnabled(false);
						DBPreUpgradeChecker.this.tfPort.setEnabled(false);

						// The signature controls are disabled here and enabled again at the end of
						// this block, so their net state in ODBC mode is enabled.
						DBPreUpgradeChecker.this.lblSignature.setEnabled(false);
						DBPreUpgradeChecker.this.tfSignature.setEnabled(false);
						DBPreUpgradeChecker.this.btnFile.setEnabled(false);

						DBPreUpgradeChecker.this.lblInstance.setEnabled(false);
						DBPreUpgradeChecker.this.tfInstance.setEnabled(false);

						DBPreUpgradeChecker.this.lblDomain.setEnabled(false);
						DBPreUpgradeChecker.this.tfDomain.setEnabled(false);

						DBPreUpgradeChecker.this.lblSid.setEnabled(false);
						DBPreUpgradeChecker.this.tfSid.setEnabled(false);
						
						DBPreUpgradeChecker.this.lblServiceName.setEnabled(false);
						DBPreUpgradeChecker.this.tfServiceName.setEnabled(false);
						
						DBPreUpgradeChecker.this.lblConnectionString.setEnabled(false);
						DBPreUpgradeChecker.this.tfConnectionString.setEnabled(false);

						DBPreUpgradeChecker.this.btnRun.setEnabled(DBPreUpgradeChecker.this.validateForm());

						DBPreUpgradeChecker.this.lblOdbc.setEnabled(true);
						DBPreUpgradeChecker.this.tfOdbc.setEnabled(true);

						DBPreUpgradeChecker.this.lblRdbms.setEnabled(true);
						DBPreUpgradeChecker.this.cbRdbms.setEnabled(true);

						DBPreUpgradeChecker.this.lblUser.setEnabled(true);
						DBPreUpgradeChecker.this.tfUser.setEnabled(true);

						DBPreUpgradeChecker.this.lblPassword.setEnabled(true);
						DBPreUpgradeChecker.this.tfPassword.setEnabled(true);

						DBPreUpgradeChecker.this.lblSignature.setEnabled(true);
						DBPreUpgradeChecker.this.tfSignature.setEnabled(true);
						DBPreUpgradeChecker.this.btnFile.setEnabled(true);
					}
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.rdbtnOdbc;
	}

	/**
	 * Create an empty instance of the Credentials Radio Button
	 * 
	 * @return RadioButton instance
	 */
	private JRadioButton getCredentialsRadio() {
		if (this.rdbtnCredentials == null) {
			this.rdbtnCredentials = new JRadioButton("Credentials");
			this.rdbtnCredentials.setToolTipText("Provide database credentials");
			this.btngRadio.add(this.rdbtnCredentials);
			this.rdbtnCredentials.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Credentials mode enables the fields shared by all databases, then enables
					// the MSSQL or Oracle fields from the current combo selection.
					if (DBPreUpgradeChecker.this.rdbtnCredentials.isSelected()) {
						boolean isMsSQL;
						boolean isOracle;

						DBPreUpgradeChecker.this.lblOdbc.setEnabled(false);
						DBPreUpgradeChecker.this.tfOdbc.setEnabled(false);

						DBPreUpgradeChecker.this.lblRdbms.setEnabled(true);
						DBPreUpgradeChecker.this.cbRdbms.setEnabled(true);

						// Host, database and port are always available, no
						// matter DB type
						DBPreUpgradeChecker.this.lblHost.setEnabled(true);
						DBPreUpgradeChecker.this.tfHost.setEnabled(true);
						DBPreUpgradeChecker.this.lblDatabase.setEnabled(true);
						DBPreUpgradeChecker.this.tfDatabase.setEnabled(true);
						DBPreUpgradeChecker.this.lblPort.setEnabled(true);
						DBPreUpgradeChecker.this.tfPort.setEnabled(true);

						// Instance name is available only for MSSQL
						isMsSQL = DBPreUpgradeChecker.this.cbRdbms.getSelectedItem().equals("mssql");
						// "Choose..." matches neither name, so with no type chosen both flags are
						// false and no type-specific field is enabled.
						DBPreUpgradeChecker.this.lblInstance.setEnabled(isMsSQL);
						DBPreUpgradeChecker.this.tfInstance.setEnabled(isMsSQL);

						DBPreUpgradeChecker.this.lblDomain.setEnabled(isMsSQL);
						DBPreUpgradeChecker.this.tfDomain.setEnabled(isMsSQL);

						// SID is available only for Oracle
						isOracle = DBPreUpgradeChecker.this.cbRdbms.getSelectedItem().equals("oracle");
						DBPreUpgradeChecker.this.lblSid.setEnabled(isOracle);
						DBPreUpgradeChecker.this.tfSid.setEnabled(isOracle);

						DBPreUpgradeChecker.this.lblServiceName.setEnabled(isOracle);
						DBPreUpgradeChecker.this.tfServiceName.setEnabled(isOracle);
						
						DBPreUpgradeChecker.this.lblConnectionString.setEnabled(isOracle);
						DBPreUpgradeChecker.this.tfConnectionString.setEnabled(isOracle);
						
						DBPreUpgradeChecker.this.lblUser.setEnabled(true);
						DBPreUpgradeChecker.this.tfUser.setEnabled(true);

						DBPreUpgradeChecker.this.lblPassword.setEnabled(true);
						DBPreUpgradeChecker.this.tfPassword.setEnabled(true);

						DBPreUpgradeChecker.this.lblSignature.setEnabled(true);
						DBPreUpgradeChecker.this.tfSignature.setEnabled(true);
						
						DBPreUpgradeChecker.this.btnFile.setEnabled(true);
					}

					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.rdbtnCredentials;
	}

	/**
	 * Create an empty instance of the Run! Button
	 * 
	 * @return Run! button instance
	 */
	private JButton getRunBtn() {
		// Run starts disabled. changeBtnRun() enables it whenever validateForm() passes.
		if (this.btnRun == null) {
			this.btnRun = new JButton("Run!");
			this.btnRun.setEnabled(false);

			this.btnRun.setHorizontalAlignment(SwingConstants.CENTER);
			this.btnRun.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					List<String> comparisonResults;

					// The form is validated again here, so the run only proceeds on a complete
					// form whatever the button's current state.
					if (!DBPreUpgradeChecker.this.validateForm()) {
						// Do nothing unless all required fields are filled
						return;
					}

					log.info("Connecting to database.");
					DBPreUpgradeChecker.this.listProgress.setEnabled(true);
					// Output from any previous run is cleared, so the list only ever shows the
					// latest run.
					DBPreUpgradeChecker.this.listModel.clear();

					Date currentTime = new Date();
					// The first row is a time stamp with a medium-length date and a long time.
					String dateStatus = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG)
							.format(currentTime);
					DBPreUpgradeChecker.this.listModel.addElement(dateStatus);
					DBPreUpgradeChecker.this.listModel.addElement("Running...");

					try {
						// Set DB parameters; a port that is not a number ends the run as an error
						if (DBPreUpgradeChecker.this.rdbtnOdbc.isSelected()) {
							// validateForm() returned true, so exactly one of the two radios is
							// selected here.
							log.info("Use ODBC DSN.");
							DBPreUpgradeChecker.this.setOdbcParameters();

						} else if (DBPreUpgradeChecker.this.rdbtnCredentials.isSelected()) {
							log.info("Use database credentials.");
							DBPreUpgradeChecker.this.setCredentialsParameters();
						}

						String signatureFile = SignatureBuilder.signatureBuilder();
						// SignatureBuilder reports failure through its error message, not through
						// an exception. A non-empty message is thrown into the shared catch block,
						// which shows it.
						if (!SignatureBuilder.getErrorMessage().equalsIgnoreCase("")) {
							throw new Exception();
						}
						log.info("Created signature file " + signatureFile);
						DBPreUpgradeChecker.this.listModel.addElement("Created signature file at: " + signatureFile);

						log.info("Comparing signature files.");
						// The comparator reads the same path that was handed to SignatureBuilder
						// as the signature path. An empty result list means no differences were
						// found.
						comparisonResults = SignatureComparator
								.validateSignature(DBPreUpgradeChecker.this.tfSignature.getText());
						log.info("Comparison completed.");

						if (comparisonResults.isEmpty()) {
							String message = "Database is ready for upgrade.";
							log.info(message);
							DBPreUpgradeChecker.this.listModel.addElement(message);
						} else {
							for (String message : comparisonResults) {
								log.info(message);
								DBPreUpgradeChecker.this.listModel.addElement(message);
							}
						}
					} catch (Exception err) {
						// This block also catches exceptions from the comparator. In that case the
						// builder's error message may be empty, and the generic line below sends the
						// user to the log, which holds the exception.
						log.error("Error running the tool.", err);
						DBPreUpgradeChecker.this.listModel.addElement(SignatureBuilder.getErrorMessage());
						DBPreUpgradeChecker.this.listModel.addElement("Error running the tool. Please check log files!");
					}
					// pack() grows the window to fit the new list rows, because the user cannot
					// resize the frame.
					DBPreUpgradeChecker.this.pack();
					DBPreUpgradeChecker.this.listModel.addElement("Done!");
				}
			});
		}

		return this.btnRun;
	}

	/**
	 * Create an empty instance of the ODBC name Label
	 * 
	 * @return ODBC name Label instance
	 */
	private JLabel getOdbcLabel() {
		if (this.lblOdbc == null) {
			this.lblOdbc = new JLabel("ODBC DSN name:");
			this.lblOdbc.setToolTipText("ODBC DSN name");
			this.lblOdbc.setEnabled(false);
			this.lblOdbc.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		return this.lblOdbc;
	}

	/**
	 * Create an empty instance of the ODBC name Text field
	 * 
	 * @return ODBC name Text field
	 */
	private JTextField getOdbcText() {
		if (this.tfOdbc == null) {
			this.tfOdbc = new JTextField();
			this.tfOdbc.setToolTipText("ODBC DSN name");
			this.tfOdbc.setColumns(15);
			this.tfOdbc.setEnabled(false);
			this.tfOdbc.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfOdbc;
	}

	/**
	 * Create an empty instance of the RDBMS type Label
	 * 
	 * @return RDBMS type Label instance
	 */
	private JLabel getRdbmsLabel() {
		if (this.lblRdbms == null) {
			this.lblRdbms = new JLabel("RDBMS:");
			this.lblRdbms.setToolTipText("Customer's RDBMS type");
			this.lblRdbms.setEnabled(false);
		}

		return this.lblRdbms;
	}

	/**
	 * Create an empty instance of the RDBMS type Combobox
	 * 
	 * @return RDBMS type Combobox instance
	 */
	private JComboBox getRdbmsList() {
		if (this.cbRdbms == null) {
			this.cbRdbms = new JComboBox();
			this.cbRdbms.setToolTipText("Customer's RDBMS type");
			this.cbRdbms.setEnabled(false);
			// Index 0 is a placeholder. validateForm() requires an index above 0, so no run can
			// start until a real type is chosen.
			this.cbRdbms.setModel(new DefaultComboBoxModel(new String[] { "Choose...", "mssql", "oracle", "db2" }));
			this.cbRdbms.setSelectedIndex(0);
			this.cbRdbms.setEnabled(false);
			// A selection change fires a DESELECTED event for the old item and then a SELECTED
			// event for the new one. Each event first resets every type-specific field, so the
			// later SELECTED event decides the final state.
			this.cbRdbms.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Disable all type-specific fields by default
					
					DBPreUpgradeChecker.this.lblSid.setEnabled(false);
					DBPreUpgradeChecker.this.tfSid.setEnabled(false);
					DBPreUpgradeChecker.this.lblInstance.setEnabled(false);
					DBPreUpgradeChecker.this.tfInstance.setEnabled(false);
					DBPreUpgradeChecker.this.lblDomain.setEnabled(false);
					DBPreUpgradeChecker.this.tfDomain.setEnabled(false);
					DBPreUpgradeChecker.this.lblServiceName.setEnabled(false);
					DBPreUpgradeChecker.this.tfServiceName.setEnabled(false);
					DBPreUpgradeChecker.this.lblConnectionString.setEnabled(false);
					DBPreUpgradeChecker.this.tfConnectionString.setEnabled(false);
					
					DBPreUpgradeChecker.this.lblDatabase.setEnabled(false);
					DBPreUpgradeChecker.this.tfDatabase.setEnabled(false);

					// Type-specific fields are enabled only in credentials mode. In ODBC mode
					// every field reset above stays disabled.
					if (e.getItem().equals("mssql") && DBPreUpgradeChecker.this.rdbtnCredentials.isSelected()) {
						DBPreUpgradeChecker.this.lblInstance.setEnabled(true);
						DBPreUpgradeChecker.this.tfInstance.setEnabled(true);
						DBPreUpgradeChecker.this.lblDomain.setEnabled(true);
						DBPreUpgradeChecker.this.tfDomain.setEnabled(true);
						DBPreUpgradeChecker.this.lblDatabase.setEnabled(true);
						DBPreUpgradeChecker.this.tfDatabase.setEnabled(true);
					} else if (e.getItem().equals("oracle") && DBPreUpgradeChecker.this.rdbtnCredentials.isSelected()) {
						DBPreUpgradeChecker.this.lblSid.setEnabled(true);
						DBPreUpgradeChecker.this.tfSid.setEnabled(true);
						DBPreUpgradeChecker.this.lblServiceName.setEnabled(true);
						DBPreUpgradeChecker.this.tfServiceName.setEnabled(true);
						DBPreUpgradeChecker.this.lblConnectionString.setEnabled(true);
						DBPreUpgradeChecker.this.tfConnectionString.setEnabled(true);
					} else if (e.getItem().equals("db2") && DBPreUpgradeChecker.this.rdbtnCredentials.isSelected()) {
						// DB2 enables only the database field. validateForm() does not require it
						// for DB2.
						DBPreUpgradeChecker.this.lblDatabase.setEnabled(true);
						DBPreUpgradeChecker.this.tfDatabase.setEnabled(true);
					}

					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.cbRdbms;
	}

	/**
	 * Create an empty instance of the Host Label
	 * 
	 * @return Host Label instance
	 */
	private JLabel getHostLabel() {
		if (this.lblHost == null) {
			this.lblHost = new JLabel("Host:");
			this.lblHost.setToolTipText("Database server address");
			this.lblHost.setEnabled(false);
			this.lblHost.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		return this.lblHost;
	}

	/**
	 * Create an empty instance of the Host Text field
	 * 
	 * @return Host Text field
	 */
	private JTextField getHostText() {
		if (this.tfHost == null) {
			this.tfHost = new JTextField();
			this.tfHost.setToolTipText("Database server address");
			this.tfHost.setColumns(15);
			this.tfHost.setEnabled(false);
			this.tfHost.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfHost;
	}

	/**
	 * Create an empty instance of the Database Label
	 * 
	 * @return Database Label instance
	 */
	private JLabel getDatabaseLabel() {
		if (this.lblDatabase == null) {
			this.lblDatabase = new JLabel("Database:");
			this.lblDatabase.setToolTipText("Database name");
			this.lblDatabase.setEnabled(false);
		}

		return this.lblDatabase;
	}

	/**
	 * Create an empty instance of the Database Text field
	 * 
	 * @return Database Text field
	 */
	private JTextField getDatabaseText() {
		if (this.tfDatabase == null) {
			this.tfDatabase = new JTextField();
			this.tfDatabase.setToolTipText("Database name");
			this.tfDatabase.setColumns(15);
			this.tfDatabase.setEnabled(false);
			this.tfDatabase.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfDatabase;
	}

	/**
	 * Create an empty instance of the Port Label
	 * 
	 * @return Port Label instance
	 */
	private JLabel getPortLabel() {
		if (this.lblPort == null) {
			this.lblPort = new JLabel("Port:");
			this.lblPort.setToolTipText("Database port");
			this.lblPort.setEnabled(false);
		}

		return this.lblPort;
	}

	/**
	 * Create an empty instance of the Port Text field
	 * 
	 * @return Port Text field
	 */
	private JTextField getPortText() {
		if (this.tfPort == null) {
			this.tfPort = new JTextField();
			this.tfPort.setToolTipText("Database port");
			this.tfPort.setColumns(15);
			this.tfPort.setEnabled(false);
			this.tfPort.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfPort;
	}

	/**
	 * Create an empty instance of the MSSQL instance Label
	 * 
	 * @return MSSQL instance Label instance
	 */
	private JLabel getInstanceLabel() {
		if (this.lblInstance == null) {
			this.lblInstance = new JLabel("Instance:");
			this.lblInstance.setToolTipText("MSSQL instance name");
			this.lblInstance.setEnabled(false);
		}

		return this.lblInstance;
	}

	/**
	 * Create an empty instance of the MSSQL instance Text field
	 * 
	 * @return MSSQL instance Text field
	 */
	private JTextField getInstanceText() {
		if (this.tfInstance == null) {
			this.tfInstance = new JTextField();
			this.tfInstance.setToolTipText("MSSQL instance name");
			this.tfInstance.setColumns(15);
			this.tfInstance.setEnabled(false);
			this.tfInstance.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfInstance;
	}

	/**
	 * Create an empty instance of the Windows domain Label
	 * 
	 * @return Windows domain Label instance
	 */
	private JLabel getDomainLabel() {
		if (this.lblDomain == null) {
			this.lblDomain = new JLabel("Domain:");
			this.lblDomain.setToolTipText("Windows domain name");
			this.lblDomain.setEnabled(false);
		}

		return this.lblDomain;
	}

	/**
	 * Create an empty instance of the Windows domain Text field
	 * 
	 * @return Windows domain Text field
	 */
	private JTextField getDomainText() {
		// The domain can stand in for user and password when the type is mssql; see
		// validateForm().
		if (this.tfDomain == null) {
			this.tfDomain = new JTextField();
			this.tfDomain.setToolTipText("Windows domain name");
			this.tfDomain.setEnabled(false);
			this.tfDomain.setColumns(15);
			this.tfDomain.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfDomain;
	}

	/**
	 * Create an empty instance of the Oracle SID Label
	 * 
	 * @return Oracle SID Label instance
	 */
	private JLabel getSidLabel() {
		if (this.lblSid == null) {
			this.lblSid = new JLabel("SID:");
			this.lblSid.setToolTipText("Oracle SID");
			this.lblSid.setEnabled(false);
		}

		return this.lblSid;
	}

	/**
	 * Create an empty instance of the Oracle SID Text field
	 * 
	 * @return Oracle SID Text field
	 */
	private JTextField getSidText() {
		if (this.tfSid == null) {
			this.tfSid = new JTextField();
			this.tfSid.setToolTipText("Oracle SID");
			this.tfSid.setEnabled(false);
			this.tfSid.setColumns(15);
			this.tfSid.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfSid;
	}

	/**
	 * Create an empty instance of the Oracle RAC Service Label
	 * 
	 * @return Oracle RAC Service Label instance
	 */
	private JLabel getServiceLabel() {
		if (this.lblServiceName == null) {
			this.lblServiceName = new JLabel("Service Name:");
			this.lblServiceName.setToolTipText("Oracle service name");
			this.lblServiceName.setEnabled(false);
		}

		return this.lblServiceName;
	}

	/**
	 * Create an empty instance of the Oracle RAC Service Text field
	 * 
	 * @return Oracle RAC Service Text field
	 */
	private JTextField getServiceText() {
		if (this.tfServiceName == null) {
			this.tfServiceName = new JTextField();
			this.tfServiceName.setToolTipText("Oracle service name");
			this.tfServiceName.setEnabled(false);
			this.tfServiceName.setColumns(15);
			this.tfServiceName.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfServiceName;
	}

	/**
	 * Create an empty instance of the Oracle RAC Connection String Label
	 * 
	 * @return Oracle RAC Connection String Label instance
	 */
	private JLabel getConnStrLabel() {
		if (this.lblConnectionString == null) {
			this.lblConnectionString = new JLabel("Connection String:");
			this.lblConnectionString.setToolTipText("Oracle RAC connection string");
			this.lblConnectionString.setEnabled(false);
		}

		return this.lblConnectionString;
	}

	/**
	 * Create an empty instance of the Oracle RAC Connection String Text field
	 * 
	 * @return Oracle RAC Connection String Text field
	 */
	private JTextField getConnStrText() {
		if (this.tfConnectionString == null) {
			this.tfConnectionString = new JTextField();
			this.tfConnectionString.setToolTipText("Oracle RAC connection string");
			this.tfConnectionString.setEnabled(false);
			this.tfConnectionString.setColumns(40);
			this.tfConnectionString.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfConnectionString;
	}
	/**
	 * Create an empty instance of the User Label
	 * 
	 * @return User Label instance
	 */
	private JLabel getUserLabel() {
		if (this.lblUser == null) {
			this.lblUser = new JLabel("User:");
			this.lblUser.setToolTipText("Database user");
			this.lblUser.setEnabled(false);
		}

		return this.lblUser;
	}

	/**
	 * Create an empty instance of the User Text Field
	 * 
	 * @return User Text field
	 */
	private JTextField getUserText() {
		if (this.tfUser == null) {
			this.tfUser = new JTextField();
			this.tfUser.setToolTipText("Database user");
			this.tfUser.setEnabled(false);
			this.tfUser.setColumns(15);
			this.tfUser.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfUser;
	}

	/**
	 * Create an empty instance of the Password Label
	 * 
	 * @return Password Label instance
	 */
	private JLabel getPasswordLabel() {
		if (this.lblPassword == null) {
			this.lblPassword = new JLabel("Password:");
			this.lblPassword.setToolTipText("User's password");
			this.lblPassword.setEnabled(false);
		}

		return this.lblPassword;
	}

	/**
	 * Create an empty instance of the Password Text field
	 * 
	 * @return Password Text field
	 */
	private JPasswordField getPasswordText() {
		if (this.tfPassword == null) {
			this.tfPassword = new JPasswordField();
			this.tfPassword.setColumns(15);
			this.tfPassword.setEnabled(false);
			// Each edit re-validates the form and also refreshes the Show Password button, which
			// is enabled only while the password is non-empty.
			this.tfPassword.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
					DBPreUpgradeChecker.this.changeToggleBtnPass();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
					DBPreUpgradeChecker.this.changeToggleBtnPass();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
					DBPreUpgradeChecker.this.changeToggleBtnPass();
				}
			});

		}

		return this.tfPassword;
	}

	/**
	 * Create an empty instance of the Show Password Button
	 * 
	 * @return Button instance
	 */
	private JToggleButton getToggleBtn() {
		if (this.toggleBtnPassword == null) {
			this.toggleBtnPassword = new JToggleButton();
			this.toggleBtnPassword.setEnabled(false);
			this.toggleBtnPassword.setText("Show Password");
			this.toggleBtnPassword.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (DBPreUpgradeChecker.this.toggleBtnPassword.isSelected()) {
						// An echo character of 0 makes JPasswordField display the typed text as
						// plain text.
						DBPreUpgradeChecker.this.getPasswordText().setEchoChar((char)0);
						DBPreUpgradeChecker.this.toggleBtnPassword.setText("Hide Password");
					} else {
						// Hiding the password restores masking with '*'.
						DBPreUpgradeChecker.this.getPasswordText().setEchoChar('*');
						DBPreUpgradeChecker.this.toggleBtnPassword.setText("Show Password");
					}

					// The button text changes width between "Show" and "Hide", so the frame is
					// packed again.
					DBPreUpgradeChecker.this.pack();
				}
			});
		}

		return this.toggleBtnPassword;
	}

	/**
	 * Create an empty instance of the Signature Label
	 * 
	 * @return Signature Label instance
	 */
	private JLabel getSignPathLabel() {
		if (this.lblSignature == null) {
			this.lblSignature = new JLabel("Signature:");
			this.lblSignature.setEnabled(false);
			this.lblSignature.setToolTipText("Database signature file");
		}

		return this.lblSignature;
	}

	/**
	 * Create an empty instance of the Signature Text field
	 * 
	 * @return Signature Text field
	 */
	private JTextField getSignPathText() {
		if (this.tfSignature == null) {
			this.tfSignature = new JTextField();
			this.tfSignature.setEnabled(false);
			this.tfSignature.setToolTipText("Location for output database signature file.");
			this.tfSignature.setColumns(40);
			this.tfSignature.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void insertUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}

				public void changedUpdate(DocumentEvent e) {
					DBPreUpgradeChecker.this.changeBtnRun();
				}
			});
		}

		return this.tfSignature;
	}

	/**
	 * Create an empty instance of the File Button
	 * 
	 * @return File Button instance
	 */
	private JButton getFileBtn() {
		if (this.btnFile == null) {
			this.btnFile = new JButton("File...");
			this.btnFile.setEnabled(false);
			this.btnFile.setToolTipText("Select database signature file");
			this.btnFile.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The fcSignature field is used directly. It is non-null only because
					// getJContentPane() calls getFileChooser() before this button can be clicked.
					if (DBPreUpgradeChecker.this.fcSignature.showSaveDialog(DBPreUpgradeChecker.this) == JFileChooser.APPROVE_OPTION) {
						DBPreUpgradeChecker.this.tfSignature.setText(DBPreUpgradeChecker.this.fcSignature.getSelectedFile().getAbsolutePath());
					}
				}
			});
		}

		return this.btnFile;
	}

	/**
	 * Create an ScrollPane containing empty instance of the Progress List
	 * Control
	 * 
	 * @return Progress List instance
	 */
	private JScrollPane getProgressScroll() {
		// The list model is created here, and the Run handler depends on it. This getter must
		// therefore run during layout, before any run can start.
		if (this.listProgress == null) {
			this.listModel = new DefaultListModel();
			this.listProgress = new JList(this.listModel);

			// The list stays disabled until the first run enables it.
			this.listProgress.setEnabled(false);

			this.scrollPane = new JScrollPane(this.listProgress);
		}

		return this.scrollPane;
	}

	/**
	 * Check whether the form is completely and properly filled by the user.
	 * 
	 * @return true if the form is valid and false otherwise.
	 */
	private boolean validateForm() {
		// If neither radio is selected, the form is invalid.
		boolean result = false;

		if (this.rdbtnOdbc.isSelected()) {
			// ODBC mode requires a DSN, a signature path, a user, a password and a real RDBMS
			// type. Host and port are not checked.
			result = this.checkTextLength(this.tfOdbc) && this.checkTextLength(this.tfSignature)
					&& this.checkTextLength(this.tfUser) && this.checkTextLength(this.tfPassword)
					&& this.cbRdbms.getSelectedIndex() > 0;
		} else if (this.rdbtnCredentials.isSelected()) {
			
			// Because && binds tighter than ||, the middle test reads (user and password) or
			// (domain and mssql). For MSSQL a domain can replace the user/password pair, but host
			// and signature path are always required.
			result = this.cbRdbms.getSelectedIndex() > 0
 
					/* We have four various combination of required parameters:
					 *  - No domain or port for oracle and db2
					 *  - Domain but no port for mssql
					 *  - No domain but port for mssql
					 *  - Domain and port
					 */
					&& this.checkTextLength(this.tfHost) 
					&& (this.checkTextLength(this.tfUser) && this.checkTextLength(this.tfPassword) 
							|| this.checkTextLength(this.tfDomain) && this.cbRdbms.getSelectedItem().equals("mssql"))
					&& this.checkTextLength(this.tfSignature);

			// MSSQL also needs a database and either a port or an instance name.
			if (this.cbRdbms.getSelectedItem().equals("mssql")) {
				result = result
						&& (this.checkTextLength(this.tfPort) || this.checkTextLength(this.tfInstance))
						&& this.checkTextLength(this.tfDatabase);
			}

			// Oracle also needs either a SID or a service name.
			if (this.cbRdbms.getSelectedItem().equals("oracle")) {
				result = result
						&& (this.checkTextLength(this.tfSid) || this.checkTextLength(this.tfServiceName));
				// A connection string together with a user, a password and a signature path sets
				// the result to true. This replaces every earlier check in this branch, including
				// host and SID/service name.
				if (this.checkTextLength(this.tfConnectionString) && this.checkTextLength(this.tfUser) && this.checkTextLength(this.tfPassword)
						&& this.checkTextLength(this.tfSignature)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Check whether a text field contains characters.
	 * 
	 * @param textbox
	 *            - The text field to check
	 * @return true if the text length > 0.
	 */
	private boolean checkTextLength(JTextField textbox) {
		// Any character counts, including whitespace. A JPasswordField can be passed here because
		// it is a JTextField.
		return textbox.getText().length() > 0;
	}

	/**
	 * Change Run! Button state depending on form fields
	 */
	private void changeBtnRun() {
		// This runs from every field and radio listener, so the Run button always reflects the
		// current form state.
		this.btnRun.setEnabled(this.validateForm());
	}

	/**
	 * Change Show Password button state depending on password text field
	 */
	private void changeToggleBtnPass() {
		// The toggle is enabled only while the password field holds at least one character.
		this.toggleBtnPassword.setEnabled(this.tfPassword.getPassword().length > 0);
	}

	/**
	 * Initializes the window
	 */
	private void initialize() {
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This size is overridden by the pack() call in main.
		this.setSize(600, 600);
		this.setResizable(false);
		this.setContentPane(this.getJContentPane());
		this.setTitle("DB Pre-Upgrade Checker");
		
	}

}
