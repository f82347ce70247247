/*
 * Shows one download address as a row: a server label on the left, the URL in the middle and a
 * Select radio button on the right. setAddress must run before any click, because the label
 * listeners and the Select handler all read the address, url and urlFull it stores. Clicking
 * either label copies the host or the full URL to the clipboard. Select downloads through
 * frmDownload.Download and, when a file comes back, starts a new JVM on the jar from
 * ego.getMyJar() with the pnUpdates target and the downloaded file as arguments, then exits.
 */
package org.telrivio.amSpacks.autoupdate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.telrivio.amSpacks.ego;
import org.telrivio.amSpacks.model.Address;

public class pnAddress extends JPanel {
  JLabel lbAddress = new JLabel();
  JLabel lbUrl = new JLabel();
  JRadioButton rbSelect = new JRadioButton();
  BorderLayout borderLayout1 = new BorderLayout();

  public pnAddress() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    rbSelect.setText("Select");
    rbSelect.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        rbSelect_actionPerformed(e);
      }
    });
    setLayout(borderLayout1);
    borderLayout1.setHgap(8);
    lbAddress.setPreferredSize(new Dimension(60, 20));
    add(lbAddress, BorderLayout.WEST);
    add(lbUrl, BorderLayout.CENTER);
    add(rbSelect, BorderLayout.EAST);
  }

  Address address;
  public void setAddress(Address addr) {
    address = addr;
    // Text longer than 50 characters is cut, so a 70-character URL shows its first 50 characters
    // plus "..", while a click still copies the whole string from urlFull.
    urlFull = address.url.toExternalForm();
    String urlAbbr = urlFull;
    if(urlAbbr.length() > 50) {
      urlAbbr = urlFull.substring(0, 50) + "..";
    }
    lbUrl.setText(urlAbbr);
    lbUrl.setToolTipText("Click to place the url into clipboard");
    url = addr.url.getHost();
    lbAddress.setToolTipText(address.adText);
    lbAddress.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        // The text area is never displayed; selectAll followed by copy is how the string reaches
        // the system clipboard.
        JTextArea a = new JTextArea(url);
        a.selectAll();
        a.copy();
        JOptionPane.showMessageDialog(
            null,
            "The url "+url+"\n"+
            "is placed in your clipboard. Open your browser\n"+
            "and paste it into the address bar.",
            "Visit this server",
        JOptionPane.INFORMATION_MESSAGE, lbAddress.getIcon());
      }
    });
    lbUrl.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        JTextArea a = new JTextArea(urlFull);
        a.selectAll();
        a.copy();
        JOptionPane.showMessageDialog(
            null,
            "The url "+urlFull+"\n"+
            "is placed in your clipboard.",
            "Visit this server",
        JOptionPane.INFORMATION_MESSAGE, lbAddress.getIcon());
      }
    });
  }

  String url, urlFull;
  void rbSelect_actionPerformed(ActionEvent e) {
    File jar = frmDownload.Download(address);
    if(jar == null) {
      System.out.println("NULL returned!!!");
    } else {
      System.out.println("Closing the current application. Starting the installer.");
      File target=pnUpdates.instance.target;
      File updater=new File(ego.getMyJar());
      String command="java\"" +
                " -jar \""+updater.getAbsolutePath()+"\"" +
                " \""+target.getAbsolutePath()+"\" "
                +"\""+jar.getAbsolutePath()+"\"";

      // java.home names the running Java installation, so its bin/java starts the same runtime; if
      // it is null, the bare java command is resolved from the PATH instead.
      String path=System.getProperty("java.home");
      if (path!=null){ command="\""+path+File.separator+"bin"+File.separator+command;}
      System.out.println("Will execute: "+command);
      Runtime r=Runtime.getRuntime();
      System.out.println("Runtime "+r);
      try{
        // An argument array keeps paths with spaces as single arguments; exit follows at once
        // without waiting, leaving the new process to install into the target.
        Process p=Runtime.getRuntime().exec(new String[]{(path!=null?path+File.separator+"bin"+File.separator:"")+"java","-jar",updater.getAbsolutePath(),target.getAbsolutePath(),jar.getAbsolutePath()});
        System.out.println("Process "+p);
        System.exit(0);
      }
      catch(Exception ex){
        // When the process cannot start, the application stays open and the user sees the error.
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this, "The installer could not be started:\n" + ex,
            "Update failed", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
