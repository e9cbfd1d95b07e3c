package com.vmware.dbconfig.connection.impl.configdata;

import java.util.List;

public interface ConfigFormat {

    /**
     * URL templates write placeholders as ${...} and optional tokens as [...]; implementations
     * regex-escape these markers before inserting the argument.
     */
    public static final String PLACEHOLDER_PREFIX = "${";
    public static final String PLACEHOLDER_SUFFIX = "}";
    public static final String OPTIONAL_PREFIX = "[";
    public static final String OPTIONAL_SUFFIX = "]";

    ConfigParameterSet getMetaParameterSet();

    String getUrlTemplate();

    List<? extends ConfigFormat> getFormats();

    /**
     * @param regEx
     *            regular expression defining values of the placeholder.
     * @return inserted regular expression between placeholder prefix and suffix.
     */
    String getPlaceholder(String regEx);

    /**
     * @param regEx
     *            regular expression defining values of the optional token.
     * @return inserted regular expression between placeholder optional prefix and suffix.
     */
    String getOptionalPlaceholder(String regEx);
}
