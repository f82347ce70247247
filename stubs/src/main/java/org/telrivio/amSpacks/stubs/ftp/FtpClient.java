package org.telrivio.amSpacks.stubs.ftp;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stand-in for the old JDK FTP client that ftpUpload was written against (today's JDK has none).
 * It has just the members ftpUpload calls and hands them on to commons-net's FTPClient; where the
 * server refuses, it throws IOException.
 */
public class FtpClient {
  private final FTPClient ftp = new FTPClient();

  /** The server's greeting. */
  public String welcomeMsg;

  /**
   * Connects to port 21 of host.
   */
  public FtpClient(String host) throws IOException {
    ftp.connect(host);
    welcomeMsg = ftp.getReplyString();
    check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
    ftp.enterLocalPassiveMode();
  }

  private void check(boolean done) throws IOException {
    if (!done) {
      throw new IOException("FTP server refused: " + ftp.getReplyString());
    }
  }

  /**
   * No user name logs in anonymously.
   */
  public void login(String user, String password) throws IOException {
    check(ftp.login(user.isEmpty() ? "anonymous" : user, password));
  }

  public void binary() throws IOException {
    check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
  }

  /**
   * An empty directory leaves the working directory as it is.
   */
  public void cd(String directory) throws IOException {
    if (directory.length() > 0) {
      check(ftp.changeWorkingDirectory(directory));
    }
  }

  /**
   * The file's content; closing the stream ends the transfer.
   */
  public InputStream get(String file) throws IOException {
    InputStream in = ftp.retrieveFileStream(file);
    check(in != null);
    return new FilterInputStream(in) {
      public void close() throws IOException {
        super.close();
        check(ftp.completePendingCommand());
      }
    };
  }

  /**
   * Stores what is written; closing the stream ends the transfer.
   */
  public OutputStream put(String file) throws IOException {
    OutputStream out = ftp.storeFileStream(file);
    check(out != null);
    return new FilterOutputStream(out) {
      public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
      }

      public void close() throws IOException {
        super.close();
        check(ftp.completePendingCommand());
      }
    };
  }

  /**
   * The server's system type.
   */
  public String system() throws IOException {
    return ftp.getSystemType();
  }

  public void closeServer() throws IOException {
    ftp.logout();
    ftp.disconnect();
  }
}
