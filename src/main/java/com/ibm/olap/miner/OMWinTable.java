package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DecimalFormat;
import java.text.Format;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Provides a printable JTable component backed by a table sorter.
 */
public class OMWinTable extends JTable implements Printable {
  /**
   * Print state is static and shared by all tables: y is the next row to print and x is the next
   * column.
   */
  private static Point saveRowCol = new Point(0, 0);
  /**
   * Counts calls to print, not pages, since each page index is requested twice.
   */
  private static int pageNumber = 0;

  OMWinTable(OMWinTableSorter sorter) {
    super(sorter);
    this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // on focus gained, pass focus to the tree unless this is the deviations table
    addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // Only the deviations table keeps focus; every other table passes it to the tree.
        if (!OMWinTableModel.tableType.equals("dev"))
          OMWinWindow.treePanel.requestFocus();
        else
          selectRow();
      }

      public void focusLost(FocusEvent e) {
      }
    });

    // add Accessible Information
    this.getAccessibleContext().setAccessibleName("OMWinTable");
    this.getAccessibleContext().setAccessibleDescription(
        "A table of information related to the selected tree node on the left");

  }

  public TableCellRenderer getCellRenderer(int row, int column) {
    // use the custom renderer for the first column unless this is the deviations table
    if ((column == 0) && (!OMWinTableModel.tableType.equals("dev"))) {
      // A new renderer is created on every call for column 0.
      return new OMWinTableRenderer();
    } else {
      return super.getCellRenderer(row, column);
    }
  }

  /**
   * Reselect the row that was selected previously when focus come back to this window If there are more than 1 row in
   * selection, disable all other menus but Close, because multiselection is available.
   */
  protected void selectRow() {
    // selectedRow of -1 means no row is remembered. The remembered row is restored only when
    // nothing is currently selected.
    if ((OMWinWindow.selectedRow != -1) && (OMWinWindow.table.getSelectedRowCount() < 1)) {
      // If there is no row selected, select last row which selected previously.
      try {
        OMWinWindow.table.setRowSelectionInterval(OMWinWindow.selectedRow, OMWinWindow.selectedRow);
      }
      catch (IllegalArgumentException ex) {
        // If the remembered row is out of range, fall back to row 0; if the table is empty, forget
        // the row. Both fallbacks return before the Deviations menu items are updated.
        try {
          OMWinWindow.table.setRowSelectionInterval(0, 0);
          return;
        }
        catch (IllegalArgumentException ex2) {
          OMWinWindow.selectedRow = -1;
          return;
        }
      }
      // set enabaled or disabled items of Deviations menu
      OMWinWindow.actionBar.setDeviationMenuItems();
    } else if (OMWinWindow.table.getSelectedRowCount() > 1) {
      // If there are more than 1 row in selection, disable all other menu items but Close.
      OMWinActionBar.menuItemDisplay.setEnabled(false);
    }
  }

  /**
   * Override method "isFocusTraversable". Return true if focus is in Deviations table.
   */
  public boolean isFocusTraversable() {
    // Only the deviations table takes part in focus traversal.
    if (OMWinTableModel.tableType.equals("dev"))
      return true;

    return false;

  }

  /**
   * print columns under headder. <br>
   * The printout will be such as:<br>
   * Width will be at least one column and continuous into the next page. Length will be as many rows as fit in the
   * page height.
   */
  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    // A call with pageIndex 0 and a count other than 1 starts a new job. Example: page 0 uses
    // counts 1 (probe) and 2 (draw), page 1 uses counts 3 and 4.

    // If pageIndex = 0, and the previous print action does not end
    // successfully, then reset to start printing from page 1.
    if ((pageIndex == 0) && (pageNumber != 1))
      pageNumber = 0;

    if (pageNumber == 0) {
      saveRowCol.y = 0;
      saveRowCol.x = 0;
    }
    pageNumber = pageNumber + 1;

    // every page index is requested twice; only the second call draws
    if (pageNumber % 2 != 0) {
      System.gc();
      // When all rows are printed, return NO_SUCH_PAGE and clear the state so the next job starts
      // fresh.
      if (saveRowCol.y >= getRowCount()) {
        saveRowCol.y = 0;
        saveRowCol.x = 0;
        pageNumber = 0;
        return NO_SUCH_PAGE;
      } else {
        return PAGE_EXISTS;
      }
    }

    // Moves the origin to the imageable area, so drawing starts at 0,0.
    g.translate((int) pf.getImageableX(), (int) pf.getImageableY());

    int iw = (int) Math.round(pf.getImageableWidth());
    int ih = (int) Math.round(pf.getImageableHeight()) - 40;
    // drawPage advances saveRowCol in place for the next page.
    drawPage(g, pf, pageIndex, saveRowCol, iw, ih);

    System.gc();
    return Printable.PAGE_EXISTS;
  }

  /**
   * Draws as many whole columns, starting at rowCol.x, as fit within pageWidth, and always the
   * first one. Example: widths 100, 100, 100 on a page 250 wide draw columns 0 and 1 and leave
   * rowCol.x = 2, so the same rows continue on the next page.
   */
  private void drawPage(Graphics g, PageFormat pf, int pageIndex, Point rowCol, int pageWidth, int pageHeight) {

    int row = rowCol.y;
    int col = rowCol.x;
    int columns = OMWinWindow.tableModel.getColumnCount();

    int remainingWidth = pageWidth;
    int xLocation = col;
    int top = drawPageHeader(g, pageIndex, pf);
    int lastRow = 0;
    int x = 0;
    TableColumnModel columnModel = this.getColumnModel();
    TableColumn column = columnModel.getColumn(xLocation);
    while ((remainingWidth >= column.getWidth()) || (xLocation == col)) {
      lastRow = drawColumn(g, column, xLocation, x, top, row, pageHeight);

      remainingWidth = remainingWidth - column.getWidth();
      x = x + column.getWidth();
      xLocation = xLocation + 1;
      if (xLocation >= columns) {
        // The row advances only after the last column, to one past the last row drawn.
        rowCol.y = lastRow + 1;
        rowCol.x = 0;
        return;
      }
      column = columnModel.getColumn(xLocation);
    }
    rowCol.x = xLocation;
  }

  /**
   * Draws the page number, e.g. "-3-" for pageIndex 2, starting at the horizontal middle. Returns
   * the ascent, which callers use as the top offset.
   */
  int drawPageHeader(Graphics g, int pageIndex, PageFormat pf) {
    int x = (int) Math.round(pf.getImageableWidth());
    x = x / 2;

    java.awt.FontMetrics fm = getFontMetrics(getFont());
    int h = fm.getAscent();
    g.setFont(getFont());
    g.setColor(Color.black);
    g.drawString("-" + (pageIndex + 1) + "-", x, h);
    return h;
  }

  private int drawColumn(Graphics g, TableColumn column, int xLocation, int x, int top, int row, int pageHeight) {
    // Leaves a 20-unit gap below the page number before the header row.
    top = top + 20;
    int yPos = top;

    // print headder cell
    Font headerFont = getFont().deriveFont(Font.BOLD);
    g.setFont(headerFont);
    String headerStr = (String) column.getIdentifier();
    headerStr = getFitableString(headerStr, column.getWidth());
    g.drawString(headerStr, x, yPos);

    java.awt.FontMetrics fm = g.getFontMetrics();
    int h = fm.getAscent();
    yPos = yPos + h;

    // print all cells in this column
    g.setFont(getFont());
    g.setColor(Color.black);
    int y = pageHeight;
    int colunmnRow = row;
    // Groups thousands and keeps up to three fraction digits, e.g. 1234.5 gives "1,234.5".
    // Non-numeric values make format throw, and the catch falls back to toString.
    Format formatter = new DecimalFormat("###,###.###");

    // y counts down the remaining height by one ascent per row; the loop stops at the page bottom
    // or after the last row.
    while (y > h) {
      String cellStr = null;
      try {
        Object obj = OMWinWindow.tableModel.getValueAt(colunmnRow, xLocation);
        cellStr = formatter.format(obj);
      }
      catch (Exception ecx) {
        cellStr = OMWinWindow.tableModel.getValueAt(colunmnRow, xLocation).toString();
      }
      cellStr = getFitableString(cellStr, column.getWidth());
      g.drawString(cellStr, x, yPos);
      y = y - h;
      colunmnRow = colunmnRow + 1;
      if (colunmnRow >= getRowCount())
        break;
      yPos = yPos + h;
    }

    // Returns the index of the last row drawn.
    return (colunmnRow - 1);
  }

  /**
   * Returns the value unchanged if it is narrower than width. Otherwise it drops characters from
   * the end until the text is under width - 1. Returns null if width is not positive or no prefix
   * fits.
   */
  private String getFitableString(String value, int width) {
    if (width <= 0)
      return null;
    java.awt.FontMetrics fm = getFontMetrics(getFont());
    if (fm.stringWidth(value) < width)
      return value;
    for (int i = 0; i < value.length(); i = i + 1) {
      String newValue = new String(value.substring(0, value.length() - i));
      if (fm.stringWidth(newValue) < width - 1)
        return newValue;
    }
    return null;
  }

}// end of OMWinTable
