/*
 * Swing window that collects an old and a new installation folder, an output jar, a configuration
 * file and release texts. It then runs an UpdateJarGenerator on a background thread and reports
 * the versions, size and checksum of the result. The constructor builds the layout through jbInit
 * and then restores the last session from the "generator_options" cache. saveSettings writes that
 * cache back under the same keys on Proceed, on Exit and when the window closes. Choosing either
 * installation or the configuration file, or toggling the checkbox, calls autoName; while the
 * checkbox is on, autoName puts the output jar beside the configuration file and names it from
 * both versions. After the jar is written, the frame itself is handed to
 * updateGenerator.updateRelease.
 */
package org.telrivio.amSpacks.generate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.telrivio.amSpacks.JFile;
import org.telrivio.amSpacks.model.TargetVersion;
import org.telrivio.amSpacks.Cache;
import org.telrivio.amSpacks.CheckSumFinder;
import org.telrivio.amSpacks.generate.UpdateJarGenerator;

public class frmGenerator extends JFrame {
  /**
   * Path pickers: jOld and jNew take installation folders, jOutput takes the jar to write and
   * jConfig (below) takes the configuration file; their selection modes are set at the end of
   * jbInit.
   */
  JFile jOld = new JFile();
  JFile jNew = new JFile();
  JFile jOutput = new JFile();
  JPanel jPanel1 = new JPanel();
  JButton bGo = new JButton();
  JLabel jLabel1 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Log area that the generator's echo writes into; the worker thread also appends the
   * configuration-update message or a stack trace here.
   */
  JTextArea taMessage = new JTextArea();
  JButton bExit = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  JTextArea taRelNotes = new JTextArea();
  JTextArea lbServers = new JTextArea();
  JTextArea taServers = new JTextArea();
  JScrollPane jScrollPane2 = new JScrollPane();
  JScrollPane jScrollPane3 = new JScrollPane();
  JFile jConfig = new JFile();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel3 = new JLabel();
  /**
   * Read-only result fields in the bottom row; they are reset on each run and filled in once
   * generation succeeds.
   */
  JTextField taLength = new JTextField();
  JLabel jLabel5 = new JLabel();
  JTextField taChecksum = new JTextField();
  JTextField taTo = new JTextField();
  JLabel jLabel6 = new JLabel();
  JTextField taFrom = new JTextField();
  JLabel jLabel7 = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel4 = new JLabel();
  JScrollPane jScrollPane4 = new JScrollPane();
  JTextArea taNews = new JTextArea();
  JTextArea lbIcons = new JTextArea();
  JScrollPane jScrollPane5 = new JScrollPane();
  JTextArea taxIcons = new JTextArea();
  /**
   * Builds the UI first, so every value restored below lands on a configured component; any
   * exception thrown here is printed and the frame is still created.
   */
  public frmGenerator() {
    try {
      jbInit();

      // Restore the settings of the previous session
      Cache c = Cache.getCache("generator_options");
      String o = (String) c.get("old");
      String n = (String) c.get("new");
      String t = (String) c.get("output_jar");
      String file_servers = (String) c.get("file_servers");
      String config_file = (String) c.get("config_file");
      String xicons = (String) c.get("xicons");
      String autoname = (String) c.get("autoname");
        String news = (String) c.get("news");

      // A key missing from the cache gives null, which leaves the default set in jbInit.
      if (o != null)
        jOld.setFileName(o);
      if (n != null)
        jNew.setFileName(n);
      if (t != null)
        jOutput.setFileName(t);
      if (file_servers != null)
        taServers.setText(file_servers);
      if (config_file != null)
        jConfig.setFileName(config_file);
      if (xicons != null)
        taxIcons.setText(xicons);
      if(news!=null)taNews.setText(news);
      // Only "yes", in any letter case, turns auto naming on; any other stored value turns it off,
      // and jOutput is editable exactly when it is off.
      if (autoname != null) {
        boolean autoOn = autoname.equalsIgnoreCase("yes");
        cbAutoName.setSelected(autoOn);
        jOutput.setEnabled(!autoOn);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Uses gridBagLayout2, cbAutoName, bNowOld and listener, which are declared further down; Java
   * runs all field initializers before any constructor body, so they already exist here.
   */
  private void jbInit() throws Exception {
    this.getContentPane().setLayout(gridBagLayout2);
    bGo.setText("Proceed");
    bGo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGo_actionPerformed(e);
      }
    });
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText(
        "Note: .bat, .sh,  jre/ , Log/ and Cache/ , autooutdate/ and autoupdate.jar will be ignored");
    jOld.setText("Old installation");
    // listener is the shared AutoNameListener, so picking either installation recomputes the
    // output name.
    jOld.addActionListener(listener);
    jNew.setText("New installation");
    jNew.addActionListener(listener);
    jOutput.setToolTipText(
        "If auto, will be in the same folder where updates.xml, with appropriate name");
    jOutput.setText("Output file");
    // Enabled while auto naming is off, as it is at first. The constructor disables it if the
    // saved setting is "yes".
    jOutput.setEnabled(!cbAutoName.isSelected());
    taMessage.setText("");
    taMessage.setRows(3);
    bExit.setText("Exit");
    bExit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bExit_actionPerformed(e);
      }
    });
    jPanel1.setLayout(borderLayout1);
    jScrollPane1.setAutoscrolls(true);
    jLabel2.setRequestFocusEnabled(true);
    jLabel2.setText("Release notes:");
    taRelNotes.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taRelNotes.setText("Minor fixes");
    taRelNotes.setLineWrap(true);
    taRelNotes.setRows(2);
    taRelNotes.setTabSize(8);
    taRelNotes.setWrapStyleWord(true);
    // lbServers is a text area styled as a label: transparent and word-wrapped, so the long hint
    // fits the window width.
    lbServers.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    lbServers.setOpaque(false);
    lbServers.setText(
        "File servers (one per line, include url and path but not the file name). Separate optional icon url by comma. These icons will be resized to 60x20.");
    lbServers.setLineWrap(true);
    lbServers.setWrapStyleWord(true);
    taServers.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taServers.setText("");
    taServers.setLineWrap(true);
    taServers.setRows(2);
    jConfig.setToolTipText("");
    jConfig.setText(
        "Configuration file (will be created of updated)");
    jConfig.setAllowNew(true);
    // Picking a configuration file runs the checkbox handler, because the automatic output folder
    // is that file's parent.
    jConfig.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbAutoName_actionPerformed(e);
      }
    });
    borderLayout1.setHgap(4);
    jLabel3.setText("Release file size");
    jLabel5.setText("Checksum");
    taChecksum.setEditable(false);
    taChecksum.setText("will compute");
    taLength.setEditable(false);
    taLength.setText("will compute");
    taTo.setEditable(false);
    taTo.setText("will check");
    jLabel6.setText("to");
    taFrom.setEditable(false);
    taFrom.setText("will check");
    jLabel7.setText("From");
    jPanel3.setLayout(gridBagLayout1);
    jLabel4.setText("Latest news");
    taNews.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taNews.setLineWrap(true);
    taNews.setRows(3);
    taNews.setWrapStyleWord(true);
    // lbIcons takes the label background colour so it reads as a wrapped label.
    lbIcons.setBackground(UIManager.getColor("Label.background"));
    lbIcons.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lbIcons.setText(
        "Additional icon url\'s (one per line). Icons will be resized to 125x37. Separate optional clickable  hyperlink by comma.");
    lbIcons.setLineWrap(true);
    lbIcons.setWrapStyleWord(true);
    taxIcons.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taxIcons.setRows(2);
    cbAutoName.setText("Name automatically");
    cbAutoName.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbAutoName_actionPerformed(e);
      }
    });
    bNowOld.setToolTipText("Copy \"new\" to \"old\" and clear \"new\"");
    bNowOld.setText("Now old");
    bNowOld.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bNowOld_actionPerformed(e);
      }
    });
    // Rows 0 to 3: jOld spans all three columns, while jNew shares row 1 with bNowOld in column 2
    // and jOutput shares row 2 with cbAutoName in columns 1 and 2, so those two pickers are
    // narrower.
    this.getContentPane().add(jOld,
                              new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(4, 4, 0, 4), 0,
                                                     0));
    this.getContentPane().add(jNew,
                              new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 0), 0,
                                                     0));
    this.getContentPane().add(jOutput,
                              new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 0), 0,
                                                     0));
    this.getContentPane().add(jConfig,
                              new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 0,
                                                     0));
    // Row 4 holds the button panel; its BorderLayout puts Proceed at the west, Exit at the east
    // and the note below both.
    this.getContentPane().add(jPanel1,
                              new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 40,
                                                     0));
    jPanel1.add(bGo, BorderLayout.WEST);
    jPanel1.add(jLabel1, BorderLayout.SOUTH);
    jPanel1.add(bExit, BorderLayout.EAST);
    this.getContentPane().add(lbServers,
                              new GridBagConstraints(0, 5, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(5, 4, 0, 4), 0,
                                                     0));
    this.getContentPane().add(jScrollPane2,
                              new GridBagConstraints(0, 6, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 0,
                                                     0));
    // Labels use fill NONE with a large ipadx, which widens their preferred size instead of
    // stretching them with the window.
    this.getContentPane().add(jLabel2,
                              new GridBagConstraints(0, 7, 3, 1, 0.0, 0.0
                                                     ,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 4, 0, 4),
                                                     444, 0));
    jScrollPane2.getViewport().add(taServers, null);
    // Weighty is 0.5 for the release notes and news panes and 1.0 for the log pane in row 13, so
    // when the window grows the log receives half the extra height and each text pane a quarter.
    this.getContentPane().add(jScrollPane3,
                              new GridBagConstraints(0, 8, 3, 1, 1.0, 0.5
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 0,
                                                     0));
    this.getContentPane().add(jLabel4,
                              new GridBagConstraints(0, 9, 3, 1, 0.0, 0.0
                                                     ,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 4, 0, 4),
                                                     455, 0));
    this.getContentPane().add(jScrollPane4,
                              new GridBagConstraints(0, 10, 3, 1, 1.0, 0.5
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4),
                                                     512, 0));
    this.getContentPane().add(lbIcons,
                              new GridBagConstraints(0, 11, 3, 1, 0.0, 0.0
                                                     ,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 0,
                                                     0));
    this.getContentPane().add(jScrollPane5,
                              new GridBagConstraints(0, 12, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4),
                                                     512, 0));
    jScrollPane5.getViewport().add(taxIcons, null);
    jScrollPane4.getViewport().add(taNews, null);
    jScrollPane3.getViewport().add(taRelNotes, null);
    this.getContentPane().add(jScrollPane1,
                              new GridBagConstraints(0, 13, 3, 1, 1.0, 1.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 0,
                                                     0));
    this.getContentPane().add(jPanel3,
                              new GridBagConstraints(0, 14, 3, 1, 1.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH,
                                                     new Insets(0, 4, 0, 4), 74,
                                                     0));
    jPanel3.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(5, 5, 5, 0), 0, 0));
    jPanel3.add(taFrom, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                               , GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 5, 5), 0, 0));
    jPanel3.add(jLabel6, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(5, 0, 5, 0), 0, 0));
    jPanel3.add(taTo, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    jPanel3.add(jLabel3, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(5, 0, 5, 0), 0, 0));
    jPanel3.add(taLength, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0
                                                 , GridBagConstraints.WEST,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets(5, 5, 5, 5), 0, 0));
    jPanel3.add(jLabel5, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(5, 0, 5, 0), 0, 0));
    // Weightx 3.0, against 1.0 for each other field, gives the checksum field three times the
    // extra width that From, to or size gets.
    jPanel3.add(taChecksum, new GridBagConstraints(7, 0, 1, 1, 3.0, 0.0
                                                   , GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 0), 0, 0));
    this.getContentPane().add(cbAutoName,
                              new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                                                     ,
                                                     GridBagConstraints.EAST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 0, 0, 0), 0,
                                                     0));
    this.getContentPane().add(bNowOld,
                              new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                                     ,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 0, 0, 0), 0,
                                                     0));
    jScrollPane1.getViewport().add(taMessage, null);
    // Installations must be existing folders; the output and the configuration file may be new
    // files.
    jOld.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jOld.setAllowNew(false);
    jNew.setAllowNew(false);
    jNew.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jOutput.setSelectionMode(JFileChooser.FILES_ONLY);
    jOutput.setAllowNew(true);
  }
  /**
   * Reference to the frame for use inside anonymous classes, where this means the inner object; it
   * is passed to updateRelease.
   */
  final frmGenerator THIS = this;
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JCheckBox cbAutoName = new JCheckBox();
  /**
   * Disables Proceed, saves the settings, resets the result fields and runs autoName on the
   * calling thread before the worker starts, so the generator is built with the final output path.
   */
  void bGo_actionPerformed(ActionEvent e) {
    bGo.setEnabled(false);
    saveSettings();
    taChecksum.setText("will compute");
    taLength.setText("will compute");
    autoName();
    Thread t = new Thread(){

      public void run(){
        try{
          // Anonymous subclass that overrides echo to stream progress lines into taMessage.
          UpdateJarGenerator g=new UpdateJarGenerator(jOld.getFile(),jNew.getFile(),jOutput.getFile()){
            // Offset of the start of the latest line
            int nl=0;
            // limit fr large text areas
            int limit=2000;
            // Number of lines appended since the last clear.
            int lc=0;
            JScrollBar bar=jScrollPane1.getVerticalScrollBar();
            public void echo(String s) {
              // After 2001 lines, the next call empties the log and resets both counters, so the
              // area holds at most 2001 lines.
              if(lc>limit){
                taMessage.setText("");nl=0;lc=0;
              }
              taMessage.append(s+"\n");
              // Puts the caret at the start of the line just added, which keeps it in view; for
              // example, echo("abc") and then echo("de") place the caret at 0 and then at 4, and
              // nl ends at 7.
              taMessage.setCaretPosition(nl);
              nl+=s.length()+1;
              lc++;
            }
          };
          g.generate();
          // The versions are read only after generate() has finished.
          taFrom.setText(new TargetVersion(jOld.getFile()).toString());
          taTo.setText(new TargetVersion(jNew.getFile()).toString());
          File out=jOutput.getFile();
          // The output file exists only after generate(), so size and checksum are taken here.
          taLength.setText(Long.toString(out.length()));
          taChecksum.setText(CheckSumFinder.checkSum(out));
          // Update config file
          bExit.setEnabled(false);
          // The path is shown before the update, and " done." is appended to the same line
          // afterwards.
          taMessage.append("Updating " +jConfig.getFile().getAbsolutePath()+  "..");
          updateGenerator.updateRelease(THIS);
          taMessage.append(" done.");
          bExit.setEnabled(true);

        } catch(Exception ex) {
          // Dump trace into log textarea;
          StringWriter s=new StringWriter();
          PrintWriter w=new PrintWriter(s);
          ex.printStackTrace(w);
          w.close();
          taMessage.append(s.toString());
          bExit.setEnabled(true);
        }
        // Reached both after success and after a caught exception, so Proceed is usable again for
        // another run.
        bGo.setEnabled(true);
      }

    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }
  // Will throw naerror, such as nullponterexception
  private void saveSettings(){
    // Writes under the same keys the constructor reads; paths are stored as absolute paths and the
    // checkbox as "yes" or "no".
    Cache c=Cache.getCache("generator_options");
    c.put("old",jOld.getFile().getAbsolutePath());
    c.put("new",jNew.getFile().getAbsolutePath());
    c.put("output_jar",jOutput.getFile().getAbsolutePath());
    c.put("file_servers",taServers.getText());
    c.put("config_file",jConfig.getFile().getAbsolutePath());
    c.put("xicons", taxIcons.getText());
    c.put("autoname",cbAutoName.isSelected()?"yes":"no");
        c.put("news",taNews.getText());
  }
  //Main method
  public static void main(String[] args) {
    // If the system look and feel cannot be set, the error is printed and the default one stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    frmGenerator frame = new frmGenerator();
    //Validate frames that have preset sizes
    frame.setSize(new Dimension(640,640));
    frame.setTitle("Creating installation");
    frame.validate();
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Clamps the 640x640 size to the screen, then centers the frame; on a 1280x800 screen it is
    // placed at (320, 80).
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    frame.setLocation( (screenSize.width - frameSize.width) / 2,
                      (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // Passes the event on first so the frame handles it normally, then saves the settings and ends
    // the process on closing.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
    	saveSettings();
      System.exit(0);
    }
  }
  void bExit_actionPerformed(ActionEvent e) {
	// Saves the settings before exiting, as closing the window does.
	saveSettings();
    System.exit(0);
  }

  void bDebug_actionPerformed(ActionEvent e) {
    // Prints to standard output whatever updateGenerator.generateUpdate returns for this frame.
    System.out.println(updateGenerator.generateUpdate(this));

  }

  void autoName() {
    // Does nothing while the checkbox is off, leaving whatever output path the user chose.
    if (cbAutoName.isSelected()){
      try{
        // The output jar goes into the configuration file's folder.
        File joRoot=jConfig.getFile().getParentFile();
        String name;
        try{
          // Try to pick out the version names of both installations
          TargetVersion from=new TargetVersion(jOld.getFile());
          TargetVersion to=new TargetVersion(jNew.getFile());
          // With clean names A and B the jar is named A_to_B.jar; the From and to fields show
          // these names until a finished run replaces them with the TargetVersion strings.
          name=from.getCleanName()+"_to_"+to.getCleanName()+".jar";
          taFrom.setText(from.getCleanName());
          taTo.setText(to.getCleanName());
        }
        catch(Exception ex){
          // If either version cannot be read, a random name such as u0.7316.jar is used instead.
          name="u" +Math.random()+ ".jar";
        }
        jOutput.setFileName(new File(joRoot,name).getAbsolutePath());
      }
      catch(Error e){
        cbAutoName.setSelected(false);
      }
    }
  }
  /**
   * Adapter that lets the file pickers trigger autoName.
   */
  class AutoNameListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      autoName();
    }
  }
  /**
   * One shared instance, so bNowOld can remove it and add it back by reference.
   */
  ActionListener listener = new AutoNameListener();

  /**
   * Keeps jOutput editable only while auto naming is off, then recomputes the name.
   */
  void cbAutoName_actionPerformed(ActionEvent e) {
    jOutput.setEnabled(! (cbAutoName.isSelected()));
    autoName();
  }
  JButton bNowOld = new JButton();


  /**
   * Promotes the new installation to old: with new at /rel/v2, old becomes /rel/v2 and new starts
   * at /rel before jNew.choose() runs. The auto-naming listener is detached from both pickers for
   * these steps and reattached at the end.
   */
  void bNowOld_actionPerformed(ActionEvent e) {
    jNew.removeActionListener(listener);
    jOld.removeActionListener(listener);
    jOld.setFileName(jNew.getFileName());
    jNew.setFileName(jNew.getFile().getParent());
    jNew.choose();
    jNew.addActionListener(listener);
    jOld.addActionListener(listener);

  }
}
