package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.metadata.MetaDriver;

/**
 * This class provides method to build database URL.
 * 
 */
public interface UrlBuilder {

    /**
     * Builds url from supplied driver and validated parameters.
     * 
     * @param driver
     *            Driver used for URL construction.
     * @param data
     *            Validated data set used to resolve given parameters.
     * @return Built URL.
     */
    String buildUrl(MetaDriver driver, ValidParameterSetData data) throws ConnectivityConfigurationFileException;

}
