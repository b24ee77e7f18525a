package com.ibm.olap.miner;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** This class extends JTable to allow for special rendering of the
extra deviation cells and main deviation cell. */
class OMVisTable extends JTable {
    /**
     * Copied from the model at construction and not refreshed afterwards.
     */
    int dataRowStart;

    /** This constructor builds the table with a custom model. Automatic column
    resizing is turned off and column reordering is disabled.
    */
    OMVisTable(OMVisTableModel omVisModel) {
        super(omVisModel);
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.getTableHeader().setReorderingAllowed(false);
        dataRowStart = omVisModel.getDataRowStart();
    }

    /** Chooses the renderer for a cell: a deviation renderer for the main and
    extra deviation cells, a value renderer for all other cells.
    */
    public TableCellRenderer getCellRenderer(int row, int column) {
        // A new renderer is built on every call. The main deviation takes priority over any extra
        // deviation at the same cell.
        TableCellRenderer tcr = null;
        OMVisTableModel ttcModel = (OMVisTableModel)this.getModel();
        /* if we're rendering the main deviation use special renderer */
        if (column == ttcModel.mainDevCoords.getX() && row == ttcModel.mainDevCoords.getY()) {
            tcr = new OMVisDevRenderer(true, ttcModel.getMainDevMagnitude(), ttcModel.getMainDevExpected());
        }
        else { /* otherwize see if it's an extra deviation, if so use special renderer */
            boolean found = false;
            // Coordinates use X as column and Y as row. The magnitude and expected arrays are
            // indexed in step with extraDevCoords, so they must be at least as long.
            for (int i = 0; i < ttcModel.extraDevCoords.length && !found; i++) {
                if (column == ttcModel.extraDevCoords[i].getX() && row == ttcModel.extraDevCoords[i].getY()) {
                    tcr = new OMVisDevRenderer(false, ttcModel.extraDevMagnitudes[i], ttcModel.extraDevExpecteds[i]);
                    found = true;
                }
            }
            if (!found) /* otherwise use default value renderer */
                tcr = new OMVisValueRenderer();
        }
        return tcr;
    }
}
