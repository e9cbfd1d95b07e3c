/*
 * Marker subtype of MetaParameter, so config parameter sets hold this narrower type.
 */
package com.vmware.dbconfig.connection.impl.configdata;

import com.vmware.dbconfig.connection.metadata.MetaParameter;

public interface ConfigParameter extends MetaParameter {
}
