/*
 * Extends MetaDriver with the driver string that upgradeTo64bitDsn matches, plus a class name.
 */
package com.vmware.dbconfig.connection.impl.configdata;

import com.vmware.dbconfig.connection.metadata.MetaDriver;

public interface ConfigDriver extends MetaDriver {
    String getDriver();

    String getDriverClass();
}
