package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.impl.LinuxDataSourceManagerImpl;
import com.vmware.dbconfig.connection.impl.WinDataSourceManagerImpl;
import com.vmware.dbconfig.utilities.OS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DataSourceManagerFactory {
    private DataSourceManagerFactory() {
        //Default constructor.
    }

    private static Log _log = LogFactory.getLog(DataSourceManagerFactory.class);

    /**
     * Method will create appropriate data source manager based on which OS we are running.
     * Logging is done using FATAL level in case of unforeseen Operating system.
     * @return DataSourceManager instance
     */
    public static DataSourceManager createDataSourceManager() {
        DataSourceManager result = null;
        // A new manager is created on each call, chosen by the running OS.
        switch (OS.getOs()) {
        case LINUX:
            result = new LinuxDataSourceManagerImpl();
            _log.info("Creating linux data source manager.");
            break;
        case WINDOWS:
            result = new WinDataSourceManagerImpl();
            _log.info("Creating windows data source manager.");
            break;
        // AssertionError is an Error, so callers catching Exception, as the CLI does, do not
        // intercept it.
        default:
            _log.fatal("Unreachable statement.");
            throw new AssertionError("Unreachable statement, check OS enum.");
        }
        return result;
    }
}
