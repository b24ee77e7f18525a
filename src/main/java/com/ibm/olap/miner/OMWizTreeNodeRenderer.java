package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree cell renderer shared by the wizard's outline, definition and summary trees. Nodes hold an
 * OMWizIconData or a plain String. A member whose disable flag is set is drawn disabled.
 */
public class OMWizTreeNodeRenderer extends JLabel implements TreeCellRenderer {
  protected Color selectedTextColor = UIManager.getColor("Tree.selectionForeground");
  protected Color notSelectedTextColor = UIManager.getColor("Tree.textForeground");
  protected Color bgSelectedTextColor = UIManager.getColor("Tree.selectionBackground");
  protected Color bgNotSelectedTextColor = UIManager.getColor("Tree.textBackground");
  protected Color borderSelectedColor = UIManager.getColor("Tree.selectionBorderColor");
  /**
   * State of the latest getTreeCellRendererComponent call, read by paintComponent.
   */
  protected boolean node_selected, has_focus;

  public OMWizTreeNodeRenderer() {
    setOpaque(false); // the background is painted by paintComponent, behind the text only
  }

  /**
   * Text is the user object's toString(). The icon is the leaf icon for a leaf, the expanded icon
   * when expanded, else the unexpanded one; plain labels get none.
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean node_selected,
      boolean expanded, boolean leaf, int row, boolean has_focus) {
    Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
    setText(userObject.toString());

    boolean disabled = false;
    if (userObject instanceof OMWizIconData) {
      OMWizIconData data = (OMWizIconData) userObject;
      if (leaf)
        setIcon(data.getLeafIcon());
      else if (expanded)
        setIcon(data.getExpandedIcon());
      else
        setIcon(data.getUnexpandedIcon());
      if (data.getObject() instanceof OMJniOlapMember)
        disabled = ((OMJniOlapMember) data.getObject()).disable;
    } else {
      setIcon(null);
    }
    // One label serves every cell, so the state is set on every call.
    setEnabled(!disabled);
    setFont(tree.getFont());

    if (node_selected) {
      setForeground(selectedTextColor);
      setBackground(bgSelectedTextColor);
    } else {
      setForeground(notSelectedTextColor);
      setBackground(bgNotSelectedTextColor);
    }
    this.node_selected = node_selected;
    this.has_focus = has_focus;
    return this;
  }

  /**
   * Paints the background behind the text, and a border around the focused node.
   */
  public void paintComponent(Graphics g) {
    Icon icon = getIcon();
    int iconWidth = 0;

    // The icon sits on the left, or on the right for right-to-left text; it gets no background.
    if (icon != null && getText() != null)
      iconWidth = icon.getIconWidth() + getIconTextGap();
    int offset = (OMComResource.getCompOrientation() == ComponentOrientation.RIGHT_TO_LEFT) ? 0 : iconWidth;
    int drawWidth = getWidth() - iconWidth - 1;

    g.setColor(getBackground());
    g.fillRect(offset, 0, drawWidth, getHeight() + 1);

    if (has_focus) {
      g.setColor(borderSelectedColor);
      g.drawRect(offset, 0, drawWidth, getHeight() - 1);
    }
    super.paintComponent(g);
  }
}
