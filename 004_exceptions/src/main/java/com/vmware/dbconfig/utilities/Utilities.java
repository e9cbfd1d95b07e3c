package com.vmware.dbconfig.utilities;

import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;
import com.vmware.dbconfig.utilities.exceptions.InvalidVirtualCenterInstallationException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * Argument checks, template replacement and collection helpers shared by the dbconfig parts.
 */
public final class Utilities {

	/**
	 * Folder of the application inside the common application data folder.
	 */
	private static final String APP_DATA_FOLDER = "Application Data" + File.separator + "dbconfig";

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	private Utilities() {
	}

	public static void validateNotNull(Object value, String name) {
		validateNotNull(value, name, null, null);
	}

	public static void validateNotNull(Object value, String name, Log log, LogType logType) {
		if (value == null) {
			fail(String.format("Argument '%s' is null.", name), log, logType);
		}
	}

	public static void validateNotEmpty(String value, String name) {
		validateNotEmpty(value, name, null, null);
	}

	public static void validateNotEmpty(String value, String name, Log log, LogType logType) {
		if (isEmptyString(value)) {
			fail(String.format("Argument '%s' is null or empty.", name), log, logType);
		}
	}

	public static void validateReadableFile(File file, Log log, LogType logType) {
		if (!file.isFile() || !file.canRead()) {
			fail(String.format("File '%s' does not exist or is not readable.", file.getAbsolutePath()), log, logType);
		}
	}

	private static void fail(String message, Log log, LogType logType) {
		if (log != null && logType == LogType.ERROR) {
			log.error(message);
		}
		throw new IllegalArgumentException(message);
	}

	public static boolean isEmptyString(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Replaces every ${name} in the template by its value in data.
	 * @throws InsufficientPropertiesException when a placeholder has no value.
	 */
	public static String replace(String template, Map<String, String> data) throws InsufficientPropertiesException {
		Matcher matcher = PLACEHOLDER.matcher(template);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = data.get(matcher.group(1));
			if (value == null) {
				throw new InsufficientPropertiesException(String.format("Property '%s' is not specified.", matcher.group(1)));
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * @return a regular expression that matches the text literally.
	 */
	public static String escapeRegEx(String text) {
		return Pattern.quote(text);
	}

	public static <T> Set<T> unmodifiableSet(Set<? extends T> set) {
		return set == null ? Collections.<T>emptySet() : Collections.<T>unmodifiableSet(set);
	}

	public static <T> List<T> unmodifiableList(List<? extends T> list) {
		return list == null ? Collections.<T>emptyList() : Collections.<T>unmodifiableList(list);
	}

	/**
	 * @return the path of the given name inside the application's folder under the common
	 *         application data folder (ALLUSERSPROFILE).
	 * @throws InvalidVirtualCenterInstallationException when the application's folder does not exist.
	 */
	public static String GetCommonAppDataFilePath(String name) throws InvalidVirtualCenterInstallationException {
		File folder = new File(System.getenv("ALLUSERSPROFILE"), APP_DATA_FOLDER);
		if (!folder.isDirectory()) {
			throw new InvalidVirtualCenterInstallationException(
					String.format("Application data folder '%s' does not exist.", folder.getAbsolutePath()));
		}
		return new File(folder, name).getPath();
	}
}
