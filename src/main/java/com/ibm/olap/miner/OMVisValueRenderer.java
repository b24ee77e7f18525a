package com.ibm.olap.miner;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer for visualizer table.
 */
class OMVisValueRenderer extends OMComCellRenderer implements TableCellRenderer {
	/**
	 * Constructor. Sets the background transparent.
	 */
	public OMVisValueRenderer() {
		// The component does not fill its own background.
		setOpaque(false);
	}

	/**
	 * Returns the component used for drawing the cell.
	 * 
	 * @param table
	 *            the JTable that is asking the renderer to draw; can be null.
	 * @param value
	 *            the value of the cell to be rendered, which is typically a
	 *            String, but may be another data type.
	 * @param isSelected
	 *            true if the cell is to be rendered with the selection
	 *            highlighted; otherwise false.
	 * @param hasFocus
	 *            true if the cell has the focus.
	 * @param row
	 *            the row index of the cell being drawn. When drawing the
	 *            header, the value of row is -1.
	 * @param column
	 *            the column index of the cell being drawn.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// ----------------------------------------------------------------------
		// Render the value.
		// ----------------------------------------------------------------------
		if (value != null && !value.toString().trim().equals(""))

			// try formatting as a double; otherwise, use string
			try {
				// Numeric text is shown through the shared number formatter. Anything that doesn't
				// parse as a double is shown unchanged, and null or blank values show as an empty
				// cell.
				setText(OMComSvrToolbox.numberFormatter.format(Double
						.parseDouble(value.toString())));
			} catch (NumberFormatException e) {
				setText(value.toString());
			}
		else

			// render box for no value
			setText("");

		// ----------------------------------------------------------------------
		// Render values right-justified and use of selected or non-selected
		// colors.
		// ----------------------------------------------------------------------
		setHorizontalAlignment(RIGHT);
		// Colours are set on every call because the same component instance draws every cell.
		setForeground(isSelected ? selectedTextColor : notSelectedTextColor);
		setBackground(isSelected ? bgSelectedTextColor : bgNotSelectedTextColor);
		// Records this cell's focus in the inherited field before the component is returned for
		// painting.
		this.hasFocus = hasFocus;

		// ----------------------------------------------------------------------
		// Return renderer component.
		// ----------------------------------------------------------------------
		return this;
	}
}
