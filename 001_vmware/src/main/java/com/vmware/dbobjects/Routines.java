/*
 * A routine known only by its name; validateRoutines compares names, not bodies.
 */
package com.vmware.dbobjects;

public class Routines
{
	private String name;

	public Routines(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

}
