package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;


/**
 * One label instance paints every cell, so all state is set again on each call.
 */
public class OMWinTableRenderer
  extends    JLabel
  implements TableCellRenderer
{

  protected Color selectedTextColor        = UIManager.getColor("Table.selectionForeground");
  protected Color notSelectedTextColor     = UIManager.getColor("Table.textForeground");
  protected Color bgSelectedTextColor      = UIManager.getColor("Table.selectionBackground");
  protected Color bgNotSelectedTextColor   = UIManager.getColor("Table.textBackground");
  protected Color borderSelectedColor      = UIManager.getColor("Tree.selectionBorderColor");
  /**
   * Passes the focus flag from the render call to paintComponent.
   */
  protected boolean has_Focus;


  /**
   * Constructor
   */
  public OMWinTableRenderer() {
    super();
    // Not opaque, so JLabel does not fill the whole cell. paintComponent fills only the part
    // beside the icon.
    setOpaque(false);
  }


  /**
   * Implements TableCellRenderer interface.
   * The icon is chosen by the current table type.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {

    // value must not be null.
    setText(value.toString());

    // get icon
    if (OMWinTableModel.tableType.equals("app")) {
      setIcon(OMWinWindow.appIcon);
    }
    else if (OMWinTableModel.tableType.equals("db")) {
      setIcon(OMWinWindow.dbIcon);
    }
    else if (OMWinTableModel.tableType.equals("dd")) {
      setIcon(OMWinWindow.ddIcon);
    }
    else if (OMWinTableModel.tableType.equals("res")) {
      setIcon(OMWinWindow.ddResultIcon);
    }

    setFont( table.getFont() );
    setForeground(isSelected ? selectedTextColor : notSelectedTextColor);
    setBackground(isSelected ? bgSelectedTextColor : bgNotSelectedTextColor);

    this.has_Focus = hasFocus;
    return this;
  }


  /**
   * Overrides paintComponent(Graphics g) of JLabel so that the
   * background and focus border are painted beside the icon
   * rather than over the whole table cell.
   */
  public void paintComponent(Graphics g) {
    Color bgColor = getBackground();
    // get icon
    Icon icon = getIcon();

    g.setColor(bgColor);

    // leave the icon area unpainted when there is an icon and text
    int offset = 0;
    if(( icon != null) && (getText() != null) ) {
      // A 16-pixel icon with a 4-pixel gap starts the fill at x = 20.
      offset = (icon.getIconWidth() + getIconTextGap());
    }

    g.fillRect(offset, 0,  getWidth() - 1 - offset, getHeight() + 1);

    if(has_Focus) {
      g.setColor(borderSelectedColor);
      g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
    }
    // Runs after the fill, so the icon and text are drawn on top of the background and focus
    // border.
    super.paintComponent(g);
  }
}
