/*
 * One table's optional index and constraint settings; either is null when the XML lacks it, so
 * both getters may return null.
 */
package com.vmware.dbobjects;

public class ConfTable
{

	private ConfIndex confIndex;
	private ConfConstraint confConstraint;

	public ConfTable(ConfIndex confIndex, ConfConstraint confConstraint)
	{
		super();
		this.confIndex = confIndex;
		this.confConstraint = confConstraint;
	}

	public ConfIndex getConfIndex()
	{
		return confIndex;
	}

	public ConfConstraint getConfConstraint()
	{
		return confConstraint;
	}

}
