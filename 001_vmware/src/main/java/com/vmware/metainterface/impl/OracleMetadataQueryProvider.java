/*
 * Supplies Oracle data-dictionary SQL for the MetadataQueryProvider getters, each of which returns
 * one fixed string constant. The catalog queries read the user_* views, so results cover only the
 * connected user's own schema. The columns, constraints, indexes and triggers queries each take a
 * single table-name bind parameter, which is compared exactly against the name as the dictionary
 * stores it.
 */
package com.vmware.metainterface.impl;

import com.vmware.metainterface.MetadataQueryProvider;

public class OracleMetadataQueryProvider implements MetadataQueryProvider {
	
	private static final String sqlTables = 
	"SELECT table_name \n" +
	"FROM user_tables \n" +
	"ORDER BY table_name";
	
	
	/**
	 * Non-character columns have no declared char length, so COALESCE turns that NULL into '--': a
	 * NUMBER column reports '--' while a VARCHAR2(30) reports '30'. Rows come back in column_id
	 * order.
	 */
	private static final String sqlColumns = 
	"SELECT \n" +
	"column_name, \n" + 
	"data_type, \n" +
	"column_id, \n" +
	"COALESCE(TO_CHAR(CHAR_COL_DECL_LENGTH), '--'), \n" +
	"CASE WHEN NULLABLE = 'Y' THEN 'NULL' ELSE 'NOT NULL' END as NULLABLE, \n" +
	"DATA_DEFAULT \n" +
	"FROM user_tab_columns \n" +
	"WHERE table_name = ? \n" +
	"ORDER BY column_id";
	
	
	/**
	 * Only constraints whose GENERATED flag is 'USER NAME' are kept, which drops system-named
	 * ones. Ordering by name and then position keeps the columns of a multi-column constraint
	 * together and in key order.
	 */
	private static final String sqlConstraints = 
	"SELECT ucc.constraint_name, uc.constraint_type, ucc.column_name \n" +
	"FROM user_cons_columns ucc \n" +
	"JOIN all_constraints uc \n" +
	"ON uc.owner = ucc.owner AND uc.constraint_name = ucc.constraint_name \n" +
	"WHERE  uc.GENERATED = 'USER NAME' \n" +
	"AND uc.table_name = ? \n" +
	"ORDER BY ucc.constraint_name, ucc.position";
	
	
	/**
	 * Returns one row per indexed column, so a two-column index yields two rows that share
	 * index_name, in column_position order.
	 */
	private static final String sqlIndexes = 
	"SELECT index_name, column_name \n" +
	"FROM user_ind_columns \n" +
	"WHERE  table_name = ? \n" +
	"ORDER BY index_name, column_position";
	
	
	/**
	 * Joins trigger_type and triggering_event with a space, so 'BEFORE EACH ROW' and 'INSERT' give
	 * 'BEFORE EACH ROW INSERT'.
	 */
	private static final String sqlTriggers = 
	"SELECT trigger_name, (trigger_type || ' ' || triggering_event) AS trigger_type \n" +
	"FROM user_triggers \n" +
	"WHERE table_name = ? \n" +
	"ORDER BY trigger_name";
	
	
	private static final String sqlViews = 
	"SELECT view_name \n" +
	"FROM user_views \n" +
	"ORDER BY view_name";
	
	
	private static final String sqlRoutines = 
	"SELECT object_name \n" +
	"FROM user_OBJECTS \n" +
	"WHERE OBJECT_TYPE IN ('FUNCTION','PROCEDURE') \n" +
	"ORDER BY object_name";
	
	
	
	/**
	 * Lists each required privilege the user lacks. A name is dropped if it is held directly,
	 * through a role, or as an object grant built as privilege || ' ON ' || table_name (EXECUTE on
	 * DBMS_LOCK gives 'EXECUTE ON DBMS_LOCK'). A granted DBA role matches every row and empties
	 * the result.
	 */
	private static final String sqlPermissions = 
	    "WITH required_perm AS ( \n" +
	    "SELECT  'CREATE TABLE' AS permission_name FROM DUAL \n" + 
	    "UNION ALL \n" +
	    "SELECT  'CREATE VIEW' FROM DUAL \n" + 
	    "UNION ALL \n" +
	    "SELECT  'CREATE PROCEDURE' FROM DUAL \n" + 
	    "UNION ALL \n" +
	    "SELECT  'CREATE MATERIALIZED VIEW' FROM DUAL \n" + 
	    "UNION ALL \n" +
	    "SELECT  'CREATE SEQUENCE' FROM DUAL \n" + 
	    "UNION ALL \n" +
	    "SELECT  'EXECUTE ON DBMS_JOB' FROM DUAL \n" + 
	    "UNION ALL \n" +
	    "SELECT  'EXECUTE ON DBMS_LOCK' FROM DUAL \n" +
	    ") \n" + 
	    "SELECT  required_perm.permission_name \n" + 
	    "FROM    required_perm \n" + 
	    "WHERE   NOT EXISTS ( \n" + 
	    "SELECT  'Y' \n" + 
	    "FROM    user_sys_privs \n" +
	    "WHERE   required_perm.permission_name = user_sys_privs.privilege \n" + 
	    "union \n" +
	    "SELECT  'Y' \n" +
	    "FROM    USER_ROLE_PRIVS a, ROLE_SYS_PRIVS b \n" +
	    "WHERE   a.granted_role = b.role \n" +
	    "and required_perm.permission_name = b.privilege \n" + 
	    "union \n" +
	    "SELECT  'Y' \n" +
	    "FROM    USER_TAB_PRIVS \n" +
	    "WHERE   required_perm.permission_name = user_tab_privs.privilege|| ' ON ' || user_tab_privs.table_name \n" +
	    "union\n"+
	    "SELECT 'Y' \n" +
	    "FROM USER_ROLE_PRIVS a, ROLE_TAB_PRIVS b \n" +
	    "WHERE a.GRANTED_ROLE = b.ROLE \n" +
	    "and required_perm.permission_name = b.privilege|| ' ON ' || b.table_name \n" +
	    "union \n" +
	    "SELECT 'Y' FROM USER_ROLE_PRIVS WHERE GRANTED_ROLE='DBA')";
	
	/**
	 * A VER_ID that matches no WHEN branch gives a NULL Ver, because the CASE has no ELSE.
	 */
	private static final String sqlVcVersion = 
	 "SELECT\n" +
	"CASE WHEN VER_ID IN (4, 5) THEN '2.5'\n" +
	"WHEN (VER_ID >= 400) AND (VER_ID < 410) THEN '4.0'\n" +
	"WHEN (VER_ID >= 410) AND (VER_ID < 420) THEN '4.1'\n" +
	"WHEN (VER_ID >= 500) AND (VER_ID < 510) THEN '5.0'\n" +
	"WHEN VER_ID = 510 THEN '5.1'\n" +
	"END AS Ver\n" +
	"FROM VPX_VERSION"; 
	
	
	
	public String getColumnsSql() {
		return sqlColumns;
	}
	public String getConstraintsSql() {
		return sqlConstraints;
	}
	public String getIndexesSql() {
		return sqlIndexes;
	}
	public String getRoutinesSql() {
		return sqlRoutines;
	}
	public String getTablesSql() {
		return sqlTables;
	}
	public String getTriggersSql() {
		return sqlTriggers;
	}
	public String getViewsSql() {
		return sqlViews;
	}
	public String getSchemasSql() {
		return "";
	}
	public String getCompatibilitySql() {
		return "";
	}
	public String getPermissionsSql() {
		return sqlPermissions;
	}
	public String getVcVersionSql() {
		return sqlVcVersion;
	}
}
