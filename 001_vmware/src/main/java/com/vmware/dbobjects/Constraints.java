package com.vmware.dbobjects;

import java.util.Map;
import java.util.Set;

/**
 * A table constraint: its name, type and the columns it covers, keyed by column name.
 */
public class Constraints
{
	private String name;
	private String type;
	private Map<String, Columns> columns;

	public Constraints(String name, String type, Map<String, Columns> columns)
	{
		this.name = name;
		this.type = type;
		this.columns = columns;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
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
