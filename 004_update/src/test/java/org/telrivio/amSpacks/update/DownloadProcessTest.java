/*
 * Runs DownloadProcess against a local HTTP server serving fixed random bytes, checking the file's
 * content and the final progress count. It also runs it against a file URL that does not exist,
 * checking that the run fails and leaves no result.
 */
package org.telrivio.amSpacks.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.model.Address;

import com.sun.net.httpserver.HttpServer;

class DownloadProcessTest {

  static Address address(String url) throws Exception {
    Address a = new Address();
    a.url = new URL(url);
    return a;
  }

  @Test
  void downloadsAPackOverHttpFromThisMachine() throws Exception {
    byte[] pack = new byte[50000];
    // Seed 1 gives the same 50000 bytes on every run.
    new Random(1).nextBytes(pack);
    // Port 0 lets the system pick a free port, which is read back below for the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/srv/1.0_to_1.1.jar", exchange -> {
      exchange.sendResponseHeaders(200, pack.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(pack);
      }
    });
    server.start();
    try {
      DownloadProcess p = new DownloadProcess(
          address("http://127.0.0.1:" + server.getAddress().getPort() + "/srv/1.0_to_1.1.jar"));
      List<Long> progress = new ArrayList<>();
      // progress::add serves as the callback, so each cumulative count is kept.
      p.run(progress::add);
      assertArrayEquals(pack, java.nio.file.Files.readAllBytes(p.getResult().toPath()));
      assertEquals(pack.length, progress.get(progress.size() - 1));
    } finally {
      server.stop(0);
    }
  }

  @Test
  void missingAddressFailsWithNoResult() throws Exception {
    // Opening the URL fails before any temporary file is made.
    DownloadProcess p = new DownloadProcess(address("file:/no/such/1.0_to_1.1.jar"));
    assertThrows(AMSpacksException.class, () -> p.run(n -> { }));
    assertNull(p.getResult());
  }
}
