/*
 * Parses a command-line argument array once, in the constructor, into three results: flag values
 * keyed by flag text such as "-dsn", free key/value pairs after "-confprops", and connection
 * properties with optional subsets after "-connprops". The index field is a cursor shared by the
 * constructor loop and every helper. Each helper leaves it on the last token it consumed, and the
 * loop then steps one past. Tokens matching no handled flag are skipped. Results are read
 * afterwards through the getters.
 */
package com.vmware.dbconfig.impl;

import com.vmware.dbconfig.connection.PropertiesParameterSetData;

import java.util.HashMap;
import java.util.Map;

public class CliParser {

    /**
     * Each constant pairs the exact, case-sensitive token matched on the command line with help
     * text. SUBSET is never dispatched by the constructor; it only has meaning among the arguments
     * after -connprops.
     */
    public enum Options {
        DSN("-dsn", "data source name"),
        USERNAME("-username", "username"),
        PASSWORD("-password", "pass"),
        DB_TYPE("-dbtype", "database type"),
        CONN_PROPS("-connprops", "connection properties"),
        SUBSET("-subset", "subset properties"),
        USE_VC_CREDENTIALS("-usevccred", "pass that option to use VC credentials"),
        CERT("-cert", "certificate path"),
        KEY("-key", "key path"),
        DRIVER("-driver", "driver used for connecting database"),
        CONFFILE("-conf", "configuration file"),
        CONF_PROPS("-confprops", "additional configuration propertis"),
        LIST("-list", "list databases, add database after option to list drivers"),
        LIST_CONN_PARAMS("-parameters", "list possible parameters for connection building");

        private String name;
        private String description;

        Options(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }

    private final Map<String, String> properties = new HashMap<>();
    private final Map<String, String> configProperties = new HashMap<>();
    private final PropertiesParameterSetData connProperties = new PropertiesParameterSetData();
    /**
     * Cursor into the argument array, shared by all parse helpers and reset to zero only when the
     * constructor starts.
     */
    private int index = 0;

    private int getIndex() {
        return index;
    }

    private void resetIndex() {
        index = 0;
    }

    private void incIndex() {
        index++;
    }

    private void incIndex(int i) {
        index += i;
    }

    /**
     * The value read here is only a lookahead; each helper decides whether to consume it by
     * advancing the cursor.
     */
    public CliParser(String[] args) {
        int next = 0;
        String key = null;
        String value = null;

        resetIndex();
        while (getIndex() < args.length) {
            key = args[getIndex()];
            next = getIndex() + 1;
            value = next >= args.length ? null : args[next];

            if (key.equals(Options.DSN.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.USERNAME.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.PASSWORD.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.DB_TYPE.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.CERT.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.KEY.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.CONFFILE.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.DRIVER.getName())) {
                parseOptionWithMandatoryValue(key, value);
            } else if (key.equals(Options.USE_VC_CREDENTIALS.getName())) {
                parseOptionWithNoValue(key);
            } else if (key.equals(Options.LIST_CONN_PARAMS.getName())) {
                parseOptionWithNoValue(key);
            } else if (key.equals(Options.LIST.getName())) {
                parseOptionWithObligatoryValue(key, value);
            } else if (key.equals(Options.CONF_PROPS.getName())) {
                parseOptionWithMultipleValues(args, configProperties);
            } else if (key.equals(Options.CONN_PROPS.getName())) {
                parsePropertiesParameterSetData(args, connProperties);
            }

            // Steps past the token the helper left the cursor on: the flag itself, its value, or
            // the last pair read.
            incIndex();
        }
    }

    /**
     * Stores the next token only if it exists and is not a flag name; otherwise the flag is
     * dropped and that token is parsed as a flag on the next pass, so "-dsn -username u" keeps
     * only the username.
     */
    private void parseOptionWithMandatoryValue(String key, String value) {
        if (value != null && !isOption(value)) {
            properties.put(key, value);
            incIndex();
        }
    }

    /**
     * Unlike the mandatory form, stores the next token unchecked, even null at the end of the
     * array or another flag name, and always consumes it.
     */
    private void parseOptionWithObligatoryValue(String key, String value) {
        properties.put(key, value);
        incIndex();
    }

    /**
     * The flag is stored with a null value, so its presence must be tested by key rather than by
     * get.
     */
    private void parseOptionWithNoValue(String key) {
        properties.put(key, null);
    }

    /**
     * Linear scan of the option names, so any token equal to a known flag, including "-subset",
     * counts as an option.
     */
    private boolean isOption(String name) {
        for (Options option : Options.values()) {
            if (option.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads tokens two at a time into the given map, which shadows the field of the same name. It
     * stops when fewer than two tokens remain, when the key slot holds a flag, or when the value
     * slot holds a flag, skipping the lone key. For "-confprops a 1 b -dsn x" the cursor goes 0,
     * then 2 after storing a=1, then 3 dropping b, and the constructor moves to "-dsn".
     */
    private void parseOptionWithMultipleValues(String[] args, Map<String, String> properties) {
        int keyIndex = getIndex() + 1;
        int valueIndex = getIndex() + 2;
        String key = null;
        String value = null;

        while (valueIndex < args.length) {
            key = args[keyIndex];
            value = args[valueIndex];

            if (isOption(key)) {
                return;
            }

            if (isOption(value)) {
                incIndex();
                return;
            }

            properties.put(key, value);
            incIndex(2);

            keyIndex = getIndex() + 1;
            valueIndex = getIndex() + 2;
        }
    }

    /**
     * Reads plain pairs into the connection properties until a "-subset" token. After that, each
     * following run of pairs is collected into its own map and passed to addSubsetParameters. Any
     * other flag ends parsing with the cursor just before it.
     */
    private void parsePropertiesParameterSetData(String[] args, PropertiesParameterSetData connProperties) {
        int keyIndex = getIndex() + 1;
        int valueIndex = getIndex() +2;
        String key = null;
        String value = null;

        while (valueIndex < args.length) {
            key = args[keyIndex];
            value = args[valueIndex];

            if (!isOption(key) && !isOption(value)) {
                connProperties.put(key, value);
                incIndex(2);

                keyIndex = getIndex() + 1;
                valueIndex = getIndex() + 2;

                continue;
            }

            if (isOption(key) && Options.SUBSET.getName().equals(key)) {
                break;
            }

            // Both breaks leave "-subset" at the token right after the cursor; when it sits in the
            // value slot, the key before it is skipped.
            if (!isOption(key) && isOption(value) && Options.SUBSET.getName().equals(value)) {
                incIndex();
                break;
            }

            if (isOption(key)) {
                return;
            }

            if (isOption(value)) {
                incIndex();
                return;
            }
        }

        // Without a break no "-subset" follows, and the index stays on the last pair read.
        if (valueIndex >= args.length) {
            return;
        }
        // Moves the cursor onto "-subset", so the subset loop reads pairs from the token after it.
        incIndex();

        // For "-connprops h db -subset u x -subset u y -dsn d" the cursor reaches 3 on the first
        // "-subset" and stores u=x, ending at 5. It flushes {u=x} and moves to 6, stores u=y
        // ending at 8, then breaks on "-dsn"; the final flush adds {u=y}.
        Map<String, String> subset = new HashMap<>();
        while (getIndex() + 2 < args.length) {
            keyIndex = getIndex() + 1;
            valueIndex = getIndex() + 2;
            key = args[keyIndex];
            value = args[valueIndex];

            if (isOption(key)) {
                // A "-subset" in the key slot flushes the current map even when it is empty, as
                // with two adjacent "-subset" tokens, and starts a new one.
                if (Options.SUBSET.getName().equals(key)) {
                    connProperties.addSubsetParameters(subset);
                    subset = new HashMap<>();
                    incIndex();
                    continue;
                } else {
                    break;
                }
            }

            if (isOption(value)) {
                // Skips the key stranded before a flag in the value slot; if that flag is not
                // "-subset", the constructor resumes on it.
                incIndex();
                if (Options.SUBSET.getName().equals(value)) {
                    connProperties.addSubsetParameters(subset);
                    subset = new HashMap<>();
                    incIndex();
                    continue;
                } else {
                    break;
                }
            }

            subset.put(key, value);
            incIndex(2);
        }

        // Only this last flush checks for emptiness, so a final run with no pairs adds nothing.
        if (!subset.isEmpty()) {
            connProperties.addSubsetParameters(subset);
        }
    }

    /**
     * Returns the live map, keyed by flag text such as "-dsn"; flags given without a value map to
     * null.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public Map<String, String> getConfigProperties() {
        return configProperties;
    }

    public PropertiesParameterSetData getConnProperties() {
        return connProperties;
    }

}
