/*
 * Checks UpdateFacade against a real installation folder and a file-based update list. One test
 * chains two packs from 1.0 to 1.2 and reverts one step. The other shows the refusals for a gap in
 * the chain and for a revert when nothing was applied. The helpers come from UpdaterTest: tree
 * writes folders, pack builds packs and read reads contents back.
 */
package org.telrivio.amSpacks.app.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.telrivio.amSpacks.update.UpdaterTest.pack;
import static org.telrivio.amSpacks.update.UpdaterTest.read;
import static org.telrivio.amSpacks.update.UpdaterTest.tree;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telrivio.amSpacks.model.Update;

class UpdateFacadeTest {
  @TempDir
  Path dir;

  /** An installation at 1.0 and the update list of the given updates, each with its pack. */
  UpdateFacade facade(String... fromTo) throws Exception {
    tree(dir.resolve("app"), "version.txt", "1.0", "main.txt", "main 1.0", "old.txt", "old");
    StringBuilder xml = new StringBuilder("<updates><announcement>News</announcement>");
    // Arguments come as from, to pairs; each pair gets a pack file named from_to_to.jar and one
    // update element that addresses it by file URI.
    for (int i = 0; i < fromTo.length; i += 2) {
      String from = fromTo[i], to = fromTo[i + 1];
      Path jar = dir.resolve(from + "_to_" + to + ".jar");
      // Every pack replaces version.txt and main.txt, adds new<to>.txt and removes old.txt, so the
      // folder afterwards shows which packs ran.
      pack(jar.toFile(), "from=" + from + "\nto=" + to + "\nremoved.0=old.txt\n", "version.txt", to,
          "main.txt", "main " + to, "new" + to + ".txt", to);
      xml.append("<update from='" + from + "' to='" + to + "' size='1'><about>To " + to + "</about>"
          + "<address url='" + jar.toUri() + "'/></update>");
    }
    Files.writeString(dir.resolve("updates.xml"), xml + "</updates>");
    UpdateFacade facade = new UpdateFacade();
    facade.setTargetDirectory(dir.resolve("app").toFile());
    facade.setUrl(dir.resolve("updates.xml").toUri().toURL());
    facade.refresh();
    return facade;
  }

  @Test
  void updatesOverTwoPacksThenReverts() throws Exception {
    // The pairs are given out of order; the chain 1.0 to 1.1 to 1.2 must still be found.
    UpdateFacade facade = facade("1.1", "1.2", "1.0", "1.1");
    SortedSet<Update> updates = facade.verifyDependencies(new ArrayList<Object>(facade.getUpdates()));
    assertEquals("Updating from version 1.0 to version 1.2.", facade.getUpdateConfirmationMessage(updates));
    facade.getUpdateJob(updates).run(new NullProgressMonitor());
    Map<String, String> at12 = Map.of("version.txt", "1.2", "main.txt", "main 1.2", "new1.1.txt", "1.1",
        "new1.2.txt", "1.2");
    assertEquals(at12, read(dir.resolve("app")));
    assertEquals("1.2", facade.getVersion());

    assertEquals("1.1", facade.getRevertInfo().to.version);
    facade.getRevertJob().run(new NullProgressMonitor());
    // The revert undoes only the last pack: new1.2.txt, which that pack added, goes, and the 1.1
    // files return.
    assertEquals(Map.of("version.txt", "1.1", "main.txt", "main 1.1", "new1.1.txt", "1.1"), read(dir.resolve("app")));
  }

  @Test
  void refusesAGapAndARevertWithoutUninstallPack() throws Exception {
    UpdateFacade facade = facade("1.0", "1.1", "1.2", "1.3");
    ArrayList<Object> all = new ArrayList<Object>(facade.getUpdates());
    assertEquals(1, all.size());
    // The list's last entry in upgrade order is 1.2 to 1.3, which does not apply to 1.0; adding it
    // leaves 1.1 to 1.2 missing.
    all.add(UpdateFacade.getUpdatesFromURL(dir.resolve("updates.xml").toUri().toURL()).last());
    assertEquals("Missing dependencies from version 1.1 to version 1.2",
        assertThrows(UpdateAppicationExcetion.class, () -> facade.verifyDependencies(all)).getMessage());
    assertEquals("Unable to revert configuration:\nNo uninstallers could be found.",
        assertThrows(UpdateAppicationExcetion.class, () -> facade.getRevertInfo()).getMessage());
  }
}
