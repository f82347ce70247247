/*
 * Fixed wait panel: a transparent, word-wrapped, 16-point serif text area telling the user the
 * configuration file is being read, pinned to the top of an etched 200x200 panel.
 */
package org.telrivio.amSpacks.autoupdate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class pnReading extends JPanel {
  JTextArea taMessage = new JTextArea();
  BorderLayout borderLayout1 = new BorderLayout();

  public pnReading() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    taMessage.setFont(new java.awt.Font("Serif", Font.PLAIN, 16));
    // Transparency lets the panel's own background show behind the message.
    taMessage.setOpaque(false);
    taMessage.setText("Reading the configuration file. Please wait...");
    taMessage.setLineWrap(true);
    taMessage.setRows(4);
    taMessage.setWrapStyleWord(true);
    setLayout(borderLayout1);
    setBorder(BorderFactory.createEtchedBorder());
    setPreferredSize(new Dimension(200, 200));
    // NORTH keeps the area at its four-row height instead of stretching to fill the panel.
    add(taMessage, BorderLayout.NORTH);
  }
}
