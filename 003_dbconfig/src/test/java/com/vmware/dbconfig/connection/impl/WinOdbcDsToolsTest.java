/*
 * Tests WinOdbcDsTools' checks for whether a data source sits under the 32-bit Wow6432Node or the
 * 64-bit ODBC.INI key, and its move from one to the other. lay() starts each test with only the
 * 32-bit SQL Server source "legacy".
 */
package com.vmware.dbconfig.connection.impl;

import static com.vmware.dbconfig.connection.impl.WindowsFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WinOdbcDsToolsTest {

    @BeforeEach
    void lay() throws Exception {
        reset();
        addDsn(ODBC32, "legacy", SQL_SERVER, "Driver=" + SQL_SERVER_DLL, "Server=dbhost,1433",
                "Database=salesdb");
    }

    @Test
    void upgradesA32bitDataSourceTo64bit() throws Exception {
        assertTrue(WinOdbcDsTools.is32bitDsn("legacy"));
        assertFalse(WinOdbcDsTools.is64bitDsn("legacy"));

        // The manager comes from DataSourceManagerFactory, which asks os.name. A process has
        // already run above, so the JDK's process support is set up for this system.
        String os = System.getProperty("os.name");
        // A Windows os.name makes the factory hand out the Windows manager that performs the
        // upgrade.
        System.setProperty("os.name", "Windows Server 2008 R2");
        try {
            WinOdbcDsTools.upgradeTo64bitDsn("legacy");
        } finally {
            // Restored in finally so later tests see the real value even when the upgrade throws.
            System.setProperty("os.name", os);
        }

        assertTrue(WinOdbcDsTools.is64bitDsn("legacy"));
        // The upgraded source must read back with the same parameters it had under the 32-bit key.
        assertEquals(Map.of("host", "dbhost", "port", "1433", "database", "salesdb"),
                parameters(new WinDataSourceManagerImpl().readDsn("legacy").getSecond()));
    }

    @Test
    void registryValuesDecideWhereADataSourceIs() throws Exception {
        // The entry is listed in ODBC Data Sources with an empty driver name.
        addDsn(ODBC64, "blank", "", "Driver=" + SQL_SERVER_DLL);

        assertFalse(WinOdbcDsTools.is32bitDsn("nosuch"));
        // With an empty driver name the entry does not count as a 64-bit data source.
        assertFalse(WinOdbcDsTools.is64bitDsn("blank"));
        // A name under neither key cannot be upgraded and is rejected as invalid.
        assertThrows(InavalidDsnException.class, () -> WinOdbcDsTools.upgradeTo64bitDsn("nosuch"));
    }
}
