package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.exceptions.AlreadyExsistingDsnException;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;
import com.vmware.dbconfig.connection.exceptions.InavalidDsnException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.Pair;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;

/**
 * This class provides read, add and update capabilities for data source entries
 * found in specific place depending on specific operating system.
 */

public interface DataSourceManager {

    /**
     * Creates data source entry.
     * 
     * @param dsn
     *            Name of data source.
     * @param driver
     *            Which driver will be used in conjunction with entry.
     * @param data
     *            Properties which will be used for specific driver.
     * @throws AlreadyExsistingDsnException
     *             If entry with same name already exists.
     * @throws DataSourceOperationException
     *             If underlying adapter cannot write newly created entry.
     * @throws ConnectivityConfigurationFileException
     *             If metadata configuration is not valid.
     */
    void createDsn(String dsn, ConfigDriver driver, ValidParameterSetData data) throws AlreadyExsistingDsnException, DataSourceOperationException,
            ConnectivityConfigurationFileException;

    /**
     * Updates existing data source.
     * 
     * @param dsn
     *            Data source unique name to be used for update.
     * @param driver
     *            New driver for this entry.
     * @param data
     *            New properties to be used with supplied driver.
     * @throws InavalidDsnException
     *             If supplied name is not valid (not found).
     * @throws ConnectivityConfigurationFileException
     *             If metadata configuration is not valid.
     * @throws DataSourceOperationException
     *             If underlying adapter cannot write newly updated entry.
     */
    void updateDsn(String dsn, ConfigDriver driver, ValidParameterSetData data) throws InavalidDsnException, ConnectivityConfigurationFileException,
            DataSourceOperationException;

    /**
     * Returns pair consisting of driver definition and validated properties.
     * 
     * @param dsn
     *            Data source name.
     * @return Pair <configDriver,properties>.
     * @throws InavalidDsnException
     *             If supplied data source name does not exist or is invalid.
     * @throws ConnectivityConfigurationFileException
     *             If metadata definitions are not valid.
     * @throws DataSourceOperationException
     *             If underlying adapter cant read data.
     * @throws ValueProviderException
     *             If provided default value parsing fails.
     * @see ValidParameterSetData
     */
    Pair<ConfigDriver, ValidParameterSetData> readDsn(String dsn) throws InavalidDsnException, ValueProviderException, DataSourceOperationException,
            ConnectivityConfigurationFileException;
}
