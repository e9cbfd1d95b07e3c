package com.vmware.dbconfig.connection.impl.datasource.reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads and store configuration data from a "INI"-style configuration file.
 * A simple configuration file - typically used under Windows - consists of
 * a set of sections, each with a set of key/value pairs.  The following
 * is a simple example:
 * <pre><code>
 * ; This is a comment line
 * 
 * [default-section]
 * key1 = value1
 * key2 = value2
 * key3="value 3"     ; a quoted value
 * key4=none
 * 
 * <i>section-name-1</i> :
 * key1="special && value #1" ; another quoted value
 * key2=special ; a value with an inline comment
 * testpath1 = "C:\\Program Files\\Dir1"
 * <i>section-name-2</i> :
 * key1="special && value #2" ; another quoted value
 * key2=special ; a value with an inline comment
 * testpath = "C:\Program Files\Dir2"
 * 
 * [section-name-3]    ; must ba a string
 * key1 = value10
 * key1 = value 10.1
 * key100 = val100
 * </code></pre>
 * <p>
 * Comments are prefaced with a ";" and continue to the end of the line.
 * <p>
 * Individual values can be quoted to preserve whitespace and to allow
 * for special characters (like the ";" comment character).  Escape
 * sequences are not expanded.
 * <p>
 * Sections are indicated either by enclosing the section name in '[]'
 * or by suffixing the section name with a ':'.
 * <p>
 * If the IniReader is created with parameter <i>ignoreDefault</i> set
 * to 'true', key/value pairs declared before the first section declaration
 * in the above example (<i>default-section</i>) will be ignored.
 * <p>
 *
 */
public class IniReader
{
    /**
     * Constructor
     */
    public IniReader()
    {
        _ignoreDefault = false;
    }


    /**
     * Constructor to ignore the "default" section
     * @param ignoreDefault if true, ignore the default section (ie
     *  any key/value pairs before the first named section)
     */
    public IniReader(boolean ignoreDefault)
    {
        _ignoreDefault = ignoreDefault;
    }


    /**
     * Loads the ini file.  Multiple calls to load()
     * will simply append additional key/value pairs
     * into the current set.
     *
     * @param filename the full path filename to load
     * @throws IniException if loading fails
     */
    public void load(String filename)
            throws IniException
    {
        try {
            // FileReader decodes with the platform default charset.
            load(new FileReader(filename));
        }
        catch (IOException e) {
            throw new IniException("Unable to open file " + filename);
        }
    }

    /**
     * Loads the ini file.  Multiple calls to load()
     * will simply append additional key/value pairs
     * into the current set.
     *
     * @param inFile the file to load
     * @throws IniException if loading fails
     */
    public void load(File inFile)
        throws IniException
    {
        try {
            load(new FileReader(inFile));
        }
        catch (IOException e) {
            throw new IniException("Unable to open file " + inFile);
        }
    }


    /**
     * Reads the Ini file to load.
     *
     * @param iniFile the Reader object for the ini to load
     * @throws IniException if loading fails
     */
    public void load(Reader iniFile)
        throws IniException
    {
        // parseFile closes the reader when done, including a Reader passed in by the caller.
        BufferedReader br = new BufferedReader(iniFile);
        parseFile(br);
    }


    /**
     * Returns a list of all the section names in the INI file.
     *
     * @return the list of section names
     */
    public Set<String> getSectionNames()
    {
        // A live view, ordered ignoring case. Later loads change it.
        return _iniSectionMap.keySet();
    }


    /**
     * Determines whether the specified section name is present
     * in the INI file.
     *
     * @param sectionName the section name
     * @return true if the section exists, false otherwise
     */
    public boolean hasSection(String sectionName)
    {
        return _iniSectionMap.containsKey(sectionName);
    }


    /**
     * Returns true if the reader contains default parameters.
     * Note that if IniReader was enabled with the ignoreDefault
     * flag, any parameters encountered outside of a section will
     * be discared and this method will always return false.
     * @return true if the reader contains default parameters
     */
    public boolean hasDefaultSection()
    {
        return !_defaultSection.isEmpty();
    }


    /**
     * Returns a list of all the keys present in an INI file
     * section.  If sectionName is null, returns a list of
     * all the keys in the default section.
     *
     * @param sectionName the section name (or null for the default section)
     * @return the set of keys in the specified section; if the
     *   section does not exist, null is returned
     */
    public Set<String> getSectionKeys(String sectionName)
    {
        if (sectionName == null)
            return _defaultSection.keySet();

        if (hasSection(sectionName))
            return _iniSectionMap.get(sectionName).keySet();

        return null;
    }


    /**
     * Returns the value for a key in a specified section.
     * If sectionName is null, uses the default section
     * (ie any key/value pairs before the first section
     * declaration.)
     *
     * @param sectionName the section name (or null for the default section)
     * @param key the key name
     * @return the value; will be null if the key or section are not found
     */
    public String getValue(String sectionName, String key)
    {
        if (sectionName == null)
            return _defaultSection.get(key);

        if (hasSection(sectionName))
            return _iniSectionMap.get(sectionName).get(key);

        return null;
    }


    /**
     * Method for reading data out of an INI file.
     * @param in the file to parse
     * @throws IniException for a general illegal argument error
     */
    private void parseFile(BufferedReader in)
        throws IniException
    {
        String line;

        try {
            int linenum = 0;
            while ((line = in.readLine()) != null) {
                linenum++;

                // ignore blank lines
                line = line.trim();

                if (line.length() == 0)
                    continue;

                // after trimming, if the first character
                // of the line is a ';' it's a comment

                if (line.startsWith(";"))
                    continue;

                // most likely a standard section start;
                // be generous and allow standard "[...]"
                // header in addition the the "name:"

                if (line.startsWith("[")) {
                    // The first ']' ends the name and any text after it is ignored: "[a] ; c"
                    // names section "a".
                    int pos = line.indexOf("]");
                    if (pos < 0)
                        throw new IniException("Invalid section header on line " + linenum);

                    String sectionName = line.substring(1, pos).trim();
                    // Re-declaring a section, even in a later load(), replaces its map, so keys
                    // from the earlier declaration are lost.
                    _currSection = new TreeMap<String, String>(LCASECMP);
                    _iniSectionMap.put(sectionName, _currSection);

                    continue;
                }

                // if there's no '=' and the line ends with a ':'
                // then it's a section header

                if (line.indexOf('=') < 0 && line.endsWith(":")) {
                    String sectionName = line.substring(0, line.length()-1).trim();
                    _currSection = new TreeMap<String, String>(LCASECMP);
                    _iniSectionMap.put(sectionName, _currSection);

                    continue;
                }

                // By now, we've dealt with section headers and comments
                // which can't be in the default section, so if we're
                // _ignoreDefault and the current section is _defaultSection,
                // skip this line
                if (_ignoreDefault && _currSection == _defaultSection)
                    continue;

                // if we arrive here we should be left with a
                // "key = value" line; possibly with a trailing
                // comment on it.  LineParser will perform the
                // appropriate operation to extract the key and value.

                LineParser lp = new LineParser(linenum, line);
                String key, value;

                lp.parse();
                key = lp.getKey();
                value = lp.getValue();

                // A repeated key keeps the last value: "key1 = value10" then "key1 = value 10.1"
                // leaves "value 10.1".
                _currSection.put(key, value);
            }
        }
        catch (IniException e) {
        	// rethrow precise exception caused by explicitly thrown IniException from above
            throw e;
        }
        catch (Exception e) {
            // rethrow less detailed exception here
            throw new IniException("Unable to read Ini file", e);
        }
        finally {
            // Close failures are ignored so they cannot hide the parse result.
            try { in.close(); }
            catch (Exception e) { }
        }
    }


    /*
     * A little helper class that extracts the {key,value}
     * pair for a given line
     */
    static class LineParser
    {
        public LineParser(int linenum, String line)
        {
            _linenum = linenum;
            // The line is non-empty here because the caller skips blank lines.
            _linebuf = new StringBuffer(line.trim());
            _linelen = _linebuf.length();
        }


        public String getKey()
        {
            return _key;
        }


        public String getValue()
        {
            return _value;
        }


        public void parse()
            throws IniException
        {
            int pos = 0;
            char ch;

            // check for an initial '='

            if (_linebuf.charAt(0) == '=')
                throw new IniException("Missing key on line " + _linenum);

            // Now for the fun stuff :)  First  we look for the key,
            // allowing for the key to be quoted for those cases that
            // want to put a ;, =, etc in the key name for some reason.
            // An unquoted key is any chars up to the first '='.
            // Keys are not considered to have any escape sequences.
            // Trailing whitespace before a '=' is trimmed

            if (_linebuf.charAt(0) == '"') {
                // quoted key
                pos = findEndingQuote(0);
                // The key is the text between the quotes, with any backslashes kept.
                _key = _linebuf.substring(1, pos);

                pos++;
                if (pos >= _linelen)
                    throw new IniException("Missing = on line " + _linenum);

                while (Character.isWhitespace((ch = _linebuf.charAt(pos)))) {
                    pos++;
                }

                if (ch != '=')
                    throw new IniException("Quoted key not followed by '=' on line " + _linenum);
            }
            else {
                // unquoted key
                pos = _linebuf.indexOf("=");
                if (pos < 0)
                    throw new IniException("Missing = on line " + _linenum);

                // An unquoted key runs to the first '=', so it can never contain '='.
                _key = _linebuf.substring(0, pos).trim();
            }

            // skip the '=' by incrementing pos
            pos++;

            // if we are at we end of the line, then there isn't a
            // value (it's empty), so just return
            if (pos >= _linelen) {
                // "key=" yields an empty value, not null.
                _value = "";
                return;
            }

            // skip any additional whitespace
            while (Character.isWhitespace((ch = _linebuf.charAt(pos)))) {
                pos++;
            }

            // now find the end of the value

            int valstart = pos;

            if (ch == '"') {
                // if we're quoted, then find the matching end quote
                valstart++;
                // Text after the closing quote, such as a comment, is ignored.
                pos = findEndingQuote(pos);
            }
            else {
                // unquoted.  Find a ';' if it exists, otherwise
                // just go until the end of the line

                pos = _linebuf.indexOf(";", pos);
                if (pos < 0)
                    pos = _linelen;
                // the whitespace before an inline comment is not part of the value
                while (pos > valstart && Character.isWhitespace(_linebuf.charAt(pos - 1)))
                    pos--;
            }

            _value = _linebuf.substring(valstart, pos);
        }


        private int findEndingQuote(int start)
            throws IniException
        {
            // Only checked when assertions are enabled.
            assert(_linebuf.charAt(start) == '"');

            int pos;
            boolean found = false;

            for (pos = start+1; pos < _linelen; pos++) {
                // A backslash skips the next character, so \" does not close the value, but the
                // backslash stays in the result. A backslash in the last position is not skipped.
                if (_linebuf.charAt(pos) == '\\' && pos < _linelen-1)
                    pos++;

                if (_linebuf.charAt(pos) == '"') {
                    found = true;
                    break;
                }
            }

            if (!found)
                throw new IniException("Unbalanced quotes in line " + _linenum);

            return pos;
        }

        private int _linenum;
        private final StringBuffer _linebuf;
        private final int _linelen;
        private String _key = null;
        private String _value = null;
    }


    /**
     * Keys and section names that differ only in case share one entry.
     */
    private static final Comparator<String> LCASECMP = new Comparator<String>() {
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    };

    private TreeMap<String, String> _defaultSection = new TreeMap<String, String>(LCASECMP);
    private TreeMap<String, TreeMap<String, String>> _iniSectionMap = new TreeMap<String, TreeMap<String, String>>(LCASECMP);
    private TreeMap<String,String> _currSection = _defaultSection;
    private boolean _ignoreDefault;
}
