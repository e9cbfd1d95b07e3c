/*
 * Per-table configuration keyed by table name; getTable returns null for a table without settings,
 * and getTables returns the map's live key set.
 */
package com.vmware.dbobjects;

import java.util.Map;
import java.util.Set;

public class ConfObjects
{

	private final Map<String, ConfTable> tables;

	public ConfObjects(Map<String, ConfTable> tables)
	{
		this.tables = tables;
	}

	public ConfTable getTable(String key)
	{
		return tables.get(key);
	}

	public Set<String> getTables()
	{
		return tables.keySet();
	}
}
