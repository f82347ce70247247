/*
 * A Swing row that lets the user type a path or browse for one, and tells listeners when it is
 * set. Pressing Enter in the text field and approving the chooser both end in fireAction.
 * fireAction sends each registered ActionListener an event whose command is the current text. The
 * chooser's selection mode, and whether it opens as a save dialog, come from selectionMode and
 * allowNew, which are set beforehand.
 */
package org.telrivio.amSpacks;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A row with a label, an editable path and a button that opens a file chooser.
 */
public class JFile extends JPanel {
  private static final long serialVersionUID = 1L;
  JLabel label = new JLabel();
  JTextField path = new JTextField();
  JButton bChoose = new JButton("...");
  /**
   * Applied to a new JFileChooser on each choose, so a change takes effect the next time the
   * chooser opens.
   */
  int selectionMode = JFileChooser.FILES_ONLY;
  /**
   * When true, the chooser opens as a save dialog, which accepts a name that does not exist yet.
   */
  boolean allowNew = false;

  public JFile() {
    setLayout(new BorderLayout(4, 0));
    add(label, BorderLayout.WEST);
    add(path, BorderLayout.CENTER);
    add(bChoose, BorderLayout.EAST);
    path.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fireAction();
      }
    });
    bChoose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        choose();
      }
    });
  }

  public void setText(String text) {
    label.setText(text);
  }

  public void setToolTipText(String text) {
    super.setToolTipText(text);
    path.setToolTipText(text);
  }

  public void setSelectionMode(int mode) {
    selectionMode = mode;
  }

  public void setAllowNew(boolean allow) {
    allowNew = allow;
  }

  public void setFileName(String name) {
    path.setText(name);
  }

  public String getFileName() {
    return path.getText();
  }

  public File getFile() {
    return new File(path.getText());
  }

  /**
   * Passes the state on to the text field and button, so disabling the row disables both of them
   * too.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    path.setEnabled(enabled);
    bChoose.setEnabled(enabled);
  }

  /**
   * Opens the chooser at the present path; on approval takes the chosen path and fires the
   * action listeners.
   */
  public void choose() {
    JFileChooser chooser = new JFileChooser(getFile());
    chooser.setFileSelectionMode(selectionMode);
    int answer = allowNew ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
    if (answer == JFileChooser.APPROVE_OPTION) {
      setFileName(chooser.getSelectedFile().getAbsolutePath());
      fireAction();
    }
  }

  public void addActionListener(ActionListener l) {
    // Kept in the JComponent's own listenerList under ActionListener.class, where fireAction looks
    // them up.
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  void fireAction() {
    // The action command carries the path text, so a listener can read it from the event.
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getFileName());
    for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
      l.actionPerformed(e);
    }
  }
}
