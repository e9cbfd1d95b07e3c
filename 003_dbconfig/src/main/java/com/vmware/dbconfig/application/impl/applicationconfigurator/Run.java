/*
 * Fills the command-line template with the given properties, splits the result on whitespace into
 * a program and its arguments, and runs it synchronously through SysCommand. A launch that fails
 * with IOException, or any non-zero exit code, becomes a CommandFailException whose message names
 * the filled-in command.
 */
package com.vmware.dbconfig.application.impl.applicationconfigurator;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.connection.impl.datasource.reader.SysCommand;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Application configuration command that runs an operating system command.
 */
public class Run implements Command {

	private static Log log = LogFactory.getLog(Run.class);

	/**
	 * Command line template.
	 */
	private final String commandTemplate;

	/**
	 * Constructor.
	 * @param commandTemplate Command line template.
	 */
	public Run(String commandTemplate) {
		Utilities.validateNotEmpty(commandTemplate, "commandTemplate");

		this.commandTemplate = commandTemplate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Map<String, String> data) throws CommandFailException,
			InsufficientPropertiesException
	{
		String command = Utilities.replace(this.commandTemplate, data);
		log.debug(String.format("Running command '%s'.", command));
		// Trimming first keeps a leading space from producing an empty first token. Every run of
		// whitespace splits, so an argument that itself contains a space cannot be passed.
		SysCommand process = new SysCommand(command.trim().split("\\s+"));
		int exitCode;
		try {
			exitCode = process.invokeSync();
		}
		catch (IOException e) {
			String message = String.format("Unable to run command '%s'.", command);
			log.debug(message, e);
			throw new CommandFailException(message, e);
		}
		if (exitCode != 0) {
			// Only exit code 0 counts as success. The captured standard output is put in the
			// message so the program's own complaint reaches the caller; for example, ls on a
			// missing path gives exit code 2 and names the path.
			String message = String.format("Command '%s' failed with exit code %d: %s", command, exitCode, process.getStandardOutput());
			log.debug(message);
			throw new CommandFailException(message);
		}
	}

}
