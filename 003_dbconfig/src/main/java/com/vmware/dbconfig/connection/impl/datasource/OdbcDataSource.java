/*
 * Holds one ODBC data source, a name, a driver name and extra attributes, and renders it through
 * toOdbcDescriptor as a bracketed section followed by "key = value" lines.
 */
package com.vmware.dbconfig.connection.impl.datasource;

import com.vmware.dbconfig.utilities.Utilities;

import java.util.Map;

public class OdbcDataSource {

    String name;
    String driverName;
    Map<String, String> odbcAttributes;
    private final String DSN_ATTRIBUTE = "DSN";
    private final String DRIVER_ATTRIBUTE = "Driver";

    private static final String DSN_DESCRIPTOR_FORMAT = "[%s]";
    /**
     * %1s sets a minimum width of one, not an argument index, so the arguments fill in order and
     * an empty value prints as a single space.
     */
    private static final String ATTRIB_DESCRIPTOR_FORMAT = "%1s = %2s";
    private static final String DESCRIPTOR_DELIMITER = "\n";

    /**
     * Rejects a null or empty name or driver and a null map; the map is kept as given, so later
     * changes by the caller show up in the descriptor.
     */
    public OdbcDataSource(String name, String driverName,
            Map<String, String> odbcAttributes) {
        if (Utilities.isEmptyString(name)) {
            throw new IllegalArgumentException(
                    "Argument 'name' is null or empty string.");
        }
        if (Utilities.isEmptyString(driverName)) {
            throw new IllegalArgumentException(
                    "Argument 'driverName' is null or empty string.");
        }
        if (odbcAttributes == null) {
            throw new IllegalArgumentException(
                    "Argument 'odbcAttributes' is null.");
        }
        this.name = name;
        this.driverName = driverName;
        this.odbcAttributes = odbcAttributes;
    }

    public String getName() {
        return name;
    }

    /**
     * For name "mydsn", driver "pg" and no attributes the result is "[mydsn]\nDSN = mydsn\nDriver
     * = pg\n"; each attribute adds one line in the map's iteration order, and every line,
     * including the last, ends with "\n".
     */
    public String toOdbcDescriptor() {
        StringBuilder descriptor = new StringBuilder();
        // DSName
        descriptor.append(String.format(DSN_DESCRIPTOR_FORMAT, name));
        descriptor.append(DESCRIPTOR_DELIMITER);
        // DSN
        descriptor.append(String.format(ATTRIB_DESCRIPTOR_FORMAT,
                DSN_ATTRIBUTE, name));
        descriptor.append(DESCRIPTOR_DELIMITER);
        // Driver
        descriptor.append(String.format(ATTRIB_DESCRIPTOR_FORMAT,
                DRIVER_ATTRIBUTE, driverName));
        descriptor.append(DESCRIPTOR_DELIMITER);

        // Attributes
        for (String attribName : odbcAttributes.keySet()) {
            descriptor.append(String.format(ATTRIB_DESCRIPTOR_FORMAT,
                    attribName, odbcAttributes.get(attribName)));
            descriptor.append(DESCRIPTOR_DELIMITER);
        }

        return descriptor.toString();
    }
}
