/*
 * Swing window that builds an update jar from the differences between an old and a new
 * installation directory, and then records that release in a configuration file. The constructor
 * lays out the form with jbInit and then restores the last inputs from the "generator_options"
 * cache. saveSettings writes the same keys back before every run and on exit. Proceed runs a
 * background thread that applies extra excludes, calls UpdateJarGenerator, and shows the versions,
 * size and checksum. It then passes those shown values to UpdateXMLGenerator. When the checkbox is
 * on, autoName derives the output path from the configuration file's folder and both
 * installations' versions, and it reruns whenever old, new or config is chosen.
 */
package org.telrivio.amSpacks;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.telrivio.amSpacks.generate.UpdateJarGenerator;
import org.telrivio.amSpacks.generate.UpdateXMLGenerator;
import org.telrivio.amSpacks.model.TargetVersion;

public class Generator extends JFrame {
  private static final long serialVersionUID = 1248893847417318874L;
  JFile jOld = new JFile();
  JFile jNew = new JFile();
  JFile jOutput = new JFile();
  JButton bGo = new JButton();
  JTextArea taMessage = new JTextArea();
  JButton bExit = new JButton();
  JTextArea taRelNotes = new JTextArea();
  JTextArea taServers = new JTextArea();
  JTextArea taExcludes = new JTextArea();
  JFile jConfig = new JFile();
  JTextField taLength = new JTextField();
  JTextField taChecksum = new JTextField();
  JTextField taTo = new JTextField();
  JTextField taFrom = new JTextField();
  JTextArea taNews = new JTextArea();
  JTextArea taxIcons = new JTextArea();

  public Generator() {
    try {
      jbInit();
      // The keys read here are the same ones saveSettings writes, so each field round-trips
      // between sessions.
      Cache c = Cache.getCache("generator_options");

      String o=(String) c.get("old");
      String n=(String) c.get("new");
      String t=(String) c.get("output_jar");
      String file_servers=(String) c.get("file_servers");
      String excludes=(String) c.get("excludes");
      String config_file=(String) c.get("config_file");
      String xicons=(String) c.get("xicons");
      String autoname=(String) c.get("autoname");
      String news=(String) c.get("news");
      if(o!=null) 
        jOld.setFileName(o);
      if(n!=null) 
        jNew.setFileName (n);
      if(t!=null) 
        jOutput.setFileName (t);
      if(file_servers!=null) 
        taServers.setText(file_servers);
      if(excludes!=null) 
        taExcludes.setText(excludes);
      if(config_file!=null) 
        jConfig.setFileName(config_file);
      if(xicons!=null) 
        taxIcons.setText(xicons);
      if(news!=null)
        taNews.setText(news);
      // The value is stored as "yes" or "no", and any other text counts as unchecked. The output
      // chooser is disabled while naming is automatic, because autoName then supplies its path.
      if(autoname!=null) { 
        boolean autoNameOn = autoname.equalsIgnoreCase("yes");
        cbAutoName.setSelected(autoNameOn);
        jOutput.setEnabled(!autoNameOn);
      }
    }
    catch(Exception e) {
      // A failure is only printed, so the frame still opens with whatever jbInit and the cache
      // lookups completed.
      e.printStackTrace();
    }
  }
  /**
   * One GridBagConstraints object is reused for every row. GridBagLayout keeps its own copy on
   * each add, but any setting that is not reset before the next add carries over, such as insets,
   * ipadx, anchor and weights. gridy counts rows from 0 upward.
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(gridBagLayout2);
    GridBagConstraints gBC = new GridBagConstraints();
    gBC.fill = GridBagConstraints.HORIZONTAL;

    int gridy=0;
    gBC.gridx = 0;
    // Row 0 holds the old installation across all three columns.
    gBC.gridy = gridy++;
    gBC.gridwidth = 3;
    gBC.weightx=1;
    gBC.weighty=0;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.BOTH;

    jOld.setText("Old installation");
    // The shared AutoNameListener recomputes the output name whenever the old or the new directory
    // changes.
    jOld.addActionListener(listener);
    jOld.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jOld.setAllowNew(false);
    getContentPane().add(jOld, gBC);

    jNew.setText("New installation");
    jNew.addActionListener(listener);
    jNew.setAllowNew(false);
    jNew.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    gBC.gridx = 0;
    gBC.gridy = gridy++;
    // The new installation spans only two columns, which leaves column 2 of row 1 for the "Now
    // old" button added at the end of this method.
    gBC.gridwidth = 2;
    getContentPane().add(jNew, gBC);

    jOutput.setToolTipText("If auto, will be in the same folder where updates.xml, with appropriate name");

    jOutput.setText("Output file");
    jOutput.setEnabled(!cbAutoName.isSelected());
    jOutput.setSelectionMode(JFileChooser.FILES_ONLY);
    jOutput.setAllowNew(true);
    gBC.gridx = 0;
    gBC.gridy = gridy++;
    // The output chooser takes one column, and cbAutoName is placed later in columns 1–2 of this
    // same row 2.
    gBC.gridwidth = 1;
    getContentPane().add(jOutput, gBC);

    jConfig.setToolTipText("");

    jConfig.setText("Configuration file (will be created of updated)");
    jConfig.setAllowNew(true);
    // Choosing a config file goes through cbAutoName_actionPerformed, because the automatic output
    // path is built in the config file's folder.
    jConfig.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbAutoName_actionPerformed();
      }
    });
    gBC.gridx = 0;
    gBC.gridy = gridy++;
    gBC.gridwidth = 3;
    getContentPane().add(jConfig, gBC);

    BorderLayout borderLayout1 = new BorderLayout();
    borderLayout1.setHgap(4);
    JPanel jPanel1 = new JPanel();
    jPanel1.setLayout(borderLayout1);
    gBC.gridx = 0;
    gBC.gridy = gridy++;
    getContentPane().add(jPanel1, gBC);
    bGo.setText("Proceed");
    bGo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGo_actionPerformed();
      }
    });
    jPanel1.add(bGo, BorderLayout.WEST);
    JLabel lblNote = new JLabel();
    lblNote.setHorizontalAlignment(SwingConstants.CENTER);
    lblNote.setText("Note: .bat, .sh,  jre/ , Log/ and Cache/ , autooutdate/ and autoupdate.jar will be ignored");
    jPanel1.add(lblNote, BorderLayout.SOUTH);
    bExit.setText("Exit");
    bExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bExit_actionPerformed();
      }
    });
    jPanel1.add(bExit, BorderLayout.EAST);
    JTextArea lbServers = new JTextArea();

    lbServers.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    lbServers.setOpaque(false);
    lbServers.setText("File servers (one per line, include url and path but not the file name). " +
                       "Separate optional icon url by comma. These icons will be resized to 60x20.");
    lbServers.setLineWrap(true);
    lbServers.setEditable(false);
    gBC.gridx = 0;
    gBC.gridy = gridy++;
    // These insets stay in effect for every later add until the checkbox resets them to zero.
    gBC.insets = new Insets(5, 4, 0, 4);
    getContentPane().add(lbServers, gBC);
    JScrollPane pnServer = new JScrollPane();
    taServers.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    // This placeholder shows only when the cache has no "file_servers" entry.
    taServers.setText("qwer");
    taServers.setLineWrap(true);
    taServers.setRows(2);
    gBC.gridy = gridy++;
    gBC.insets = new Insets(0,4,0,0);
    getContentPane().add(pnServer, gBC);
    pnServer.getViewport().add(taServers, null);
    JTextArea lbExcludes = new JTextArea();

    lbExcludes.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    lbExcludes.setOpaque(false);
    lbExcludes.setText("Additional exclude patterns separated by a comma.");
    lbExcludes.setLineWrap(true);
    lbExcludes.setEditable(false);
    gBC.gridx = 0;
    gBC.gridy = gridy++;
    gBC.insets = new Insets(5, 4, 0, 4);
    getContentPane().add(lbExcludes, gBC);
    JScrollPane pnExcludes = new JScrollPane();
    gBC.gridy = gridy++;
    gBC.ipadx=0;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.BOTH ;
    getContentPane().add(pnExcludes, gBC);

    taExcludes.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taExcludes.setText("**/*.properties");
    taExcludes.setLineWrap(true);
    taExcludes.setRows(2);
    taExcludes.setWrapStyleWord(true);
    pnExcludes.getViewport().add(taExcludes, null);


    JLabel lbRelNotes = new JLabel();
    lbRelNotes.setRequestFocusEnabled(true);
    lbRelNotes.setText("Release notes:");
    gBC.gridy = gridy++;
    // The extra internal width makes this left-anchored label's cell wide, since fill is NONE
    // here.
    gBC.ipadx=444;
    gBC.anchor=GridBagConstraints.WEST;
    gBC.fill=GridBagConstraints.NONE;
    getContentPane().add(lbRelNotes, gBC);
    JScrollPane pnRelNotes = new JScrollPane();
    gBC.gridy = gridy++;
    gBC.ipadx=0;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.BOTH ;
    // Release notes and news each get weighty 0.5 and messages 1, so of the spare height, messages
    // take about half and each of the other two about a quarter.
    gBC.weighty=0.5;
    getContentPane().add(pnRelNotes, gBC);

    taRelNotes.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taRelNotes.setText("Minor fixes");
    taRelNotes.setLineWrap(true);
    taRelNotes.setRows(2);
    taRelNotes.setTabSize(8);
    taRelNotes.setWrapStyleWord(true);
    pnRelNotes.getViewport().add(taRelNotes, null);

    JLabel lbNews = new JLabel();
    lbNews.setText("Latest news");
    gBC.gridy = gridy++;
    gBC.ipadx=455;
    gBC.anchor=GridBagConstraints.WEST;
    gBC.fill=GridBagConstraints.NONE;
    gBC.weightx=0;
    gBC.weighty=0;
    getContentPane().add(lbNews, gBC);
    JScrollPane pnNews = new JScrollPane();
    gBC.gridy = gridy++;
    gBC.ipadx=512;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.BOTH ;
    gBC.weightx=1;
    gBC.weighty=0.5;
    getContentPane().add(pnNews, gBC);
    taNews.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taNews.setLineWrap(true);
    taNews.setRows(3);
    taNews.setWrapStyleWord(true);
    pnNews.getViewport().add(taNews, null);


    JTextArea lbIcons = new JTextArea();

    lbIcons.setBackground(UIManager.getColor("Label.background"));
    lbIcons.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lbIcons.setText("Additional icon url's (one per line). Icons will be resized to 125x37. " +
                "Separate optional clickable  hyperlink by comma.");
    lbIcons.setLineWrap(true);
    lbIcons.setWrapStyleWord(true);
    lbIcons.setEditable(false);
    gBC.gridy = gridy++;
    gBC.ipadx=0;
    gBC.anchor=GridBagConstraints.WEST;
    gBC.fill=GridBagConstraints.BOTH;
    gBC.weightx=0;
    gBC.weighty=0;
    getContentPane().add(lbIcons, gBC);

    JScrollPane pnIcons = new JScrollPane();
    gBC.gridy = gridy++;
    gBC.ipadx=512;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.BOTH ;
    gBC.weightx=1;
    gBC.weighty=0;
    getContentPane().add(pnIcons, gBC);
    taxIcons.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taxIcons.setRows(2);
    pnIcons.getViewport().add(taxIcons, null);


    JPanel pnFooter= new JPanel();
    pnFooter.setLayout(new GridBagLayout());
    gBC.gridy = gridy++;
    gBC.ipadx=74;
    // The footer panel holds the read-only result fields filled in by a run.
    getContentPane().add(pnFooter, gBC);

    initFooterInfo(pnFooter);

    JLabel lbMessages = new JLabel();
    lbMessages.setText("Output messages");
    gBC.gridy = gridy++;
    gBC.anchor=GridBagConstraints.WEST;
    gBC.fill=GridBagConstraints.NONE;
    gBC.weightx=0;
    gBC.weighty=0;
    getContentPane().add(lbMessages, gBC);
    JScrollPane pnMessages = new JScrollPane();
    pnMessages.setAutoscrolls(true);
    gBC.gridy = gridy++;
    gBC.ipadx=0;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.BOTH;
    gBC.weightx=1;
    gBC.weighty=1;
    getContentPane().add(pnMessages, gBC);
    taMessage.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    taMessage.setText("");
    taMessage.setRows(3);
    taMessage.setEditable(false);

    pnMessages.getViewport().add(taMessage, null);
    // The checkbox is created as a field, so jbInit can read its initial state earlier at
    // jOutput.setEnabled; its listener is attached only here.
    cbAutoName.setText("Name automatically");
    cbAutoName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbAutoName_actionPerformed();
      }
    });
    gBC.gridx = 1;
    // gridy is hard-coded to 2 instead of using the counter, so the checkbox shares the row of the
    // output chooser.
    gBC.gridy = 2;
    gBC.gridwidth = 2;
    gBC.weightx=0;
    gBC.weighty=0;
    gBC.anchor=GridBagConstraints.EAST;
    gBC.fill=GridBagConstraints.NONE;
    gBC.insets = new Insets(0, 0, 0, 0);
    getContentPane().add(cbAutoName, gBC);
    bNowOld.setToolTipText("Copy \"new\" to \"old\" and clear \"new\"");
    bNowOld.setText("Now old");
    bNowOld.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bNowOld_actionPerformed();
      }
    });
    gBC.gridx = 2;
    gBC.gridy = 1;
    gBC.gridwidth = 1;
    gBC.anchor=GridBagConstraints.CENTER;
    gBC.fill=GridBagConstraints.NONE;
    // The button sits at column 2 of row 1, next to the two-column "New installation" chooser.
    getContentPane().add(bNowOld, gBC);
  }
  /**
   * Lays out one row of eight columns: From, to, release size and checksum, each a label followed
   * by a read-only field. weightx stays 1 for every cell, so spare width is shared, while fill
   * switches between NONE for labels and HORIZONTAL for fields.
   */
  private void initFooterInfo(JPanel panel) {
    GridBagConstraints gBC= new GridBagConstraints();
    gBC.fill = GridBagConstraints.HORIZONTAL;

    // from
    JLabel jLabel7 = new JLabel();
    jLabel7.setText("From");
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = 1;
    gBC.gridheight = 1;
    gBC.ipadx = 0;
    gBC.anchor=GridBagConstraints.WEST;
    gBC.insets = new Insets(5, 5, 5, 0);
    gBC.weightx=1;
    gBC.weighty=0;
    panel.add(jLabel7, gBC);
    taFrom.setEditable(false);
    taFrom.setText("will check");
    gBC.gridx = 1;
    gBC.gridy = 0;
    gBC.insets = new Insets(5, 5, 5, 5);
    panel.add(taFrom, gBC);

    // to
    JLabel jLabel6 = new JLabel();
    jLabel6.setText("to");
    gBC.gridx = 2;
    gBC.gridy = 0;
    gBC.ipadx = 0;
    gBC.fill = GridBagConstraints.NONE;

    gBC.insets = new Insets(5, 0, 5, 0);
    panel.add(jLabel6, gBC);
    taTo.setEditable(false);
    taTo.setText("will check");
    gBC.gridx = 3;
    gBC.gridy = 0;
    gBC.fill = GridBagConstraints.HORIZONTAL ;
    gBC.insets = new Insets(5, 5, 5, 5);
    panel.add(taTo, gBC);

    // summary
    JLabel jLabel3 = new JLabel();
    jLabel3.setText("Release file size");
    gBC.gridx = 4;
    gBC.gridy = 0;
    gBC.fill = GridBagConstraints.NONE;
    gBC.insets = new Insets(5, 0, 5, 0);
    panel.add(jLabel3, gBC);

    taLength.setEditable(false);
    taLength.setText("will compute");
    gBC.gridx = 5;
    gBC.gridy = 0;
    gBC.fill = GridBagConstraints.HORIZONTAL ;
    gBC.insets = new Insets(5, 5, 5, 5);
    panel.add(taLength, gBC);
    JLabel jLabel5 = new JLabel();
    jLabel5.setText("Checksum");
    gBC.gridx = 6;
    gBC.gridy = 0;
    gBC.fill = GridBagConstraints.NONE;

    gBC.insets = new Insets(5, 0, 5, 0);
    panel.add(jLabel5, gBC);
    taChecksum.setEditable(false);
    taChecksum.setText("will compute");
    gBC.gridx = 7;
    gBC.gridy = 0;
    gBC.fill = GridBagConstraints.HORIZONTAL ;
    gBC.insets = new Insets(5, 5, 5, 0);
    panel.add(taChecksum, gBC);
  }

  GridBagLayout gridBagLayout2 = new GridBagLayout();

  JCheckBox cbAutoName = new JCheckBox();
  JButton bNowOld = new JButton();


  /**
   * Runs on the event thread up to t.start(); the generation and file updates run on the new
   * thread.
   */
  void bGo_actionPerformed() {
    // Proceed stays disabled until the thread reaches its last line, which runs after both success
    // and failure.
    bGo.setEnabled(false);
    // Inputs are saved before anything can fail, so a crashed run keeps them for the next start.
    saveSettings();
    taChecksum.setText("will compute");
    taLength.setText("will compute");
    // The output name is settled before the thread reads jOutput.getFile() for both the jar and
    // its file name in the config.
    autoName();
    Thread t=new Thread() { 
      public void run() {
        try { 
          // Blank or whitespace-only exclude text is skipped entirely.
          if( taExcludes.getText().trim().length()>0) {
           Exclude.addPatterns( csvToArray( taExcludes.getText().trim())); 
          }
          UpdateJarGenerator g = 
              new UpdateJarGenerator(
                jOld.getFile()  
              , jNew.getFile()
              , jOutput.getFile()
              );
          g.generate();
          // These fields are overwritten with TargetVersion.toString(), replacing any clean names
          // autoName put there. The XML later receives exactly these displayed strings.
          taFrom.setText(new TargetVersion(jOld.getFile()).toString());
          taTo.setText(new TargetVersion(jNew.getFile()).toString());
      
          File out = jOutput.getFile();
          // Size is the byte length of the freshly written jar, kept as a decimal string.
          taLength.setText(Long.toString(out.length()));
          taChecksum.setText(CheckSumFinder.checkSum(out));
          // Exit stays disabled while the configuration file is updated.
          bExit.setEnabled(false);
          taMessage.append(  "Updating "+
                             jConfig.getFile().getAbsolutePath() +
                             ".." 
          );
          UpdateXMLGenerator xmlUpdater = new UpdateXMLGenerator();
          // The XML updater reads the checksum, size and versions back from the text fields, so
          // the config records exactly what the window shows.
          xmlUpdater.setChecksum(taChecksum.getText());
          xmlUpdater.setConfigFile(jConfig.getFile());
          xmlUpdater.setFromVersion(taFrom.getText());
          xmlUpdater.setIconList(taxIcons.getText());
          xmlUpdater.setNews(taNews.getText());
          xmlUpdater.setRelNotes(taRelNotes.getText());
          xmlUpdater.setSize(taLength.getText());
          xmlUpdater.setServerList(taServers.getText());
          xmlUpdater.setToVersion(taTo.getText());
          // Only the jar's bare file name is recorded, without its directory; the server list
          // supplies the location.
          xmlUpdater.setUpdateFileName(jOutput.getFile().getName());
          xmlUpdater.updateRelease();
          
          taMessage.append(" done.");
          bExit.setEnabled(true);
        }
        catch(Exception ex) {
          // The full stack trace is appended to the message area instead of the console, and Exit
          // is re-enabled so the window can be closed.
          StringWriter s = new StringWriter();
          PrintWriter w = new PrintWriter(s);
          ex.printStackTrace(w);
          w.close();
          taMessage.append(s.toString());
          bExit.setEnabled(true);
        }
        bGo.setEnabled(true);
      }
    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }
  protected String[] csvToArray(String csv) { 
    csv=csv.replaceAll("\\s", "");  //remove whitespace
    return csv.split(",");
  }
  /**
   * Writes every restorable input under the keys the constructor reads. The checkbox is stored as
   * "yes" or "no".
   */
  private void saveSettings() {
    Cache c= Cache.getCache("generator_options");
    c.put("old", jOld.getFile().getAbsolutePath());
    c.put("new", jNew.getFile().getAbsolutePath());
    c.put("output_jar", jOutput.getFile().getAbsolutePath());
    c.put("file_servers", taServers.getText());
    c.put("excludes", taExcludes.getText());
    c.put("config_file", jConfig.getFile().getAbsolutePath());
    c.put("xicons", taxIcons.getText());
    c.put("autoname", cbAutoName.isSelected()?"yes":"no");
    c.put("news", taNews.getText());
  }

  public static void main(String[] args) {
    try {
      // Falls back to the default look and feel if the system one cannot be set.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch(Exception e) {
      e.printStackTrace();
    }
    Generator frame = new Generator();
    frame.setSize(new Dimension(640,640));

    frame.setTitle("Creating installation");
    //Validate frames that have preset sizes
    frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The frame size is clamped to the screen before centering. A 640×640 frame on a 1280×800
    // screen is placed at (320, 80).
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
   }
  // save settings and exit
  protected void processWindowEvent(WindowEvent e) {
    // Default window handling runs first. On closing, the settings are saved and the JVM exits, so
    // the close box behaves like the Exit button.
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      saveSettings();
      System.exit(0);
    }
  }

  void bExit_actionPerformed() {
    saveSettings();    System.exit(0);
  }
  /**
   * Does nothing unless the checkbox is on. The jar goes in the config file's folder, named from
   * both versions' clean names joined by "_to_". Clean names "1.0" and "1.1", for example, give
   * "1.0_to_1.1.jar". It also shows those clean names in the From and to fields.
   */
  void autoName() { 
    if(cbAutoName.isSelected()) {
      try {
          File joRoot = jConfig.getFile().getParentFile();
          String name;
          try {
            TargetVersion from = new TargetVersion(jOld.getFile());
            TargetVersion to = new TargetVersion(jNew.getFile());
            name=from.getCleanName()+"_to_"+to.getCleanName()+".jar";
            taFrom.setText(from.getCleanName());
            taTo.setText(to.getCleanName());
            
          }
          catch(Exception ex){ 
            // If either installation's version cannot be read, a random name such as
            // "u0.4817….jar" is used instead, so generation can still proceed.
            name="u"+Math.random()+".jar";
          }
          jOutput.setFileName(new File(joRoot, name).getAbsolutePath());
      } 
      catch(Error e) {
        // Only an Error, not an Exception, reaches here, and it switches automatic naming off.
        cbAutoName.setSelected(false);
      }
    }
  }
  /**
   * Shared by the old and new choosers, so picking either directory recomputes the output name.
   */
  class AutoNameListener implements ActionListener { 
    public void actionPerformed(ActionEvent e) {
      autoName();
    }
  }
  ActionListener listener = new AutoNameListener();
  /**
   * Output is editable exactly when automatic naming is off, and the name is recomputed at once
   * when it turns on.
   */
  void cbAutoName_actionPerformed() {
    jOutput.setEnabled(!cbAutoName.isSelected());
    autoName();
  }
  /**
   * Moves the new installation into the old slot and reselects new, so the next release can be
   * built from the last one.
   */
  void bNowOld_actionPerformed() { 
    // Both listeners are detached so that no action raised on the two choosers reaches autoName
    // while old and new are half swapped. autoName runs once at the end.
    jNew.removeActionListener(listener);
    jOld.removeActionListener(listener);
    jOld.setFileName(jNew.getFileName());
    // New is set to its own parent folder before jNew.choose() is called.
    jNew.setFileName(jNew.getFile().getParent());
    jNew.choose();
    jNew.addActionListener(listener);
    jOld.addActionListener(listener);
    autoName();
  }
}
