package com.ibm.olap.miner;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal dialog that allows the user to enter a string to find.
 */
public class OMWinFindDlg extends JDialog {
  JOptionPane optionPaneSettings;
  /**
   * Both fields are static, so they are shared by every instance of this dialog and keep their
   * values after it closes; findString reads them rather than the widgets.
   */
  private static boolean caseButtonSelected = false;
  private static String findStr = null;

  /**
   * Constructor for OMWinFindDlg create the dialog. This dialog is modal.
   * 
   */
  public OMWinFindDlg(Frame frame) {
    super(frame, true);

    this.setTitle(OMComResource.getPanelText("OM_TTL_FIND_DIALOG"));
    this.setResizable(false);
    // The frame must be an OMWinWindow; any other Frame fails with ClassCastException when the
    // dialog is constructed.
    final OMWinWindow window = (OMWinWindow) frame;

    // Create an array of the text and components to be displayed.
    String findLabel = OMComResource.getPanelText("OM_LBL_FIND_STRING");
    final JTextField findTextField = new JTextField(null, 15);
    final JCheckBox caseSensitiveCheckBox = new JCheckBox(OMComResource.getPanelText("OM_LBL_CASE_SENSITIVE"));
    caseSensitiveCheckBox.addItemListener(new CheckBoxListener());
    caseSensitiveCheckBox.setSelected(false);
    Object[] array = { findLabel, findTextField, caseSensitiveCheckBox };

    // The button texts are compared against the option pane's value
    final String btnStringOK = OMComResource.getPanelText("OM_BTN_OK");
    final String btnStringCancel = OMComResource.getPanelText("OM_BTN_CANCEL");
    final String btnStringHelp = OMComResource.getPanelText("OM_BTN_HELP");

    // OK comes first, so it is the pane's initial (default) button.
    final Object[] options = { btnStringOK, btnStringCancel, btnStringHelp };

    // Create the JOptionPane.
    optionPaneSettings = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null,
        options, options[0]);

    // Make this dialog display it.
    setContentPane(optionPaneSettings);
    // The close box does not hide the dialog directly; windowClosing sets CLOSED_OPTION, and the
    // else branch of the property listener hides it.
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

          if (value == JOptionPane.UNINITIALIZED_VALUE) {
            // ignore reset
            return;
          }

          // Reset the JOptionPane's value.
          // If you don't do this, then if the user
          // presses the same button next time, no
          // property change event will be fired.
          optionPaneSettings.setValue(JOptionPane.UNINITIALIZED_VALUE);

          // The text is copied on every button, including Cancel and Help, because findString
          // reads only the static copy.
          findStr = findTextField.getText();

          if (value.equals(btnStringOK)) {
            // The wait cursor is restored below on both the found and not-found paths.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // On a hit the dialog hides. On a miss, findString has already shown its message, so
            // the dialog stays open for the user to edit the text.
            if (OMWinFindDlg.this.findString() == 0) {
              setVisible(false);
              window.repaintWindow();
            } else {
              window.repaintWindow();
              repaintDialog();
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          } else if (value.equals(btnStringHelp)) {
            OMWinWindow.help.dispalyHelp("OMWin_FindDlgHelpBtn");
          } else { // user cancelled or closed dialog
            setVisible(false);
            window.repaintWindow();
          }

          // Make sure the new text is selected.
          findTextField.selectAll();
          findTextField.requestFocus();
        }
      }
    });

  }

  /**
   * Repaint the dialog immediately.
   */
  public void repaintDialog() {
    JComponent c = (JComponent) this.getContentPane();
    c.paintImmediately(c.getVisibleRect());
  } // end of repaintDialog()

  /**
   * Find the string entered by the user. Returns 0 if it was found, -1 otherwise.
   */
  public int findString() {
    Object args[];
    int rc;
    // Null or empty input shows message 1206 and never reaches the sorter.
    if ((findStr == null) || (findStr.length() == 0)) {
      OMComMessageDialog.showMessageDialog(this, OMComResource.getMessage("1206"), OMComResource
          .getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
      return -1;
    }
    // The sorter returns 0 on a match; any other value is reported as not found.
    rc = OMWinWindow.sorter.findString(findStr, caseButtonSelected);
    if (rc != 0) {
      args = new Object[1];
      args[0] = findStr;
      // The formatter is shared, so its pattern must be re-applied before each use.
      OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1208"));
      OMComMessageDialog.showMessageDialog(this, OMWinWindow.formatter.format(args), OMComResource
          .getPanelText("OM_LBL_FIND_STRING"), JOptionPane.ERROR_MESSAGE, true);
      return -1;
    } else
      return 0;
  } // end of findString

  /**
   * Listener for Case Sensitive check box.
   */
  class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // Any other state change leaves the flag unchanged.
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        caseButtonSelected = false;
      } else if (e.getStateChange() == ItemEvent.SELECTED) {
        caseButtonSelected = true;
      }

    }

  }

} // end of OMWinFindDlg
