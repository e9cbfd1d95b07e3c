/*
 * Runs a list of commands one after another, and is itself a Command, so it can sit inside another
 * list. Every command gets the same data map. An exception from any command stops the run, so
 * later commands never execute and the effects of earlier ones remain.
 */
package com.vmware.dbconfig.application.impl.applicationconfigurator;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Executes application configuration commands in same order as they are stored
 * in queue.
 */
public class ApplicationConfigurator implements Command {

	private static Log log = LogFactory.getLog(ApplicationConfigurator.class);
	
	/**
	 * Commands to be executed.
	 */
	private final List<Command> commands;
	
	/**
	 * Constructor.
	 * @param commands Application configuration commands list.
	 */
	public ApplicationConfigurator(List<Command> commands) {
		// The list is kept by reference, so later changes the caller makes to it change what
		// execute runs.
		Utilities.validateNotNull(commands, "commands");
		this.commands = commands;
		if (log.isDebugEnabled()) {
			log.debug(String.format("Constructed ApplicationConfigurator object with commands '%s'.", commands));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Map<String, String> data) throws CommandFailException,
			InsufficientPropertiesException
	{
		if (log.isDebugEnabled()) {
			log.debug(String.format("Executing commands with configuration properties '%s'.", data));
		}
		
		// Commands run in the list's iteration order; an empty list makes execute do nothing.
		for (Command c : commands) {
			c.execute(data);
		}
	}

}
