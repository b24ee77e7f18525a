package com.ibm.olap.miner;

import java.awt.Component;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * The OMVisTableExport class builds a tab delimited text file and launches the configured
 * spreadsheet application to display the file. The intention for this design is that we 
 * are taking a snapshot of the model
 */
public class OMVisTableExport {

	/**
	 * Data is read from this model only when the file is written, so the export reflects the model
	 * at that moment.
	 */
	private OMVisTableModel exportModel;
	private char fieldSeparator = '\t';

	/**
	 * Constructor takes a JTable object, the table can be contained in a JScrollPane
	 * or not.
	 * @param component This JTable based object must contain an OMVisTableModel.
	 */
	public OMVisTableExport(Component component) throws Exception {
		if (component == null) {
			throw(new Exception("OMVisTableExport(): component is null"));
		}
		else if (component instanceof JScrollPane) {
			exportModel = OMVisualizer.getModel((JScrollPane)component);
		}
		else if (component instanceof OMVisTable) {
			exportModel = OMVisualizer.getModel((OMVisTable)component);
		}
		else {
			throw new Exception("Unsupported class: " + component.getClass().getName());
		}
	}

	/**
	 * This constructor initializes the OMVisTableExport class with an OMVisTableModel.
	 * @param visModel This is the model from JTable.
	 */
	public OMVisTableExport(OMVisTableModel visModel) throws Exception {
		if (visModel == null) {
			throw(new Exception("OMVisTableExport(): visModel is null"));
		}
		else {
			exportModel = visModel;
		}
	}
	
	public void finalize() {
	}
    
	private File getTxtFile() throws Exception {
		File newFile = null;
		Writer out = null;
		String[][] data = null;

		if (exportModel == null) {
			throw new Exception("Table Model is null and not initialized");
		}
		else {
			data = exportModel.getData();
		}			
		try {
			// The file is marked for deletion only when the JVM exits.
			newFile = File.createTempFile("OMTmp", ".txt");
			// Text is written in the platform default encoding.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile)));
			String NewLine = System.getProperty("line.separator");
			boolean numFormat = false;

			/* nulls and blank cells are written as a single space by formatData */
			for (int row = 0; row < data.length; row++) {
				/* first column should be a string every time */
				// Column 0 is never number-formatted.
				out.write(formatData(data[row][0], false));
				for (int col = 1; col < data[row].length; col++) {
					out.write(fieldSeparator);
					/* This is a kludge for number formatting in Excel. When only value columns are displayed
					 * the Row header is the subject dimension and since the field may look like a number it should
					 * be surrounded by quotes in order to preserve formatting. The first row is the same kind of thing.*/
					if ((row==1 && !exportModel.isReportSingleDimension()) || row==0) {
						numFormat = false;
					}
					else {
						numFormat = true;
					}					
					out.write(formatData(data[row][col], numFormat));
				}
				out.write(NewLine);
			}
			out.flush();
			out.close();
			newFile.deleteOnExit();
		}
		catch(IOException e) {
			System.out.println(e.getMessage());
			// A write failure yields null, which openCSVViewer turns into an exception.
			try { if (out != null) out.close(); } catch (IOException ce) { }
			if (newFile != null) newFile.delete();
			newFile = null;
		}
		return newFile;
	}

	
	/**
	 * This function will make sure that all non-empty strings have leading single
	 * quote or a space in the beginning of them. This enables us to preserve
	 * non-numeric data from Excel number formatting. This also enables to mix
	 * string and numeric data in the same column and the Excel will format the
	 * cells properly.
	 * @param data This is the cell text.
	 * @param numFormat boolean tells this method whether to format the value as a number instead of quoting it.
	 * @return String string with a single quote or a space at the beginning of a non-empty string.
	 */
	private String formatData(String data, boolean numFormat) {

		// Blank cells become a single space so no field is left empty.
		if (data == null || data.trim().equals("")) // String is null or blank
			return " "; // return a space
		else if (numFormat == true){
			double locDouble = 0.0;
			// Grouping is off and the decimal separator follows the default locale. With the
			// default fraction limit of 3, 12345.6789 becomes " 12345.679" in an English locale.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
			nf.setGroupingUsed(false);
			try {
				locDouble = Double.parseDouble(data);
			}/* if it's not a number return a space followed by String */
			catch(NumberFormatException e) {
				return " " + data;
			}
			return " " + nf.format(locDouble);
		}
		else {
			/* try to parse the field, if it fails then we know this is a non-number
			 * so it gets a leading space instead of a single quote.*/
			try {
				Double.parseDouble(data);
				// Numeric text kept as text, e.g. 2005 becomes "'2005" with the surrounding double
				// quotes.
				return "\"'" + data + "\"";
			}
			catch(NumberFormatException e) {
			}
		}
		// Non-numeric text is quoted with a leading space, e.g. abc becomes " abc" in double
		// quotes.
		return "\" " + data + "\"";
	}

	/**
	 * This method searches a list of points for a particular row and column.
	 * @param row integer is the row index for the ttcTable object.
	 * @param column integer is the column index for the ttcTable object.
	 * @param points Vector contains a list of Points to be checked for the
	 * presence of this particular row and column Point.
	 * @return boolean This method will return true if the row/column tuple is
	 * found in the list, it will return false otherwise.
	 */
	private boolean isExtraDev(int row, int column, Vector points) {
		Point item;
		int limit = points.size();
		for (int i=0; i < limit; i++) {
			item = (Point)points.elementAt(i);
			if (item.x == column && item.y == row) {
				// Removes the matched point from the caller's vector, so each point can match only
				// once.
				points.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method builds the spreadsheet command line and then launches the
	 * spreadsheet application to display the table.
	 * @return int returns a zero if the spreadsheet launched properly; failures
	 * are reported by throwing an exception.
	 */
	public int openCSVViewer() throws Exception, OMComSvrClientException{
        // The client config is reloaded from OMClient.cfg on every call.
        OMWinConnection.client_cfg.LoadXML("OMClient.cfg");
		final String spreadSheetApp = OMWinConnection.client_cfg.GetSpreadsheetPath();
		final String spreadSheetParms = OMWinConnection.client_cfg.GetSpreadsheetParms();
		final String applicationArguments = ((spreadSheetParms == null) ? "" : spreadSheetParms);

		if (spreadSheetApp == null) {
			// Code 2001 covers both an unset path, with a null argument, and a missing file, with
			// its absolute path.
			Object[] args = {null};
			throw new OMComSvrClientException(2001, args);
		}
		final File spreadSheet = new File(spreadSheetApp);
		if (!spreadSheet.exists()) {
			Object[] args = {spreadSheet.getAbsolutePath()};
			throw new OMComSvrClientException(2001, args);
		}	
		File tableData = getTxtFile();

		if (tableData == null) {
			throw new Exception("openCSVViewer(): File is not initialized");
		}
		else {
			String fileName = tableData.getAbsolutePath();
			// Shape: "app" parms "file", with app and file in double quotes. Missing parms leave
			// an empty gap.
			String startParms = "\"" + spreadSheetApp + "\"" + " " + applicationArguments + " " + "\"" + fileName + "\" ";
			System.out.println("executing: " + startParms);
			try {
				// The process is started but not waited for.
				Runtime.getRuntime().exec(startParms);
			}
			catch (java.io.IOException ioe) {
				System.out.println("Spreadsheet could not execute " + spreadSheetApp);
				throw new Exception(ioe.getMessage());
			}
		}
        // Always 0, because every failure is thrown.
        return 0;
    }
}
