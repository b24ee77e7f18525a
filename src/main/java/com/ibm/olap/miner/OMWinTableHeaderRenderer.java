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
 * Class OMWinTableHeaderRenderer - Provides a display labeled text from a column in a table.
 */
public class OMWinTableHeaderRenderer extends JLabel implements TableCellRenderer {
  /**
   * Colors are read from UIManager once, at construction.
   */
  protected Color background;
  protected Color foreground;
  protected boolean has_focus;

  /**
   * Constructor for OMWinTableHeaderRenderer.
   */
  public OMWinTableHeaderRenderer() {
    background = UIManager.getColor("TableHeader.background");
    foreground = UIManager.getColor("TableHeader.foreground");
    // Not opaque, so JLabel does not fill the background; paintComponent fills it instead.
    setOpaque(false);
  }

  /**
   * Return the column heading cell.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    // set the column heading
    setText(value.toString());
    setFont(table.getFont());
    // Every header gets an arrow based on the single static wasAscending flag, not only the sorted
    // column.
    String colHeading;

    // set icon for column heading in a sorted table:
    // upper-arrow signs for ascending; lower-arrow signs for descending
    if (OMWinTableSorter.wasAscending)
      this.setIcon(OMWinWindow.sort_ascending);
    else if (!OMWinTableSorter.wasAscending)
      this.setIcon(OMWinWindow.sort_descending);

    // add tool tips to Expected and Magnitude columns
    setToolTipText(null);
    // Header values are cast to String, so a non-String header throws ClassCastException.
    colHeading = (String) table.getColumnModel().getColumn(column).getHeaderValue();
    Object args[];
    // The Expected tooltip names the measure in the column to its left, so Expected must never be
    // column 0.
    if (colHeading.equals(OMComResource.getPanelText("OM_LBL_COL_EXPECTED"))) {
      // append column name of the previous column to measure name of Expected
      colHeading = (String) table.getColumnModel().getColumn(column - 1).getHeaderValue();
      args = new Object[1];
      args[0] = colHeading;
      OMWinWindow.formatter.applyPattern(OMComResource.getPanelText("OM_TTP_COL_EXPECTED"));
      setToolTipText(OMWinWindow.formatter.format(args));
    }

    else if (colHeading.equals(OMComResource.getPanelText("OM_LBL_COL_MAGNITUDE")))
      setToolTipText(OMComResource.getPanelText("OM_TTP_COL_MAGNITUDE"));

    setForeground(foreground);
    setBackground(background);
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    this.has_focus = hasFocus;
    return this;

  } // end of getTableCellRendererComponent

  /**
   * Override the method "paintComponent".
   */
  public void paintComponent(Graphics g) {
    Color bColor = getBackground();
    Icon theIcon = getIcon();
    int x = 0;
    g.setColor(bColor);

    if (theIcon != null && getText() != null) {
      // The fill starts after the icon and its gap, leaving the icon area unpainted.
      x = theIcon.getIconWidth() + getIconTextGap();
    }
    g.fillRect(x, 0, getWidth() - 1 - x, getHeight() + 1);

    // The label paints its icon and text over the fill.
    super.paintComponent(g);
  }

}// end of OMWinTableHeaderRenderer
