/*
 * Drives the pack generator form end to end: it builds an old and a new installation, fills the
 * form's fields, starts generation through the Go button's handler, waits for the button to be
 * enabled again, and then checks the status text, the pack's entries and the update entry written
 * to updates.xml.
 */
package org.telrivio.amSpacks.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telrivio.amSpacks.GeneratorTest;

class frmGeneratorTest {
  @TempDir
  Path dir;

  @Test
  void proceedWritesThePackAndUpdatesXml() throws Exception {
    GeneratorTest.installations(dir);
    // frmGenerator has no exclude patterns of its own
    Files.delete(dir.resolve("old/settings.properties"));
    Files.delete(dir.resolve("new/settings.properties"));
    frmGenerator g = new frmGenerator();
    g.jOld.setFileName(dir.resolve("old").toString());
    g.jNew.setFileName(dir.resolve("new").toString());
    g.jConfig.setFileName(dir.resolve("config/updates.xml").toString());
    g.cbAutoName.setSelected(true);
    g.taServers.setText("http://one.example/up");
    g.taNews.setText("News");
    g.bGo_actionPerformed(null);
    // Polls at most 200 times, 100 ms apart (about 20 seconds), while bGo stays disabled; the
    // assertions run whether or not it came back.
    for (int i = 0; i < 200 && !g.bGo.isEnabled(); i++) {
      Thread.sleep(100);
    }
    assertTrue(g.taMessage.getText().endsWith("done."), g.taMessage.getText());
    assertEquals(List.of("META-INF/update.properties", "docs/added.txt", "lib/sub.txt", "main.txt",
        "version.txt"), GeneratorTest.packEntries(dir));
    String xml = Files.readString(dir.resolve("config/updates.xml"));
    // The size attribute must equal the length the form shows in taLength.
    assertTrue(xml.contains("<update from=\"1.0\" to=\"1.1\"\n     size=\"" + g.taLength.getText()), xml);
    assertTrue(xml.contains("<address url=\"http://one.example/up/1.0_to_1.1.jar\""), xml);
    g.dispose();
  }
}
