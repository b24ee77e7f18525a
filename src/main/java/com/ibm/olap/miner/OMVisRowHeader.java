package com.ibm.olap.miner;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JList;
import javax.swing.table.TableModel;

/**
 * This class creates a list for displaying row headers
 */
class OMVisRowHeader extends JList  {

    /**
     * This constructor builds the row headers for use in a scroll Pane.
     * @param table JTable is used to extract the row headers and other vital information.
     */
    public OMVisRowHeader(final OMVisTable table) {
        final TableModel tableModel = table.getModel();
        // One entry per table row. If the model is not an OMVisTableModel, the entries stay null
        // and render blank.
        Object[] objects = new Object[table.getRowCount()];
        if ((tableModel instanceof OMVisTableModel)) {
            final OMVisTableModel ttcModel = (OMVisTableModel)tableModel;
            String[][] strings = ttcModel.getData();
            // Headers are column 0 of the data, shifted by the data row start. For example, with a
            // start of 2, list item 0 is strings[2][0].
            for (int ii=0, rr=ttcModel.getDataRowStart(); ii < table.getRowCount(); ii++, rr++)
                 objects[ii] = strings[rr][0];
        }
        super.setListData(objects);
        // Matching the table's row height keeps each header aligned with its row.
        super.setFixedCellHeight(table.getRowHeight());
        super.setCellRenderer(new OMVisRowHeaderRenderer(table));
        // focus on the table object if focus is on the list object
        this.addFocusListener(new FocusListener(){
            // The list never keeps focus and hands it straight to the table.
            public void focusGained(FocusEvent event){
                table.requestFocus();
                System.out.println(table.getNextFocusableComponent());
            }
            public void focusLost(FocusEvent event){}
        });
    }   
}
