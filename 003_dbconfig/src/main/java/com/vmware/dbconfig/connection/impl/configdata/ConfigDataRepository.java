package com.vmware.dbconfig.connection.impl.configdata;

import com.vmware.dbconfig.connection.exceptions.UnsupprotedDatabaseException;
import com.vmware.dbconfig.connection.metadata.MetaDataRepository;

import java.util.Set;

/**
 * Repository of database types read from configuration. It narrows MetaDataRepository's return
 * types to the Config variants.
 */
public interface ConfigDataRepository extends MetaDataRepository {

    /**
     * @return set of recognized database types defined by this config data repository.
     */
    @Override
    Set<? extends ConfigDbType> getDbTypes();

    /**
     * @param name
     *            name of the database type.
     * @return database type with given name.
     * @throws UnsupprotedDatabaseException
     *             thrown if database type is not supported.
     */
    ConfigDbType getDbType(String name) throws UnsupprotedDatabaseException;
}
