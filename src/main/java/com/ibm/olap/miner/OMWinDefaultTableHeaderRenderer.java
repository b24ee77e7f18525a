/*
 * Renders table header cells as a label with two leading spaces, using the table's font and the
 * look and feel's header colors and border. Headers matching the expected-value text get a tooltip
 * built from the header of the column to their left. Headers matching the magnitude text get a
 * fixed tooltip and also widen their column to fit. Since the label is not opaque, paintComponent
 * fills the background itself, to the right of any icon.
 */
package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OMWinDefaultTableHeaderRenderer extends JLabel implements TableCellRenderer
{
   /**
    * Taken once when the renderer is created, so a later look-and-feel change does not reach an
    * existing instance.
    */
   protected Color background = UIManager.getColor("TableHeader.background");
   protected Color foreground = UIManager.getColor("TableHeader.foreground");
   protected boolean   has_focus;
   
   public OMWinDefaultTableHeaderRenderer()
   {
      super();
      // Non-opaque, so JLabel does not fill the whole cell; paintComponent fills only the area
      // right of the icon.
      setOpaque(false);
   }
   
   public Component getTableCellRendererComponent(JTable table, Object value, 
         boolean isSelected, boolean hasFocus, int row, int column)
   {
      // The header value must not be null, because toString is called on it.
      setText("  " + value.toString());
      setFont(table.getFont());
      setForeground(foreground);
      setBackground(background);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      // Cleared on every call because one renderer instance draws all columns, and a tooltip left
      // from one column would show on the next.
      setToolTipText(null);

      TableColumn col = table.getColumnModel().getColumn(column);
      // Header values must be Strings, or this cast fails.
      String columnName = (String)col.getHeaderValue();
      if(columnName.equals(OMComResource.getPanelText("OM_LBL_COL_EXPECTED")))
      {
         // Reads the column to the left, so the expected column must never be column 0.
         String prevColName = (String)table.getColumnModel().getColumn(column-1).getHeaderValue();
         Object[] params = {prevColName};
         // The shared formatter is given the tooltip pattern each time, and the previous header is
         // passed in as its first argument.
         OMWinWindow.formatter.applyPattern(OMComResource.getPanelText("OM_TTP_COL_EXPECTED"));
         setToolTipText(OMWinWindow.formatter.format(params));
      }
      else if(columnName.equals(OMComResource.getPanelText("OM_LBL_COL_MAGNITUDE")))
      {
         setToolTipText(OMComResource.getPanelText("OM_TTP_COL_MAGNITUDE"));
         // Width is the text width plus 20 pixels, for example 60 + 20 = 80, and it is set again
         // on each render.
         col.setPreferredWidth(getFontMetrics(getFont()).stringWidth(value.toString())+20);
      }
      this.has_focus = hasFocus;
      return this;
   }

   /**
    *  Paint the renderer, filling the background only to the right of
    *  the icon, then painting the label itself.
    *
    *  @param  g  the Graphics context in which to paint
    *  @see  javax.swing.JComponent#paintComponent
    */
   public void paintComponent(Graphics g)
   {
      // Paint node background, but not the border.
      Color bg = getBackground();
      Icon icon = getIcon();
      g.setColor(bg);
      int iw = 0;
      
      if ((icon != null) && (getText() != null))
      {
         // For example, a 16-pixel icon with a 4-pixel gap gives iw = 20, so the fill starts at x
         // = 20.
         iw = icon.getIconWidth() + getIconTextGap();
      }

      // Fills from iw to one pixel short of the right edge, and one pixel past the bottom.
      g.fillRect(iw, 0, getWidth() - 1 - iw, getHeight() + 1);
      
      // Paint component foreground.
      super.paintComponent(g);
   }
}
