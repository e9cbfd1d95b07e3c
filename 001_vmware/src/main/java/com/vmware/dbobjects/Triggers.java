package com.vmware.dbobjects;

/**
 * A table trigger: its name and type.
 */
public class Triggers {

	private String name;
	private String type;

	public Triggers(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

}
