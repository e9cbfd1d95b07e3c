/*
 * Builds a connection URL for a driver from validated parameter sets. buildUrl resolves the
 * driver's configuration through a new XML-backed adapter, then applyPattern looks up the driver's
 * format for the validated meta parameter set. A format with its own template is filled by every
 * matching parameter set, while one without a template joins its sub-formats, each filled once per
 * matching parameter set. Both paths end by deleting optional parts whose placeholders stayed
 * unfilled.
 */
package com.vmware.dbconfig.connection.impl;

import com.vmware.dbconfig.connection.Parameter;
import com.vmware.dbconfig.connection.ParameterSet;
import com.vmware.dbconfig.connection.UrlBuilder;
import com.vmware.dbconfig.connection.ValidParameterSetData;
import com.vmware.dbconfig.connection.exceptions.ConnectivityConfigurationFileException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigDriver;
import com.vmware.dbconfig.connection.impl.configdata.ConfigFormat;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameterSet;
import com.vmware.dbconfig.connection.impl.configdata.impl.XmlDataRepository;
import com.vmware.dbconfig.connection.metadata.MetaDriver;
import com.vmware.dbconfig.connection.metadata.MetaParameterSet;
import com.vmware.dbconfig.utilities.LogType;
import com.vmware.dbconfig.utilities.Utilities;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultUrlBuilder implements UrlBuilder {

    private static Log log = LogFactory.getLog(DefaultUrlBuilder.class);

    @Override
    public String buildUrl(MetaDriver metaDriver, ValidParameterSetData validParameterSetData)
            throws ConnectivityConfigurationFileException {
        
        Utilities.validateNotNull(metaDriver, "metaDriver", log, LogType.ERROR);
        Utilities.validateNotNull(validParameterSetData, "validParameterSetData", log, LogType.ERROR);

        if (log.isDebugEnabled()) {
            log.debug(String.format("Building URL for driver '%s'.", metaDriver.getName()));
        }
        
        try {
            // A fresh XmlDataRepository and adapter are created on every call, and the same
            // adapter is passed on so both conversions share one repository.
            MetaDataConfigAdapter adapter = ConnectivityModuleFactory
                    .createMetaDataConfigAdapter(new XmlDataRepository());
            
            ConfigDriver configDriver = adapter.convert(metaDriver);
            return applyPattern(configDriver, validParameterSetData, adapter);
            
        } catch (ConnectivityConfigurationFileException e) {

            // Logged at info level and rethrown unchanged, so callers still receive the original
            // exception.
            log.info(e.getMessage(), e);
            throw e;

        }
    }

    protected String applyPattern(final ConfigDriver configDriver, final ValidParameterSetData validParamSet,
            final MetaDataConfigAdapter adapter) {
        MetaParameterSet metaParameterSet = validParamSet.getMetaParameterSet();
        ConfigParameterSet metaParamSet = adapter.convert(metaParameterSet);
        ConfigFormat configFormat = metaParamSet.getMetaFormat(configDriver);

        StringBuilder result = new StringBuilder();

        String urlTemplate = configFormat.getUrlTemplate();
        if (!Utilities.isEmptyString(urlTemplate)) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Processing template '%s'.", urlTemplate));
            }
            
            for (ParameterSet ps : getParameterSet(configFormat, configDriver, validParamSet.getParameterSet())) {
                for (Parameter par : ps.getParameters()) {
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("Replacing '%s' in template '%s'.", par, urlTemplate));
                    }
                    // replaceAll fills every occurrence and reads the placeholder text as a regex;
                    // the value is quoted to stay literal, and a parameter absent from the
                    // template changes nothing.
                    urlTemplate = urlTemplate.replaceAll(configFormat.getPlaceholder(par.getName()),
                            quoteValue(par.getValue()));
                }
            }

            return removeOptionalPlaceholders(configFormat, urlTemplate);
        } else {
            
            // With no template of its own, the output is the sub-format pieces joined in
            // sub-format order; e.g. sub-formats A, B and sets s1→A, s2→B, s3→A give
            // A(s1)+A(s3)+B(s2) when the input set iterates s1, s2, s3.
            for (ConfigFormat subFormats : configFormat.getFormats()) {

                for (ParameterSet ps : getParameterSet(subFormats, configDriver, validParamSet.getParameterSet())) {
                    result.append(applyPattern(subFormats, ps));

                }
            }
        }
        // Cleanup uses the parent format's placeholder syntax on the joined text.
        return removeOptionalPlaceholders(configFormat, result.toString());
    }

    private String removeOptionalPlaceholders(ConfigFormat configFormat,
            String urlTemplate) {
       // Passing a regex as the name turns the placeholder into a pattern matching a placeholder
       // of any name.
       String  elementPlaceholderRegex = configFormat.getPlaceholder("[^}]*");
       // Each class union matches any character except the bracket, and a placeholder ends at its
       // first '}'. A leftover placeholder and the text around it therefore cannot run past a ']'
       // before it or a '[' after it, so each unfilled optional part is removed on its own.
       String elementsPlaceholderRegex = "[.[^\\]]]*"+elementPlaceholderRegex+"[.[^\\[]]*"; 
       String optionalElementsRegex =  configFormat.getOptionalPlaceholder(elementsPlaceholderRegex); 
       // First pass deletes each optional part that still contains an unfilled placeholder.
       String result = urlTemplate.replaceAll(optionalElementsRegex, "");
       // Second pass: the optional wrapper built around '|' is applied as a regex, removing the
       // markers left around optional parts whose placeholders were all filled while keeping their
       // text.
       String optionalMarkers = configFormat.getOptionalPlaceholder("|");
       result =  result.replaceAll(optionalMarkers,"");
       return result;
   }

    /**
     * Fills one copy of a sub-format template for one parameter set; replaceFirst fills only the
     * first occurrence of each placeholder, so a repeated placeholder is filled once.
     */
    protected String applyPattern(ConfigFormat formatUrl,
            ParameterSet usedParams) {
        String result = formatUrl.getUrlTemplate();
        for (Parameter param : usedParams.getParameters()) {
            result = result.replaceFirst(formatUrl.getPlaceholder(param.getName()), quoteValue(param.getValue()));    
        }
        return result;
    }

    // Parameter values are inserted literally, so '$' and '\' must not be read as group references.
    private static String quoteValue(String value) {
        return value == null ? null : Matcher.quoteReplacement(value);
    }

    /**
     * Keeps, in the input set's iteration order, the parameter sets whose format for this driver
     * equals the given one; sets with no format for the driver are skipped.
     */
    private Set<ParameterSet> getParameterSet(ConfigFormat configFormat,
            ConfigDriver configDriver, Set<ParameterSet> parameterSet) {
        Set<ParameterSet> result = new LinkedHashSet<ParameterSet>();
        for (ParameterSet ps : parameterSet) {
            ConfigFormat mf = ps.getMetaParameterSet().getMetaFormat(configDriver);
            if (mf != null && mf.equals(configFormat)) {
                result.add(ps);
            }
        }
        return result;
    }
}
