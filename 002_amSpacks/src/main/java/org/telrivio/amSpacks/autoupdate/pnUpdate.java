/*
 * Shows one update: a bold header with the from and to versions and a size, a collapsible
 * description, and a list of pnAddress rows that stays hidden until Servers is checked. setUpdate
 * fills all three parts. The first Servers click also starts a background thread that loads,
 * scales and caches each row's server icon, then hands it to the Swing event thread. Every
 * visibility change calls revalidate so the GridBag layout is recomputed.
 */
package org.telrivio.amSpacks.autoupdate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.telrivio.amSpacks.Cache;
import org.telrivio.amSpacks.model.Address;
import org.telrivio.amSpacks.model.Update;

public class pnUpdate extends JPanel {
  JLabel lbHeader = new JLabel();
  JScrollPane spDoc = new JScrollPane();
  JTextArea taPackInfo = new JTextArea();
  JScrollPane spAddresses = new JScrollPane();
  JPanel pnAddresses = new JPanel();
  JPanel pnHeader = new JPanel();
  JCheckBox cbServers = new JCheckBox();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JCheckBox cbDescription = new JCheckBox();
  GridBagLayout gridBagLayout2 = new GridBagLayout();

  public pnUpdate() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    setLayout(gridBagLayout2);
    pnHeader.setLayout(gridBagLayout1);
    pnAddresses.setLayout(vertFlowLayout.instance);
    // The label and the Description box both have horizontal weight 1 and share the spare width,
    // while Servers has weight 0 and stays at the right edge.
    pnHeader.add(lbHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST
        ,GridBagConstraints.NONE
        , new Insets(0, 5, 0, 0), 0, 0));
    pnHeader.add(cbServers, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST
        ,GridBagConstraints.NONE
        , new Insets(0, 0, 0, 0), 0, 0));
    pnHeader.add(cbDescription,
                 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                        , GridBagConstraints.EAST
                                        , GridBagConstraints.NONE
                                        , new Insets(0, 0, 0, 0), 0, 0));
    taPackInfo.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taPackInfo.setLineWrap(true);
    taPackInfo.setWrapStyleWord(true);
    cbDescription.setToolTipText("Explain the purpose of this update");
    cbDescription.setSelected(true);
    cbDescription.setText("Description");
    cbDescription.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbDescription_actionPerformed(e);
      }
    });
    cbServers.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbServers_actionPerformed(e);
      }
    });
    setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    add(pnHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.NORTHWEST
                                           , GridBagConstraints.BOTH
                                           , new Insets(0, 0, 0, 4), 0, 0));
    add(spDoc, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                        , GridBagConstraints.CENTER
                                        , GridBagConstraints.BOTH
                                        , new Insets(0, 0, 0, 4), 0, 0));
    // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER. A weighty of 4 against
    // the description's 1 gives the address list four fifths of any spare height when both are
    // shown.
    add(spAddresses, new GridBagConstraints(0, 2, 0, 0, 1.0, 4.0
                                          , GridBagConstraints.SOUTH
                                          , GridBagConstraints.BOTH
                                          , new Insets(0, 0, 0, 0), 0, 0));
    spDoc.setBorder(null);
    spDoc.getViewport().add(taPackInfo, null);
    spAddresses.getViewport().add(pnAddresses, null);
    cbServers.setToolTipText("Show available servers");
    cbServers.setText("Servers");
    lbHeader.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
    lbHeader.setText("Pack header");
    taPackInfo.setBackground(SystemColor.menu);
    // The list starts hidden to match the unchecked Servers box.
    spAddresses.setVisible(false);
  }

  boolean iconThreadStarted=false;
  Cache iconCache=null;
  void cbServers_actionPerformed(ActionEvent e) {
    spAddresses.setVisible(cbServers.isSelected());
    // The flag is set before the thread starts, so later toggles only show or hide the list and
    // never start a second loader.
    if(!iconThreadStarted) {
      iconThreadStarted=true;
      // Loads the server icons once, in the background
      Thread t=new Thread(){
        public void run(){
          if(iconCache==null) iconCache=Cache.getCache("aupIconCache");
          // Only rows that already exist when this loop runs get icons, so setUpdate has to come
          // before the first Servers click.
          for(int i=0; i<pnAddresses.getComponentCount() ; i++){
            Component c=pnAddresses.getComponent(i);
            if(c instanceof pnAddress){
              pnAddress a=(pnAddress) c;
              if(a.address.adIcon!=null){
                ImageIcon ii=null;
                try {
                  // Icons are keyed by the external form of their URL; a lookup that throws is
                  // treated like a miss.
                  ii=(ImageIcon)iconCache.get(a.address.adIcon.toExternalForm());
                } catch(Exception ex) {}
                if(ii==null){
                  System.out.println("Reading icon "+a.address.adIcon);
                  ii=new ImageIcon(a.address.adIcon);
                  Image ic=ii.getImage();
                  // Scaling to 60x20 matches the preferred size that pnAddress gives its server
                  // label.
                  ic=ic.getScaledInstance(60, 20, Image.SCALE_SMOOTH);
                  ii.setImage(ic);
                  iconCache.put(a.address.adIcon.toExternalForm(), ii);
                }
                final ImageIcon icon=ii;
                // The label is changed on the event thread, because Swing components are updated
                // there and not from this loader thread.
                SwingUtilities.invokeLater(new Runnable(){
                  public void run(){ a.lbAddress.setIcon(icon); }
                });
              }
            }
          }
        }
        ;
      };
      // Minimum priority lets icon downloads yield to the user interface.
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
    }
    revalidate();
  }

  void cbDescription_actionPerformed(ActionEvent e) {
    spDoc.setVisible(cbDescription.isSelected());
    revalidate();
  }

  public void setUpdate(Update u) {
    String s = "";
    if(u.size > 0) {
      // Integer division truncates: 2,500,000 gives ", 2 Mb", exactly 1,000,000 gives ", 1000 Kb",
      // 999 gives ", 999 bytes", and a size of 0 or less adds nothing.
      if(u.size > 1000000L) {
        s = ", " + u.size / 1000000L + " Mb";
      }
      else if(u.size > 1000L) {
        s = ", " + u.size / 1000L + " Kb";
      }
      else {
        s = ", " + u.size + " bytes";
      }
    }
    lbHeader.setText(u.from + " to " + u.to + s);
    taPackInfo.setText(u.about);
    // A missing description hides the area, but the Description box stays checked.
    if(u.about == null) {
      spDoc.setVisible(false);
    }
    else {
      // Text over 200 characters gets a preferred height of 100 pixels at the panel's current
      // width.
      if(u.about.length() > 200) {
        spDoc.setPreferredSize(new Dimension(getWidth(), 100));
      }
    }
    // One row is appended per address, in the list's order; rows from earlier calls are not
    // removed.
    Iterator<Address> iter = u.addresses.iterator();
    while(iter.hasNext()) {
      Address item = iter.next();
      pnAddress pna = new pnAddress();
      pna.setAddress(item);
      pnAddresses.add(pna);
    }
    revalidate();
  }

  /**
   * Unlike the checkbox handler, this also sets the checkbox, so the box and the area stay in step
   * when visibility is changed from code.
   */
  public void setDescriptionVisible(boolean b) {
    spDoc.setVisible(b);
    cbDescription.setSelected(b);
    revalidate();
  }
}
