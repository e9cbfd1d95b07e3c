package com.vmware.dbconfig.utilities;

/**
 * Level at which the Utilities validators log a rejected argument.
 */
public enum LogType {
	ERROR
}
