/*
 * Checks the text configure() returns for informational requests: the usage text with no
 * arguments, and the -list and -parameters listings of types, drivers and parameters.
 */
package com.vmware.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ApplicationConfiguratorCliListTest {

    private static String configure(String args) {
        // Splitting an empty string gives one empty argument, so it is mapped to an empty array to
        // mean no arguments.
        return ApplicationConfiguratorCli.configure(args.isEmpty() ? new String[0] : args.split(" "));
    }

    @Test
    void noArgumentsPrintsOneUsageLinePerOption() {
        String usage = configure("");
        assertTrue(usage.startsWith("-dsn : data source name"), usage);
        // One usage line per option, 14 in all; trim drops trailing whitespace so no empty last
        // line is counted.
        assertEquals(14, usage.trim().split("\n").length);
    }

    @Test
    void listsTypesDriversAndParameters() {
        assertTrue(configure("-list").contains("oracle, description:"));
        assertTrue(configure("-list db2").contains("db2jdbco, type: jdbc"));
        assertEquals("Database type 'nosuch' is not supported.", configure("-list nosuch"));
        assertTrue(configure("-parameters").contains("sid, required:true"));
    }
}
