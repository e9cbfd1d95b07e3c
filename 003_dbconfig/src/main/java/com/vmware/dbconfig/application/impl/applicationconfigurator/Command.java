package com.vmware.dbconfig.application.impl.applicationconfigurator;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.util.Map;

/**
 * Represents application configuration command.
 */
public interface Command {
	/**
	 * Executes command. 
	 * @param data Configuration properties. 
	 * @throws CommandFailException In case of execution error. 
	 * @throws InsufficientPropertiesException Not all properties are specified to execute the command.
	 */
	public void execute(Map<String, String> data) throws CommandFailException, InsufficientPropertiesException;
}
