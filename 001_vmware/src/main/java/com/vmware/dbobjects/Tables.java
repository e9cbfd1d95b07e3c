/*
 * Holds one database table's metadata as four name-keyed maps (columns, constraints, indexes,
 * triggers) and compares it against another Tables instance. Each validate method takes the union
 * of names from both sides. A name found on only one side gets one message and no further checks.
 * A name found on both sides has its attributes compared case-insensitively. Results are lists of
 * strings formatted from the Messages bundle, and constraint and index reports carry a severity
 * level that a ConfTable can override.
 */
package com.vmware.dbobjects;

import com.vmware.dbchecker.DBPreUpgradeChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Tables {
	
	/**
	 * The maps are stored as passed in and never modified here; their keys are the names used for
	 * lookups and for the unions in the validate methods.
	 */
	private final Map<String, TableColumns> Columns;
	private final Map<String, Constraints>  Constraints;
	private final Map<String, Indexes>      Indexes;
	private final Map<String, Triggers>     Triggers;
	
	/**
	 * Debug output goes to the logger named after DBPreUpgradeChecker, so it follows that logger's
	 * level settings.
	 */
	private static Logger log = Logger.getLogger(DBPreUpgradeChecker.class);

	/**
	 * No map is null-checked; a null map fails with a NullPointerException at the first lookup or
	 * name listing.
	 */
	public Tables(Map<String, TableColumns> columns,
			Map<String, Constraints> constraints,
			Map<String, Indexes> indexes,
			Map<String, Triggers> triggers) {
		this.Columns = columns;
		this.Constraints = constraints;
		this.Indexes = indexes;
		this.Triggers = triggers;
	}

	public TableColumns getColumn(String name) {
		return Columns.get(name);
	}

	/**
	 * Returns the map's key set view, so later changes to the map show through and removing a name
	 * removes that column's entry if the map allows it.
	 */
	public Set<String> getColumns() {
		return Columns.keySet();
	}

	public Constraints getConstraint(String name) {
		return Constraints.get(name);
	}

	public Set<String> getConstraints() {
		return Constraints.keySet();
	}

	public Indexes getIndex(String name) {
		return Indexes.get(name);
	}

	public Set<String> getIndexes() {
		return Indexes.keySet();
	}

	public Triggers getTrigger(String name) {
		return Triggers.get(name);
	}

	public Set<String> getTriggers() {
		return Triggers.keySet();
	}

	/**
	 * An empty list means every column exists on both sides and matches wherever both attributes
	 * are non-null; messages come in HashSet order, not column order.
	 */
	public List<String> validateColumns(Tables otherTable, String tableName) {
		
		List<String> messages = new ArrayList<String>();
		
		// column names from both tables
		Set<String> columnNames = new HashSet<String>();
		columnNames.addAll(otherTable.getColumns());
		columnNames.addAll(this.getColumns());
		
		for (String column: columnNames) {
			log.debug("Validate column: " + column);
			TableColumns oc = otherTable.getColumn(column);
			TableColumns tc = this.getColumn(column);
			String oDataType = null;
			String oLength   = null;
			String oNullable = null;
			String oDefault  = null;
			// Absence from otherTable gives Tables.0 and absence from this table gives Tables.1,
			// and in either case no attribute comparison follows for that column.
			if (oc == null) {
				messages.add(String.format(Messages.getString("Tables.0"), tableName, column));
				continue;
			} else {
				oDataType = oc.getDataType();
				oLength   = oc.getLength();
				oNullable = oc.getNullable();
				oDefault  = oc.getDefault();
			}

			String nDataType = null;
			String nLength   = null;
			String nNullable = null;
			String nDefault  = null;
			if (tc == null) {
				messages.add(String.format(Messages.getString("Tables.1"), tableName, column));
				continue;
			} else {
				nDataType = tc.getDataType();
				nLength   = tc.getLength();
				nNullable = tc.getNullable();
				nDefault  = tc.getDefault();
			}
			
			// Now do the comparisons
			if (oDataType != null && nDataType != null && !oDataType.equalsIgnoreCase(nDataType)) {
				// A null attribute on either side suppresses the check, and equalsIgnoreCase means
				// "varchar" against "VARCHAR" yields no message.
				messages.add(String.format(Messages.getString("Tables.2"), tableName, column, oDataType, nDataType));
			}
			
			// Position is an int, so unlike the string attributes it is always compared; positions
			// 3 and 4 yield Tables.3 with 3 and 4.
			int opos = oc.getPosition();
			int npos = tc.getPosition();
			if (opos != npos) {
				messages.add(String.format(Messages.getString("Tables.3"), tableName, column, opos, npos));
			}

			if (oLength != null && nLength != null && !oLength.equalsIgnoreCase(nLength)) {
				messages.add(String.format(Messages.getString("Tables.4"), tableName, column, oLength, nLength));
			}
			
			if (oNullable != null && nNullable != null && !oNullable.equalsIgnoreCase(nNullable)) {
				messages.add(String.format(Messages.getString("Tables.5"), tableName, column, oNullable, nNullable));
			}
			
			if (oDefault != null && nDefault != null && !oDefault.equalsIgnoreCase(nDefault)) {
				messages.add(String.format(Messages.getString("Tables.6"), tableName, column, oDefault, nDefault));
			}
		}
		return messages;
	}

	/**
	 * Constraints match by name; for matched names the type and the set of column names are
	 * compared, while column order inside a constraint is lost in the HashSet.
	 */
	public List<String> validateConstraints(Tables otherTable, ConfTable confTbl, String tableName) {
		
		List<String> messages = new ArrayList<String>();
		
		// constraint names from both tables
		Set<String> constraintNames = new HashSet<String>();
		constraintNames.addAll(otherTable.getConstraints());
		constraintNames.addAll(this.getConstraints());
		
		// Set default values
		String MissingConstraintLevel = "Warning";
		String ExtraConstraintLevel = "Warning";
		
		// confTbl and its ConfConstraint may each be null, and each level is overridden
		// independently, so a config giving only a missing level keeps "Warning" for extra ones.
		if(confTbl!=null) {
			ConfConstraint confConst = confTbl.getConfConstraint();
			if (confConst != null) {
				String eLevel = confConst.getExtra();
				String mLevel = confConst.getMissing();
				if (eLevel!=null) ExtraConstraintLevel = eLevel;
				if (mLevel!=null) MissingConstraintLevel = mLevel;
			}
		}
		
		for (String constraint: constraintNames) {
			log.debug("Validate constraint: " + constraint);
			Constraints oc = otherTable.getConstraint(constraint);
			Constraints tc = this.getConstraint(constraint);

			// A constraint only in this table is reported at the extra level (Tables.9); one only
			// in otherTable is reported at the missing level (Tables.10).
			if (oc == null) {
				messages.add(String.format(Messages.getString("Tables.9"), ExtraConstraintLevel, tableName, constraint));
				continue;
			} 
			if (tc == null) {
				messages.add(String.format(Messages.getString("Tables.10"), MissingConstraintLevel, tableName, constraint));
				continue;
			}
			
			String oconstraintType = oc.getType();
			String nconstraintType = tc.getType();
			
			// Now do the comparisons
			if (oconstraintType != null && nconstraintType != null &&
					!oconstraintType.equalsIgnoreCase(nconstraintType)) {
				messages.add(String.format(Messages.getString("Tables.11"), constraint, oconstraintType, nconstraintType));
			}
			
			// A column absent from oc gives Tables.12 and one absent from tc gives Tables.13; the
			// two checks are independent ifs, not else branches.
			Set<String> constraintColumnNames = new HashSet<String>();
			constraintColumnNames.addAll(oc.getColumns());
			constraintColumnNames.addAll(tc.getColumns());
			
			for (String columnName: constraintColumnNames) {
				Columns ocol = oc.getColumn(columnName);
				Columns tcol = tc.getColumn(columnName);
				if (ocol == null) {
					messages.add(String.format(Messages.getString("Tables.12"), constraint, columnName));
				}
				if (tcol == null) {
					messages.add(String.format(Messages.getString("Tables.13"), constraint, columnName));
				}
			}
		}
		return messages;
	}

	/**
	 * Follows validateConstraints with ConfIndex levels and keys Tables.16 to Tables.19, but has
	 * no type check, so only presence and column membership are compared.
	 */
	public List<String> validateIndexes(Tables otherTable, ConfTable confTbl, String tableName) {
		
		List<String> messages = new ArrayList<String>();
		
		// index names from both tables
		Set<String> indexNames = new HashSet<String>();
		indexNames.addAll(otherTable.getIndexes());
		indexNames.addAll(this.getIndexes());
		
		// Set default values
		String MissingIndexLevel = "Warning";
		String ExtraIndexLevel = "Warning";
		
		if(confTbl!=null) {
			ConfIndex confInd = confTbl.getConfIndex();
			if (confInd != null) {
				String eLevel = confInd.getExtra();
				String mLevel = confInd.getMissing();
				if (eLevel!=null) ExtraIndexLevel = eLevel;
				if (mLevel!=null) MissingIndexLevel = mLevel;
			}
		}
		
		for (String index: indexNames) {
			log.debug("Validate index: " + index);
			Indexes oc = otherTable.getIndex(index);
			Indexes tc = this.getIndex(index);

			if (oc == null) {
				messages.add(String.format(Messages.getString("Tables.16"), ExtraIndexLevel, tableName, index));
				continue;
			} 
			if (tc == null) {
				messages.add(String.format(Messages.getString("Tables.17"), MissingIndexLevel, tableName, index));
				continue;
			} 
			
			Set<String> indexColumnNames = new HashSet<String>();
			indexColumnNames.addAll(oc.getColumns());
			indexColumnNames.addAll(tc.getColumns());
			
			for (String columnName: indexColumnNames) {
				Columns ocol = oc.getColumn(columnName);
				Columns tcol = tc.getColumn(columnName);
				if (ocol == null) {
					messages.add(String.format(Messages.getString("Tables.18"), index, columnName));
				}
				if (tcol == null) {
					messages.add(String.format(Messages.getString("Tables.19"), index, columnName));
				}
			}
		}
		return messages;
	}
	
	/**
	 * Triggers carry no severity level; only presence on each side and the type string are
	 * checked.
	 */
	public List<String> validateTriggers(Tables otherTable, String tableName) {
		
		List<String> messages = new ArrayList<String>();
		
		// trigger names from both tables
		Set<String> triggerNames = new HashSet<String>();
		triggerNames.addAll(otherTable.getTriggers());
		triggerNames.addAll(this.getTriggers());
		
		for (String trigger: triggerNames) {
			log.debug("Validate trigger: " + trigger);
			Triggers oc = otherTable.getTrigger(trigger);
			Triggers tc = this.getTrigger(trigger);
			String oTriggerType = null;
			// Missing in otherTable gives Tables.20 and missing here gives Tables.21; a type
			// difference such as AFTER INSERT against BEFORE INSERT gives Tables.22.
			if (oc == null) {
				messages.add(String.format(Messages.getString("Tables.20"), tableName, trigger));
				continue;
			} else {
				oTriggerType = oc.getType();
			}

			String nTriggerType = null;
			if (tc == null) {
				messages.add(String.format(Messages.getString("Tables.21"), tableName, trigger));
				continue;
			} else {
				nTriggerType = tc.getType();
			}
			
			// Now do the comparisons
			if (oTriggerType != null && nTriggerType != null &&
					!oTriggerType.equalsIgnoreCase(nTriggerType)) {
				messages.add(String.format(Messages.getString("Tables.22"), trigger, nTriggerType, oTriggerType));
			}
		}
		return messages;
	}

}
