/*
 * Fetches an update list from a URL and keeps the updates whose from version equals the
 * installation's version, as read by TargetVersion. It shows one pnUpdate for each below a
 * pnReading placeholder. read does the reading on the calling thread and hands the panel changes
 * to the event thread with invokeAndWait, so it returns only after they are applied.
 */
package org.telrivio.amSpacks.autoupdate;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.telrivio.amSpacks.model.AUPInfo;
import org.telrivio.amSpacks.model.TargetVersion;
import org.telrivio.amSpacks.model.Update;

/**
 * The update client: lists the updates of updates.xml that apply to an installation, one
 * pnUpdate each.
 */
public class pnUpdates extends JPanel {
  /**
   * Set by each constructor call, so it refers to the most recently created panel.
   */
  public static pnUpdates instance;
  File target;
  pnReading reading = new pnReading();

  public pnUpdates(File target) {
    instance = this;
    this.target = target;
    setLayout(vertFlowLayout.instance);
    add(reading);
  }

  /**
   * Reads the update list, showing pnReading meanwhile; called outside the event thread.
   */
  void read(String url) {
    try {
      String version = new TargetVersion(target).version;
      final AUPInfo info;
      try (InputStream in = new URL(url).openStream()) {
        info = AUPInfo.readAutoUpdateInfo(in);
      }
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          for (Update u : info.getUpdates()) {
            if (u.from.equals(version)) {
              pnUpdate p = new pnUpdate();
              p.setUpdate(u);
              add(p);
            }
          }
          // The placeholder is the first component, so a count above one means at least one update
          // was added.
          if (getComponentCount() > 1) {
            remove(reading);
          } else {
            reading.taMessage.setText("No update applies to version " + version + ".");
          }
          revalidate();
          repaint();
        }
      });
    } catch (Exception ex) {
      // Any failure, whether reading the version, fetching the list or parsing it, leaves the
      // placeholder showing this message.
      reading.taMessage.setText("The update list " + url + " could not be read:\n" + ex);
    }
  }

  /**
   * &lt;installation folder&gt; &lt;updates.xml URL&gt;
   */
  public static void main(String[] args) {
    final pnUpdates updates = new pnUpdates(new File(args[0]));
    JFrame frame = new JFrame("Updates for " + updates.target.getAbsolutePath());
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new JScrollPane(updates));
    frame.setSize(new Dimension(520, 400));
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    // Runs on the main thread after the frame is shown, so the window appears while the list is
    // still loading.
    updates.read(args[1]);
  }
}
