/*
 * Runs UpdateXMLGenerator.updateRelease twice on one file, then checks how the second release
 * merges into the first, both in the raw text and after parsing it back with AUPInfo.
 */
package org.telrivio.amSpacks.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telrivio.amSpacks.model.AUPInfo;
import org.telrivio.amSpacks.model.Address;
import org.telrivio.amSpacks.model.Update;

class UpdateXMLGeneratorTest {
  @TempDir
  Path dir;

  /**
   * Each call builds a fresh generator, so only the config file carries state between releases.
   * The checksum, notes and pack name are derived from the versions.
   */
  void release(File config, String from, String to, String size, String news) {
    UpdateXMLGenerator g = new UpdateXMLGenerator();
    g.setConfigFile(config);
    g.setFromVersion(from);
    g.setToVersion(to);
    g.setSize(size);
    g.setChecksum("c" + to);
    g.setNews(news);
    g.setRelNotes("Notes " + to);
    g.setServerList("http://one.example/up\nhttp://two.example/up, http://two.example/two.png");
    g.setIconList("http://one.example/logo.png, http://one.example/");
    g.setUpdateFileName(from + "_to_" + to + ".jar");
    g.updateRelease();
  }

  @Test
  void secondReleaseGoesFirstReplacesTheAnnouncementAndKeepsOneIcon() throws Exception {
    File config = dir.resolve("updates.xml").toFile();
    release(config, "1.0", "1.1", "1200", "Version 1.1 is out");
    release(config, "1.1", "1.2", "3400", "Version 1.2 is out");
    String xml = Files.readString(config.toPath());
    // The newer block is inserted right after the announcement, so from 1.1 precedes from 1.0, and
    // its single quotes have become double ones.
    assertTrue(xml.indexOf("from=\"1.1\"") < xml.indexOf("from=\"1.0\""), xml);
    assertTrue(xml.contains("<announcement>Version 1.2 is out</announcement>"), xml);
    assertEquals(-1, xml.indexOf("1.1 is out"));
    // The same icon URL is given both times. The second run finds it already listed in the file
    // and skips it, so exactly one icon tag remains.
    assertEquals(xml.indexOf("<icon "), xml.lastIndexOf("<icon "));

    AUPInfo info = AUPInfo.readAutoUpdateInfo(new FileInputStream(config));
    List<Update> updates = List.copyOf(info.getUpdates());
    // The parsed list gives 1.0 to 1.1 first, even though that block comes second in the text.
    assertEquals("[1.0 to 1.1, 1.1 to 1.2]", updates.toString());
    Update first = updates.get(0);
    assertEquals(1200, first.size);
    assertTrue(first.about.startsWith("Notes 1.1. Released "), first.about);
    Address two = first.addresses.get(1);
    assertEquals("http://two.example/up/1.0_to_1.1.jar", two.url.toString());
    assertEquals("http://two.example/two.png", two.adIcon.toString());
    assertEquals(null, first.addresses.get(0).adIcon);
    assertEquals(1, info.icons.size());
    // In "logo.png, one.example/" the second part has no image extension, so no swap happens and
    // the first part stays the icon.
    assertEquals("http://one.example/logo.png", info.icons.get(0).adIcon.toString());
    assertEquals("http://one.example/", info.icons.get(0).url.toString());
  }
}
