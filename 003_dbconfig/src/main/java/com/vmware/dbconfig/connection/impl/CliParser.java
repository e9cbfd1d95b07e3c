/*
 * Parses command-line arguments once, inside the constructor, into a map from option flag to value
 * and a PropertiesParameterSetData of connection key/value pairs plus subset groups. The index
 * field is a cursor shared by the constructor and the parse helpers; each helper leaves it on the
 * last token it consumed, and the constructor's loop then steps one past. Tokens matching no
 * handled flag are skipped silently, and a repeated flag overwrites the earlier value in the flag
 * map.
 */
package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.ParameterSetData;
import com.vmware.dbconfig.connection.PropertiesParameterSetData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CliParser {

    /**
     * Each name is the exact, case-sensitive token compared with equals; isOption treats all seven
     * as flags, including -subset, which has meaning only after -connprops.
     */
    public enum Options {

        DSN("-dsn", "data source name"), 
        DB_TYPE("-dbtype", "database type"), 
        CONN_PROPS( "-connprops", "connection properties, add 'username' and 'password' here"), 
        SUBSET("-subset", "subset properties"), 
        DRIVER( "-driver", "driver used for connecting database"), 
        LIST("-list", "list databases, add database after option to list drivers"), 
        LIST_CONN_PARAMS("-parameters",  "list possible parameters for connection building");

        private String name;

        private String description;

        private Options(String name, String description) {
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

    /**
     * Keyed by the flag token itself, dash included; -parameters is stored with a null value, so
     * test it with containsKey rather than get.
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    private final Map<String, String> configProperties = new HashMap<String, String>();

    private final PropertiesParameterSetData connProperties = new PropertiesParameterSetData();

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

            } else if (key.equals(Options.DB_TYPE.getName())) {
                parseOptionWithMandatoryValue(key, value);

            } else if (key.equals(Options.DRIVER.getName())) {
                parseOptionWithMandatoryValue(key, value);

            } else if (key.equals(Options.LIST_CONN_PARAMS.getName())) {
                parseOptionWithNoValue(key);

            } else if (key.equals(Options.LIST.getName())) {
                parseOptionWithObligatoryValue(key, value);

            } else if (key.equals(Options.CONN_PROPS.getName())) {
                parsePropertiesParameterSetData(args, connProperties);

            }

            incIndex();
        }
    }

    /**
     * Stores and consumes the next token only when it exists and is not a flag; otherwise the flag
     * is dropped and the next token is examined as a flag itself, so '-dsn -dbtype x' records only
     * -dbtype.
     */
    private void parseOptionWithMandatoryValue(String key, String value) {
        if (value != null && !isOption(value)) {
            properties.put(key, value);
            incIndex();
        }
    }

    /**
     * Always consumes the next position, storing null when the flag is the last argument.
     */
    private void parseOptionWithObligatoryValue(String key, String value) {
        properties.put(key, value);
        incIndex();
    }

    private void parseOptionWithNoValue(String key) {
        properties.put(key, null);

    }

    private boolean isOption(String name) {
        for (Options option : Options.values()) {
            if (option.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads pairs after -connprops until a flag appears; a key whose value slot holds a flag is
     * dropped, and a lone trailing key is left for the constructor to skip. Reaching -subset moves
     * to the second loop. Example: '-connprops user u -subset host h -subset host g -dsn d' yields
     * pair user=u and groups {host=h} and {host=g}, leaving the index just before -dsn so the
     * constructor parses it next.
     */
    private void parsePropertiesParameterSetData(String[] args, PropertiesParameterSetData connProperties) {
        int keyIndex = getIndex() + 1;
        int valueIndex = getIndex() + 2;

        String key = null;
        String value = null;

        while (valueIndex < args.length) {
            key = args[keyIndex];
            value = args[valueIndex];

            if (isOption(key)) {  
                if (Options.SUBSET.getName().equals(key)) {
                    break;
                }
                return;
            }

            if (!isOption(value)) {
                connProperties.put(key, value);
                incIndex(2);
                {
                    keyIndex = getIndex() + 1;
                    valueIndex = getIndex() + 2;
                }

            } else {
                incIndex();
                if (Options.SUBSET.getName().equals(value)) {
                    break;
                }
                return;
            }
        }

        // Without a break no -subset follows, and the index stays on the last pair read.
        if (valueIndex >= args.length) {
            return;
        }
        // Moves the index onto the -subset token; both breaks above leave it one position short of
        // it.
        incIndex();
        Map<String, String> subset = new HashMap<String, String>();

        // Each iteration needs a full pair after the index; a -subset in key or value position
        // stores the current group, even an empty one, and starts a new one, while any other flag
        // ends parsing with the index just before that flag.
        while (getIndex() + 2 < args.length) {
            keyIndex = getIndex() + 1;
            valueIndex = getIndex() + 2;
            key = args[keyIndex];
            value = args[valueIndex];
            
            if (isOption(key)){
                if (Options.SUBSET.getName().equals(key)) {
                    connProperties.addSubsetParameters(subset);
                    subset = new HashMap<String, String>();
                    incIndex();
                    continue;
                }
                break;
            }

            if (!isOption(value)) {
                subset.put(key,value);
                incIndex(2);
            } else {
                incIndex();

                if (Options.SUBSET.getName().equals(value)) {
                    connProperties.addSubsetParameters(subset);
                    subset = new HashMap<String, String>();
                    incIndex();
                    continue;
                }
                break;
            }
        }

        // A group still open when the loop ends is stored here only if non-empty, unlike groups
        // closed by -subset.
        if (!subset.isEmpty()) {
            connProperties.addSubsetParameters(subset);
        }
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public Map<String, String> getConfigProperties() {
        return Collections.unmodifiableMap(configProperties);
    }

    /**
     * Returns the mutable instance itself, not a copy.
     */
    public ParameterSetData getConnProperties() {
        return connProperties;
    }
}
