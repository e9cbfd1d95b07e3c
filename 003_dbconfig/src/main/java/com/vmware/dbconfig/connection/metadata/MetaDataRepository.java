/*
 * Exposes the database types known to a metadata source as a set.
 */
package com.vmware.dbconfig.connection.metadata;

import java.util.Set;

public interface MetaDataRepository {
	public Set<? extends MetaDbType> getDbTypes();
}
