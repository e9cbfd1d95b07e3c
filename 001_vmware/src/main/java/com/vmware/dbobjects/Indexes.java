/*
 * An index's name and its columns keyed by column name; getColumn returns null for a column the
 * index lacks.
 */
package com.vmware.dbobjects;

import java.util.Map;
import java.util.Set;

public class Indexes
{
	private String name;
	private Map<String, Columns> columns;

	public Indexes(String name, Map<String, Columns> columns)
	{
		this.name = name;
		this.columns = columns;
	}

	public String getName()
	{
		return name;
	}

	public Columns getColumn(String key)
	{
		return columns.get(key);
	}

	public Set<String> getColumns()
	{
		return columns.keySet();
	}


}
