/*
 * One column name referenced by an index or constraint, and keyed by that name in its map.
 */
package com.vmware.dbobjects;

public class Columns
{
	private String name;

	public Columns(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

}
