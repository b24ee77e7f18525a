package com.ibm.olap.miner;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Modal dialog that provides product information.
 */
public class OMWinProductInfoDlg extends JDialog {
  JOptionPane optionPaneSettings;

  /**
   * Constructor for OMWinProductInfoDlg create the product information dialog. This dialog is modal.
   * 
   */
  public OMWinProductInfoDlg(Frame aFrame) {
    // aFrame must be an OMWinWindow, because it is cast when the dialog closes. Being modal,
    // setVisible(true) blocks the caller until the dialog is hidden.
    super(aFrame, true);

    this.setTitle(OMComResource.getPanelText("OM_TTL_PROD_INFO"));

    String infoLine1 = OMComResource.getPanelText("OM_LBL_PROD_INFO_1");
    String infoLine2 = OMComResource.getPanelText("OM_LBL_PROD_INFO_2");
    String infoLine3 = OMComResource.getPanelText("OM_LBL_PROD_INFO_3");
    String infoLine4 = OMComResource.getPanelText("OM_LBL_PROD_INFO_4");
    String infoLine5 = OMComResource.getPanelText("OM_LBL_PROD_INFO_5");
    String infoLine6 = OMComResource.getPanelText("OM_LBL_PROD_INFO_6");

    // The logo is shown above the six text lines.
    JLabel miner_logo_label = new JLabel(OMWinWindow.miner_logo);

    // Create an array of the text and components to be displayed.
    Object[] array = { miner_logo_label, infoLine1, infoLine2, infoLine3, infoLine4, infoLine5, infoLine6 };

    final String btnStringClose = OMComResource.getPanelText("OM_BTN_CLOSE");

    //Set up the array of buttons.
    final Object[] options = { btnStringClose };

    // Create the JOptionPane.
    optionPaneSettings = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.DEFAULT_OPTION, null, options, options[0]);

    // Make this dialog display it.
    setContentPane(optionPaneSettings);
    // The close box is routed through the option pane as CLOSED_OPTION, so it takes the same path
    // as the Close button.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // Handle window closing correctly.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        /*
         * Instead of directly closing the window, we're going to change the joptionpane's value property.
         */
        optionPaneSettings.setValue(new Integer(JOptionPane.CLOSED_OPTION));
      }
    });

    /*
     * Register an event handler that reacts to option pane state changes.
     */
    optionPaneSettings.addPropertyChangeListener(new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // Only value changes from this pane are handled, and only while the dialog is shown.
        if (isVisible() && (e.getSource() == optionPaneSettings)
            && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
          Object value = optionPaneSettings.getValue();

          // The reset below fires a second event carrying UNINITIALIZED_VALUE; returning here
          // keeps that event from hiding and repainting again.
          if (value == JOptionPane.UNINITIALIZED_VALUE) {
            // ignore reset
            return;
          }

          // Reset the JOptionPane's value.
          // If you don't do this, then if the user
          // presses the same button next time, no
          // property change event will be fired.
          optionPaneSettings.setValue(JOptionPane.UNINITIALIZED_VALUE);

          // Both the Close button and the Integer CLOSED_OPTION from windowClosing hide the
          // dialog.
          if (value.equals(btnStringClose))
            setVisible(false);
          else
            // Close the dialog
            setVisible(false);

          // Repaint the main window
          ((OMWinWindow) aFrame).repaintWindow();
        }
      }
    });

  }

}
