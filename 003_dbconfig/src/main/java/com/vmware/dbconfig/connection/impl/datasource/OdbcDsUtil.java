/*
 * Registers and removes ODBC data sources by running the external odbcinst program as a child
 * process. install writes an OdbcDataSource's descriptor to the process's standard input, while
 * uninstall sends nothing. Both then drain standard output and standard error and wait for the
 * exit code. A non-zero exit code, an I/O failure or an interruption becomes a
 * DataSourceOperationException.
 */
package com.vmware.dbconfig.connection.impl.datasource;

import com.vmware.dbconfig.connection.exceptions.DataSourceOperationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for installing and uninstalling ODBC DSNs using odbcinst.
 */
public class OdbcDsUtil {

    private static final String ODBCINST_NAME = "odbcinst";
    private static final String ODBCINST_OPTIONS_INSTALL = "-i -s -h -r -n";
    private static final String ODBCINST_OPTIONS_UNINSTALL = "-u -s -h -n";

    /** The odbcinst command line as a list: the options, then the data source name as one argument. */
    private static String[] command(String options, String name) {
        // For install the result is odbcinst, -i, -s, -h, -r, -n and then the name; the name is
        // appended after the split, so a name containing spaces stays one argument.
        List<String> command = new ArrayList<String>(Arrays.asList((ODBCINST_NAME + " " + options).split(" ")));
        command.add(name);
        return command.toArray(new String[0]);
    }

    public static void install(OdbcDataSource dataSource) throws DataSourceOperationException {
        String[] command = command(ODBCINST_OPTIONS_INSTALL, dataSource.getName());
        BufferedWriter odbcInput = null;
        try {
            Process odbcinst = Runtime.getRuntime().exec(command);
            odbcInput = new BufferedWriter(new OutputStreamWriter(odbcinst.getOutputStream()));
            odbcInput.write(dataSource.toOdbcDescriptor());
            // Closing standard input marks the end of the descriptor before any output is read, so
            // odbcinst does not wait for more input.
            odbcInput.close();
            // Standard output is read to its end before standard error, and the exit code is taken
            // only after both are drained.
            String stdOutput = inputStreamReader(odbcinst.getInputStream());
            String errOutput = inputStreamReader(odbcinst.getErrorStream());
            int exitCode = odbcinst.waitFor();
            String messageTemplate = "Exit code '%s' , error output '%s' standard output '%s'.";
            if (exitCode != 0) {
                throw new DataSourceOperationException( String.format(messageTemplate, exitCode, errOutput, stdOutput));
            }
        } catch (IOException e) {
            throw new DataSourceOperationException(e);
        } catch (InterruptedException e) {
            throw new DataSourceOperationException(e);
        }finally{
            // Handles the paths where exec or write threw before the explicit close; closing the
            // already closed writer again has no effect.
            if(odbcInput != null){
                try {
                    odbcInput.close();
                } catch (IOException e) {     
                }
            }
        }


    }

    public static void uninstall(OdbcDataSource dataSource) throws DataSourceOperationException {
        uninstall(dataSource.getName());
    }

    public static void uninstall(String name) throws DataSourceOperationException {
        String[] commandLine = command(ODBCINST_OPTIONS_UNINSTALL, name);

        try {
            Process odbcinst = Runtime.getRuntime().exec(commandLine);
            // Nothing is sent on uninstall, so standard input is closed at once.
            odbcinst.getOutputStream().close();
            String stdOutput = inputStreamReader(odbcinst.getInputStream());
            String errOutput = inputStreamReader(odbcinst.getErrorStream());
            int exitCode = odbcinst.waitFor();
            String messageTemplate = "Exit code '%s' , error output '%s' standard output '%s'.";
            if (exitCode != 0) {
                throw new DataSourceOperationException( String.format(messageTemplate, exitCode, errOutput, stdOutput));
            }

        } catch (IOException e) {
            throw new DataSourceOperationException(e);
        } catch (InterruptedException e) {
            throw new DataSourceOperationException(e);
        }
    }

    /**
     * Reads with the default charset and ends every line, including a last line that had no
     * newline, with the platform line separator; an empty stream gives "". The source is closed
     * even when reading fails, and close errors are ignored.
     */
    private static String inputStreamReader(InputStream source) throws IOException {
        String newLine = System.getProperty("line.separator");
        BufferedReader bufferedSource = new BufferedReader(new InputStreamReader(source));
        String buffer = null;
        StringBuffer result = new StringBuffer();
        try {
            while ((buffer = bufferedSource.readLine()) != null) {
                result.append(buffer + newLine);
            }
        } finally {
            try {
                source.close();
            } catch (IOException e) {
            }
        }
        return result.toString();
    }     
}
