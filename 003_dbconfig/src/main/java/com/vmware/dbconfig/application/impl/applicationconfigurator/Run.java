package com.vmware.dbconfig.application.impl.applicationconfigurator;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		String output;
		int exitCode;
		try {
			Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				in.transferTo(buffer);
			}
			exitCode = process.waitFor();
			output = buffer.toString();
		}
		catch (IOException e) {
			String message = String.format("Unable to run command '%s'.", command);
			log.debug(message, e);
			throw new CommandFailException(message, e);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CommandFailException(String.format("Command '%s' was interrupted.", command), e);
		}
		if (exitCode != 0) {
			String message = String.format("Command '%s' failed with exit code %d: %s", command, exitCode, output);
			log.debug(message);
			throw new CommandFailException(message);
		}
	}

}
