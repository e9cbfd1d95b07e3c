package com.vmware.dbconfig.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads values of the HKEY_LOCAL_MACHINE registry hive with the reg command.
 */
public final class RegistryEditor {

	private static Log log = LogFactory.getLog(RegistryEditor.class);

	/**
	 * A value line of reg query: four spaces, name, type and data separated by four spaces.
	 */
	private static final Pattern VALUE_LINE = Pattern.compile("^ {4}(.+?) {4}REG_\\w+(?: {4}(.*))?$");

	private RegistryEditor() {
	}

	/**
	 * @return the data of valueName under HKEY_LOCAL_MACHINE\key, or null when the key or the
	 *         value is absent.
	 */
	public static String getValue(String key, String valueName) {
		try {
			Process process = new ProcessBuilder("reg", "query", "HKEY_LOCAL_MACHINE\\" + key, "/v", valueName)
					.redirectErrorStream(true).start();
			String result = null;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					Matcher matcher = VALUE_LINE.matcher(line);
					if (matcher.matches() && matcher.group(1).equalsIgnoreCase(valueName)) {
						result = matcher.group(2) == null ? "" : matcher.group(2);
					}
				}
			}
			return process.waitFor() == 0 ? result : null;
		}
		catch (IOException e) {
			log.debug(String.format("Unable to query registry key '%s'.", key), e);
			return null;
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
