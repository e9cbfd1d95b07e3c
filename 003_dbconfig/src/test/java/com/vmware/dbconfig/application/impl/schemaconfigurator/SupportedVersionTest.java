/*
 * Checks the supported-version rules. BiggerOrEqualProperty and EqualsProperty each test one
 * server value against a list of allowed values. SupportedVersion needs every configured property
 * to hold on a map of server values. FilterFactory's Oracle filters rewrite such a map in place.
 */
package com.vmware.dbconfig.application.impl.schemaconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.application.impl.schemaconfigurator.filters.FilterFactory;
import com.vmware.dbconfig.application.impl.schemaconfigurator.properties.BiggerOrEqualProperty;
import com.vmware.dbconfig.application.impl.schemaconfigurator.properties.EqualsProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Supported-version properties and the Oracle filters applied to a server's version row. */
class SupportedVersionTest {

    @Test
    void biggerOrEqualComparesTheLeadingCharactersOfEachValue() {
        BiggerOrEqualProperty version = new BiggerOrEqualProperty(List.of("10.50"));
        assertTrue(version.validate("10.50.1600.1"));
        assertTrue(version.validate("11.00.2100"));
        // 10.50.1600.1 starts with 10.50 and passes, and 11.00.2100 is above it, but 10.00.1600 is
        // below.
        assertFalse(version.validate("10.00.1600"));
        // a value shorter than the supported value fails
        assertFalse(version.validate("10.5"));
        // Unlike EqualsProperty, surrounding spaces are not trimmed here, so this value also
        // fails.
        assertFalse(version.validate(" 10.5 "));
        // with several values, one that the server reaches is enough
        assertTrue(new BiggerOrEqualProperty(List.of("11.2", "10.2")).validate("10.2.0.4"));
    }

    @Test
    void equalsIgnoresCaseAndSurroundingSpaces() {
        // Allowed values may carry spaces and any case, and matching ignores both on either side.
        EqualsProperty edition = new EqualsProperty(List.of("standard", " enterprise "));
        assertTrue(edition.validate("Enterprise"));
        assertTrue(edition.validate(" standard "));
        assertFalse(edition.validate("express"));
    }

    @Test
    void versionHoldsOnlyWhenEveryPropertyHolds() {
        SupportedVersion supported = new SupportedVersion(Map.of(
                "version", new BiggerOrEqualProperty(List.of("11.2")),
                "product", new EqualsProperty(List.of("enterprise"))));
        assertTrue(supported.validate(Map.of("version", "11.2", "product", "enterprise", "patch", "0.1.0")));
        assertFalse(supported.validate(Map.of("version", "11.2", "product", "standard")));
        // Extra keys such as patch are ignored, but a configured key absent from the map fails the
        // whole check.
        assertFalse(supported.validate(Map.of("version", "11.2")));
    }

    @Test
    void oracleFiltersSplitVersionAndNameTheEdition() {
        Map<String, String> row = new HashMap<>();
        // Edition text decides the result: enterprise edition gives enterprise, a leading personal
        // gives personal, and anything else gives standard.
        for (String[] product : new String[][] {
                {"oracle database 11g enterprise edition ", "enterprise"},
                {"personal oracle database 11g ", "personal"},
                {"oracle database 11g ", "standard"}}) {
            row.put("product", product[0]);
            // ' OracleProduct' here and 'oracleversion' below are both accepted, so filter names
            // are matched ignoring case and surrounding spaces.
            FilterFactory.createFilter(" OracleProduct").apply(row);
            assertEquals(product[1], row.get("product"), product[0]);
        }

        row.put("version", "11.2.0.1.0");
        FilterFactory.createFilter("oracleversion").apply(row);
        assertEquals("11.2", row.get("version"));
        // The version keeps its first two dotted parts and the rest moves to a new patch key:
        // 11.2.0.1.0 gives 11.2 and 0.1.0.
        assertEquals("0.1.0", row.get("patch"));

        // An unknown filter name fails already at creation.
        assertThrows(IllegalStateException.class, () -> FilterFactory.createFilter("Other"));
    }
}
