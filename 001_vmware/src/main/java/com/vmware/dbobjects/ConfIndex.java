/*
 * Read-only pair of the extra and missing strings from a table's index configuration.
 */
package com.vmware.dbobjects;

public class ConfIndex
{
	private String extra;
	private String missing;
	public ConfIndex(String extra, String missing)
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
