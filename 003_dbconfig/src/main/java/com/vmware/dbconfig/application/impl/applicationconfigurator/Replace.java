/*
 * Generates a file from a template. Both paths and each template line are resolved through
 * Utilities.replace against the given data. The resolved source must exist and be readable; the
 * destination is created if needed, must be writable, and is then filled line by line. Failures
 * become CommandFailException, except InsufficientPropertiesException, which is logged and
 * rethrown unchanged.
 */
package com.vmware.dbconfig.application.impl.applicationconfigurator;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.utilities.Utilities;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applacation configuration file generating command.
 */
public class Replace implements Command {

	private static Log log = LogFactory.getLog(Replace.class);
	
	/**
	 * Path to template file. 
	 */
	private final String template;
	
	/**
	 * Path to result file.
	 */
	private final String file;
	
	/**
	 * Constructor. 
	 * @param template Path to template file. 
	 * @param file Path to result file.
	 */
	public Replace(String template, String file) {
		// The paths are stored unresolved; any placeholders in them are resolved again on each
		// execute call.
		Utilities.validateNotEmpty(template, "template");
		Utilities.validateNotEmpty(file, "file");
		
		this.template = template;
		this.file = file;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Map<String, String> data) throws CommandFailException,
			InsufficientPropertiesException
	{
		String source = null;
		String destination = null;
		try {
			// Both paths are resolved before any file access, so missing properties fail the
			// command before the destination is touched.
			source = Utilities.replace(this.template, data);
			destination = Utilities.replace(this.file, data);
		}
		catch (InsufficientPropertiesException e) {
			log.debug("Insufficient properties for template string replacement.", e);
			throw e;
		}
		
		File sourceFile = new File(source);
		File destinationFile = new File(destination);
		
		if (!sourceFile.exists()) {
			String messsage = String.format("File '%s' does not exist.", sourceFile.getAbsolutePath());
			log.debug(messsage);
			throw new CommandFailException(messsage);
		}
		if (! sourceFile.canRead()) {
			String message = String.format("Unable to read file '%s'.", sourceFile.getAbsolutePath());
			log.debug(message);
			throw new CommandFailException(message);
		}
		
		try {
			// createNewFile returns false when the file already exists, which is not treated as an
			// error; the FileWriter below then truncates it.
			destinationFile.createNewFile();
		}
		catch (IOException e) {
			String message = String.format("Unable to create file '%s'.", destinationFile.getAbsolutePath());
			log.debug(message);
			throw new CommandFailException(message);
		}
		
		// This check comes after creation because canWrite is false for a file that does not
		// exist.
		if (!destinationFile.canWrite()) {
			String message = String.format("Unable to write file '%s'.", destinationFile.getAbsolutePath());
			log.debug(message);
			throw new CommandFailException(message);
		}
		
		BufferedReader sourceReader = null;
		BufferedWriter destinationWriter = null;
		try {
			sourceReader = new BufferedReader(new FileReader(sourceFile));
			destinationWriter = new BufferedWriter(new FileWriter(destinationFile));
			
			String temp = null;
			while ((temp = sourceReader.readLine()) != null)
			{
				// Each line is resolved on its own, so a placeholder must fit within one line.
				destinationWriter.write(Utilities.replace(temp, data));
				// readLine strips line terminators, so the output uses the platform separator and
				// always ends with one, even when the template's last line does not.
				destinationWriter.newLine();
			}
			destinationWriter.flush();
		}
		catch (FileNotFoundException e) {
			String message = String.format("File '%s' does not exist or access is denied.", sourceFile.getAbsolutePath());
			log.debug(message);
			throw new CommandFailException(message);
		}
		catch (IOException e) {
			String message = String.format("Unable to write file '%s'.", destinationFile.getAbsolutePath());
			log.debug(message);
			throw new CommandFailException(message);
		}
		catch (InsufficientPropertiesException e) {
			log.debug("Insufficient properties for template string replacement.", e);
			throw e;
		}
		finally {
			// The reader and writer are closed in separate try blocks, so a failure closing the
			// reader still lets the writer close; close errors are only logged.
			try {
				if (sourceReader != null)
				{
					sourceReader.close();
				}
			}
			catch (IOException e) {
				log.warn("IOException while closing BufferedReader.");
			}
			try {
				if (destinationWriter != null)
				{
					destinationWriter.close();
				}
			}
			catch (IOException e) {
				log.warn("IOException while closing BufferedWriter.");
			}
		}
	}

}
