/*
 * Two command-line FTP routines: main1 downloads one file from a server path into the working
 * directory, and main uploads a small HTML file to the server root, then prints the server's
 * system string and welcome message. Both log in, switch to binary mode and change directory
 * before transferring, and both close the connection at the end.
 */
package org.telrivio.amSpacks.generate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.telrivio.amSpacks.stubs.ftp.FtpClient;

/**
 * Command-line FTP experiments using the FtpClient stand-in of stubs/
 */
public class ftpUpload {

  public static void main1(String[] s) throws Exception {
    String host = "mypage.bluewin.ch";
    String path = "/updates.xml";
    String username = "";
    String password = "";
    // With path /updates.xml, lastSlash is 0, so filename becomes updates.xml and directory is the
    // text before the slash.
    int lastSlash = path.lastIndexOf('/');
    String filename = path.substring(lastSlash + 1);
    String directory = path.substring(0, lastSlash);

    org.telrivio.amSpacks.stubs.ftp.FtpClient client = new FtpClient(host);
    client.login(username, password);
    client.binary();
    client.cd(directory);
    InputStream is = client.get(filename);
    BufferedInputStream bis = new BufferedInputStream(is);
    OutputStream os = new FileOutputStream(filename);
    BufferedOutputStream bos = new BufferedOutputStream(os);
    byte[] buffer = new byte[1024]; // Not perfect, but has to do.
    int readCount;
    System.out.println("Getting: " + filename);
    // Copies in chunks of up to 1024 bytes until read returns no more data.
    while ( (readCount = bis.read(buffer)) > 0) {
      bos.write(buffer, 0, readCount);
    }
    bos.close();
    bis.close();
    client.closeServer();
  }

  /**
   * Uploads by writing one line through a PrintStream wrapped around the stream returned by put,
   * then closes it before querying the server.
   */
  public static void main(String[] s) throws Exception {
    String host = "mypage.bluewin.ch";
    String username = "ftpuser";
    String password = "PASSWORD_PLACEHOLDER";

      org.telrivio.amSpacks.stubs.ftp.FtpClient client = new FtpClient(host);
      client.login(username, password);
      client.binary();
      client.cd("/");
    OutputStream out=client.put("newFile.html");
    PrintStream ps=new PrintStream(out);
    ps.println("<html>UPLOADED</html>");
    ps.flush();
    ps.close();
    System.out.println("System: <"+client.system() +">");
    System.out.println("Welcome: <"+client.welcomeMsg +">");
    System.out.println("Will hang with 1.3 now. Need 1.4. ");
    client.closeServer();
  }

}
