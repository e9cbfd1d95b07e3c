/*
 * Models one database signature together with the checks run against a reference signature. The
 * header fields come straight from the XML, and four name-keyed maps hold permissions, tables,
 * views and routines. The validate methods treat this object as the customer side and their
 * argument as the reference. Each returns a new message list, except validateCompatibility, which
 * appends to the list it is given. Message text is fetched from Messages by key.
 */
package com.vmware.dbobjects;

import com.vmware.dbchecker.DBPreUpgradeChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DBobjects
{
	private final String version;
	private final int compatibility;
	private final int schemaCount;
	private final String type;
	private final Map<String, Permissions> permissions;
	private final Map<String, Tables> tables;
	private final Map<String, Views> views;
	private final Map<String, Routines> routines;
	private static Logger log = Logger.getLogger(DBPreUpgradeChecker.class);

	public DBobjects(String version, int compatibility, int schemaCount, String type,
			Map<String, Permissions> permissions, Map<String, Tables> tables, Map<String, Views> views,
			Map<String, Routines> routines)
	{
		super();
		this.version = version;
		this.compatibility = compatibility;
		this.schemaCount = schemaCount;
		this.type = type;
		this.permissions = permissions;
		this.tables = tables;
		this.views = views;
		this.routines = routines;
	}

	public String getVersion()
	{
		return this.version;
	}

	public int getCompatibility()
	{
		return this.compatibility;
	}

	public int getSchemaCount()
	{
		return this.schemaCount;
	}

	public String getType()
	{
		return this.type;
	}

	public Permissions getPermission(String key)
	{
		return permissions.get(key);
	}

	/**
	 * Like the other key-set getters, this returns the map's live key set, not a copy, so removing
	 * from it changes this object.
	 */
	public Set<String> getPermissions()
	{
		return permissions.keySet();
	}

	public Tables getTable(String key)
	{
		return tables.get(key);
	}

	public Set<String> getTables()
	{
		return tables.keySet();
	}

	public Views getView(String key)
	{
		return views.get(key);
	}

	public Set<String> getViews()
	{
		return views.keySet();
	}

	public Routines getRoutine(String key)
	{
		return routines.get(key);
	}

	public Set<String> getRoutines()
	{
		return routines.keySet();
	}

	/**
	 * Only an MSSQL type, in any letter case, with more than one schema yields findings: a schema
	 * count of 2 adds the DBobjects.5 and DBobjects.9 messages, while 1 or 0 returns an empty
	 * list.
	 */
	public List<String> validateSchemaCount()
	{
		List<String> messages = new ArrayList<String>();
		if (this.getType().equalsIgnoreCase("mssql") && this.schemaCount > 1)
		{
			messages.add(Messages.getString("DBobjects.5"));
			messages.add(Messages.getString("DBobjects.9"));
		}
		return messages;
	}

	/**
	 * Walks the union of both table-name sets, so each name is seen once. A name missing from the
	 * reference gets one of two messages, chosen by the VPX_ prefix, and a name missing from this
	 * side gets DBobjects.3. Only names present in both go on to the column, constraint, index and
	 * trigger checks. HashSet iteration order is unspecified, so the order of findings across
	 * tables is not fixed.
	 */
	public List<String> validateTables(DBobjects vcdb, ConfObjects confDBobjects)
	{
		Set<String> vcdbTables = vcdb.getTables();
		Set<String> currentTables = this.getTables();
		Set<String> allTables = new HashSet<String>();
		List<String> messages = new ArrayList<String>();

		allTables.addAll(vcdbTables);
		allTables.addAll(currentTables);

		Iterator<String> itr = allTables.iterator();
		Tables otherTable = null;
		Tables currentTable = null;
		while (itr.hasNext())
		{
			String tableName = itr.next();
			log.debug("Validate table: " + tableName);
			otherTable = vcdb.getTable(tableName);
			currentTable = this.getTable(tableName);
			if (otherTable == null)
			{
				String message;
				if (tableName.startsWith("VPX_"))
				{
					message = String.format(Messages.getString("DBobjects.1"), tableName);
				}
				else
				{
					message = String.format(Messages.getString("DBobjects.2"), tableName);
				}
				messages.add(message);
				continue;
			}
			if (currentTable == null)
			{
				String message = String.format(Messages.getString("DBobjects.3"), tableName);
				messages.add(message);
				continue;
			}
			
			// With no configuration, or no entry for this table, confTable stays null and is
			// passed on as null to the constraint and index checks.
			ConfTable confTable = null;
			if (confDBobjects != null)
			{
				confTable = confDBobjects.getTable(tableName);
			}
			log.debug("Validate columns in table");
			messages.addAll(currentTable.validateColumns(otherTable, tableName));
			log.debug("Validate constraints in table");
			messages.addAll(currentTable.validateConstraints(otherTable, confTable, tableName));
			log.debug("Validate indexes in table");
			messages.addAll(currentTable.validateIndexes(otherTable, confTable, tableName));
			log.debug("Validate triggers in table");
			messages.addAll(currentTable.validateTriggers(otherTable, tableName));
		}

		return messages;
	}

	/**
	 * Produces one message per permission name in this signature, formatted into the DBobjects.4
	 * text; the reference is not consulted.
	 */
	public List<String> validatePermissions()
	{
		Set<String> permKeysSet = this.getPermissions();
		List<String> messages = new ArrayList<String>();

		Iterator<String> itr = permKeysSet.iterator();
		while (itr.hasNext())
		{
			String permKey = itr.next();
			String message = String.format(Messages.getString("DBobjects.4"), permKey);
			messages.add(message);
		}
		return messages;
	}

	/**
	 * Uses the same union walk as validateTables, with the VPXV_ prefix choosing between
	 * DBobjects.6 and DBobjects.7; views present on both sides produce no message, since only
	 * names are compared.
	 */
	public List<String> validateViews(DBobjects vcdb)
	{
		Set<String> vcdbViews = vcdb.getViews();
		Set<String> currentViews = this.getViews();
		Set<String> allViews = new HashSet<String>();
		List<String> messages = new ArrayList<String>();

		allViews.addAll(vcdbViews);
		allViews.addAll(currentViews);

		Iterator<String> itr = allViews.iterator();
		Views otherView = null;
		Views currentView = null;
		while (itr.hasNext())
		{
			String viewName = itr.next();
			log.debug("Validate view: " + viewName);
			otherView = vcdb.getView(viewName);
			currentView = this.getView(viewName);
			if (otherView == null)
			{
				String message;
				if (viewName.startsWith("VPXV_"))
				{
					message = String.format(Messages.getString("DBobjects.6"), viewName);
				}
				else
				{
					message = String.format(Messages.getString("DBobjects.7"), viewName);
				}
				messages.add(message);
				continue;
			}

			if (currentView == null)
			{
				String message = String.format(Messages.getString("DBobjects.8"), viewName);
				messages.add(message);
				continue;
			}
		}

		return messages;
	}

	/**
	 * Follows the view logic, but the _PROC suffix picks the message for unexpected routines:
	 * "X_PROC" gets DBobjects.10, and any other name gets DBobjects.11.
	 */
	public List<String> validateRoutines(DBobjects vcdb)
	{
		Set<String> vcdbRoutines = vcdb.getRoutines();
		Set<String> currentRoutines = this.getRoutines();
		Set<String> allRoutines = new HashSet<String>();
		List<String> messages = new ArrayList<String>();

		allRoutines.addAll(vcdbRoutines);
		allRoutines.addAll(currentRoutines);

		Iterator<String> itr = allRoutines.iterator();
		Routines otherRoutine = null;
		Routines currentRoutine = null;
		while (itr.hasNext())
		{
			String routineName = itr.next();
			log.debug("Validate routine: " + routineName);
			otherRoutine = vcdb.getRoutine(routineName);
			currentRoutine = this.getRoutine(routineName);
			if (otherRoutine == null)
			{
				String message;
				if (routineName.endsWith("_PROC"))
				{
					message = String.format(Messages.getString("DBobjects.10"), routineName);
				}
				else
				{
					message = String.format(Messages.getString("DBobjects.11"), routineName);
				}
				messages.add(message);
				continue;
			}

			if (currentRoutine == null)
			{
				String message = String.format(Messages.getString("DBobjects.12"), routineName);
				messages.add(message);
				continue;
			}
		}

		return messages;
	}

	/**
	 * Returns false at the first failure, after appending one message. Versions must match
	 * ignoring case; on a mismatch DBobjects.13 is added and the level check is skipped.
	 */
	public Boolean validateCompatibility(DBobjects vcdbDBobjects, List<String> messages) throws Exception
	{
		String vcdbVer = vcdbDBobjects.getVersion();
		String cusVer = this.getVersion();

		if (!vcdbVer.equalsIgnoreCase(cusVer))
		{
			messages.add(Messages.getString("DBobjects.13"));
			return false;
		}

		// version 2.5 requires compatibility level 80, later versions 90 (MSSQL only)
		int cusComp = this.getCompatibility();
		// Example for an MSSQL signature: version "2.5" at level 70 fails; version "4.0" needs at
		// least 90, so level 80 fails there. Any non-MSSQL type passes once the versions match.
		if (cusVer.equalsIgnoreCase("2.5"))
		{
			if (cusComp < 80 && this.getType().equalsIgnoreCase("mssql"))
			{
				messages.add(Messages.getString("DBobjects.16"));
				return false;
			}

		}
		else if (cusComp < 90 && this.getType().equalsIgnoreCase("mssql"))
		{
			messages.add(Messages.getString("DBobjects.16"));
			return false;
		}

		return true;
	}
}
