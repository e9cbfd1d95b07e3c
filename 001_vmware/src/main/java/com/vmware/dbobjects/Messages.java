/*
 * Looks up finding texts in the com.vmware.dbobjects.messages bundle, loaded once when the class
 * initializes; an unknown key comes back wrapped in exclamation marks, e.g. "!DBobjects.99!",
 * instead of throwing.
 */
package com.vmware.dbobjects;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.vmware.dbobjects.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
