/*
 * Stands in for the native library dsnutil that DataSourceUtil loads, which registers and removes
 * ODBC system data sources through the Windows ODBC installer. This one writes them into the
 * registry text file that the reg stand-in (stubs/reg) reads, named by the environment variable
 * REGISTRY_FILE, laid out as the installer lays out the 64-bit registry:
 *
 *   [HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBC.INI\ODBC Data Sources]   <name>=<driver name>
 *   [HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBC.INI\<name>]              Driver=<driver library>
 *                                                                   one <key>=<value> an attribute
 *
 * The driver library is the Driver value of the installed driver's key
 * [HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBCINST.INI\<driver name>]. Key and value names match
 * ignoring case. As the DB2 ODBC driver's setup does, a data source of a driver named
 * "IBM DB2 ODBC DRIVER - <copy>" also gets the section [<name>] with its DBALIAS= in that copy's
 * $ALLUSERSPROFILE/Application Data/IBM/DB2/<copy>/db2cli.ini (file and folders created as
 * needed), and loses that section when it is removed.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libdsnutil.so dsnutil.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define ERR_OK 0
#define ERR_FAILED_TO_REGISTER (-1)
#define ERR_FAILED_TO_UNREGISTER (-2)
#define ERR_JNI_EXCEPTION (-100)

#define ROOT "HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\"
#define SOURCES_KEY ROOT "ODBC.INI\\ODBC Data Sources"
#define DB2_DRIVER "IBM DB2 ODBC DRIVER - "

/* The registry file as lines, without their line ends. */
typedef struct {
    char **lines;
    size_t count;
} Registry;

static void free_registry(Registry *reg)
{
    for (size_t i = 0; i < reg->count; i++)
        free(reg->lines[i]);
    free(reg->lines);
}

/* Reads the file; a missing file is an empty registry. Returns 0 on success. */
static int load_registry(const char *path, Registry *reg)
{
    reg->lines = NULL;
    reg->count = 0;
    FILE *in = fopen(path, "r");
    if (in == NULL)
        return 0;
    char *line = NULL;
    size_t size = 0;
    ssize_t length;
    while ((length = getline(&line, &size, in)) >= 0) {
        while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r'))
            line[--length] = '\0';
        char *copy = strdup(line);
        char **lines = copy == NULL ? NULL : realloc(reg->lines, (reg->count + 1) * sizeof(char *));
        if (lines == NULL) {
            free(copy);
            free(line);
            fclose(in);
            free_registry(reg);
            return -1;
        }
        reg->lines = lines;
        reg->lines[reg->count++] = copy;
    }
    free(line);
    fclose(in);
    return 0;
}

/* True when the line is a key's header "[key]". */
static int is_section(const char *line)
{
    size_t length = strlen(line);
    return length >= 2 && line[0] == '[' && line[length - 1] == ']';
}

/* True when the header line names the key. */
static int is_key(const char *line, const char *key)
{
    return strlen(line) == strlen(key) + 2 && strncasecmp(line + 1, key, strlen(key)) == 0;
}

/* True when the line is a value line "name=..." of the given name. */
static int is_value(const char *line, const char *name)
{
    const char *equals = strchr(line, '=');
    return equals != NULL && (size_t)(equals - line) == strlen(name)
            && strncasecmp(line, name, strlen(name)) == 0;
}

/* The data of a value, or NULL when the key or the value is absent. */
static const char *get_value(const Registry *reg, const char *key, const char *name)
{
    const char *found = NULL;
    int inside = 0;
    for (size_t i = 0; i < reg->count; i++) {
        if (is_section(reg->lines[i]))
            inside = is_key(reg->lines[i], key);
        else if (inside && is_value(reg->lines[i], name))
            found = strchr(reg->lines[i], '=') + 1;
    }
    return found;
}

/*
 * Writes the registry without the data source's key and its value under ODBC Data Sources; with
 * driver not NULL, adds them anew: the value right after the ODBC Data Sources header (a new
 * section at the end when there is none) and the data source's key at the end.
 */
static int save_registry(const char *path, const Registry *reg, const char *dsn,
        const char *driver, const char *library, char **attributes, size_t attributeCount)
{
    char dsnKey[4096];
    if (snprintf(dsnKey, sizeof(dsnKey), ROOT "ODBC.INI\\%s", dsn) >= (int)sizeof(dsnKey))
        return -1;
    FILE *out = fopen(path, "w");
    if (out == NULL)
        return -1;
    int inSources = 0, inDsn = 0, sourcesSeen = 0;
    for (size_t i = 0; i < reg->count; i++) {
        const char *line = reg->lines[i];
        int section = is_section(line);
        if (section) {
            inSources = is_key(line, SOURCES_KEY);
            inDsn = is_key(line, dsnKey);
        }
        if (inDsn || (inSources && !section && is_value(line, dsn)))
            continue;
        fprintf(out, "%s\n", line);
        if (inSources && section && driver != NULL && !sourcesSeen)
            fprintf(out, "%s=%s\n", dsn, driver);
        sourcesSeen |= inSources;
    }
    if (driver != NULL) {
        if (!sourcesSeen)
            fprintf(out, "\n[%s]\n%s=%s\n", SOURCES_KEY, dsn, driver);
        fprintf(out, "\n[%s]\nDriver=%s\n", dsnKey, library);
        for (size_t i = 0; i < attributeCount; i++)
            fprintf(out, "%s\n", attributes[i]);
    }
    return fclose(out) == 0 ? 0 : -1;
}

/* The installed driver's library, or NULL when the driver has no ODBCINST.INI key. */
static const char *driver_library(const Registry *reg, const char *driver)
{
    char key[4096];
    if (snprintf(key, sizeof(key), ROOT "ODBCINST.INI\\%s", driver) >= (int)sizeof(key))
        return NULL;
    const char *library = get_value(reg, key, "Driver");
    return library != NULL && *library != '\0' ? library : NULL;
}

/*
 * For a DB2 driver, rewrites its copy's db2cli.ini without the data source's section; with alias
 * not NULL, adds the section anew at the end. Other drivers have no db2cli.ini. Returns 0 on
 * success.
 */
static int save_db2cli_ini(const char *driver, const char *dsn, const char *alias)
{
    const char *profile = getenv("ALLUSERSPROFILE");
    char path[4096];
    if (strncasecmp(driver, DB2_DRIVER, strlen(DB2_DRIVER)) != 0 || profile == NULL)
        return 0;
    if (snprintf(path, sizeof(path), "%s/Application Data/IBM/DB2/%s/db2cli.ini", profile,
            driver + strlen(DB2_DRIVER)) >= (int)sizeof(path))
        return -1;
    for (char *slash = strchr(path + 1, '/'); alias != NULL && slash != NULL;
            slash = strchr(slash + 1, '/')) {
        *slash = '\0';
        mkdir(path, 0777);
        *slash = '/';
    }
    Registry ini;
    if (load_registry(path, &ini) != 0)
        return -1;
    int result = 0;
    if (ini.count > 0 || alias != NULL) {
        FILE *out = fopen(path, "w");
        if (out == NULL) {
            free_registry(&ini);
            return -1;
        }
        int inDsn = 0;
        for (size_t i = 0; i < ini.count; i++) {
            if (is_section(ini.lines[i]))
                inDsn = is_key(ini.lines[i], dsn);
            if (!inDsn)
                fprintf(out, "%s\n", ini.lines[i]);
        }
        if (alias != NULL)
            fprintf(out, "[%s]\nDBALIAS=%s\n", dsn, alias);
        result = fclose(out) == 0 ? 0 : -1;
    }
    free_registry(&ini);
    return result;
}

/*
 * Registers the data source that the attributes "DSN=<name><d>key=value<d>..." describe for the
 * installed driver, replacing one of the same name.
 */
static int register_source(const char *driver, char *attributes, char delimiter)
{
    const char *path = getenv("REGISTRY_FILE");
    if (path == NULL || *path == '\0')
        return ERR_FAILED_TO_REGISTER;

    /* split the attributes; the DSN one names the data source, empty ones are skipped */
    size_t count = 0;
    char **list = calloc(strlen(attributes) + 1, sizeof(char *));
    const char *dsn = NULL, *alias = NULL;
    if (list == NULL)
        return ERR_FAILED_TO_REGISTER;
    for (char *part = attributes; part != NULL;) {
        char *next = strchr(part, delimiter);
        if (next != NULL)
            *next++ = '\0';
        if (is_value(part, "DSN"))
            dsn = strchr(part, '=') + 1;
        else if (*part != '\0')
            list[count++] = part;
        if (is_value(part, "DBALIAS"))
            alias = strchr(part, '=') + 1;
        part = next;
    }

    Registry reg;
    int result = ERR_FAILED_TO_REGISTER;
    if (dsn != NULL && *dsn != '\0' && load_registry(path, &reg) == 0) {
        const char *library = driver_library(&reg, driver);
        if (library != NULL && save_registry(path, &reg, dsn, driver, library, list, count) == 0
                && save_db2cli_ini(driver, dsn, alias == NULL ? "" : alias) == 0)
            result = ERR_OK;
        free_registry(&reg);
    }
    free(list);
    return result;
}

/* Removes the data source through the installed driver. */
static int unregister_source(const char *driver, const char *dsn)
{
    const char *path = getenv("REGISTRY_FILE");
    if (path == NULL || *path == '\0' || *dsn == '\0')
        return ERR_FAILED_TO_UNREGISTER;
    Registry reg;
    if (load_registry(path, &reg) != 0)
        return ERR_FAILED_TO_UNREGISTER;
    int result = ERR_FAILED_TO_UNREGISTER;
    if (driver_library(&reg, driver) != NULL && get_value(&reg, SOURCES_KEY, dsn) != NULL
            && save_registry(path, &reg, dsn, NULL, NULL, NULL, 0) == 0
            && save_db2cli_ini(driver, dsn, NULL) == 0)
        result = ERR_OK;
    free_registry(&reg);
    return result;
}

JNIEXPORT jint JNICALL Java_com_vmware_dbconfig_connection_impl_DataSourceUtil_RegisterDataSource(
        JNIEnv *env, jclass cls, jstring name, jstring value, jchar delimiter)
{
    (void)cls;
    if (name == NULL || value == NULL || delimiter == 0 || delimiter > 127)
        return ERR_FAILED_TO_REGISTER;
    const char *driver = (*env)->GetStringUTFChars(env, name, NULL);
    const char *attributes = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = attributes == NULL ? NULL : strdup(attributes);
    int result = driver == NULL || attributes == NULL ? ERR_JNI_EXCEPTION
            : copy == NULL ? ERR_FAILED_TO_REGISTER
            : register_source(driver, copy, (char)delimiter);
    free(copy);
    if (driver != NULL)
        (*env)->ReleaseStringUTFChars(env, name, driver);
    if (attributes != NULL)
        (*env)->ReleaseStringUTFChars(env, value, attributes);
    return result;
}

JNIEXPORT jint JNICALL Java_com_vmware_dbconfig_connection_impl_DataSourceUtil_UnregisterDataSource(
        JNIEnv *env, jclass cls, jstring name, jstring value)
{
    (void)cls;
    if (name == NULL || value == NULL)
        return ERR_FAILED_TO_UNREGISTER;
    const char *driver = (*env)->GetStringUTFChars(env, name, NULL);
    const char *dsn = (*env)->GetStringUTFChars(env, value, NULL);
    int result = driver == NULL || dsn == NULL ? ERR_JNI_EXCEPTION : unregister_source(driver, dsn);
    if (driver != NULL)
        (*env)->ReleaseStringUTFChars(env, name, driver);
    if (dsn != NULL)
        (*env)->ReleaseStringUTFChars(env, value, dsn);
    return result;
}
