/*
 * Exercises the pack generator end to end, and tests the exclusion patterns and the Cache store
 * directly. installations builds a pair of trees that covers each case a pack must handle.
 * packEntries opens the resulting jar and checks its update.properties. The first test drives the
 * Generator window over these trees and reads the written updates.xml back through AUPInfo. The
 * Exclude and Cache tests change static state that persists across tests in the same JVM.
 */
package org.telrivio.amSpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.telrivio.amSpacks.update.UpdaterTest.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telrivio.amSpacks.model.AUPInfo;
import org.telrivio.amSpacks.model.Address;
import org.telrivio.amSpacks.model.Update;

public class GeneratorTest {
  @TempDir
  Path dir;

  /** An old (1.0) and a new (1.1) installation below dir: files changed, added, removed, excluded. */
  public static void installations(Path dir) throws IOException {
    // main.txt, lib/sub.txt, settings.properties and version.txt differ between the trees, and
    // lib/same.txt is identical. lib/gone.txt exists only in old, while docs/added.txt and run.bat
    // exist only in new.
    tree(dir.resolve("old"), "version.txt", "1.0", "main.txt", "old main", "lib/same.txt", "same",
        "lib/gone.txt", "gone", "lib/sub.txt", "old sub", "settings.properties", "a=1");
    tree(dir.resolve("new"), "version.txt", "1.1", "main.txt", "new main", "lib/same.txt", "same",
        "lib/sub.txt", "new sub", "docs/added.txt", "added", "run.bat", "run", "settings.properties", "a=2");
  }

  /** The entries of the pack config/1.0_to_1.1.jar, and checks its update.properties. */
  public static List<String> packEntries(Path dir) throws IOException {
    try (ZipFile zip = new ZipFile(dir.resolve("config/1.0_to_1.1.jar").toFile())) {
      Properties p = new Properties();
      p.load(zip.getInputStream(zip.getEntry("META-INF/update.properties")));
      assertEquals("1.0", p.getProperty("from"));
      assertEquals("1.1", p.getProperty("to"));
      // Exactly one file is removed. settings.properties differs but exists in both trees, so it
      // is excluded rather than removed.
      assertEquals("lib/gone.txt", p.getProperty("removed.0"));
      assertEquals(null, p.getProperty("removed.1"));
      // Names are sorted so that the comparison does not depend on the order in which entries were
      // written.
      return Collections.list(zip.entries()).stream().map(e -> e.getName()).sorted().toList();
    }
  }

  @Test
  void proceedWritesThePackAndUpdatesXml() throws Exception {
    installations(dir);
    Generator g = new Generator();
    g.jOld.setFileName(dir.resolve("old").toString());
    g.jNew.setFileName(dir.resolve("new").toString());
    g.jConfig.setFileName(dir.resolve("config/updates.xml").toString());
    g.cbAutoName.setSelected(true);
    g.taExcludes.setText("**/*.properties");
    g.taServers.setText("http://one.example/up\nhttp://two.example/up/, http://two.example/two.png");
    g.taxIcons.setText("http://one.example/logo.png, http://one.example/");
    g.taRelNotes.setText("Fixes");
    g.taNews.setText("News");
    g.bGo_actionPerformed();
    // Polls every 100 ms, for at most about 20 seconds, until bGo is enabled again, which the test
    // takes as the end of the run.
    for (int i = 0; i < 200 && !g.bGo.isEnabled(); i++) {
      Thread.sleep(100);
    }
    assertTrue(g.taMessage.getText().endsWith("done."), g.taMessage.getText());
    assertEquals("1.0", g.taFrom.getText());
    // The changed and added files plus the info entry. lib/same.txt is identical, and run.bat and
    // settings.properties are excluded.
    assertEquals(List.of("META-INF/update.properties", "docs/added.txt", "lib/sub.txt", "main.txt",
        "version.txt"), packEntries(dir));
    File pack = dir.resolve("config/1.0_to_1.1.jar").toFile();
    assertEquals(Long.toString(pack.length()), g.taLength.getText());

    Update u = AUPInfo.readAutoUpdateInfo(new FileInputStream(dir.resolve("config/updates.xml").toFile()))
        .getUpdates().first();
    assertEquals("1.0 to 1.1", u.toString());
    assertEquals(pack.length(), u.size);
    List<String> urls = u.addresses.stream().map((Address a) -> a.url.toString()).toList();
    // Each server line gets the pack name appended, with a slash added where it is missing, so
    // both bases yield .../up/1.0_to_1.1.jar.
    assertEquals(List.of("http://one.example/up/1.0_to_1.1.jar", "http://two.example/up/1.0_to_1.1.jar"), urls);
    g.dispose();
  }

  @Test
  void excludesTheAlwaysExcludedAndTheAddedPatterns() {
    for (String path : new String[] {"run.bat", "bin/start.sh", "jre/bin/java", "Log/today.log",
        "Cache/x", "autooutdate/1.1_to_1.0.jar", "autoupdate.jar"}) {
      assertTrue(Exclude.isExcluded(path), path);
    }
    assertFalse(Exclude.isExcluded("conf/a.xml"));
    // These patterns stay in the static list for any later test in the same JVM.
    Exclude.addPatterns(new String[] {"**/*.properties", "conf/*.xml"});
    for (String path : new String[] {"settings.properties", "a/b/c.properties", "conf/a.xml"}) {
      assertTrue(Exclude.isExcluded(path), path);
    }
    for (String path : new String[] {"main.txt", "lib/jre.txt", "docs/Log.txt", "conf/sub/a.xml", "batch.txt"}) {
      assertFalse(Exclude.isExcluded(path), path);
    }
  }

  @Test
  void cacheValuesSurviveANewCache() {
    Cache.getCache("test_options").put("old", "/some/where");
    // Clearing the map of live caches makes getCache build a new instance, so the value has to
    // come back from storage.
    Cache.Caches.clear();
    assertEquals("/some/where", Cache.getCache("test_options").get("old"));
  }

  @Test
  void cacheStartsAnewOverABadIndexAndForgetsRemovedKeys() throws IOException {
    // Puts a malformed index file for the cache named bad_index in the temp folder before first
    // use, and checks that put, a reload and remove still work.
    Files.writeString(Path.of(System.getProperty("java.io.tmpdir"), "bad_index.index"), "xx");
    Cache.getCache("bad_index").put("k", "v");
    Cache.Caches.clear();
    Cache c = Cache.getCache("bad_index");
    assertEquals("v", c.get("k"));
    assertEquals("v", c.remove("k"));
    assertNull(c.get("k"));
  }
}
