/*
 * Maps an XML element to a Command by its tag name. A "run" tag gives a Run built from the command
 * attribute, and a "replace" tag gives a Replace built from the template and file attributes.
 */
package com.vmware.dbconfig.application.impl.applicationconfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Represents commands factory. 
 */
public class CommandFactory {

	private static Log log = LogFactory.getLog(CommandFactory.class);
	
	private static final String ELEMENT_RUN = "run";
	private static final String COMMAND_TEMPLATE_ATTR = "command";
	
	private static final String ELEMENT_REPLACE = "replace";
	private static final String TEMPLATE_ATTR = "template";
	private static final String FILE_ATTR = "file";
	
	/**
	 * Creates command for specified element.
	 * @param xmlElement XML element. 
	 * @return Created command, or null. 
	 */
	public Command createCommand(Element xmlElement) {
		// getTagName returns the qualified name and the checks below are case-sensitive, so tags
		// such as "Run" or "x:run" match neither branch.
		String elementName = xmlElement.getTagName();
		if (log.isDebugEnabled()) {
			log.debug(String.format("Creating command for element '%s'.", elementName));
		}
		
		if (ELEMENT_RUN.equals(elementName)) {
			// getAttribute returns an empty string, not null, when the attribute is absent.
			String commandTemplate = xmlElement.getAttribute(COMMAND_TEMPLATE_ATTR);
			return new Run(commandTemplate);
		}
		else if (ELEMENT_REPLACE.equals(elementName)) {
			String templatFile = xmlElement.getAttribute(TEMPLATE_ATTR);
			String destinationFile = xmlElement.getAttribute(FILE_ATTR);
			return new Replace(templatFile, destinationFile);
		}
		
		// Any other tag yields null, so callers must check the result before adding it to a
		// command list.
		return null;
	}

}
