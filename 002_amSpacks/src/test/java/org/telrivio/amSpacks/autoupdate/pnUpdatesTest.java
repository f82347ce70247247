/*
 * Tests the update client against a local HTTP server that serves the files below dir/web. One
 * test writes updates.xml with UpdateXMLGenerator, lists it for a 1.0 installation and downloads
 * the pack through frmDownload. The other test points at a missing list and checks the error text.
 */
package org.telrivio.amSpacks.autoupdate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telrivio.amSpacks.update.UpdaterTest;
import org.telrivio.amSpacks.generate.UpdateXMLGenerator;

import com.sun.net.httpserver.HttpServer;

class pnUpdatesTest {
  @TempDir
  Path dir;
  HttpServer server;
  String web;

  @BeforeEach
  void serve() throws Exception {
    // Port 0 lets the system pick a free port, which is read back to build the base URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      File file = dir.resolve("web" + exchange.getRequestURI().getPath()).toFile();
      // A length of -1 sends no body, which gives a plain 404 for any path that is not a file.
      exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
      try (OutputStream out = exchange.getResponseBody()) {
        if (file.isFile()) {
          Files.copy(file.toPath(), out);
        }
      }
    });
    server.start();
    web = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  @Test
  void listsTheUpdateForTheInstallationAndDownloadsIt() throws Exception {
    UpdaterTest.tree(dir, "app/version.txt", "1.0", "web/srv/1.0_to_1.1.jar", "pack bytes");
    UpdateXMLGenerator xml = new UpdateXMLGenerator();
    xml.setConfigFile(dir.resolve("web/updates.xml").toFile());
    xml.setFromVersion("1.0");
    xml.setToVersion("1.1");
    xml.setSize("10");
    xml.setRelNotes("Fixes");
    xml.setNews("News");
    xml.setIconList("");
    // The base has no trailing slash. The generator adds one before the pack name, giving
    // .../srv/1.0_to_1.1.jar, which the server maps to web/srv.
    xml.setServerList(web + "srv");
    xml.setUpdateFileName("1.0_to_1.1.jar");
    xml.updateRelease();

    pnUpdates updates = new pnUpdates(dir.resolve("app").toFile());
    updates.read(web + "updates.xml");
    // A single component remains because the placeholder was removed once the matching update was
    // added.
    assertEquals(1, updates.getComponentCount());
    pnUpdate update = (pnUpdate) updates.getComponent(0);
    assertEquals("1.0 to 1.1, 10 bytes", update.lbHeader.getText());
    assertTrue(update.taPackInfo.getText().startsWith("Fixes"));
    pnAddress address = (pnAddress) update.pnAddresses.getComponent(0);
    // Blocks while its modal window is showing, and returns the fetched file.
    File pack = frmDownload.Download(address.address);
    assertArrayEquals("pack bytes".getBytes(), Files.readAllBytes(pack.toPath()));
  }

  @Test
  void saysWhenTheListCannotBeRead() throws Exception {
    UpdaterTest.tree(dir, "app/version.txt", "1.0");
    pnUpdates updates = new pnUpdates(dir.resolve("app").toFile());
    updates.read(web + "missing.xml");
    assertTrue(updates.reading.taMessage.getText().startsWith("The update list " + web + "missing.xml could not be read"));
  }
}
