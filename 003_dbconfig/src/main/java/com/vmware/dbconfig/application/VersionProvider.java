package com.vmware.dbconfig.application;

import com.vmware.dbconfig.application.exceptions.VersionProviderException;

/**
 * Interface that allows fetching the version from a custom source.
 */
public interface VersionProvider {
    
    /**
     * Fetches the version from a custom source.
     * 
     * @return Nonempty string containing the version.
     * @throws VersionProviderException If unable to fetch the version from this source.
     */
    public String getValue() throws VersionProviderException;
    
}
