package com.vmware.dbconfig.utilities;

/**
 * Operating systems that the data source managers are written for.
 */
public enum OS {
	LINUX,
	WINDOWS;

	/**
	 * @return WINDOWS when the running system's os.name starts with "Windows", else LINUX.
	 */
	public static OS getOs() {
		return System.getProperty("os.name", "").startsWith("Windows") ? WINDOWS : LINUX;
	}
}
