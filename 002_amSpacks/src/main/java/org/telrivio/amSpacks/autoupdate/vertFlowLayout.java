/*
 * Lays out a container as a single column, giving each visible child its preferred height and the
 * full inner width, one below another. The preferred size is the widest child by the sum of the
 * heights, plus the insets, and the minimum size is the same.
 */
package org.telrivio.amSpacks.autoupdate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom at their preferred heights and the container's
 * width. Holds no state, so one instance serves every container.
 */
public class vertFlowLayout implements LayoutManager {
  public static final vertFlowLayout instance = new vertFlowLayout();

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    Dimension d = new Dimension(0, in.top + in.bottom);
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        Dimension p = c.getPreferredSize();
        d.width = Math.max(d.width, p.width);
        d.height += p.height;
      }
    }
    d.width += in.left + in.right;
    return d;
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top;
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        int h = c.getPreferredSize().height;
        // The width comes from the parent, not the child, so a child wider than the container is
        // narrowed to fit it.
        c.setBounds(in.left, y, parent.getWidth() - in.left - in.right, h);
        y += h;
      }
    }
  }
}
