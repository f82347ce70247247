/*
 * Tests Updater on a temporary folder and offers helpers that other tests reuse: tree writes
 * files, read collects their contents and pack builds a zip with optional update information. The
 * tests apply and revert a 1.0 to 1.1 pack, apply it twice, refuse mismatched or versionless
 * packs, and check which uninstall jar is picked.
 */
package org.telrivio.amSpacks.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telrivio.amSpacks.exception.VersionException;

public class UpdaterTest {
  @TempDir
  Path dir;

  /** Writes files given as path, content pairs. */
  public static Path tree(Path root, String... files) throws IOException {
    for (int i = 0; i < files.length; i += 2) {
      // Parent folders are made first so paths like lib/sub.txt can be written.
      Files.createDirectories(root.resolve(files[i]).getParent());
      Files.writeString(root.resolve(files[i]), files[i + 1]);
    }
    return root;
  }

  /** The files below root, path to content, autooutdate/ left out. */
  public static Map<String, String> read(Path root) throws IOException {
    Map<String, String> files = new TreeMap<>();
    try (Stream<Path> all = Files.walk(root)) {
      // Casting the stream's iterator to Iterable allows a plain loop, in which readString's
      // IOException can be thrown; a forEach lambda would not allow that.
      for (Path p : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
        String path = root.relativize(p).toString();
        // Skips uninstall packs so the contents before an update and after its revert compare
        // equal.
        if (!path.startsWith("autooutdate")) {
          files.put(path, Files.readString(p));
        }
      }
    }
    return files;
  }

  /** A pack holding the given update.properties and files as path, content pairs. */
  public static File pack(File jar, String properties, String... files) throws IOException {
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
      // Null makes a pack without update information.
      if (properties != null) {
        out.putNextEntry(new ZipEntry("META-INF/update.properties"));
        out.write(properties.getBytes());
      }
      for (int i = 0; i < files.length; i += 2) {
        out.putNextEntry(new ZipEntry(files[i]));
        out.write(files[i + 1].getBytes());
      }
    }
    return jar;
  }

  Path v10() throws IOException {
    return tree(dir.resolve("app"), "version.txt", "1.0", "main.txt", "old main", "lib/same.txt", "same",
        "lib/gone.txt", "gone", "lib/sub.txt", "old sub");
  }

  /**
   * Replaces version, main and sub, adds docs/added.txt, removes lib/gone.txt and leaves
   * lib/same.txt alone.
   */
  File pack11() throws IOException {
    return pack(dir.resolve("1.0_to_1.1.jar").toFile(), "from=1.0\nto=1.1\nremoved.0=lib/gone.txt\n",
        "version.txt", "1.1", "main.txt", "new main", "lib/sub.txt", "new sub", "docs/added.txt", "added");
  }

  @Test
  void appliesThenReverts() throws Exception {
    Path app = v10();
    Map<String, String> before = read(app);
    new Updater(app.toString(), pack11()).run();
    assertEquals(Map.of("version.txt", "1.1", "main.txt", "new main", "lib/same.txt", "same", "lib/sub.txt",
        "new sub", "docs/added.txt", "added"), read(app));
    File uninstall = app.resolve("autooutdate/1.1_to_1.0.jar").toFile();
    assertTrue(uninstall.isFile());

    new Updater(app.toFile()).revert();
    // Revert restores gone.txt and the old contents and removes the added file.
    assertEquals(before, read(app));
    // The folder the update created is gone once its only file is removed.
    assertFalse(app.resolve("docs").toFile().exists());
    assertFalse(uninstall.exists());
  }

  @Test
  void packAppliedAgainKeepsTheFirstUninstallPack() throws Exception {
    Path app = v10();
    Map<String, String> before = read(app);
    new Updater(app.toFile(), pack11()).run();
    // The second run finds version 1.1; the revert still returns to 1.0, so the first uninstall
    // pack was kept.
    new Updater(app.toFile(), pack11()).run();
    new Updater(app.toFile()).revert();
    assertEquals(before, read(app));
  }

  @Test
  void verifyVersionRefusesOtherVersionsAndPacksWithoutVersions() throws Exception {
    File app = v10().toFile();
    File other = pack(dir.resolve("2.0_to_2.1.jar").toFile(), "from=2.0\nto=2.1\n", "main.txt", "x");
    VersionException e = assertThrows(VersionException.class, () -> new Updater(app, other).run());
    assertEquals("Sorry, but this service pack is for version 2.0.\nThe target version is 1.0.", e.getMessage());
    // The refusal comes before anything is written: no file changed and there is no autooutdate
    // folder.
    assertEquals("old main", Files.readString(app.toPath().resolve("main.txt")));
    assertFalse(new File(app, "autooutdate").exists());

    File none = pack(dir.resolve("none.jar").toFile(), null, "main.txt", "x");
    e = assertThrows(VersionException.class, () -> Utils.verifyVersion(none, app));
    assertTrue(e.getMessage().startsWith("Version information missing in none.jar"));
  }

  @Test
  void getUninstallJarPicksThePresentVersionsJarOnly() throws Exception {
    // Of three candidates only 1.0_to_0.9.jar fits: the .zip has the wrong extension, and
    // 1.1_to_1.0.jar starts from a version other than the present 1.0.
    File app = tree(v10(), "autooutdate/1.0_to_0.9.zip", "", "autooutdate/1.1_to_1.0.jar", "",
        "autooutdate/1.0_to_0.9.jar", "").toFile();
    assertEquals("1.0_to_0.9.jar", Utils.getUninstallJar(app).getName());
    new File(app, "autooutdate/1.0_to_0.9.jar").delete();
    // With that jar gone no uninstall pack fits, and null comes back.
    assertNull(Utils.getUninstallJar(app));
  }
}
