/*
 * Checks how Configurator reports failures. An application-config command that cannot read its
 * template or start its program fails with CommandFailException. A malformed configuration is
 * rejected while it is parsed, with InvalidApplicationConfigurationFileException. Every document
 * is built in memory, so only the constructor and configureApplication are exercised.
 */
package com.vmware.dbconfig.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.dbconfig.application.exceptions.CommandFailException;
import com.vmware.dbconfig.application.exceptions.InvalidApplicationConfigurationFileException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Failing commands of a configuration file, and files the schema rejects. */
class ApplicationConfigTest {

    @TempDir
    Path dir;

    /**
     * Wraps body in the configurator root element and parses it from UTF-8 bytes. Schema checking
     * happens in this constructor call, which is why the broken-file cases expect the exception
     * from this helper alone.
     */
    private static Configurator configurator(String body) throws InvalidApplicationConfigurationFileException {
        String xml = "<configurator>" + body + "</configurator>";
        return new Configurator(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void missingTemplateOrProgramFailsTheCommand() {
        CommandFailException noTemplate = assertThrows(CommandFailException.class,
                () -> configurator("<application-config><replace template='" + dir.resolve("none") + "' file='"
                        + dir.resolve("o") + "'/></application-config>").configureApplication(Map.of()));
        // The template names a file that is never created in the empty temporary folder. Only the
        // start of the message is fixed, because the rest holds the temporary path.
        assertTrue(noTemplate.getMessage().startsWith("File '"), noTemplate.getMessage());
        CommandFailException noProgram = assertThrows(CommandFailException.class, () -> configurator(
                "<application-config><run command='no-such-program-here'/></application-config>").configureApplication(Map.of()));
        // A program that cannot be found makes the launch itself fail. That takes Run's
        // IOException branch, not the exit-code branch, hence the "Unable to run" wording.
        assertEquals("Unable to run command 'no-such-program-here'.", noProgram.getMessage());
    }

    @Test
    void schemaRejectsBrokenFiles() {
        // Each entry lacks something the schema requires: a copy with only from, a run without
        // command, a bundle without id, a database without any bundle, and a bundle without
        // permissions.
        String[] broken = {
            "<application-config><copy from='a'/></application-config>",
            "<application-config><run/></application-config>",
            "<database-config table='t' column='c'><database vendor='mssql'><install-bundle>"
                    + "<permissions/><fileset/></install-bundle></database></database-config>",
            "<database-config table='t' column='c'><database vendor='mssql'/></database-config>",
            "<database-config table='t' column='c'><database vendor='mssql'><install-bundle id='b'>"
                    + "<fileset/></install-bundle></database></database-config>",
        };
        for (String body : broken) {
            InvalidApplicationConfigurationFileException e =
                    assertThrows(InvalidApplicationConfigurationFileException.class, () -> configurator(body), body);
            // The cvc- prefix is the code style of standard XML Schema validation errors, so each
            // case is confirmed to fail on the schema itself.
            assertTrue(e.getMessage().startsWith("cvc-"), e.getMessage());
        }
    }
}
