/*
 * Checks that a ConfigParameterImpl given a provider class name reads its provided value from that
 * class's getValue at each call, since the test changes the value between calls and sees both,
 * null included.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConfigParameterImplTest {

    public static class Provider {
        /**
         * Static, so the test can change the value whatever Provider instance the parameter holds.
         */
        static String value;

        public String getValue() {
            return value;
        }
    }

    @Test
    void providedValueComesFromTheProviderAndMayBeMissing() throws Exception {
        ConfigParameterImpl parameter = new ConfigParameterImpl("host", null, true, null, Provider.class.getName());
        Provider.value = "db1";
        assertEquals("db1", parameter.getProvidedValue());
        Provider.value = null;
        assertNull(parameter.getProvidedValue());
    }
}
