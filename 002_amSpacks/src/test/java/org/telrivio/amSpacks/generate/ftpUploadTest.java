/*
 * Starts an in-process fake FTP server with one account and an empty root, runs ftpUpload.main
 * with standard output captured, and then checks both the file the server received and the lines
 * main printed.
 */
package org.telrivio.amSpacks.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * ftpUpload against an FTP server on this machine's port 21; the hosts file that surefire hands
 * the JVM points mypage.bluewin.ch at it.
 */
class ftpUploadTest {

  @Test
  void mainUploadsAndPrintsTheServersLines() throws Exception {
    FakeFtpServer server = new FakeFtpServer();
    server.setServerControlPort(21);
    server.addUserAccount(new UserAccount("ftpuser", "PASSWORD_PLACEHOLDER", "/"));
    UnixFakeFileSystem files = new UnixFakeFileSystem();
    files.add(new DirectoryEntry("/"));
    server.setFileSystem(files);
    server.start();
    // Standard output is swapped for an auto-flushing buffer so the server replies that main
    // prints can be matched afterwards; the finally block restores it and stops the server even
    // when main throws.
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ftpUpload.main(new String[0]);
    } finally {
      System.setOut(stdout);
      server.stop();
    }
    FileEntry uploaded = (FileEntry) files.getEntry("/newFile.html");
    try (InputStream in = uploaded.createInputStream()) {
      assertEquals("<html>UPLOADED</html>", new String(in.readAllBytes()).trim());
    }
    // (?s) lets .* cross line ends; 220 is the FTP reply code a server sends when it is ready for
    // a new user.
    assertTrue(printed.toString().matches("(?s)System: <.*UNIX.*>.*Welcome: <220 .*"), printed.toString());
  }
}
