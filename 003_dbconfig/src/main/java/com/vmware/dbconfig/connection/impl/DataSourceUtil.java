/*
 * Declares int-returning native calls to register and unregister a data source, alongside ERR_ int
 * constants and a ';' delimiter getter; the static initializer loads dsnutil, so a missing library
 * fails class initialization with UnsatisfiedLinkError.
 */
package com.vmware.dbconfig.connection.impl;

public final class DataSourceUtil {
    
    public static char getDelimiter() {
        return ';';
    }
    
    public static native int RegisterDataSource(String name, String value, char delimeter);

    public static native int UnregisterDataSource(String name, String value);
    
    public static final int ERR_OK = 0;
    public static final int ERR_FAILED_TO_REGISTER = -1;
    public static final int ERR_FAILED_TO_UNREGISTER = -2;
    public static final int ERR_JNI_EXCEPTION = -100;

    static {
        System.loadLibrary("dsnutil");
    }

}
