/*
 * Looks up display strings by key in a resource bundle loaded once, at class initialization.
 */
package com.vmware.builder;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
   private static final String BUNDLE_NAME = "com.vmware.builder.messages";

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private Messages() {
   }

   public static String getString(String key) {
	  try {
	     return RESOURCE_BUNDLE.getString(key);
	  } catch (MissingResourceException e) {
	     // An absent key yields the key between exclamation marks, e.g. !title!, instead of an
	     // exception.
	     return '!' + key + '!';
	  }
   }
}
