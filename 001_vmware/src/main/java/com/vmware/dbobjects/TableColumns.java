/*
 * One table column's attributes, copied from the signature XML and exposed only through getters.
 * Position is the only int; length, nullability and default stay strings holding whatever text the
 * XML gave.
 */
package com.vmware.dbobjects;

public class TableColumns
{

	private String name;

	private String dataType;

	private int position;

	private String length;

	private String nullable;

	private String def;

	public TableColumns(String name, String dataType, int position, String length, String nullable, String def)
	{
		this.name = name;
		this.dataType = dataType;
		this.position = position;
		this.length = length;
		this.nullable = nullable;
		this.def = def;
	}

	public String getName()
	{
		return name;
	}

	public String getDataType()
	{
		return dataType;
	}

	public int getPosition()
	{
		return position;
	}

	public String getLength()
	{
		return length;
	}

	public String getNullable()
	{
		return nullable;
	}

	public String getDefault()
	{
		return def;
	}

}
