/*
 * Drives ConnectionBuilderCli.buildUrl with argument strings and checks the text it returns. That
 * text is a JDBC URL, a listing, usage text or an error message; errors come back as text, not
 * exceptions. The options used here are -dbtype, -driver, -connprops followed by key/value pairs,
 * -subset for repeated Oracle address groups, and the -list and -parameters queries.
 */
package com.vmware.dbconfig.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectionBuilderCliTest {

    private static String run(String args) {
        // An empty string maps to no arguments, because splitting it would give one empty
        // argument.
        return ConnectionBuilderCli.buildUrl(args.isEmpty() ? new String[0] : args.split(" "));
    }

    @Test
    void noArgumentsPrintsOneUsageLinePerOption() {
        String usage = run("");
        assertTrue(usage.startsWith("-dsn : data source name"), usage);
        assertEquals(7, usage.trim().split("\n").length);
    }

    @Test
    void listsTypesDriversAndParameters() {
        String types = run("-list");
        assertTrue(types.startsWith("Supported databases are:"));
        assertTrue(types.contains("mssql") && types.contains("oracle") && types.contains("db2"), types);
        String drivers = run("-list oracle");
        assertTrue(drivers.contains("orathin, type: jdbc"), drivers);
        // An unknown type gives a plain message rather than an exception.
        assertEquals("Database type 'nosuch' is not supported.", run("-list nosuch"));
        String parameters = run("-parameters");
        assertTrue(parameters.contains("Subset properties:") && parameters.contains("port, required:true, default:50000"), parameters);
        // Each parameter line, subset ones included, has the parameter's own description.
        assertTrue(parameters.contains("sid, required:true, description: System identifier\n"), parameters);
        assertFalse(parameters.contains("description: Service reached over several addresses"), parameters);
    }

    @Test
    void mssqlOptionalPortOrInstanceIsKeptOrRemoved() {
        assertEquals("jdbc:jtds:sqlserver://db1:1433/VCDB", run("-dbtype mssql -driver jtds -connprops host db1 port 1433 database VCDB"));
        assertEquals("jdbc:jtds:sqlserver://db1/VCDB;instance=SQLEXP", run("-dbtype mssql -driver jtds -connprops host db1 instance SQLEXP database VCDB"));
        // Port and instance are both optional for jTDS. A port goes after the host, an instance is
        // appended as ;instance=, and with neither the URL has only host and database.
        assertEquals("jdbc:jtds:sqlserver://db1/VCDB", run("-dbtype mssql -driver jtds -connprops host db1 database VCDB"));
    }

    @Test
    void missingRequiredParameterOrUnknownDriverIsReported() {
        // Without database no parameter set is complete. A driver the chosen type lacks is
        // reported by name.
        assertEquals("Suitable parameter set not provided!", run("-dbtype mssql -driver jtds -connprops host db1"));
        assertEquals("Driver 'nosuch' is not supported.", run("-dbtype db2 -driver nosuch -connprops host h database VCDB"));
    }

    @Test
    void oracleSidServiceAndDefaults() {
        assertEquals("jdbc:oracle:thin:@h:1521:ORCL", run("-dbtype oracle -driver orathin -connprops host h sid ORCL"));
        // A sid gives Oracle's host:port:sid form with default port 1521, while instance gives the
        // //host:port/service form. DB2 fills its default port 50000.
        assertEquals("jdbc:oracle:thin:@//h:1600/svc", run("-dbtype oracle -driver orathin -connprops host h port 1600 instance svc"));
        assertEquals("jdbc:db2://h:50000/VCDB", run("-dbtype db2 -driver db2jdbco -connprops host h database VCDB"));
    }

    @Test
    void oracleSubsetsBindIntoOneUrl() {
        // Each -subset starts a new address group: h1 takes the default port 1521 and h2 its given
        // 1522. The top-level instance becomes SERVICE_NAME in CONNECT_DATA.
        assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=h1)(PORT=1521))"
                + "(ADDRESS=(PROTOCOL=TCP)(HOST=h2)(PORT=1522)))(CONNECT_DATA=(SERVICE_NAME=svc)))",
                run("-dbtype oracle -driver orathin -connprops instance svc -subset host h1 -subset host h2 port 1522"));
        // Option order does not matter: the same arguments with -dbtype and -driver placed last
        // build the same URL.
        assertEquals(run("-dbtype oracle -driver orathin -connprops instance svc -subset host h1 -subset host h2 port 1522"),
                run("-connprops instance svc -subset host h1 -subset host h2 port 1522 -dbtype oracle -driver orathin"));
        // a trailing key with no value is dropped, in a subset as at the top level
        assertEquals(run("-dbtype oracle -driver orathin -connprops instance svc -subset host h1"),
                run("-dbtype oracle -driver orathin -connprops instance svc -subset host h1 -subset host"));
    }

    @Test
    void optionAfterTheLastPairIsRead() {
        // An option placed after the key/value pairs is still recognised, so -parameters is
        // answered here instead of a URL being built.
        String parameters = run("-dbtype mssql -driver jtds -connprops host db1 database VCDB -parameters");
        assertTrue(parameters.contains("Case: Database given by its SID"), parameters);
    }
}
