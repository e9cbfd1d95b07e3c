/*
 * Copies the XML-bound signature and configuration trees into the map-based model objects that the
 * validators compare. toDBobjects walks the top-level table, permission, view and routine lists.
 * For tables it descends into columns, constraints, indexes and triggers, and for indexes and
 * constraints one level further into their columns. toConfObjects does the same for configuration
 * tables and their optional index and constraint settings. Every collection becomes a HashMap
 * keyed by element name: a null list yields an empty map, and a repeated name keeps only the last
 * element.
 */
package com.vmware.comparator;

import com.vmware.dbobjects.Columns;
import com.vmware.dbobjects.ConfConstraint;
import com.vmware.dbobjects.ConfIndex;
import com.vmware.dbobjects.ConfObjects;
import com.vmware.dbobjects.ConfTable;
import com.vmware.dbobjects.Constraints;
import com.vmware.dbobjects.DBobjects;
import com.vmware.dbobjects.Indexes;
import com.vmware.dbobjects.Permissions;
import com.vmware.dbobjects.Routines;
import com.vmware.dbobjects.TableColumns;
import com.vmware.dbobjects.Tables;
import com.vmware.dbobjects.Triggers;
import com.vmware.dbobjects.Views;
import com.vmware.xmlstructure.XmlColumns;
import com.vmware.xmlstructure.XmlConfConstraint;
import com.vmware.xmlstructure.XmlConfIndex;
import com.vmware.xmlstructure.XmlConfObjects;
import com.vmware.xmlstructure.XmlConfTable;
import com.vmware.xmlstructure.XmlConstraints;
import com.vmware.xmlstructure.XmlDBobjects;
import com.vmware.xmlstructure.XmlIndexes;
import com.vmware.xmlstructure.XmlPermissions;
import com.vmware.xmlstructure.XmlRoutines;
import com.vmware.xmlstructure.XmlTableColumns;
import com.vmware.xmlstructure.XmlTables;
import com.vmware.xmlstructure.XmlTriggers;
import com.vmware.xmlstructure.XmlViews;

import java.util.HashMap;
import java.util.Map;

public class Converter
{
	/**
	 * Header fields (version, comp, schema count, type) pass through unchanged, and each list
	 * becomes a name-keyed map. Example: two table elements both named T produce one entry,
	 * holding the converted second element.
	 */
	public static DBobjects toDBobjects(XmlDBobjects xmlDBSign)
	{

		Map<String, Tables> newTablesMap = new HashMap<String, Tables>();
		Map<String, Permissions> newPermMap = new HashMap<String, Permissions>();
		Map<String, Views> newViewsMap = new HashMap<String, Views>();
		Map<String, Routines> newRoutinesMap = new HashMap<String, Routines>();

		// These null checks let a signature omit any section; the map is then empty rather than
		// null, so the key-set getters on DBobjects still return a usable set.
		if (xmlDBSign.xmlTables != null)
		{
			for (XmlTables xmlTbl : xmlDBSign.xmlTables)
			{
				Tables tbl = toTables(xmlTbl);
				newTablesMap.put(xmlTbl.name, tbl);
			}
		}

		if (xmlDBSign.xmlPermissions != null)
		{
			for (XmlPermissions xmlPerm : xmlDBSign.xmlPermissions)
			{
				Permissions perm = toPermissions(xmlPerm);
				newPermMap.put(xmlPerm.name, perm);
			}
		}

		if (xmlDBSign.xmlViews != null)
		{
			for (XmlViews xmlView : xmlDBSign.xmlViews)
			{
				Views view = toViews(xmlView);
				newViewsMap.put(xmlView.name, view);
			}
		}

		if (xmlDBSign.xmlRoutines != null)
		{
			for (XmlRoutines xmlRoutine : xmlDBSign.xmlRoutines)
			{
				Routines routine = toRoutines(xmlRoutine);
				newRoutinesMap.put(xmlRoutine.name, routine);
			}
		}

		// The XML comp value becomes the compatibility level that validateCompatibility compares
		// against 80 or 90.
		return new DBobjects(xmlDBSign.version, xmlDBSign.comp, xmlDBSign.schemaCount, xmlDBSign.type, newPermMap,
				newTablesMap, newViewsMap, newRoutinesMap);
	}



	private static Permissions toPermissions(XmlPermissions xmlPermissions)
	{
		return new Permissions(xmlPermissions.name);
	}

	/**
	 * A table's own name is not stored in Tables; it survives only as the key in the caller's map,
	 * which is why the DBobjects validators pass tableName alongside the Tables object.
	 */
	private static Tables toTables(XmlTables xmlTables)
	{

		Map<String, TableColumns> newColumnsMap = new HashMap<String, TableColumns>();
		Map<String, Constraints> newConstraintsMap = new HashMap<String, Constraints>();
		Map<String, Indexes> newIndexesMap = new HashMap<String, Indexes>();
		Map<String, Triggers> newTriggersMap = new HashMap<String, Triggers>();

		if (xmlTables.xmlTableColumns != null)
		{
			for (XmlTableColumns xmlTblCol : xmlTables.xmlTableColumns)
			{
				TableColumns tblCol = toTableColumns(xmlTblCol);
				newColumnsMap.put(xmlTblCol.name, tblCol);
			}
		}

		if (xmlTables.xmlConstraints != null)
		{
			for (XmlConstraints xmlCon : xmlTables.xmlConstraints)
			{
				Constraints con = toConstraints(xmlCon);
				newConstraintsMap.put(xmlCon.name, con);
			}
		}
		if (xmlTables.xmlIndexes != null)
		{
			for (XmlIndexes xmlInd : xmlTables.xmlIndexes)
			{
				Indexes ind = toIndexes(xmlInd);
				newIndexesMap.put(xmlInd.name, ind);
			}
		}
		if (xmlTables.xmlTriggers != null)
		{
			for (XmlTriggers xmlTrig : xmlTables.xmlTriggers)
			{
				Triggers trig = toTriggers(xmlTrig);
				newTriggersMap.put(xmlTrig.name, trig);
			}
		}

		return new Tables(newColumnsMap, newConstraintsMap, newIndexesMap, newTriggersMap);
	}

	private static Triggers toTriggers(XmlTriggers xmlTrig)
	{
		return new Triggers(xmlTrig.name, xmlTrig.type);
	}

	/**
	 * Index columns are keyed by name only, so a column listed twice collapses to one entry, and
	 * the XML column order is not kept by the HashMap.
	 */
	private static Indexes toIndexes(XmlIndexes xmlIndexes)
	{
		Map<String, Columns> newColMap = new HashMap<String, Columns>();
		if (xmlIndexes.xmlColumns != null)
		{
			for (XmlColumns xmlCol : xmlIndexes.xmlColumns)
			{
				Columns col = toColumns(xmlCol);
				newColMap.put(xmlCol.name, col);
			}
		}

		return new Indexes(xmlIndexes.name, newColMap);
	}

	private static Columns toColumns(XmlColumns xmlCol)
	{
		return new Columns(xmlCol.name);
	}

	/**
	 * Copies the six column attributes one-to-one, in the constructor's parameter order.
	 */
	private static TableColumns toTableColumns(XmlTableColumns xmlTblCol)
	{
		return new TableColumns(xmlTblCol.name, xmlTblCol.dataType, xmlTblCol.position,
				xmlTblCol.length, xmlTblCol.nullable, xmlTblCol.def);
	}


	/**
	 * Built like toIndexes: the constraint's name and type are copied, and its columns become a
	 * name-keyed map that is empty when the XML lists none.
	 */
	private static Constraints toConstraints(XmlConstraints xmlConstraints)
	{
		Map<String, Columns> newColMap = new HashMap<String, Columns>();
		if (xmlConstraints.xmlColumns != null)
		{
			for (XmlColumns xmlCol : xmlConstraints.xmlColumns)
			{
				Columns newCol = toColumns(xmlCol);
				newColMap.put(xmlCol.name, newCol);
			}
		}

		return new Constraints(xmlConstraints.name, xmlConstraints.type, newColMap);
	}

	private static Views toViews(XmlViews xmlViews)
	{
		return new Views(xmlViews.name);
	}

	private static Routines toRoutines(XmlRoutines xmlRoutines)
	{
		return new Routines(xmlRoutines.name);
	}

	/**
	 * Either setting may be absent from the XML; the matching ConfTable field is then left null,
	 * so readers of getConfIndex or getConfConstraint must handle null.
	 */
	private static ConfTable toConfTable(XmlConfTable xmlConfTbl)
	{
		ConfIndex confInd = null;
		ConfConstraint confCon = null;
		if (xmlConfTbl.xmlConfIndex != null)
		{
			confInd = toConfIndex(xmlConfTbl.xmlConfIndex);
		}
		if (xmlConfTbl.xmlConfConstraint != null)
		{
			confCon = toConfConstraint(xmlConfTbl.xmlConfConstraint);
		}
		return new ConfTable(confInd, confCon);
	}

	private static ConfIndex toConfIndex(XmlConfIndex xmlConfIndex)
	{
		return new ConfIndex(xmlConfIndex.extra, xmlConfIndex.missing);
	}

	private static ConfConstraint toConfConstraint(XmlConfConstraint xmlConfConstraint)
	{
		return new ConfConstraint(xmlConfConstraint.extra, xmlConfConstraint.missing);
	}

	/**
	 * Tables are keyed by name, so DBobjects.validateTables can fetch a table's settings with the
	 * same name it uses for the signature tables.
	 */
	public static ConfObjects toConfObjects(XmlConfObjects xmlConfObj)
	{
		Map<String, ConfTable> confTables = new HashMap<String, ConfTable>();
		if (xmlConfObj.xmlConfTables != null)
		{
			for (XmlConfTable xmlCTbl : xmlConfObj.xmlConfTables)
			{

				ConfTable conftbl = toConfTable(xmlCTbl);
				confTables.put(xmlCTbl.name, conftbl);
			}
		}
		return new ConfObjects(confTables);
	}
}
