/*
 * Tests sorting and searching in OMWinTableSorter through OMWinWindow's static table fields.
 * Before each test, buildTable chains a fresh model, sorter and table. populate writes the model's
 * fields directly and fires a structure change, which makes the sorter rebuild its row index.
 * Header clicks are synthetic mouse events, and values are read through the table, so they follow
 * the sorted view order.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Test;

/** The main window's table: header-click sorting and Find / Find Next through OMWinTableSorter. */
public class OMWinTableSorterTest {

    /** Joins model, sorter and table as OMWinWindow's constructor does. */
    @Before
    public void buildTable() {
        // The statics are shared by every test, so each test rebuilds them; the order matters
        // because each object wraps the one before it.
        OMWinWindow.tableModel = new OMWinTableModel();
        OMWinWindow.sorter = new OMWinTableSorter(OMWinWindow.tableModel);
        OMWinWindow.table = new OMWinTable(OMWinWindow.sorter);
        OMWinWindow.sorter.addMouseListenerToHeaderInTable(OMWinWindow.table);
        OMWinWindow.tableHeader = OMWinWindow.table.getTableHeader();
        OMWinWindow.tableHeader.setDefaultRenderer(new OMWinDefaultTableHeaderRenderer());
    }

    /** Fills the model the way its populate methods do: rows, column names, then the structure event. */
    private static void populate(String[] cols, Object[][] rows) {
        OMWinTableModel m = OMWinWindow.tableModel;
        m.columnNames = cols;
        m.table = new Vector();
        for (Object[] r : rows) m.table.add(new Vector(Arrays.asList(r)));
        // Fired last, after both fields are set; the sorter rebuilds its index from this event,
        // which the last check of the first test relies on.
        m.fireTableStructureChanged();
    }

    private static void clickHeader(int col) {
        // Sends a single left click at the middle of the column's header, 5 pixels below its top.
        JTableHeader h = OMWinWindow.table.getTableHeader();
        Rectangle r = h.getHeaderRect(col);
        h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0L, 0,
                r.x + r.width / 2, r.y + 5, 1, false, MouseEvent.BUTTON1));
    }

    /** Column 0 of the table as the user sees it. */
    private static String names() {
        // Joins the column-0 values of the visible rows, in view order, with commas.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < OMWinWindow.table.getRowCount(); i++)
            sb.append(i == 0 ? "" : ",").append(OMWinWindow.table.getValueAt(i, 0));
        return sb.toString();
    }

    @Test
    public void headerClickSortsNumbersAsNumbersTextAsTextAndSecondClickReverses() {
        // Value holds floats 10, 9 and 100. Count holds the strings "9", "100" and "10", which
        // sort to 9, 10, 100 as numbers but to "10", "100", "9" as text.
        populate(new String[] {"Name", "Value", "Count"}, new Object[][] {
            {"pear", 10f, "9"}, {"apple", 9f, "100"}, {"fig", 100f, "10"}});
        assertEquals("pear,apple,fig", names());

        clickHeader(1);                       // Float cells
        assertEquals("apple,pear,fig", names());
        assertTrue(OMWinTableSorter.wasAscending);
        // Only the sorted column gets an OMWinTableHeaderRenderer; the other columns keep a null
        // renderer and fall back to the header's default.
        assertTrue(OMWinWindow.table.getColumnModel().getColumn(1).getHeaderRenderer() instanceof OMWinTableHeaderRenderer);
        assertNull(OMWinWindow.table.getColumnModel().getColumn(0).getHeaderRenderer());
        // The sorter answers by view row, so row 0 returns apple's 9.
        assertEquals(9f, OMWinWindow.sorter.getValueAt(0, 1));

        clickHeader(1);                       // same column again: reversed
        assertEquals("fig,pear,apple", names());
        assertFalse(OMWinTableSorter.wasAscending);

        // A newly clicked column starts ascending again, and column 1 loses its sort renderer.
        clickHeader(2);                       // numeric strings compare as numbers
        assertEquals("pear,fig,apple", names());
        assertTrue(OMWinTableSorter.wasAscending);
        assertNull(OMWinWindow.table.getColumnModel().getColumn(1).getHeaderRenderer());

        clickHeader(0);                       // text
        assertEquals("apple,fig,pear", names());

        // a new population rebuilds the view index: model order, no stale rows
        populate(new String[] {"Name", "Value"}, new Object[][] {{"kiwi", 1f}, {"date", 2f}});
        assertEquals("kiwi,date", names());
    }

    @Test
    public void findAndFindNextGoInViewOrderAfterTheSelectedRow() {
        populate(new String[] {"Name", "Value"}, new Object[][] {
            {"Apple pie", 1f}, {"pineapple", 2f}, {"grape", 3f}, {"fig", 4f}});
        clickHeader(0);                       // view: Apple pie, fig, grape, pineapple
        OMWinWindow.table.clearSelection();

        // With false, case is ignored. With nothing selected, the search starts at view row 0; a
        // match returns 0 and selects that row.
        assertEquals(0, OMWinWindow.sorter.findString("apple", false));
        assertEquals(0, OMWinWindow.table.getSelectedRow());
        // The same call now searches after the selected row, passes fig and grape, and lands on
        // pineapple at row 3.
        assertEquals(0, OMWinWindow.sorter.findString("apple", false));   // Find Next
        assertEquals(3, OMWinWindow.table.getSelectedRow());
        assertEquals("pineapple", OMWinWindow.table.getValueAt(OMWinWindow.table.getSelectedRow(), 0));

        OMWinWindow.table.setRowSelectionInterval(0, 0);
        // A case-sensitive search from row 0: fig lacks "ap" and grape has it, so grape at row 2
        // is selected.
        assertEquals(0, OMWinWindow.sorter.findString("ap", true));       // "grape" before "pineapple"
        assertEquals(2, OMWinWindow.table.getSelectedRow());

        // A non-zero result means no match, and the selection stays where it was.
        assertNotEquals(0, OMWinWindow.sorter.findString("APPLE", true)); // case-sensitive: no match
        assertNotEquals(0, OMWinWindow.sorter.findString("kiwi", false));
        assertEquals(2, OMWinWindow.table.getSelectedRow());
    }
}
