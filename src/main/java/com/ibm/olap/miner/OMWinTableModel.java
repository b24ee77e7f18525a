/*
 * Backs the main window's table with a list of row vectors that one of five populate methods
 * refills through OMWinConnection.client: applications, databases of an application, runs of a
 * database, result files of a run, or the deviations in one result. Each populate method sets the
 * static tableType (read by OMWinTableRenderer to choose row icons) and isDeviationTable, then
 * replaces columnNames, fills table, and calls fireTableStructureChanged so the shared
 * OMWinWindow.table rebuilds its columns before any widths are applied. When a populate method
 * catches an exception it calls resetTable and rethrows, so the view is left empty. The deviation
 * listing keeps its fetched results in devs so a later call with useCache can rebuild rows without
 * fetching again.
 */
package com.ibm.olap.miner;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;


public class OMWinTableModel
     extends AbstractTableModel {


  /**
   * Header labels; their count is what getColumnCount reports, so every row vector in table must
   * hold at least this many entries or getValueAt fails.
   */
  String[] columnNames = new String[0];

  /**
   * The deviation listing replaces this with the vector built from devs rather than refilling it
   * in place.
   */
  Vector table = new Vector();   // vector of vectors (one for each row/entry in table)
  /**
   * Last fetched deviation results, kept when other table types are shown and reused by
   * populateDeviationTable when useCache is true.
   */
  public OMSvrResults devs = null;
  /**
   * Set only by populateDeviationTable, to the application and database of the deviations last
   * requested.
   */
  public String app;
  public String db;

  /**
   * Preferred widths that setColumnWidth(String[]) applies by matching each header against its
   * localized label.
   */
  public final int colNameWidth = 200;
  public final int colDescriptionWidth = 250;
  public final int colModifiedWidth = 125;
  public final int colLustRunWidth = 125;
  public final int colCreatedWidth = 125;
  public final int colDeviationsWidth = 100;


  /**
   * Column names as delivered in the deviation results; populateDeviationTable swaps them for
   * localized labels.
   */
  private final String expectedColName   = "Expected";
  private final String magnitudeColName  = "Magnitude";

  /**
   * Static, so one value is shared by every instance and read by the renderer to pick the icon for
   * each cell.
   */
  public static String tableType = "dev";
  /**
   * Checked by OMWinTablePopupListener so that row selection, double clicks and the popup menu act
   * only on the deviation listing.
   */
  public boolean isDeviationTable = false;

/**
 * Implements abstractTableModel
 * return the number of columns in the table.
 */
  public int getColumnCount() {
    return columnNames.length;
  }

/**
 * Implements abstractTableModel
 * return the number of rows in the table.
 */
  public int getRowCount() {
    return table.size();
  }

/**
 * Implements abstractTableModel
 * return the column name for a given column index.
 */
  public String getColumnName(int column) {
    return columnNames[column];
  }

/**
 * Implements abstractTableModel
 * return the value of the given cell specified by the row and column indices.
 */
  public Object getValueAt(int row, int column) {
    // Each element of table is one row, itself a Vector indexed by column.
    return ((Vector) table.get(row)).get(column);
  }

/**
 * Implements abstractTableModel
 */
  public void setValueAt(Object value, int row, int column) {
    Vector vector = (Vector) table.get(row);
    vector.set(column, value);
    table.set(row, vector);
    // Only the one cell is reported, so listeners repaint just that cell.
    fireTableCellUpdated(row, column);
  }

/**
 * Resets the table, removing all rows and columns.
 */
  public void resetTable() {
    table.removeAllElements();
    // With no column names, getColumnCount returns 0 and the rebuilt column model is empty.
    columnNames = new String[0];
    fireTableStructureChanged();
  }

/**
 * populate the table with all OLAP Application names.
 * The Application Descriptions are also retrieved to populate a description "column".
 */
  public void populateAppTable()
         throws OMComSvrClientException {

    // Flags are set before any server call, so they describe the new listing even when the fetch
    // below fails.
    isDeviationTable = false;
    tableType      = "app";

    columnNames = new String[2];
    columnNames[0] = OMComResource.getPanelText("OM_LBL_COL_NAME");
    columnNames[1] = OMComResource.getPanelText("OM_LBL_COL_DESC");

    // Rows are cleared before fetching, so a failure never leaves rows of the previous listing
    // under the new headers.
    table.removeAllElements();

    // disable row selection
    OMWinWindow.table.setRowSelectionAllowed(false);

    try {
      // One call lists the names, then one info call per name, whose first message entry is the
      // description; three applications cost four round trips.
      String[] appNames = OMWinConnection.client.CListOlapApp().message();
      for(int i=0; i < appNames.length; i++) {
        Vector vector = new Vector();
        vector.add(0, appNames[i]);
        vector.add(1, OMWinConnection.client.CGetAppInfo(appNames[i]).message()[0]);
        table.add(i, vector);
      }
    }
    catch(OMComSvrClientException e) {
      // Discards rows added before the failure; resetTable fires a structure change, so the view
      // is empty before the exception reaches the caller.
      resetTable();
      throw e;
    }

    // Must come before setColumnWidth, which looks columns up by index in the view's column model
    // that this call rebuilds.
    fireTableStructureChanged();

    // set column widths
    setColumnWidth(columnNames);
  }

/**
 * populate the table with all OLAP Database names.
 * This populates a table with info regarding the OLAP DBs of an OLAP Application.
 * The Database Descriptions are also retrieved to populate a description "column".
 */
  public void populateDbTable(String appName)
         throws OMComSvrClientException {

    isDeviationTable = false;
    tableType      = "db";

    columnNames = new String[2];
    columnNames[0] = OMComResource.getPanelText("OM_LBL_COL_NAME");
    columnNames[1] = OMComResource.getPanelText("OM_LBL_COL_DESC");

    table.removeAllElements();

    // disable row selection
    OMWinWindow.table.setRowSelectionAllowed(false);

    try {
      // Same pattern as the application listing, scoped to appName.
      String[] dbNames = OMWinConnection.client.CListOlapDb(appName).message();
      for(int i=0; i < dbNames.length; i++) {
        Vector dbVector = new Vector();
        dbVector.add(0, dbNames[i]);
        dbVector.add(1, OMWinConnection.client.CGetDbInfo(appName,dbNames[i]).message()[0]);
        table.add(i, dbVector);
      }
    }
    catch(OMComSvrClientException e) {
      resetTable();
      throw e;
    }

    fireTableStructureChanged();

    // set column widths
    setColumnWidth(columnNames);

  }

/**
 * populate the table with all run names of a database,
 * together with their modification and last run times.
 */
  public void populateDDRunTable(String appName, String dbName)
         throws OMComSvrClientException {

    isDeviationTable = false;
    tableType      = "dd";

    columnNames = new String[3];
    columnNames[0] = OMComResource.getPanelText("OM_LBL_COL_NAME");
    columnNames[1] = OMComResource.getPanelText("OM_LBL_COL_MODIFIED");
    columnNames[2] = OMComResource.getPanelText("OM_LBL_COL_LAST_RUN");

    table.removeAllElements();

    // disable row selection
    OMWinWindow.table.setRowSelectionAllowed(false);

    try {
      OMComSvrClientRC rc = OMWinConnection.client.CListRun(appName, dbName);

      // Short date and short time in the default locale, shared by both time columns.
      DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      String[] runs = rc.message();
      for(int i=0; i < runs.length; i++) {
        Vector runVector = new Vector();
        runVector.add(0, runs[i]);
        String[] runInfo = OMWinConnection.client.CGetRunInfo(appName, dbName, runs[i]).message();
        // runInfo[0] is the modification time in milliseconds since the epoch; zero is shown as a
        // single space instead of the epoch itself.
        if(Long.parseLong(runInfo[0]) != 0) {
          runVector.add(1, dateFormatter.format(new Date(Long.parseLong(runInfo[0]))));
        } else {
          runVector.add(1, " ");
        }
        // runInfo[1] is the last-run time, with the same zero rule as the modification time.
        if(Long.parseLong(runInfo[1]) != 0) {
          runVector.add(2, dateFormatter.format(new Date(Long.parseLong(runInfo[1]))));
        } else {
          runVector.add(2, " ");
        }
        table.add(i, runVector);
      }
    }
    catch(OMComSvrClientException e) {
      resetTable();
      throw e;
    }

    fireTableStructureChanged();

    // set column widths
    setColumnWidth(columnNames);

  }


/**
 * populate the table with all result files of a run.
 */
  public void populateDDResultTable(String appName, String dbName, String runName)
         throws OMComSvrClientException {

    isDeviationTable = false;
    tableType      = "res";

    columnNames = new String[3];
    columnNames[0] = OMComResource.getPanelText("OM_LBL_COL_NAME");
    columnNames[1] = OMComResource.getPanelText("OM_LBL_COL_CREATED");
    columnNames[2] = OMComResource.getPanelText("OM_LBL_COL_DEVIATIONS");

    table.removeAllElements();

    // disable row selection
    OMWinWindow.table.setRowSelectionAllowed(false);

    try {
      OMComSvrClientRC rc = OMWinConnection.client.CListRunResFiles(appName, dbName, runName);

      DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      String[] resultNames = rc.message();
      for(int i=0; i < resultNames.length; i++) {
        Vector vector = new Vector();
        vector.add(0, resultNames[i]);
        String[] resultInfo = OMWinConnection.client.CGetResInfo(appName, dbName, runName, resultNames[i]).message();
        // The creation time is always formatted; unlike the run listing there is no zero check.
        vector.add(1, formatter.format(new Date(Long.parseLong(resultInfo[0]))));
        // A count of "-1" is shown blank; any other string is shown as delivered.
        if(resultInfo[1].equals("-1")) {
          vector.add(2, " ");
        } else {
          vector.add(2, resultInfo[1]);
        }
        table.add(i, vector);
      }

    }
    catch(OMComSvrClientException e) {
      resetTable();
      throw e;
    }


    fireTableStructureChanged();

    // set column widths
    setColumnWidth(columnNames);

  }


/**
 * populate the table with deviations.
 * This populates a table with deviations of an set of OLAP results.
 */
  public void populateDeviationTable(String appName, String dbName, String ddName, String resultName,
                                     boolean useCache)
         throws Exception {

    // Set before fetching, so after a failure isDeviationTable stays true while the table is
    // empty.
    isDeviationTable = true;
    tableType      = "dev";

    app = appName;
    db  = dbName;

    // enable row selection
    OMWinWindow.table.setRowSelectionAllowed(true);

    try {
      // Fetches only when nothing is cached or the caller asks for fresh data; with useCache true
      // and devs already set, ddName and resultName are not consulted.
      if(devs == null || !useCache) devs = OMWinConnection.client.GetRunResContent(appName, dbName, ddName, resultName);
      String[] cols = devs.getColumnNames();

      // reset expected and magnitude col names
      for(int i = 0; i < cols.length; i++) {
        // Only the Expected and Magnitude names are replaced, in place in the array returned by
        // devs; every other name is kept as delivered.
        if(cols[i].equals(expectedColName)) {
          cols[i] = OMComResource.getPanelText("OM_LBL_COL_EXPECTED");
        } else if(cols[i].equals(magnitudeColName)) {
          cols[i] = OMComResource.getPanelText("OM_LBL_COL_MAGNITUDE");
        }
      }

      columnNames = cols;
      // The alias menu item selects the row builder; the alias form passes the connection's host,
      // credentials and server encoding, which is what can raise the UnsupportedEncodingException
      // handled below.
      if (OMWinActionBar.menuItemDisplayAliases.getState()) {
    	table = devs.getDeviationsTableWithAliases(OMWinConnection.client.GetOlapHostname(),
                                                 OMWinConnection.client.GetUsername(),
                                                 OMWinConnection.client.GetPassword(),
                                                 appName, dbName,
                                                 OMWinConnection.client.GetServerEncoding());
      }
      else {
    	table = devs.getDeviationsTable();
      }
    }
    catch(OMComSvrClientException e) {
      // Return codes 391 and 392 each format their own message with the result name and offer to
      // delete the run file. The exception is rethrown either way.
      if(e.rc == Integer.parseInt(OMComResource.RC_GETRES_FAILED)) {
        Object[] arguments = {resultName};
        OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1304"));
        String output = OMWinWindow.formatter.format(arguments);
        int dialogRC = OMComMessageDialog.showConfirmDialog(OMWinTree.olapMinerFrame, output,
                                                            OMComResource.getPanelText("OM_TTL_CONFIRMDELETE"),
                                                            JOptionPane.YES_NO_OPTION,
                                                            JOptionPane.QUESTION_MESSAGE);
        // Repainted after the dialog closes, before any delete.
        OMWinTree.olapMinerFrame.repaintWindow();
        if (dialogRC == JOptionPane.YES_OPTION) {
          OMWinWindow.actionBar.deleteRunFile();
        }
      }
      else if(e.rc == Integer.parseInt(OMComResource.RC_GETRES_INTERRUPTED)) {
        Object[] arguments = {resultName};
        OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1305"));
        String output = OMWinWindow.formatter.format(arguments);
        int dialogRC = OMComMessageDialog.showConfirmDialog(OMWinTree.olapMinerFrame, output,
                                                            OMComResource.getPanelText("OM_TTL_CONFIRMDELETE"),
                                                            JOptionPane.YES_NO_OPTION,
                                                            JOptionPane.QUESTION_MESSAGE);
        OMWinTree.olapMinerFrame.repaintWindow();
        if (dialogRC == JOptionPane.YES_OPTION) {
          OMWinWindow.actionBar.deleteRunFile();
        }
      } else {
        OMComMessageDialog.showMessageDialog(OMWinTree.olapMinerFrame, e.toString(),
                                             OMComResource.getPanelText("OM_TTL_ERROR"),
                                             JOptionPane.ERROR_MESSAGE, true);
        // A return code of -999 ends the application after its error dialog has been shown.
        if(e.rc == -999) {
          System.exit(0);
        }
        OMWinTree.olapMinerFrame.repaintWindow();
      }
      // Every catch branch ends the same way: clear the table and rethrow to the caller.
      resetTable();
      throw e;
    }
    catch (OMComJniOlapException e) {
      OMComMessageDialog.showMessageDialog(OMWinTree.olapMinerFrame, e.ess_msg,
                                           OMComResource.getPanelText("OM_TTL_ERROR"),
                                           JOptionPane.ERROR_MESSAGE, true);
      OMWinTree.olapMinerFrame.repaintWindow();
      resetTable();
      throw e;
    }
    catch (UnsupportedEncodingException e) {
      OMComMessageDialog.showMessageDialog(OMWinTree.olapMinerFrame, OMComResource.getMessage("1210"),
                                           OMComResource.getPanelText("OM_TTL_ERROR"),
                                           JOptionPane.ERROR_MESSAGE, true);
      OMWinTree.olapMinerFrame.repaintWindow();
      resetTable();
      throw e;
    }
    catch (Exception e) {
      OMComMessageDialog.showMessageDialog(OMWinTree.olapMinerFrame, e.getLocalizedMessage(),
                                           OMComResource.getPanelText("OM_TTL_ERROR"),
                                           JOptionPane.ERROR_MESSAGE, true);
      OMWinTree.olapMinerFrame.repaintWindow();
      resetTable();
      throw e;
    }


    // Reached only when the rows were built without an exception.
    fireTableStructureChanged();

    // tell the user when no deviations were found
    if(table.size() == 0) {
      OMComMessageDialog.showMessageDialog(OMWinTree.olapMinerFrame, OMComResource.getMessage("1209"),
                                           OMComResource.getPanelText("OM_TTL_MESSAGE"),
                                           JOptionPane.INFORMATION_MESSAGE, true);
      OMWinTree.olapMinerFrame.repaintWindow();
    }
  }


  /**
   * Gives the first size columns one shared width; size above the view's column count makes
   * getColumn throw.
   */
  private void setColumnWidth(int size, int width) {
    TableColumn tc = null;
    for(int i = 0; i < size; i++) {
      tc = OMWinWindow.table.getColumnModel().getColumn(i);
      tc.setPreferredWidth(width);
    }
  }

  /**
   * Widths are chosen by header text, so the order of columns does not matter; a header matching
   * none of the labels, such as a deviation column, keeps its default width.
   */
  private void setColumnWidth(String[] cols) {
    TableColumn tc = null;
    for(int i = 0; i < cols.length; i++) {
      tc = OMWinWindow.table.getColumnModel().getColumn(i);

      if (cols[i].equals( OMComResource.getPanelText("OM_LBL_COL_NAME") )) {
        tc.setPreferredWidth(colNameWidth);
      }
      else if (cols[i].equals( OMComResource.getPanelText("OM_LBL_COL_DESC") )) {
        tc.setPreferredWidth(colDescriptionWidth);
      }
      else if (cols[i].equals( OMComResource.getPanelText("OM_LBL_COL_MODIFIED") )) {
        tc.setPreferredWidth(colModifiedWidth);
      }
      else if (cols[i].equals( OMComResource.getPanelText("OM_LBL_COL_LAST_RUN") )) {
        tc.setPreferredWidth(colLustRunWidth);
      }
      else if (cols[i].equals( OMComResource.getPanelText("OM_LBL_COL_CREATED") )) {
        tc.setPreferredWidth(colCreatedWidth);
      }
      else if (cols[i].equals( OMComResource.getPanelText("OM_LBL_COL_DEVIATIONS") )) {
        tc.setPreferredWidth(colDeviationsWidth);
      }
    }
  }

  /**
   * Returns the class of the value in the first row of the given column.
   */
  public Class getColumnClass(int columnIndex) {
	  // Reads only row 0, so it needs at least one row and a non-null value in that column; an
	  // empty table makes Vector.get(0) throw.
	  return this.getValueAt(0, columnIndex).getClass();
  }

  /**
   * Overridden from AbstractTableModel to update the table's columnModel with
   * the current columns.
   */
  public void fireTableStructureChanged() {
	  // The view's columns are recreated directly from the model, after which a data-changed event
	  // is fired rather than a structure-changed one.
	  OMWinWindow.table.createDefaultColumnsFromModel();
	  super.fireTableDataChanged();
  }

}
