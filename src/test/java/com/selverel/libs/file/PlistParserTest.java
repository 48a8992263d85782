package com.selverel.libs.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlistParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dictsFlattenToKeyValueListsAndArraysNest() throws Exception {
        File plist = tmp.newFile("shades.plist");
        Files.write(plist.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n"
                + "<dict>\n  <key>name</key>\n  <string>Blonde</string>\n  <key>level</key>\n  <integer>7</integer>\n"
                + "  <key>values</key>\n  <array>\n    <real>0.5</real>\n    <true/>\n    <integer></integer>\n"
                + "    <dict><key>id</key><string></string></dict>\n  </array>\n</dict>\n</plist>\n")
                .getBytes(StandardCharsets.UTF_8));

        List<Object> parsed = PlistParser.parsePlist("file://" + plist.getAbsolutePath());

        // Empty elements still give values: an empty integer gives -1 and an empty string gives
        // "", both inside the nested array.
        List<Object> expected = Arrays.<Object>asList("name", "Blonde", "level", 7, "values",
                Arrays.<Object>asList(0.5, true, -1, Arrays.<Object>asList("id", "")));
        assertEquals(expected, parsed);
    }
}
