/*
 * Holds only a view's name, fixed at construction.
 */
package com.vmware.dbobjects;

public class Views {
	
	private String name;

	public Views(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
