/*
 * Mouse listener for the main table that acts only when the event comes from an OMWinTable and the
 * model is showing deviations. A press first refreshes the deviation menu items, and press or
 * release then shows the popup on the row under the pointer, since platforms raise the popup
 * trigger on different events. A double click on a row selects it and opens that deviation.
 */
package com.ibm.olap.miner;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;


public class OMWinTablePopupListener extends MouseAdapter {


/**
 * Implements MouseAdapter
 */
  public void mousePressed(MouseEvent e) {
    setDeviationMenuItems(e);
    maybeShowPopup(e);
  }

/**
 * Implements MouseAdapter
 */
  public void mouseReleased(MouseEvent e) {
    maybeShowPopup(e);
  }

/**
 * Implements MouseAdapter
 */
  public void mouseClicked(MouseEvent e) {
    // only handle clicks on the deviation table
    if((e.getComponent() instanceof OMWinTable) && (OMWinWindow.tableModel.isDeviationTable)) {
      Point point = new Point(e.getX(), e.getY());
      // Stored on every click, single or double; rowAtPoint gives -1 below the last row.
      OMWinWindow.selectedRow = OMWinWindow.table.rowAtPoint(point);
      if(e.getClickCount() == 2 && OMWinWindow.selectedRow != -1) {
        OMWinWindow.table.setRowSelectionInterval(OMWinWindow.selectedRow, OMWinWindow.selectedRow);
        OMWinWindow.actionBar.displayDev();
      }
    }
  }

/**
 * Show popup menu of the deviation table
 */
  private void maybeShowPopup(MouseEvent e) {
    if((e.isPopupTrigger()) && (e.getComponent() instanceof OMWinTable) && (OMWinWindow.tableModel.isDeviationTable)) {
      Point point = new Point(e.getX(), e.getY());
      int row = OMWinWindow.table.rowAtPoint(point);
      if(row != -1) {
        // The row is selected first so the popup's actions apply to the row under the pointer.
        OMWinWindow.table.setRowSelectionInterval(row, row);
        OMWinActionBar.popupDisplay.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

/**
 * Call method to accurately set the deviation menu items.
 */
  private void setDeviationMenuItems(MouseEvent e) {
    if((e.getComponent() instanceof OMWinTable) && (OMWinWindow.tableModel.isDeviationTable)) {
    	OMWinWindow.actionBar.setDeviationMenuItems();
    }
  }

}
