package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/** JTable cell renderer for deviation cells, showing magnitude and expected value in a tooltip */
class OMVisDevRenderer extends OMComCellRenderer implements TableCellRenderer {
	/**
	 * magnitude is formatted once here. expectedValue is shown exactly as given.
	 */
	String magnitude, expectedValue;
	boolean mainDeviation = false;

	public OMVisDevRenderer(boolean mainDeviation, String magnitude, String expectedValue) {
		this.mainDeviation = mainDeviation;
		try {
			// A numeric magnitude is reformatted with the shared formatter. Non-numeric text is
			// kept verbatim.
			this.magnitude = OMComSvrToolbox.numberFormatter.format(Double.parseDouble(magnitude));
		}
		catch(NumberFormatException e){
			this.magnitude = magnitude;
		}
		this.expectedValue = expectedValue;
	}
	/**
	* Returns the component used for drawing the cell.  This method is used to configure the renderer appropriately before drawing.
	* @param table the JTable that is asking the renderer to draw; can be null		
	* @param value the value of the cell to be rendered.  It is up to the specific renderer to interpret and draw the value.  For example, if value is the string "true", it could be rendered as a string or it could be rendered as a check box that is checked.  null is a valid value
	* @param isSelected true if the cell is to be rendered with the selection highlighted; otherwise false
	* @param hasFocus  if true, render cell appropriately.  For example, put a special border on the cell, if the cell can be edited, render in the color used to indicate editing
	* @param row       the row index of the cell being drawn.  When drawing the header, the value of row is -1
	* @param column    the column index of the cell being drawn
	*/
	public Component getTableCellRendererComponent(	JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row,
													int column)	{
		// The red border is set before the focus check, so a focused main deviation shows yellow
		// instead.
		if (this.mainDeviation)
			setBorder(BorderFactory.createLineBorder(Color.red));
		if (hasFocus) /* yellow border around cell with focus */
			setBorder(BorderFactory.createLineBorder(Color.yellow)); // cell has focus
		StringBuffer tip = new StringBuffer(OMComResource.getPanelText("OM_TTP_MAGNITUDE_VALUE"));
		tip.append(" = ");
		tip.append(this.magnitude);
		tip.append("  "); // extra space at the end
		tip.append(OMComResource.getPanelText("OM_TTP_EXPECTED_VALUE"));
		tip.append(" = ");
		tip.append(this.expectedValue);	
		setToolTipText(tip.toString());
		tip.delete(0, tip.length()); // reset for further use;
		// Whitespace-only values are treated like null, so both render as empty text.
		value = (value == null || value.toString().trim().equals("") ? null : value); // null and blank are same
		if (value != null) {
			try {
				// Numbers go through the shared formatter. Anything unparsable is shown as its
				// plain string.
				setText(OMComSvrToolbox.numberFormatter.format(Double.parseDouble(value.toString())));
			}/* if it's not a number print it as is */
			catch(NumberFormatException e) {
				setText(value.toString());
			}
		}
		else
			setText("");
		setHorizontalAlignment(SwingConstants.RIGHT);
		setForeground(Color.red);

		// Background follows selection, using the colors held by OMComCellRenderer.
		setBackground(isSelected ? bgSelectedTextColor : bgNotSelectedTextColor);		
			
		// Stores focus in the inherited field so later painting can use it.
		this.hasFocus = hasFocus; // indicate we have focus
		return this;
	}
}
