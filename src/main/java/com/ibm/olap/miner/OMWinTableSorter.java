package com.ibm.olap.miner;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Table model of OMWinWindow.table: shows the rows of an OMWinTableModel in sorted order. Row
 * indexes given to and taken from this model are view rows; indexes maps them to model rows.
 */
public class OMWinTableSorter extends AbstractTableModel implements TableModelListener {
  /**
   * Direction of the last sort, shared by all sorters. OMWinTableHeaderRenderer reads it to pick
   * the arrow of the sorted column.
   */
  static boolean wasAscending = true;

  private OMWinTableModel model;
  /**
   * indexes[viewRow] is the model row shown at viewRow.
   */
  private Integer[] indexes = new Integer[0];
  /**
   * Model column of the last sort, -1 while the rows are in model order.
   */
  private int sortingColumn = -1;
  private OMWinTableHeaderRenderer headerRenderer = new OMWinTableHeaderRenderer();

  /**
   * Constructor for OMWinTableSorter.
   */
  public OMWinTableSorter(OMWinTableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    reallocateIndexes();
  }

  /**
   * Puts the rows back in model order for the model's current row count.
   */
  private void reallocateIndexes() {
    int rowCount = model.getRowCount();
    indexes = new Integer[rowCount];
    for (int i = 0; i < rowCount; i++)
      indexes[i] = new Integer(i);
    sortingColumn = -1;
  }

  /**
   * Implements TableModelListener. Every model event may change the rows (the model rebuilds its
   * columns itself and then fires a data-changed event), so the index is rebuilt before the event
   * is passed on to the table.
   */
  public void tableChanged(TableModelEvent e) {
    reallocateIndexes();
    fireTableChanged(e);
  }

  public int getRowCount() {
    return indexes.length;
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column) {
    return model.isCellEditable(indexes[row].intValue(), column);
  }

  /**
   * Returns the value shown at the given view row.
   */
  public Object getValueAt(int row, int column) {
    return model.getValueAt(indexes[row].intValue(), column);
  }

  /**
   * Returns the value of a cell as a number, or null when it is not a number. Float cells and
   * numeric strings such as a deviation count are numbers; labels such as HIGHER are not.
   */
  private static Double toNumber(Object value) {
    if (value instanceof Number)
      return new Double(((Number) value).doubleValue());
    if (value == null)
      return null;
    try {
      return Double.valueOf(value.toString().trim());
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Sorts the rows by the given model column. Numbers sort before text and compare by value; text
   * compares by the collation of the default locale. Equal cells keep their model order.
   */
  private void sortByColumn(final int column, final boolean ascending) {
    final Collator collator = Collator.getInstance();
    Arrays.sort(indexes, new Comparator() {
      public int compare(Object o1, Object o2) {
        Object v1 = model.getValueAt(((Integer) o1).intValue(), column);
        Object v2 = model.getValueAt(((Integer) o2).intValue(), column);
        Double n1 = toNumber(v1);
        Double n2 = toNumber(v2);
        int result;
        if ((n1 != null) && (n2 != null))
          result = n1.compareTo(n2);
        else if (n1 != null)
          result = -1;
        else if (n2 != null)
          result = 1;
        else
          result = collator.compare(v1 == null ? "" : v1.toString(), v2 == null ? "" : v2.toString());
        return ascending ? result : -result;
      }
    });
    sortingColumn = column;
    wasAscending = ascending;
    fireTableDataChanged();
  }

  /**
   * A click on a column header sorts by that column in ascending order; a second click on the same
   * column reverses the order. The sorted column's header shows the direction.
   */
  public void addMouseListenerToHeaderInTable(JTable table) {
    final JTable tableView = table;
    MouseAdapter listMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = tableView.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        if (viewColumn == -1)
          return;
        int column = tableView.convertColumnIndexToModel(viewColumn);
        if (column == -1)
          return;
        boolean ascending = (column == sortingColumn) ? !wasAscending : true;
        sortByColumn(column, ascending);
        // only the sorted column shows the arrow; the others use the header's default renderer
        for (int i = 0; i < columnModel.getColumnCount(); i++)
          columnModel.getColumn(i).setHeaderRenderer(i == viewColumn ? headerRenderer : null);
        tableView.getTableHeader().repaint();
      }
    };
    tableView.getTableHeader().addMouseListener(listMouseListener);
  }

  /**
   * Searches the cells for text, row by row in view order, starting after the selected row of
   * OMWinWindow.table and going on from the first row up to the selected one. The row found is
   * selected and scrolled into view. Returns 0 if the text was found, -1 otherwise.
   */
  public int findString(String text, boolean caseSensitive) {
    JTable table = OMWinWindow.table;
    int rows = getRowCount();
    int cols = getColumnCount();
    int start = table.getSelectedRow() + 1;
    for (int i = 0; i < rows; i++) {
      int row = (start + i) % rows;
      for (int col = 0; col < cols; col++) {
        Object value = getValueAt(row, col);
        if (value == null)
          continue;
        String cell = value.toString();
        boolean found = false;
        for (int k = 0; (k + text.length() <= cell.length()) && !found; k++)
          found = cell.regionMatches(!caseSensitive, k, text, 0, text.length());
        if (found) {
          table.setRowSelectionInterval(row, row);
          table.scrollRectToVisible(table.getCellRect(row, col, true));
          OMWinWindow.selectedRow = row;
          return 0;
        }
      }
    }
    return -1;
  }

}// end of OMWinTableSorter
