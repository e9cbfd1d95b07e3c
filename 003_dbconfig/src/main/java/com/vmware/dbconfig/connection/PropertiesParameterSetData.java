/*
 * Holds connection properties as a string map, plus an ordered list of subset property maps. These
 * are what ValidParameterSetData matches against parameter subsets.
 */
package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesParameterSetData extends HashMap<String, String> implements ParameterSetData {

    private static Log _log = LogFactory.getLog(PropertiesParameterSetData.class);

    private static final long serialVersionUID = -3528999050025199007L;

    private final List<ParameterSetData> subsetParameterSets = new LinkedList<ParameterSetData>();

    public PropertiesParameterSetData() {
        // Default constructor.
    }

    /**
     * HashMap's copy constructor copies the entries, so later changes to the given map do not
     * reach this object.
     */
    public PropertiesParameterSetData(Map<String, String> properties) {
        super(properties);
        Utilities.validateNotNull(properties, "properties", _log, LogType.ERROR);
    }

    @Override
    public List<ParameterSetData> getPropertySets() {
        return subsetParameterSets;
    }

    /**
     * Each call appends one subset, wrapped as a new instance with no subsets of its own.
     */
    public void addSubsetParameters(Map<String, String> properties) {
        Utilities.validateNotNull(properties, "properties", _log, LogType.ERROR);
        subsetParameterSets.add(new PropertiesParameterSetData(properties));
    }

    @Override
    public String toString() {
        return "[" + super.toString() + ", subsets <" + subsetParameterSets + ">]";
    }

    @Override
    public String get(String name) {
        // Plain HashMap lookup, giving null for a name that is not present.
        return super.get(name);
    }

}
