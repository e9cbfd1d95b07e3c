/*
 * Read-only pair of the extra and missing strings from a table's constraint configuration.
 */
package com.vmware.dbobjects;

public class ConfConstraint
{
	private String extra;
	private String missing;
	public ConfConstraint(String extra, String missing)
	{
		super();
		this.extra = extra;
		this.missing = missing;
	}
	public String getExtra()
	{
		return extra;
	}
	public String getMissing()
	{
		return missing;
	}
}
