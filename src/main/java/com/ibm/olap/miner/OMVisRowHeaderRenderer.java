package com.ibm.olap.miner;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
* This class extends JLabel so that it can be added as a renderer for the
* OMVisRowHeader object.
*/
class OMVisRowHeaderRenderer extends JLabel implements ListCellRenderer {
	/**
	* Constructor is passed a JTable object so it can inherit all of the table's characteristics. 
	*/
	public OMVisRowHeaderRenderer(JTable table) {
		// Colors and font come from the table header, so row headers look like column headers. The
		// table must have a header.
		Component	component = table.getTableHeader();
		this.setOpaque(true);
		this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		this.setHorizontalAlignment(SwingConstants.LEFT);
		this.setForeground(component.getForeground());
		this.setBackground(component.getBackground());
		this.setFont(component.getFont());
	}

	/**
	* This method is called for each item in the list object.
	*/
	public Component getListCellRendererComponent(JList list,
												  Object value,
												  int index,
												  boolean isSelected,
												  boolean cellHasFocus) {	
		// One label is reused for every item. Selection and focus are ignored and null shows as
		// empty text.
		this.setText((value == null) ? "" : value.toString());												  	
		return this;
	}
}
