package com.vmware.dbconfig.connection.impl.datasource.reader;

/**
 * Exception thrown while reading Ini files
 */
public class IniException
        extends Exception
{
	/**
	 * Fixed so that serialized instances stay compatible across changes to the class.
	 */
	private static final long serialVersionUID = 5508895071985992969L;

	/**
     * Constructor for an empty IniException
     */
    public IniException()
    {
        // All constructors delegate unchanged to Exception.
        super();
    }


    /**
     * Constructs an IniException with the specified detail msg
     * @param msg the detail message
     */
    public IniException(String msg)
    {
        super(msg);
    }


    /**
     * Constructs an IniException with the specified detail msg and chained exception
     * @param msg the detail message
     * @param ex the chained exception
     */
    public IniException(String msg, Throwable ex)
    {
        super(msg, ex);
    }


    /**
     * Constructs an IniException with specified chained exception
     * @param ex the chained exception
     */
    public IniException(Throwable ex)
    {
        super(ex);
    }
}
