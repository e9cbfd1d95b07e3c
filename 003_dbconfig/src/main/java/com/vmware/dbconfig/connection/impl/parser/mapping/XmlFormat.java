package com.vmware.dbconfig.connection.impl.parser.mapping;

/**
 * An additional URL format of a connection-url element, with the id of its parameter set.
 */
public class XmlFormat {

    private final String id;
    private final String format;

    public XmlFormat(String id, String format) {
        this.id = id;
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }
}
