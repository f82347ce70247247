package org.telrivio.amSpacks.autoupdate;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.telrivio.amSpacks.model.Address;
import org.telrivio.amSpacks.update.DownloadProcess;
import org.telrivio.amSpacks.update.IDownloadCallback;

/**
 * A small window that shows the progress of a download. Being modal, it keeps the event thread
 * that opens it serving events until the download ends.
 */
public class frmDownload extends JDialog {
  JLabel lbProgress = new JLabel();
  JProgressBar progress = new JProgressBar();
  DownloadProcess process;
  Exception failure;

  frmDownload(final Address address) {
    setModal(true);
    setTitle("Downloading " + address.url);
    progress.setIndeterminate(true);
    lbProgress.setText("Connecting to " + address.url.getHost());
    lbProgress.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    getContentPane().add(lbProgress, BorderLayout.NORTH);
    getContentPane().add(progress, BorderLayout.SOUTH);
    setSize(420, 100);
    setLocationRelativeTo(null);
    process = new DownloadProcess(address);
    // the download starts once the window shows, so it cannot end before
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        new Thread() {
          public void run() {
            try {
              process.run(new IDownloadCallback() {
                public void updateProgress(final long bytes) {
                  SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                      lbProgress.setText(bytes / 1000 + " Kb received");
                    }
                  });
                }
              });
            } catch (Exception ex) {
              failure = ex;
            }
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                dispose();
              }
            });
          }
        }.start();
      }
    });
  }

  /**
   * @return the downloaded file, or null after showing why the download failed
   */
  public static File Download(Address address) {
    frmDownload f = new frmDownload(address);
    f.setVisible(true);
    if (f.process.getResult() == null) {
      JOptionPane.showMessageDialog(null, "The update could not be downloaded:\n" + f.failure,
          "Download failed", JOptionPane.ERROR_MESSAGE);
    }
    return f.process.getResult();
  }
}
