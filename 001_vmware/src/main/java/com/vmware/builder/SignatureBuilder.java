/*
 * Reads schema metadata from a vCenter Server database over JDBC and writes it to an indented XML
 * signature file. Callers set connection settings through the static setters and then call
 * signatureBuilder(). That method builds a JDBC URL and driver class, from a DSN entry when one is
 * named and otherwise from host, port and type, picks a dialect-specific query provider, connects
 * and runs addSignatureElements. That method fills a DOM tree under a DBobjects root in a fixed
 * order: root attributes, permissions, tables with their columns, constraints, indexes and
 * triggers, then views and routines, and then writes the file. Settings and the last error text
 * are static, so every run shares them.
 */
package com.vmware.builder;

import com.vmware.dbchecker.DBPreUpgradeChecker;
import com.vmware.dbconfig.connection.DataSourceManager;
import com.vmware.dbconfig.connection.DataSourceManagerFactory;
import com.vmware.dbconfig.connection.Parameter;
import com.vmware.dbconfig.connection.ParameterSet;
import com.vmware.dbconfig.connection.UrlBuilder;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.impl.DefaultUrlBuilder;
import com.vmware.dbconfig.connection.impl.Pair;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.metadata.MetaDbType;
import com.vmware.metainterface.MetadataQueryProvider;
import com.vmware.metainterface.impl.DB2MetadataQueryProvider;
import com.vmware.metainterface.impl.MSSQLMetadataQueryProvider;
import com.vmware.metainterface.impl.OracleMetadataQueryProvider;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Introspects database and builds signature file.
 *
 */
public class SignatureBuilder {
   /**
    * Supplies dialect-specific SQL text for each metadata query; result columns are read by
    * position, so each query must return them in the order the add methods expect.
    */
   private final MetadataQueryProvider mdqp;
   /**
    * Every query in an instance runs on this connection; signatureBuilder() opens and closes it,
    * and instances never close it.
    */
   private final Connection con;
   /**
    * Created fresh on each addSignatureElements call and read by writeXML, so the add methods only
    * work after that method has created it.
    */
   private Document docOutput;

   /**
    * writeXML writes to this path and signatureBuilder returns it even when building failed; it
    * stays empty until setSignaturePath is called.
    */
   private static String signaturePath = "";               // output file path

   private static String sqlVer = "";                      // vCenter Server DB version.
   private static String sqlHost = "";                     // DB hostname.
   /**
    * Zero means not set: Oracle and DB2 replace it with their default port, and MSSQL switches to
    * the named-instance URL form.
    */
   private static int sqlPort = 0;                         // DB port.
   private static String sqlDB = "";                       // DB name.
   private static String sqlUser = "";
   private static String sqlPass = "";
   private static String sqlInst = "";                     // MSSQL DB instance.
   private static String sqlSID = "";                      // Oracle SID.
   private static String sqlServiceName = "";              // Oracle service name.
   private static String sqlConnString = "";               // Oracle connection string.
   private static String sqlDomain = "";                   // Windows domain.
   private static String sqlODBC = "";                     // DSN entry name.
   /**
    * Has no setter; createMetadataProvider fills it, from the DSN or from the host settings.
    */
   private static String sqlURL = "";                      // JDBC URL.
   private static String sqlDriver = "";                   // JDBC driver class.
   /**
    * Compared case-insensitively with "mssql", "oracle" and "db2"; a named DSN overwrites it with
    * the DSN's own type.
    */
   private static String sqlRDBMSType = "";                // RDBMS type.

   /**
    * Filled on failure by signatureBuilder, createMetadataProvider, addSignatureElements or
    * writeXML; stays empty after a successful run.
    */
   private static String errMessage = "";                  // Error message.

   /**
    * The plural names are grouping elements and the singular names are their children.
    */
   private static final String tablesStr = "tables";
   private static final String tableStr = "table";
   private static final String columnsStr = "columns";
   private static final String columnStr = "column";
   private static final String constraintsStr = "constraints";
   private static final String constraintStr = "constraint";
   private static final String indexesStr = "indexes";
   private static final String indexStr = "index";
   private static final String triggersStr = "triggers";
   private static final String triggerStr = "trigger";
   private static final String viewsStr = "views";
   private static final String viewStr = "view";
   private static final String routinesStr = "routines";
   private static final String routineStr = "routine";


   private static final String nameStr = "name";
   private static final String versionStr = "version";

   /**
    * Applied when sqlPort is 0; MSSQL has no default port and uses a named instance instead.
    */
   private static final int defaultPortOracle = 1521;
   private static final int defaultPortDB2 = 50000;

   /**
    * Meaningful only after signatureBuilder() returns or throws; an empty string means no failure
    * was recorded.
    */
   public static String getErrorMessage() {
      return errMessage;
   }

   /**
    * Each setter only stores its value; nothing is checked until signatureBuilder() builds the
    * URL.
    */
   public static void setDbHost(String sqlHost) {
      SignatureBuilder.sqlHost = sqlHost;
   }

   public static void setDbPort(int sqlPort) {
      SignatureBuilder.sqlPort = sqlPort;
   }

   public static void setDatabase(String sqlDB) {
      SignatureBuilder.sqlDB = sqlDB;
   }

   public static void setDbPass(String sqlPass) {
      SignatureBuilder.sqlPass = sqlPass;
   }

   public static void setMssqlInstance(String sqlInst) {
      SignatureBuilder.sqlInst = sqlInst;
   }

   public static void setOracleSid(String sqlSID) {
      SignatureBuilder.sqlSID = sqlSID;
   }

   public static void setOracleServiceName(String sqlServiceName) {
      SignatureBuilder.sqlServiceName = sqlServiceName;
   }

   public static void setOracleConnString(String sqlConnString) {
      SignatureBuilder.sqlConnString = sqlConnString;
   }

   public static void setWindowsDomain(String sqlDomain) {
      SignatureBuilder.sqlDomain = sqlDomain;
   }

   public static void setOdbcName(String sqlODBC) {
      SignatureBuilder.sqlODBC = sqlODBC;
   }

   public static void setDbUser(String sqlUser) {
      SignatureBuilder.sqlUser = sqlUser;
   }

   public static void setRdbmsType(String sqlRDBMSType) {
      SignatureBuilder.sqlRDBMSType = sqlRDBMSType;
   }

   /**
    * Passed unchanged to new File when the XML is written.
    */
   public static void setSignaturePath(String signaturePath) {
      SignatureBuilder.signaturePath = signaturePath;
   }

   /**
    * SignatureBuilder constructor
    *
    * @param con A database connection object
    * @param mdqp A database metadata provider
    */
   public SignatureBuilder(Connection con, MetadataQueryProvider mdqp) {
      // Neither argument is checked; a null provider throws a NullPointerException at the first
      // query in setRootAttributes.
      this.con = con;
      this.mdqp = mdqp;
   }

   /**
    * Add signature elements to XML document
    *
    * @throws Exception
    */
   public void addSignatureElements() throws Exception {
      // A new document on each call, so repeated calls on one instance do not mix results.
      docOutput = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element element = docOutput.createElement("DBobjects");
      docOutput.appendChild(element);

      // If the root attributes cannot be read, nothing is written and errMessage tells the caller.
      if (!setRootAttributes(element)) {
         errMessage = "Failed to add root element.";
         log.error(errMessage);
         return;
      }
      
      // Permissions come before tables, so the children of DBobjects are ordered permissions,
      // tables, views, routines; except for tables, a group with no rows is left out.
      log.info("Adding missing permissions.");
      // Add missing permissions
      addMissingPriv(element);
      log.info("Added missing permissions.");
      
      // Add tables
      log.info("Adding tables.");
      addTables(element);
      log.info("Added tables.");
      
      // Add views
      log.info("Adding views.");
      addViews(element);
      log.info("Added views.");
      
      // Add routines
      log.info("Adding routines.");
      addRoutines(element);
      log.info("Added routines.");

      // Write errors are caught inside writeXML and show only in errMessage, while SQL errors from
      // the add steps propagate to the caller.
      writeXML();
   }

   /**
    * Sets root element attributes
    *
    * @param element Root element
    * @return True if the attributes were set
    * @throws SQLException ResultSet errors
    * @throws DOMException Element errors
    */
   private Boolean setRootAttributes(Element element) throws SQLException, DOMException {
      // Starts true and is cleared when a query returns no row; the root attributes are set only
      // if every query returned a row.
      Boolean bRetVal = true;
      // These defaults are written for non-MSSQL databases, whose compatibility level and schema
      // count are never queried.
      String sqlCompatibility = "0";
      String sqlSchemaCount = "1";
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      if (sqlRDBMSType.equalsIgnoreCase("mssql")) {
         // Add database compatibility
         try {
            pstmt = con.prepareStatement(mdqp.getCompatibilitySql());
            // The database name is the query's only parameter.
            pstmt.setString(1, sqlDB);
            rs = pstmt.executeQuery();
            if (rs.next()) {
               // Only the first column of the first row is read; any further rows are ignored.
               sqlCompatibility = rs.getObject(1).toString();
            } else {
               bRetVal = false;
            }
         } finally {
            if (pstmt != null) {
               pstmt.close();
            }
            if (rs != null) {
               rs.close();
            }
         }
         
         // Add schema count
         if (bRetVal == true) {
            try {
               pstmt = con.prepareStatement(mdqp.getSchemasSql());
               rs = pstmt.executeQuery();
               if (rs.next()) {
                  sqlSchemaCount = rs.getObject(1).toString();
               } else {
                  bRetVal = false;
               }
            } finally {
               if (pstmt != null) {
                  pstmt.close();
               }
               if (rs != null) {
                  rs.close();
               }
            }
         }
      }

      // vCenter Server version
      try {
         // The version query runs for every type, even after an earlier query found no row, and
         // stores its result in the static sqlVer.
         pstmt = con.prepareStatement(mdqp.getVcVersionSql());
         rs = pstmt.executeQuery();
         if (rs.next()) {
            sqlVer = rs.getObject(1).toString();
         } else {
            bRetVal = false;
         }
      } finally {
         if (pstmt != null) {
            pstmt.close();
         }
         if (rs != null) {
            rs.close();
         }
      }

      // Example: an MSSQL database with compatibility row 100, schema count row 1 and version row
      // 6.0 gives version="6.0" comp="100" schemacount="1" type="mssql"; the type keeps the case
      // it was given in.
      if (bRetVal == true) {
         // Add root element attributes
         element.setAttribute(versionStr, sqlVer);
         element.setAttribute("comp", sqlCompatibility);
         element.setAttribute("schemacount", sqlSchemaCount);
         element.setAttribute("type", sqlRDBMSType);
      }

      return bRetVal;
   }

   /**
    * Add table definitions
    *
    * @param element Root element
    * @throws SQLException ResultSet errors
    */
   private void addTables(Element element) throws SQLException {
      // Reset before the columns and before the triggers of each table, so each group is attached
      // at most once and only when the table has a row for it.
      Boolean appended = false;
      PreparedStatement pstmt1 = null;    // Tables
      PreparedStatement pstmt2 = null;    // Attributes
      ResultSet rs1 = null;
      ResultSet rs2 = null;
      try {
         pstmt1 = con.prepareStatement(mdqp.getTablesSql());
         rs1 = pstmt1.executeQuery();
         // Add tables
         String previousName = ""; // for constraints and indexes
         // The tables element is attached even when the query returns no tables, unlike the
         // permissions, views and routines groups.
         Element newElement = docOutput.createElement(tablesStr);
         element.appendChild(newElement);

         // Each table runs four more queries with its name as the parameter, in this order:
         // columns, constraints, indexes, triggers.
         while (rs1.next()) {
            String tablename = rs1.getObject(1).toString();
            Element rootTable = docOutput.createElement(tableStr);
            Element rootColumns = docOutput.createElement(columnsStr);

            // Get attributes for each table
            rootTable.setAttribute(nameStr, tablename);
            newElement.appendChild(rootTable);
            // Columns
            try {
               appended = false;
               pstmt2 = con.prepareStatement(mdqp.getColumnsSql());
               pstmt2.setString(1, tablename);
               rs2 = pstmt2.executeQuery();
               while (rs2.next()) {
                  // Column rows are read by position: name, data type, position, length, nullable
                  // flag, default.
                  String attribName = rs2.getObject(1).toString();

                  // Attached on the first row, so a table without columns gets no columns child.
                  if (!appended) {
                     rootTable.appendChild(rootColumns);
                     appended = true;
                  }
                  Element rootColumn = docOutput.createElement(columnStr);
                  rootColumns.appendChild(rootColumn);
                  rootColumn.setAttribute(nameStr, attribName);

                  String attribType = rs2.getObject(2).toString();
                  rootColumn.setAttribute("datatype", attribType);

                  Object attribPosition = rs2.getObject(3);
                  // The position value is converted without a null check, unlike length, nullable
                  // and default.
                  rootColumn.setAttribute("position", attribPosition.toString());

                  Object attribLength = rs2.getObject(4);
                  // A SQL NULL length is written as "--".
                  rootColumn.setAttribute("length", null == attribLength ? "--" : attribLength.toString());

                  Object attribNullable = rs2.getObject(5);
                  rootColumn.setAttribute("nullable", null == attribNullable ? "--" : attribNullable.toString());

                  // Both a SQL NULL and a default whose text is "null" in any case become "--";
                  // other defaults keep their text, so "0" stays "0".
                  Object attribDefault = rs2.getObject(6);
                  if (null != attribDefault) {
                     if (attribDefault.toString().equalsIgnoreCase("null")) {
                        attribDefault = "--";
                     }
                  } else {
                     attribDefault = "--";
                  }
                  rootColumn.setAttribute("default", attribDefault.toString());
               }
            } finally {
               if (pstmt2 != null) {
                  pstmt2.close();
               }
               if (rs2 != null) {
                  rs2.close();
               }
            }
            // Constraints
            Boolean constraintsAppended = false;
            Element rootConstraints = docOutput.createElement(constraintsStr);
            try {
               pstmt2 = con.prepareStatement(mdqp.getConstraintsSql());
               pstmt2.setString(1, tablename);
               rs2 = pstmt2.executeQuery();
               // Cleared so the first constraint cannot be merged into a group named after the last
               // constraint or index of the previous table.
               previousName = "";
               // A placeholder that is replaced as soon as a row's name differs from previousName,
               // which a first row with a non-empty name does.
               Element rootConstraint = docOutput.createElement(constraintStr);
               while (rs2.next()) {
                  String constraintName = rs2.getObject(1).toString();
                  // Grouping relies on the rows of one constraint arriving together: rows PK_A,
                  // PK_A, FK_B give two constraint elements with two and one column children,
                  // while a name that comes back after a different one gets a second element. The
                  // comparison ignores case.
                  if (!previousName.equalsIgnoreCase(constraintName)) {
                     rootConstraint = docOutput.createElement(constraintStr);
                     if (!constraintsAppended) {
                        rootTable.appendChild(rootConstraints);
                        constraintsAppended = true;
                     }
                     rootConstraints.appendChild(rootConstraint);
                     rootConstraint.setAttribute(nameStr, constraintName);
                     // The type is read only from the first row of each group; later rows of that
                     // group only add a column.
                     String constraintType = rs2.getObject(2).toString();
                     rootConstraint.setAttribute("type", constraintType);
                  }
                  Element rootConstraintColumn = docOutput.createElement(columnStr);
                  String constraintColumnName = rs2.getObject(3).toString();
                  rootConstraint.appendChild(rootConstraintColumn);
                  rootConstraintColumn.setAttribute(nameStr, constraintColumnName);
                  previousName = constraintName;
               }
            } finally {
               if (pstmt2 != null) {
                  pstmt2.close();
               }
               if (rs2 != null) {
                  rs2.close();
               }
            }
            // Indexes
            Boolean indexesAppended = false;
            // Grouped like constraints, but index rows carry only a name and a column, with no
            // type.
            Element rootIndexes = docOutput.createElement(indexesStr);
            try {
               pstmt2 = con.prepareStatement(mdqp.getIndexesSql());
               pstmt2.setString(1, tablename);
               rs2 = pstmt2.executeQuery();
               // Cleared so the first index cannot join a group named after the table's last
               // constraint.
               previousName = "";
               Element rootIndex = docOutput.createElement(indexStr);
               while (rs2.next()) {
                  String indexName = rs2.getObject(1).toString();
                  if (!previousName.equalsIgnoreCase(indexName)) {
                     rootIndex = docOutput.createElement(indexStr);
                     if (!indexesAppended) {
                        rootTable.appendChild(rootIndexes);
                        indexesAppended = true;
                     }
                     rootIndexes.appendChild(rootIndex);
                     rootIndex.setAttribute(nameStr, indexName);
                  }
                  Element rootIndexColumn = docOutput.createElement(columnStr);
                  String indexColumnName = rs2.getObject(2).toString();
                  rootIndex.appendChild(rootIndexColumn);
                  rootIndexColumn.setAttribute(nameStr, indexColumnName);
                  previousName = indexName;
               }
            } finally {
               if (pstmt2 != null) {
                  pstmt2.close();
               }
               if (rs2 != null) {
                  rs2.close();
               }
            }
            // Triggers
            appended = false;
            Element rootTriggers = docOutput.createElement(triggersStr);
            try {
               pstmt2 = con.prepareStatement(mdqp.getTriggersSql());
               pstmt2.setString(1, tablename);
               rs2 = pstmt2.executeQuery();
               while (rs2.next()) {
                  String triggername = rs2.getObject(1).toString();

                  if (!appended) {
                     rootTable.appendChild(rootTriggers);
                     appended = true;
                  }
                  Element rootTrigger = docOutput.createElement(triggerStr);
                  rootTriggers.appendChild(rootTrigger);
                  rootTrigger.setAttribute(nameStr, triggername);

                  String triggerType = rs2.getObject(2).toString();
                  rootTrigger.setAttribute("type", triggerType);
               }
            } finally {
               if (pstmt2 != null) {
                  pstmt2.close();
               }
               if (rs2 != null) {
                  rs2.close();
               }
            }
         }
      } finally {
         // rs1 stays open while the per-table statements run on the same connection, and it is
         // closed only after every table has been processed.
         if (pstmt1 != null) {
            pstmt1.close();
         }
         if (rs1 != null) {
            rs1.close();
         }
      }
   }

   /**
    * Add view definitions
    *
    * @param element Root element
    * @throws SQLException ResultSet errors
    */
   private void addViews(Element element) throws SQLException {
      // The group element is created up front but attached only when the first row arrives, so an
      // empty result leaves no views element.
      Boolean bChanged = false;
      Element rootViews = docOutput.createElement(viewsStr);
      PreparedStatement pstmt1 = null;
      ResultSet rs1 = null;

      try {
         pstmt1 = con.prepareStatement(mdqp.getViewsSql());
         rs1 = pstmt1.executeQuery();
         // Add views
         while (rs1.next()) {
            // Only view names are recorded; view definitions are not captured.
            String viewname = rs1.getObject(1).toString();

            if (!bChanged) {
               element.appendChild(rootViews);
               bChanged = true;
            }
            Element rootView = docOutput.createElement(viewStr);
            rootViews.appendChild(rootView);
            rootView.setAttribute(nameStr, viewname);
         }
      } finally {
         if (pstmt1 != null) {
            pstmt1.close();
         }
         if (rs1 != null) {
            rs1.close();
         }
      }
   }

   /**
    * Add missing privileges
    *
    * @param element Root element
    * @throws SQLException ResultSet errors
    */
   private void addMissingPriv(Element element) throws SQLException {
      // Each row from the provider's permissions query becomes one permission element; no rows
      // means no permissions element.
      Boolean bChanged = false;
      Element rootPriv = docOutput.createElement("permissions");
      PreparedStatement pstmt1 = null;
      ResultSet rs1 = null;

      try {
         pstmt1 = con.prepareStatement(mdqp.getPermissionsSql());
         rs1 = pstmt1.executeQuery();
         // Add permissions
         while (rs1.next()) {
            String permName = rs1.getObject(1).toString();

            if (!bChanged) {
               element.appendChild(rootPriv);
               bChanged = true;
            }
            Element rootPerm = docOutput.createElement("permission");
            rootPriv.appendChild(rootPerm);
            rootPerm.setAttribute(nameStr, permName);
         }
      } finally {
         if (pstmt1 != null) {
            pstmt1.close();
         }
         if (rs1 != null) {
            rs1.close();
         }
      }
   }

   /**
    * Add routine definitions
    *
    * @param element Root element
    * @throws SQLException ResultSet errors
    */
   private void addRoutines(Element element) throws SQLException {
      // Same pattern as views: one routine element per row, in query order, and the group is
      // attached only when at least one row exists.
      Boolean bChanged = false;
      Element rootRoutines = docOutput.createElement(routinesStr);
      PreparedStatement pstmt1 = null;
      ResultSet rs1 = null;
      try {
         pstmt1 = con.prepareStatement(mdqp.getRoutinesSql());
         rs1 = pstmt1.executeQuery();
         // Add routines
         while (rs1.next()) {
            String routinename = rs1.getObject(1).toString();

            if (!bChanged) {
               element.appendChild(rootRoutines);
               bChanged = true;
            }
            Element rootRoutine = docOutput.createElement(routineStr);
            rootRoutines.appendChild(rootRoutine);
            rootRoutine.setAttribute(nameStr, routinename);
         }
      } finally {
         if (pstmt1 != null) {
            pstmt1.close();
         }
         if (rs1 != null) {
            rs1.close();
         }
      }
   }

   /**
    * Write XML document info a file
    */
   private void writeXML() {
      // Any failure, including a bad or unwritable path, is caught here, so callers return
      // normally and only errMessage reports it.
      try {
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         DOMSource source = new DOMSource(docOutput);
         StreamResult result = new StreamResult(new File(signaturePath));
         // Only indentation is set; the encoding and the XML declaration keep the Transformer
         // defaults.
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.transform(source, result);
      } catch (Exception e) {
         errMessage = e.getMessage();
         log.error(errMessage);
      }
   }

   /**
    * Introspect database
    *
    * @return Signature file path
    * @throws Exception
    */
   public static String signatureBuilder() throws Exception {
      // Cleared so that text from an earlier run is not read as a new failure.
      errMessage = "";

      // Create objects
      MetadataQueryProvider mdqp = null;
      log.info("Create metadata provider.");
      // Also sets sqlURL and sqlDriver as side effects, which is why it must run before the driver
      // class is loaded.
      mdqp = createMetadataProvider(mdqp);

      // The password is masked in the log, while the URL and user are written as given.
      log.info("JDBC URL: " + sqlURL + "; User: " + sqlUser + ";Pass: ******");
      // An unknown driver class name throws ClassNotFoundException out of this method, without
      // setting errMessage.
      Class.forName(sqlDriver);
      Connection con = null;
      try {
         // Connect
         log.info("Open database connection.");
         con = DriverManager.getConnection(sqlURL, sqlUser, sqlPass);

         SignatureBuilder builder = new SignatureBuilder(con, mdqp);
         log.info("Adding signature elements.");
         builder.addSignatureElements();
      } catch (SQLException e) {
         errMessage = e.getMessage();
         log.debug(errMessage);
      } finally { 
         if (con != null) {
            log.info("Closing database connection.");
            con.close();
         }
      }
      
      // Returned even when no file was written, so callers must check getErrorMessage().
      return signaturePath;
   }

   /**
    * Create metadata provider and build JDBC URL
    *
    * @param mdqp Metadata provider
    * @return Metadata provider
    * @throws Exception
    */
   private static MetadataQueryProvider createMetadataProvider(MetadataQueryProvider mdqp) throws Exception {
      // When a DSN name is set, this block overrides sqlRDBMSType, sqlDB, sqlDriver and sqlURL,
      // and the type branches below then only choose the provider.
      log.info("Buld URL for " + sqlRDBMSType);
      
      // Parse DSN entry
      if (!sqlODBC.equalsIgnoreCase("")) {
         DataSourceManager manager = DataSourceManagerFactory.createDataSourceManager();
         try {
            Pair<?, ValidParameterSetData> result = manager.readDsn(sqlODBC);
            ValidParameterSetData pSet = result.getSecond();

            MetaDbType dbType = result.getSecond().getDbType();
            sqlRDBMSType = dbType.getName();
            log.debug(String.format("RDBMS type from ODBC: %s", sqlRDBMSType));

            sqlDB = getDsnDb(pSet);
            log.debug(String.format("DB name from ODBC: %s", sqlDB));
            
            UrlBuilder urlBuilder = new DefaultUrlBuilder();
            // MSSQL uses the jtds driver entry and Oracle uses orathin; any other DSN type falls
            // through to the DB2 driver.
            if ("mssql".equalsIgnoreCase(sqlRDBMSType)) {
               sqlDriver = ((ConfigDriver) dbType.getDriver("jtds")).getDriverClass();
               sqlURL = urlBuilder.buildUrl(dbType.getDriver("jtds"), pSet);
            } else if ("oracle".equalsIgnoreCase(sqlRDBMSType)) {
               sqlDriver = ((ConfigDriver) dbType.getDriver("orathin")).getDriverClass();
               sqlURL = urlBuilder.buildUrl(dbType.getDriver("orathin"), pSet);
            } else {
               sqlDriver = "com.ibm.db2.jcc.DB2Driver";
               sqlURL = urlBuilder.buildUrl(dbType.getDriver("db2jdbco"), pSet);
            }
            
            log.debug(String.format("Driver from ODBC: %s", sqlDriver));
            log.debug(String.format("URL from ODBC: %s", sqlURL));

         } catch (InavalidDsnException e) {
            // An invalid DSN is recorded and ends the run, before any connection is made.
            errMessage = e.getMessage();
            log.debug(errMessage);
            throw e;
         }
      }

      // The mdqp argument is never read; each recognized type creates a new provider.
      if ("oracle".equalsIgnoreCase(sqlRDBMSType)) {
         // Oracle
         if (sqlODBC.equalsIgnoreCase("")) {
            // Build JDBC URL
            sqlPort = (0 == sqlPort ? defaultPortOracle : sqlPort);
            // A full connection string takes precedence over host, port, SID and service name.
            if (!sqlConnString.equalsIgnoreCase("")) {
               // Set connection string
               sqlURL = sqlConnString;
            } else {
               // Add host and port
               sqlURL = "jdbc:oracle:thin:@" + sqlHost + ":" + sqlPort;
               // A SID takes precedence over a service name: host db1, port 0 and SID ORCL give
               // jdbc:oracle:thin:@db1:1521:ORCL; service name svc alone gives
               // jdbc:oracle:thin:@db1:1521/svc; with neither, the URL ends at the port.
               if (!sqlSID.equalsIgnoreCase("")) {
                  // Add SID
                  sqlURL += ":" + sqlSID;
               } else if (!sqlServiceName.equalsIgnoreCase("")) {
                  // Add service name
                  sqlURL += "/" + sqlServiceName;
               }
            }
            sqlDriver = "oracle.jdbc.driver.OracleDriver";
         }
         mdqp = new OracleMetadataQueryProvider();
      } else if ("mssql".equalsIgnoreCase(sqlRDBMSType)) {
         // MSSQL
         if (sqlODBC.equalsIgnoreCase("")) {
            if (sqlPort == 0) {
               // Build JDBC URL
               sqlURL = "jdbc:jtds:sqlserver://" + sqlHost + "/" + sqlDB + ";instance=" + sqlInst;
            } else {
               sqlURL = "jdbc:jtds:sqlserver://" + sqlHost + ":" + sqlPort + "/" + sqlDB;
            }
            // The domain is appended to either URL form.
            if (!sqlDomain.equalsIgnoreCase("")) {
               sqlURL += ";domain=" + sqlDomain;
            }
            sqlDriver = "net.sourceforge.jtds.jdbc.Driver";
         }
         mdqp = new MSSQLMetadataQueryProvider();
      } else if ("db2".equalsIgnoreCase(sqlRDBMSType)) {
         // DB2
         if (sqlODBC.equalsIgnoreCase("")) {
            sqlPort = (0 == sqlPort ? defaultPortDB2 : sqlPort);
            // Build JDBC URL
            sqlURL = "jdbc:db2://" + sqlHost + ":" + sqlPort + "/" + sqlDB;
            sqlDriver = "com.ibm.db2.jcc.DB2Driver";
         }
         mdqp = new DB2MetadataQueryProvider();
      } else {
         // Any other type, including an empty one, returns null and leaves sqlURL and sqlDriver as
         // they were.
         return null;
      }

      return mdqp;
   }

   /**
    * Get database name from DSN.
    *
    * @param pSet ValidParameterSetData object
    * @return Database name
    */
   private static String getDsnDb(ValidParameterSetData pSet) {
      // Stays empty when no parameter is named database.
      String dbName = "";
      int found = 0;

      Set<? extends ParameterSet> paramset = pSet.getParameterSet();
      for (ParameterSet params : paramset) {
         Set<? extends Parameter> param = params.getParameters();
         // The first parameter named database in any case wins, in the sets' iteration order, and
         // the flag stops the outer loop.
         for (Parameter oneParam : param) {
            if (oneParam.getName().equalsIgnoreCase("database")) {
               dbName = oneParam.getValue();   // return database name
               found = 1;
               break;
            }
         }
         if (found != 0) {
            break;
         }
      }
      return dbName;
   }

   /**
    * One static logger shared by every method, static or instance.
    */
   private static Logger log = Logger.getLogger(DBPreUpgradeChecker.class);
}
