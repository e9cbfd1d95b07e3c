/*
 * Exercises the Replace and Run commands directly. Replace fills a template file into an output
 * path that may itself hold placeholders. Run succeeds on exit code 0 and fails otherwise.
 */
package com.vmware.dbconfig.application.impl.applicationconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.utilities.exceptions.InsufficientPropertiesException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

    @TempDir
    Path dir;

    @Test
    void replaceFillsTemplateOrFailsOnMissingProperty() throws Exception {
        Path template = Files.writeString(dir.resolve("t.txt"), "url=${url}\nuser=${user}\n");
        // The output path holds ${name}, so the file name is substituted too: name=app gives
        // app.out.
        Replace replace = new Replace(dir + "/t.txt", dir + "/${name}.out");
        replace.execute(Map.of("url", "jdbc:x", "user", "u", "name", "app"));
        assertEquals("url=jdbc:x\nuser=u\n", Files.readString(dir.resolve("app.out")));

        InsufficientPropertiesException e = assertThrows(InsufficientPropertiesException.class,
                () -> replace.execute(Map.of("url", "jdbc:x", "name", "app")));
        assertTrue(e.getMessage().contains("'user'"), e.getMessage());
        // The missing user property fails the call with the key quoted in the message, and the
        // template file is left in place.
        assertTrue(Files.exists(template));
    }

    @Test
    void runFailsWithExitCodeAndOutput() throws Exception {
        new Run("true").execute(Map.of());
        CommandFailException e = assertThrows(CommandFailException.class,
                () -> new Run("ls ${path}").execute(Map.of("path", dir + "/missing")));
        // ls on a missing path exits with 2, and its complaint naming the path reaches the message
        // through the captured output.
        assertTrue(e.getMessage().contains("exit code 2") && e.getMessage().contains("missing"), e.getMessage());
    }
}
