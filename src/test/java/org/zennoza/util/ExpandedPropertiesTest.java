/*
 * Checks ExpandedProperties' import key in both spellings. Keys from an imported file feed later
 * ${...} references while the key itself is not stored, and a file importing itself makes load
 * throw PropertiesException.
 */
package org.zennoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExpandedPropertiesTest {

    private static ExpandedProperties load(String text) throws Exception {
        ExpandedProperties props = new ExpandedProperties();
        props.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return props;
    }

    @Test
    public void importsAnotherFileWithoutStoringTheImportKey() throws Exception {
        File imported = File.createTempFile("imported", ".config");
        imported.deleteOnExit();
        Files.write(imported.toPath(), "x = ${y}\n".getBytes("UTF-8"));
        // Order counts: y comes before the import, so the imported x = ${y} expands to 2, and z,
        // after the import, expands ${x} to 2.
        ExpandedProperties props = load("y = 2\nImport = " + imported.getPath() + "\nz = ${x}\n");
        assertEquals("2", props.getProperty("x"));
        assertEquals("2", props.getProperty("z"));
        assertNull(props.getProperty("Import"));
    }

    @Test(expected = PropertiesException.class)
    public void aCircularImportIsRefused() throws Exception {
        File self = File.createTempFile("self", ".config");
        self.deleteOnExit();
        Files.write(self.toPath(), ("import = " + self.getPath() + "\n").getBytes("UTF-8"));
        load("import = " + self.getPath() + "\n");
    }
}
