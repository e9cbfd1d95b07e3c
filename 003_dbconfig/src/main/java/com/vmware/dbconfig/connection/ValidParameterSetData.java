package com.vmware.dbconfig.connection;

import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.exceptions.UncompatibleParamSetException;
import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.ConnectivityModuleFactory;
import com.vmware.dbconfig.connection.impl.MetaDataConfigAdapter;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDbType;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameter;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDbType;
import com.vmware.dbconfig.connection.metadata.MetaParameterSet;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide validation of input data. Contains parameter set where all parameters are
 * resolved to specific values. If some of the parameters of data set are absent defaults will be used instead of those parameters.
 */
public class ValidParameterSetData {

    private static Log _log = LogFactory.getLog(ValidParameterSetData.class);

    /**
     * root and parameterSet are assigned only when a parameter set is accepted during
     * construction.
     */
    private ConfigParameterSet root;

    private Set<ParameterSet> parameterSet;

    private final ConfigDbType dataBaseType;

    public Set<ParameterSet> getParameterSet() {
        return parameterSet;
    }

    public MetaParameterSet getMetaParameterSet() {
        return root;
    }

    public MetaDbType getDbType() {
        return dataBaseType;
    }

    /**
     * @throws UncompatibleParamSetException
     *             If input and meta data cannot be coupled together.
     * @throws ValueProviderException
     *             If provider object parameters cannot be parsed.
     * @throws ConnectivityConfigurationFileException
     *             If meta data is not valid.
     */
    public ValidParameterSetData(MetaDbType metaDbType, ParameterSetData properties) throws ValueProviderException, UncompatibleParamSetException,
            ConnectivityConfigurationFileException {
        Utilities.validateNotNull(metaDbType, "metaDbType", _log, LogType.ERROR);
        Utilities.validateNotNull(properties, "properties", _log, LogType.ERROR);
        try {
            // The input type is converted to its config form, read through a new XML data
            // repository, before matching.
            MetaDataConfigAdapter adapter = ConnectivityModuleFactory.createMetaDataConfigAdapter(new XmlDataRepository());
            ConfigDbType configDbType = adapter.convert(metaDbType);
            dataBaseType = configDbType;
            getCompleteParamSet(configDbType, properties);
            _log.info(String.format("ValidParameterSetData created for database '%s'", dataBaseType.getName()));
        } catch (ValueProviderException e) {
            _log.info(e.getMessage(), e);
            throw e;
        } catch (UncompatibleParamSetException e) {
            _log.info(e.getMessage(), e);
            throw e;
        } catch (ConnectivityConfigurationFileException e) {
            _log.info(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Choose suitable parameter set that can be coupled with properties. If operation is not successful, specific exception is thrown ,as no data can be
     * coupled together.
     * 
     * @param properties
     *            Input properties.
     * @throws ValueProviderException
     *             If provided value cannot be resolved.
     * @throws UncompatibleParamSetException
     *             If no parameter set matches the properties.
     */
    protected void getCompleteParamSet(ConfigDbType dbType, ParameterSetData properties) throws ValueProviderException, UncompatibleParamSetException {
        // Sets are tried in the order the type returns them, and the first one that fits is kept.
        // Later sets are never considered, even if they would also fit.
        for (ConfigParameterSet metaParamSet : dbType.getParamSets()) {
            if (isValidParamSet(metaParamSet, properties)) {
                _log.info(String.format("Validated parameter set '%s'.", metaParamSet.toString()));
                return;
            }
        }
        String message = "Suitable parameter set not provided!";
        throw new UncompatibleParamSetException(message);
    }

    /**
     * Checks if meta parameter set is coupled with properties. If root parameter set does not contain any
     * parameters only valid child parameter sets will be used. If there are actual parameters, valid children in conjunction with root
     * will be added to valid parameter set.
     * 
     * @param metaParamSet
     *            Meta parameter set to check.
     * @param properties
     *            Input properties.
     * @return True if parameterized meta parameter set and properties can be coupled.
     * @throws ValueProviderException
     *             If provided value cannot be resolved.
     */

    protected boolean isValidParamSet(ConfigParameterSet metaParamSet, ParameterSetData properties) throws ValueProviderException {

        Set<Parameter> parameters = new LinkedHashSet<Parameter>();
        for (ConfigParameter metaParam : metaParamSet.getParams()) {
            // Values resolve in this order: input property, then configured default, then provided
            // value. Example: with no input and a default of "x", "x" is used.
            String value = properties.get(metaParam.getName());
            _log.debug(String.format("%s -> %s", metaParam.getName(), value));
            if (Utilities.isEmptyString(value)) {
                value = metaParam.getDefaultValue();
            }
            if (Utilities.isEmptyString(value)) {
                // A ValueProviderException while resolving a value is not caught here, so it ends
                // the whole search instead of moving to the next set.
                value = metaParam.getProvidedValue();
            }
            // Only non-empty values become parameters, since Parameter rejects empty values.
            if (!Utilities.isEmptyString(value)) {
                Parameter parameter = new Parameter(metaParam, value);
                parameters.add(parameter);
            }
            // A required parameter left empty rejects the whole set at once; optional empty ones
            // are simply omitted.
            if (Utilities.isEmptyString(value) && metaParam.isRequired()) {
                return false;
            }
        }
        Set<ParameterSet> parameterSets = new LinkedHashSet<ParameterSet>();
        // When no root parameter resolves, no root entry is added and only children can
        // contribute.
        if (!parameters.isEmpty()) {
            parameterSets.add(new ParameterSet(parameters, metaParamSet));
        }

        boolean hasMetaParameterSets = false;
        // Every child definition is tried against every input subset. Each match adds its own
        // entry, so one child can appear several times and one subset can match several children.
        for (ConfigParameterSet metaParameterSetChild : metaParamSet.getMetaParameterSets()) {
            hasMetaParameterSets = true;
            Set<Parameter> param = null;
            for (ParameterSetData prop : properties.getPropertySets()) {
                try {
                    // A subset missing a required child parameter is skipped, not treated as
                    // fatal.
                    param = validateChildren(metaParameterSetChild, prop);
                    parameterSets.add(new ParameterSet(param, metaParameterSetChild));
                } catch (UncompatibleParamSetException e) {
                    /*
                     * Subset does not match, it is skipped.
                     */
                }
            }
        }
        // Rejection happens only when children exist and nothing was gathered. With root
        // parameters, the set is accepted even if no subset matched. With no children and no
        // parameters, it is accepted with an empty set.
        if (hasMetaParameterSets && parameterSets.isEmpty()) {
            return false;
        }
        // Fields are written only on acceptance, so a rejected candidate leaves no state behind.
        root = metaParamSet;
        parameterSet = parameterSets;
        return true;
    }

    /**
     * Validates meta parameter set children. If valid, set of valid parameters will be returned.
     * 
     * @param metaParamSet
     *            Child meta parameter set.
     * @param properties
     *            Subset properties.
     * @return Set of resolved parameters.
     * @throws UncompatibleParamSetException
     *             If a required parameter has no value.
     * @throws ValueProviderException
     *             If provided value cannot be resolved.
     */
    protected Set<Parameter> validateChildren(ConfigParameterSet metaParamSet, ParameterSetData properties) throws UncompatibleParamSetException,
            ValueProviderException {
        Set<Parameter> parameters = new LinkedHashSet<Parameter>();
        for (ConfigParameter metaParam : metaParamSet.getParams()) {
            // Resolution order matches the root: input, then default, then provided value.
            String value = properties.get(metaParam.getName());
            if (Utilities.isEmptyString(value)) {
                value = metaParam.getDefaultValue();
            }
            if (Utilities.isEmptyString(value)) {
                value = metaParam.getProvidedValue();
            }
            if (!Utilities.isEmptyString(value)) {
                Parameter parameter = new Parameter(metaParam, value);
                parameters.add(parameter);
            }
            if (Utilities.isEmptyString(value) && metaParam.isRequired()) {
                // This throws instead of returning false so the caller can skip just this subset.
                throw new UncompatibleParamSetException("Suitable parameter set not provided!");
            }
        }
        return parameters;
    }

}
