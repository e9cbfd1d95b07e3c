/*
 * Supplies DB2 catalog queries as fixed strings, one per MetadataQueryProvider getter. The
 * per-table queries for columns, constraints, indexes and triggers each take a single ? parameter
 * for the table name. They look only in the schema named by UPPER(CURRENT_USER), as does the table
 * list. The compatibility and schemas getters return empty strings rather than queries.
 */
package com.vmware.metainterface.impl;

import com.vmware.metainterface.MetadataQueryProvider;

public class DB2MetadataQueryProvider implements MetadataQueryProvider {

	/**
	 * Lists only type 'T' rows of the current user's schema, sorted by name, with no parameter.
	 */
	private static final String sqlTables = 
		"SELECT tabname \n"
		+ "FROM SYSCAT.TABLES \n"
		+ "WHERE type = 'T' \n"
		+ "AND tabschema = UPPER(CURRENT_USER) \n"
		+ "ORDER BY tabname";

	/**
	 * A null length or default comes back as '--' rather than NULL; NULLS 'Y' becomes 'NULL' and
	 * any other value becomes 'NOT NULL'; colno gives the position.
	 */
	private static final String sqlColumns =
		"SELECT \n"
		+ "colname, \n"
		+ "typename, \n"
		+ "colno, \n"
		+ "COALESCE(strip(char(length)), '--') AS len, \n"
		+ "CASE WHEN NULLS = 'Y' THEN 'NULL' ELSE 'NOT NULL' END AS nulls, \n"
		+ "COALESCE(DEFAULT, '--') AS def \n"
		+ "FROM SYSCAT.COLUMNS \n"
		+ "WHERE tabname = ? \n"
		+ "AND tabschema = UPPER(CURRENT_USER) \n"
		+ "ORDER BY colno";

	// Read the constraints
	private static final String sqlConstraints = 
		"SELECT constname, type, colname \n"
		+ "FROM ( \n"
		+ "SELECT k.constname, t.type, k.colname, t.tabname, k.colseq, t.tabschema \n"
		+ "FROM SYSCAT.KEYCOLUSE k \n"
		+ "JOIN SYSCAT.TABCONST t \n"
		+ "ON k.tabschema = t.tabschema AND k.tabname = t.tabname AND k.constname = t.constname \n"
		+ "UNION ALL \n"
		+ "SELECT constname, 'C' AS type, colname, tabname, 1 AS COLSEQ, tabschema \n"
		+ "FROM SYSCAT.COLCHECKS) const \n"
		+ "WHERE tabname = ? \n"
		+ "AND tabschema = UPPER(CURRENT_USER) \n"
		+ "ORDER BY constname, colseq";

	// Read the index columns and their order
	private static final String sqlIndexes = 
		"SELECT ic.indname, ic.colname \n"
		+ "FROM SYSCAT.INDEXCOLUSE ic \n"
		+ "JOIN SYSCAT.INDEXES i \n"
		+ "ON ic.indschema = i.indschema AND ic.indname = i.indname \n"
		+ "WHERE  i.tabname = ? \n"
		+ "AND i.tabschema = UPPER(CURRENT_USER) \n"
		+ "ORDER BY ic.indname, ic.colseq";

	// Read the triggers
	private static final String sqlTriggers = 
		"SELECT \n"
		+ "trigname, \n"
		+ "CASE trigtime \n"
		+ "WHEN 'A' THEN 'AFTER ' \n"
		+ "WHEN 'B' THEN 'BEFORE ' \n"
		+ "ELSE 'INSTEAD OF ' \n"
		+ "END || \n"
		+ "CASE trigevent \n"
		+ "WHEN 'D' THEN 'DELETE' \n"
		+ "WHEN 'I' THEN 'INSERT' \n"
		+ "ELSE 'UPDATE' \n"
		+ "END AS trigtype \n"
		+ "FROM SYSCAT.TRIGGERS \n"
		+ "WHERE tabname = ? \n"
		+ "AND tabschema = UPPER(CURRENT_USER) \n"
		+ "ORDER BY trigname";

	// Read the views
	private static final String sqlViews = 
		"SELECT viewname \n"
		+ "FROM SYSCAT.VIEWS \n"
		+ "WHERE OWNER <> 'SYSIBM' \n"
		+ "ORDER BY viewname";

	// Read the Routines
	private static final String sqlRoutines = 
		"SELECT routine_name \n"
		+ "FROM SYSIBM.ROUTINES \n"
		+ "WHERE specific_schema = UPPER(CURRENT_USER) \n"
		+ "ORDER BY routine_name";

	/**
	 * Returns one row per unmet requirement, so an empty result means all are met. A large
	 * tablespace (8, 16 or 32 KB) is reported when none of that name and page size has a
	 * TBSPACEAUTH row for USER. A temporary page size is reported when no temporary tablespace of
	 * that size exists. The sch rows use PAGESIZEK 0, 1 and 2 to pick the ALTER, CREATE and DROP
	 * checks against SCHEMAAUTH. For example, a missing 8 KB large tablespace yields 'LARGE
	 * TABLESPACE VCTS_8K 8192'.
	 */
	private static final String sqlPermissions = 
		"WITH req\n"
		+ "AS (\n"
		+ "SELECT  'VCTS_8K' TBSPACE, 8 PAGESIZEK, 'L' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  'VCTS_16K' TBSPACE, 16 PAGESIZEK, 'L' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  'VCTS_32K' TBSPACE, 32 PAGESIZEK, 'L' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  '--' TBSPACE, 8 PAGESIZEK, 'T' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  '--' TBSPACE, 16 PAGESIZEK, 'T' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  '--' TBSPACE, 32 PAGESIZEK, 'T' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "),\n"
		+ "sch\n"
		+ "AS\n"
		+ "(\n"
		+ "SELECT  'ALTER SCHEMA' TBSPACE, 0 PAGESIZEK, 'G' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  'CREATE SCHEMA' TBSPACE, 1 PAGESIZEK, 'G' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ "UNION ALL\n"
		+ "SELECT  'DROP SCHEMA' TBSPACE, 2 PAGESIZEK, 'G' DATATYPE\n"
		+ "FROM   SYSIBM.SYSDUMMY1\n"
		+ ")\n"
		+ "SELECT CHAR(CASE req.DATATYPE\n"
		+ "WHEN 'L' THEN 'LARGE TABLESPACE '\n"
		+ "WHEN 'T' THEN 'SYSTEM TEMPORARY '\n"
		+ "END ||\n"
		+ "COALESCE(req.TBSPACE, 'n.a.') || ' ' ||\n"
		+ "RTRIM(CAST(req.PAGESIZEK * 1024 AS CHAR(100)))) permission\n"
		+ "FROM   req\n"
		+ "WHERE  NOT EXISTS (\n"
		+ "SELECT *\n"
		+ "FROM   SYSCAT.TABLESPACES t\n"
		+ "JOIN   SYSCAT.TBSPACEAUTH ta ON\n"
		+ "(ta.TBSPACE = t.TBSPACE AND ta.GRANTEE = USER)\n"
		+ "WHERE  t.TBSPACE = req.TBSPACE\n"
		+ "AND  t.PAGESIZE = (req.PAGESIZEK * 1024)\n"
		+ "AND  req.DATATYPE = 'L'\n"
		+ ")\n"
		+ "AND  NOT EXISTS (\n"
		+ "SELECT *\n"
		+ "FROM   SYSCAT.TABLESPACES t\n"
		+ "WHERE  t.PAGESIZE = (req.PAGESIZEK * 1024)\n"
		+ "AND  t.DATATYPE = req.DATATYPE\n"
		+ "AND  req.DATATYPE = 'T'\n"
		+ ")"

		+ "UNION ALL\n"
		+ "SELECT  CHAR(TBSPACE)\n"
		+ "FROM  sch\n"
		+ "WHERE PAGESIZEK = 0\n"
		+ "AND NOT EXISTS(\n"
		+ "SELECT  1\n"
		+ "FROM    syscat.schemaauth\n"
		+ "WHERE   grantee in (USER, 'DB2USERS', 'DBSYSMON')\n"
		+ "AND   ALTERINAUTH IN ('G', 'Y'))\n"

		+ "UNION ALL\n"
		+ "SELECT  CHAR(TBSPACE)\n"
		+ "FROM  sch\n"
		+ "WHERE PAGESIZEK = 1\n"
		+ "AND NOT EXISTS(\n"
		+ "SELECT  1\n"
		+ "FROM    syscat.schemaauth\n"
		+ "WHERE   grantee in (USER, 'DB2USERS', 'DBSYSMON')\n"
		+ "AND   CREATEINAUTH IN ('G', 'Y'))\n"

		+ "UNION ALL\n"
		+ "SELECT  CHAR(TBSPACE)\n"
		+ "FROM  sch\n"
		+ "WHERE PAGESIZEK = 2\n"
		+ "AND NOT EXISTS(\n"
		+ "SELECT  1\n"
		+ "FROM    syscat.schemaauth\n"
		+ "WHERE   grantee in (USER, 'DB2USERS', 'DBSYSMON')\n"
		+ "AND   DROPINAUTH IN ('G', 'Y'))";
	// end of sqlPermission

	private static final String sqlVcVersion = 
		"SELECT\n"
		+ "CASE WHEN VER_ID IN (4, 5) THEN '2.5'\n"
		+ "WHEN (VER_ID >= 400) AND (VER_ID < 410) THEN '4.0'\n"
		+ "WHEN (VER_ID >= 410) AND (VER_ID < 420) THEN '4.1'\n"
		+ "WHEN (VER_ID >= 500) AND (VER_ID < 510) THEN '5.0'\n"
		+ "WHEN VER_ID = 510 THEN '5.1'\n"
		+ "END AS Ver\n"
		+ "FROM VPX_VERSION";

	@Override
	public String getColumnsSql() {
		return sqlColumns;
	}

	/**
	 * Key columns from KEYCOLUSE joined to TABCONST are unioned with check-constraint columns from
	 * COLCHECKS, typed 'C' with colseq 1; table and schema filters apply after the union.
	 */
	@Override
	public String getConstraintsSql() {
		return sqlConstraints;
	}

	/**
	 * One row per index column, sorted by index name and then column sequence.
	 */
	@Override
	public String getIndexesSql() {
		return sqlIndexes;
	}

	/**
	 * Routines are filtered by specific_schema and take no table parameter.
	 */
	@Override
	public String getRoutinesSql() {
		return sqlRoutines;
	}

	@Override
	public String getTablesSql() {
		return sqlTables;
	}

	/**
	 * The type joins timing and event, so 'A' with 'I' gives 'AFTER INSERT'; any other time maps
	 * to 'INSTEAD OF ' and any other event to 'UPDATE'.
	 */
	@Override
	public String getTriggersSql() {
		return sqlTriggers;
	}

	/**
	 * Views are not limited to the current user's schema; only those owned by SYSIBM are excluded.
	 */
	@Override
	public String getViewsSql() {
		return sqlViews;
	}

	@Override
	public String getCompatibilitySql() {
		return "";
	}

	@Override
	public String getSchemasSql() {
		return "";
	}

	@Override
	public String getPermissionsSql() {
		return sqlPermissions;
	}

	/**
	 * The CASE has no ELSE, so a VER_ID outside the listed ranges, such as 450, yields NULL, while
	 * 415 yields '4.1'.
	 */
	@Override
	public String getVcVersionSql() {
		return  sqlVcVersion;
	}

}
