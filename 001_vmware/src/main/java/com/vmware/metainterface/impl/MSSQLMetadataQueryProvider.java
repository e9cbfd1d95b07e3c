/*
 * Supplies fixed SQL Server query text to callers through MetadataQueryProvider, one static
 * constant per getter and no other state. The catalog queries read INFORMATION_SCHEMA and sys
 * views to list tables, columns, constraints, indexes, triggers, views and routines. Queries with
 * a single ? expect one bound value: the table name for columns, constraints, indexes and
 * triggers, and the database name for compatibility. The other queries take no parameters. The
 * permission query is a multi-statement batch that collects missing permissions in a temp table
 * and returns them at the end.
 */
package com.vmware.metainterface.impl;

import com.vmware.metainterface.MetadataQueryProvider;

public class MSSQLMetadataQueryProvider implements MetadataQueryProvider {
	
	/**
	 * Lists only base tables, so views are left out, in name order.
	 */
	private static final String sqlTables =
			"SELECT TABLE_NAME \n" +
					"FROM  INFORMATION_SCHEMA.TABLES \n" +
					"WHERE TABLE_TYPE = 'BASE TABLE' \n" +
					"ORDER BY TABLE_NAME";

	/**
	 * Rows come back in ordinal order. The fourth column turns a null maximum length into '--', so
	 * an int column shows '--' while varchar(50) shows '50'. Nullability comes back as the text
	 * NULL or NOT NULL rather than YES or NO.
	 */
	private static final String sqlColumns =
			"SELECT \n" +
					"COLUMN_NAME, \n" +
					"DATA_TYPE, \n" +
					"ORDINAL_POSITION, \n" +
					"COALESCE(CAST(CHARACTER_MAXIMUM_LENGTH AS VARCHAR(10)), '--'), \n" +
					"CASE WHEN IS_NULLABLE = 'YES' THEN 'NULL' ELSE 'NOT NULL' END as IS_NULLABLE, \n" +
					"COLUMN_DEFAULT \n" +
					"FROM  INFORMATION_SCHEMA.COLUMNS \n" +
					"WHERE TABLE_NAME = ? \n" +
					"ORDER BY ORDINAL_POSITION";

	/**
	 * Gives one row per key column, so a two-column primary key yields two rows with the same
	 * constraint name, ordered by the column's position in the key.
	 */
	private static final String sqlConstraints =
			"SELECT \n" +
					"tc.CONSTRAINT_NAME, \n" +
					"tc.CONSTRAINT_TYPE, \n" +
					"kcu.COLUMN_NAME \n" +
					"FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc \n" +
					"JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu \n" +
					"ON tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME \n" +
					"WHERE tc.TABLE_NAME = ? \n" +
					"ORDER BY tc.CONSTRAINT_NAME, kcu.ORDINAL_POSITION";
	// the join condition of 	" AND ic.column_id = c.column_id " is very important as this limits the number of joins
	private static final String sqlIndexes =
			"SELECT \n" +
                    "CAST(i.name AS VARCHAR) AS [index_name], CAST(c.name AS VARCHAR) AS [column_name] \n" +
                    "FROM sys.tables t \n" +
                    "JOIN sys.schemas s \n" +
                    "ON t.schema_id = s.schema_id \n" +
                    "JOIN sys.indexes i \n" +
                    "ON i.object_id = t.object_id \n" +
                    "JOIN sys.index_columns ic \n" +
                    "ON ic.object_id = t.object_id and i.index_id = ic.index_id \n" +
                    "JOIN sys.columns c \n" +
                    "ON c.object_id = t.object_id \n" +
                    "AND ic.column_id = c.column_id \n" +
                    "WHERE   i.index_id > 0 \n" +
                    "AND i.type IN (1, 2) -- clustered & nonclustered only \n" +
                    "AND i.is_primary_key = 0 -- do not include PK indexes \n" +
                    "AND i.is_unique_constraint = 0 -- do not include UQ \n" +
                    "AND i.is_disabled = 0 \n" +
                    "AND i.is_hypothetical = 0 \n" +
                    "AND ic.key_ordinal > 0 \n" +
                    "AND t.name = ? \n" +
                    "ORDER BY index_name, ic.column_id";

	/**
	 * The inner query joins event words that each end in a comma, so an after trigger on update
	 * and insert gives 'AFTER UPDATE,INSERT,'. The outer SUBSTRING drops that last character,
	 * which gives 'AFTER UPDATE,INSERT'.
	 */
	private static final String sqlTriggers =
			"SELECT \n" +
                    "trigger_name, \n" +
                    "SUBSTRING(trigger_type, 1, LEN(trigger_type) - 1) as trigger_type \n" +
                    "FROM ( \n" +
                    "SELECT \n" +
					"otrg.name AS trigger_name, \n" +
					"CASE WHEN OBJECTPROPERTY( otrg.object_id, 'ExecIsAfterTrigger') = 1 THEN 'AFTER ' ELSE '' END + \n" +
					"CASE WHEN OBJECTPROPERTY( otrg.object_id, 'ExecIsInsteadOfTrigger') = 1 THEN 'INSTEAD OF ' ELSE '' end + \n" +
					"CASE WHEN OBJECTPROPERTY( otrg.object_id, 'ExecIsUpdateTrigger') = 1 THEN 'UPDATE,' ELSE '' END + \n" +
					"CASE WHEN OBJECTPROPERTY( otrg.object_id, 'ExecIsDeleteTrigger') = 1 THEN 'DELETE,' ELSE '' END + \n" +
					"CASE WHEN OBJECTPROPERTY( otrg.object_id, 'ExecIsInsertTrigger') = 1 THEN 'INSERT,' ELSE '' END AS trigger_type \n" +
					"FROM sys.objects otrg \n" +
					"JOIN sys.objects otbl \n" +
					"ON otbl.object_id = otrg.parent_object_id \n" +
					"WHERE otrg.type IN ('TR','TA') \n" +
					"AND otbl.name = ?) trigger_prop \n" +
					"ORDER BY trigger_name";

	/**
	 * Takes no parameters and returns object names of type 'V' in name order.
	 */
	private static final String sqlViews =
			"SELECT o.name \n" +
					"FROM sys.objects o \n" +
					"WHERE o.type = 'V' \n" +
					"ORDER BY o.name";

	/**
	 * Lists scalar, inline and table-valued functions (including CLR ones) and stored procedures,
	 * all ordered by name.
	 */
	private static final String sqlRoutines =
			"SELECT o.name \n" +
					"FROM sys.objects o \n" +
					"WHERE o.type IN ('FN', 'FS', 'FT', 'IF', 'TF', 'P', 'PC') \n" +
					"ORDER BY o.name";

	/**
	 * Returns one compatibility_level row for the bound database name, or no row if no database
	 * has that name.
	 */
	private static final String sqlCompatibility =
			"select compatibility_level \n" +
					"from sys.databases \n" +
					"where name = ?";

	/**
	 * Returns one row with one count: the number of distinct schemas that own at least one object,
	 * not counting the sys schema.
	 */
	private static final String sqlSchemas =	
			"SELECT count(distinct sys.schemas.name) AS schema_count \n" +
					"FROM sys.objects \n" +
					"INNER JOIN sys.schemas \n" +
					"ON sys.objects.schema_id = sys.schemas.schema_id \n" +
					"and sys.schemas.name <>'sys'";	
	
	/**
	 * The first statement uses SELECT INTO, so it must run first to create #tmp before the later
	 * INSERTs. Schema entries read like 'ALTER ON SCHEMA dbo'. The msdb part runs inside EXEC, so
	 * its literals use doubled quotes, and it adds entries like 'EXECUTE sp_add_job'. Only
	 * permissions the caller lacks are inserted, so an empty final result means all of them are
	 * held.
	 */
	private static final String sqlPermissions = "WITH required_perm AS ( \n" + 
	"SELECT 'CREATE TABLE' AS permission_name \n" + 
	"UNION ALL \n" + 
	"SELECT 'CREATE VIEW' \n" + 
	"UNION ALL \n" + 
	"SELECT 'CREATE PROCEDURE' \n" + 
	") \n" + 
	"SELECT required_perm.permission_name \n" + 
	"INTO #tmp \n" + 
	"FROM required_perm \n" + 
	"WHERE NOT EXISTS ( \n" + 
	"        SELECT 1 \n" + 
	"        FROM fn_my_permissions(NULL, 'DATABASE') AS effective_perm \n" + 
	"        WHERE required_perm.permission_name = effective_perm.permission_name ); \n" + 
	"WITH required_perm AS ( \n" + 
	"SELECT 'ALTER ON SCHEMA ' + schema_name()AS permission_name \n" + 
	"UNION ALL \n" + 
	"SELECT 'REFERENCES ON SCHEMA ' + schema_name() \n" + 
	"UNION ALL \n" + 
	"SELECT 'SELECT ON SCHEMA ' + schema_name() \n" + 
	"UNION ALL \n" + 
	"SELECT 'INSERT ON SCHEMA ' + schema_name() \n" + 
	"UNION ALL \n" + 
	"SELECT 'DELETE ON SCHEMA ' + schema_name() \n" + 
	"UNION ALL \n" +  
	"SELECT 'UPDATE ON SCHEMA ' + schema_name() \n" + 
	"UNION ALL \n" + 
	"SELECT 'EXECUTE ON SCHEMA ' + schema_name() \n" + 
	") \n" + 
	"INSERT INTO #tmp (permission_name) \n" + 
	"SELECT required_perm.permission_name \n" + 
	"FROM required_perm \n" + 
	"WHERE NOT EXISTS ( \n" + 
	"        SELECT 1 \n" + 
	"        FROM ( \n" + 
	"               SELECT fbp.permission_name \n" + 
	"               FROM sys.fn_builtin_permissions('SCHEMA') AS fbp \n" + 
	"               WHERE has_perms_by_name(schema_name(), 'SCHEMA', fbp.permission_name) <> 0) AS effective_perm \n" + 
	"        WHERE required_perm.permission_name = effective_perm.permission_name + ' ON SCHEMA ' + schema_name() ); \n" + 
	"EXEC(' \n" + 
	"USE msdb; \n" + 
	"WITH required_perm AS ( \n" + 
	"SELECT ''SELECT'' AS permission_name , ''sysjobs'' AS entity_name \n" + 
	"UNION ALL \n" + 
	"SELECT ''SELECT'' , ''sysjobsteps'' \n" + 
	"UNION ALL \n" + 
	"SELECT ''SELECT'', ''syscategories'' \n" + 
	"UNION ALL \n" + 
	"SELECT ''EXECUTE'', ''sp_add_job'' \n" + 
	"UNION ALL \n" + 
	"SELECT ''EXECUTE'', ''sp_delete_job'' \n" + 
	"UNION ALL \n" + 
	"SELECT ''EXECUTE'', ''sp_add_jobstep'' \n" + 
	"UNION ALL \n" + 
	"SELECT ''EXECUTE'', ''sp_update_job'' \n" +
	"UNION ALL \n" + 
	"SELECT ''EXECUTE'', ''sp_add_jobserver'' \n" +
	"UNION ALL \n" + 
	"SELECT ''EXECUTE'', ''sp_add_jobschedule'' \n" +
	"UNION ALL \n" + 	
	"SELECT ''EXECUTE'', ''sp_add_category'' \n" +
	") \n" +
	"INSERT INTO #tmp (permission_name) \n" +
	"SELECT required_perm.permission_name + '' '' + required_perm.entity_name as \n" + 
	"Permission_name \n" + 
	"FROM required_perm \n" + 
	"WHERE NOT EXISTS (SELECT * \n" + 
	"                  FROM  fn_my_permissions(required_perm.entity_name, ''OBJECT'') \n" + 
	"                  WHERE permission_name =required_perm.permission_name \n" + 
	"                    and subentity_name ='''' \n" + 
	"                  ) \n" + 
	"and required_perm.entity_name is not null; \n" + 
	"') \n" + 
	"SELECT permission_name FROM #tmp"; 
	
	/**
	 * Maps VER_ID to a label: 4 or 5 gives '2.5', 400 to 409 gives '4.0', 410 to 419 gives '4.1',
	 * 500 to 509 gives '5.0', and 510 gives '5.1'. Since there is no ELSE, any other value, such
	 * as 520, gives NULL.
	 */
	private static final String sqlVcVersion = "SELECT\n" + "CASE WHEN VER_ID IN (4, 5) THEN '2.5'\n" +
			"WHEN (VER_ID >= 400) AND (VER_ID < 410) THEN '4.0'\n" + "WHEN (VER_ID >= 410) AND (VER_ID < 420) THEN '4.1'\n" +
			"WHEN (VER_ID >= 500) AND (VER_ID < 510) THEN '5.0'\n" + "WHEN VER_ID = 510 THEN '5.1'\n" +
			"END AS Ver\n" + "FROM VPX_VERSION";
	
	/**
	 * The caller binds the table name as the only parameter.
	 */
	@Override
	public String getColumnsSql() {
		return sqlColumns;
	}

	/**
	 * The caller binds the table name. Matching is by constraint name only.
	 */
	@Override
	public String getConstraintsSql() {
		return sqlConstraints;
	}

	/**
	 * Primary key and unique constraint indexes are filtered out here, so those columns appear
	 * only through the constraints query.
	 */
	@Override
	public String getIndexesSql() {
		return sqlIndexes;
	}

	/**
	 * Takes no parameters.
	 */
	@Override
	public String getRoutinesSql() {
		return sqlRoutines;
	}

	/**
	 * Takes no parameters. The names come back sorted, so callers can rely on that order.
	 */
	@Override
	public String getTablesSql() {
		return sqlTables;
	}

	/**
	 * The caller binds the table name, which is matched against the trigger's parent object name.
	 */
	@Override
	public String getTriggersSql() {
		return sqlTriggers;
	}

	/**
	 * Takes no parameters.
	 */
	@Override
	public String getViewsSql() {
		return sqlViews;
	}

	/**
	 * The caller binds a database name, not a table name.
	 */
	@Override
	public String getCompatibilitySql() {
		return sqlCompatibility;
	}

	/**
	 * Always returns exactly one row, even when the count is zero.
	 */
	@Override
	public String getSchemasSql() {
		return sqlSchemas;
	}

	/**
	 * The permission names are in the result of the batch's last statement, so the caller has to
	 * step past the earlier statements' results to reach them.
	 */
	@Override
	public String getPermissionsSql() {
		return sqlPermissions;
	}

	/**
	 * The label may be NULL when VER_ID matches none of the listed ranges.
	 */
	@Override
	public String getVcVersionSql() {
		return sqlVcVersion;
	}
}
