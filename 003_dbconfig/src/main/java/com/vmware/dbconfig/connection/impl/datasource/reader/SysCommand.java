package com.vmware.dbconfig.connection.impl.datasource.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This class is an adjunct to ProcessBuilder. ProcessBuilder, itself, is used
 * to manage subprocesses. These subprocesses may or may not need special
 * environment variables set for them to run correctly. However,
 * ProcessBuilder's environment mechanism automatically bundles in all the
 * system environment variables. This class overrides the environment
 * definitions inherited by subprocesses to tailor them per process.
 */
public class SysCommand
{
    /**
     * The ProcessBuilder that we populate and use for subprocessor
     * communications
     */
    private ProcessBuilder _command;

    /**
     * StringBuilder to collect standard output from this command when it
     * completes. This can (later) be retrieved as a String
     */
    private StringBuilder  _stdout;

    /**
     * Environment variables to change from the default underlying environment
     * settings for the current process
     */
    private HashMap<String,String> _addEnv = new HashMap<String, String>();

    /**
     * Set of environment variables to be removed from the list of currently
     * configured variables
     */
    private HashSet<String> _removeEnv = new HashSet<String>();


    /**
     * Constructor with the command to be executed.
     *
     * @param command List of Strings making up the command (first field should
     *                be the command name; subsequent fields, parameters).
     */
    public SysCommand(List<String> command)
    {
        // Checked up front so that an empty command fails at construction rather than later at
        // start().
        if (command == null || command.size() == 0)
        {
            throw new IllegalArgumentException("null or empty command");
        }
        _command = new ProcessBuilder(command);
    }
    
    /**
     * Constructor with the command to be executed as one or more string
     * elements.
     *
     * @param command Vararg array of Strings making up the command (first field
     *                should be the command name; subsequent fields,
     *                parameters).
     */
    public SysCommand(String... command)
    {
        if (command == null || command.length == 0)
        {
            throw new IllegalArgumentException("null or empty command");
        }
        _command = new ProcessBuilder(command);
    }


    /**
     * Either add or remove an environment variable for the child process that
     * is about to be exec'd. I.e., the child's environment will be the same as
     * the parent, except for the changes requested through this method.
     *
     * @param key   Name of the environment variable being affected
     * @param value New value for the named variable. Only non-null means the
     *              named variable will be added to the environment (or modified
     *              if it already exists). If this value is null, it means that
     *              the named variable is to be removed from the child's
     *              environment.
     */
    public void setEnvironment(String key, String value)
    {
        // A null value marks the key for removal, dropping a value set for it before; a later
        // value sets it again, because removals are applied first.
        if (value == null)
        {
            _removeEnv.add(key);
            _addEnv.remove(key);
        }
        else
        {
            _addEnv.put(key, value);
        }
    }


    /**
     * Return the standard output of this command, if it has been invoked and
     * finished running.
     *
     * @return String containing the standard output, if the command has already
     *         been invoked and has terminated. It might be an empty string if
     *         that is what the command put out.
     *         If the command has not yet been executed, this method will
     *         return null.
     */
    public String getStandardOutput()
    {
        // Stays null until an invokeSync starts a process. A later run that fails to start keeps
        // the previous output.
        return  _stdout == null ? null : _stdout.toString();
    }


    /**
     * Primary method to invoke this ProcessBuilder.
     *
     * @return int exit status from the command.
     * @throws IOException if the subprocess cannot be started or its output
     *                     cannot be read.
     */
    public int invokeSync() throws IOException
    {
        // First, arrange to have standard output and standard error intermixed
        _command.redirectErrorStream(true);

        // Apply the requested changes to the subprocess's environment
        setProcessEnvironment();

        // Now invoke the configured process to get a Process object
        Process p = _command.start();        // Command has begun

        // Reset the output accumulator variable
        _stdout = new StringBuilder();

        // Capture any output
        BufferedReader pout = new BufferedReader(
                                      new InputStreamReader(
                                          p.getInputStream()
                                      )
                                  );
        // Stderr was merged into stdout above, so this single loop drains all output to end of
        // stream before waiting. A child that fills its pipe therefore cannot block forever.
        // Decoding uses the platform default charset.
        char[] buf = new char[4096];
        try
        {
            for (int nchars = pout.read(buf); nchars >= 0; nchars = pout.read(buf))
            {
                _stdout.append(buf, 0, nchars);
            }
        }
        finally
        {
            pout.close();
        }

        // Return the exit status from the subprocess once it has terminated
        try
        {
            return p.waitFor();
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored for callers. exitValue() throws
            // IllegalThreadStateException if the child has not exited yet.
            Thread.currentThread().interrupt();
            return p.exitValue();
        }
    }


    /**
     * A helper method to move the currently registered environment changes to
     * the environment of the subprocess.
     */
    private void setProcessEnvironment()
    {
        // get the current environment as a map
        Map<String,String> env = _command.environment();

        // Remove all pending vars
        for (String s : _removeEnv)
        {
            // environment() starts as a copy of this process's environment, so these edits reach
            // only the child. Reapplying them on a second invoke gives the same result.
            env.remove(s);
        }

        // Add all pending variables. If a key in this set is already defined
        // then its previous value in env will be replaced with the value.
        env.putAll(_addEnv);
    }
}
