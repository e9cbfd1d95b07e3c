package com.vmware.dbobjects;

/**
 * Holds only the name of a missing permission.
 */
public class Permissions {

	private String name;

	public Permissions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
