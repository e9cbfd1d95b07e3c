/*
 * Groups parameters into a set that can also hold nested parameter sets, so sets form a tree.
 */
package com.vmware.dbconfig.connection.metadata;

import java.util.List;
import java.util.Set;

public interface MetaParameterSet {
	public String getDescription();

	public Set<? extends MetaParameter> getParams();

	public List<? extends MetaParameterSet> getMetaParameterSets();

}
