/*
 * Shows a modal dialog that copies a run to a new name inside one application and database. The
 * application and database names come from the user objects of the given tree nodes and are shown
 * read-only, next to an editable new-name field. On OK it calls the shared client's CopyRun, then
 * refreshes that database node, disables the action bar's menu items and hides the dialog. Errors
 * are shown and leave the dialog open, except return code -999, which ends the process. As in the
 * connect dialog, the pane's value is reset after each press so that the same button fires again.
 */
package com.ibm.olap.miner;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

class OMWinCopyToDlg extends JDialog
{
   private String OlapServerMessage = null;
   JOptionPane optionPaneSettings;

   /**
    * The app and db nodes supply names through their user objects' toString, and runName is the
    * run being copied; all are final so the listeners can use them.
    */
   public OMWinCopyToDlg(Frame frame, final DefaultMutableTreeNode app, 
                         final DefaultMutableTreeNode db, final String runName)
   {
      super(frame, true);
      this.setTitle(OMComResource.getPanelText("OM_TTL_COPY_TO_DLG"));
      this.setResizable(false);
      // The owner frame must be an OMWinWindow; the cast fails for any other Frame.
      final OMWinWindow window = (OMWinWindow) frame;
      
      String btnStringOK, btnStringCancel, btnStringHelp;
  
      String appLabelString = OMComResource.getPanelText("OM_LBL_APP");
      JTextField appNameTextField = new JTextField(app.getUserObject().toString(), 15);
      // Read-only fields painted in the dialog background look like labels but still show the full
      // names.
      appNameTextField.setEditable(false);
      appNameTextField.setBackground(getBackground());
      String dbLabelString = OMComResource.getPanelText("OM_LBL_DB");
      JTextField dbNameTextField = new JTextField(db.getUserObject().toString(), 15);
      dbNameTextField.setEditable(false);
      dbNameTextField.setBackground(getBackground());
      String newNameLabelString = OMComResource.getPanelText("OM_LBL_NEW_NAME");
      final JTextField newNameTextField = new JTextField(15);
      
      //Pass the focus from the application field on to the new name field
      appNameTextField.addFocusListener(new FocusListener()
      {
         // Whenever the read-only application field gains focus, focus moves on to the new-name
         // field.
         public void focusGained(FocusEvent e)
         {
            newNameTextField.requestFocus();
         }

         public void focusLost(FocusEvent e)
         {
         }
      });
      
      //Create an array of the text and components to be displayed.
      Object[] array =
      {  appLabelString, appNameTextField, dbLabelString, dbNameTextField,
            newNameLabelString, newNameTextField};

      //Create an array specifying the number of dialog buttons
      //and their text.
      btnStringOK = OMComResource.getPanelText("OM_BTN_OK");
      btnStringCancel = OMComResource.getPanelText("OM_BTN_CANCEL");
      btnStringHelp = OMComResource.getPanelText("OM_BTN_HELP");
      Object[] options =
      {  btnStringOK, btnStringCancel, btnStringHelp};

      // The buttons come from the options array, with OK as the initial choice.
      optionPaneSettings = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);

      //Make this dialog display it.
      setContentPane(optionPaneSettings);

      //Handle window closing correctly.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      // Closing is turned into a CLOSED_OPTION value, which the property listener treats like
      // Cancel.
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            optionPaneSettings.setValue(new Integer(JOptionPane.CLOSED_OPTION));
         }
      });

      // Handle the event.
      optionPaneSettings.addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent e)
         {
            String prop = e.getPropertyName();
            if (isVisible() && (e.getSource() == optionPaneSettings)
                  && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
            {
               Object value = optionPaneSettings.getValue();
               if (value == JOptionPane.UNINITIALIZED_VALUE)
               {
                  //ignore reset
                  return;
               }

               //Reset the JOptionPane's value.
               //If you don't do this, then if the user
               //presses the same button next time, no
               //property change event will be fired.
               optionPaneSettings.setValue(JOptionPane.UNINITIALIZED_VALUE);
               // Read and trimmed before the button is checked, so a name of only spaces counts as
               // empty.
               String newName = newNameTextField.getText().trim();
               if (value.equals(btnStringOK))
               {
                  // An empty name shows message 1200 and leaves the dialog open without calling
                  // the server.
                  if (newName == null || newName.length() == 0)
                  {
                     OMComMessageDialog.showMessageDialog(OMWinCopyToDlg.this, OMComResource.getMessage("1200"),
                                                          OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
                     window.repaintWindow();
                     repaintDialog();
                     return;
                  }
                  try
                  {
                     //set the cursor to wait symbol
                     OMWinCopyToDlg.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     // Arguments go in the order application, database, source run, new name.
                     OMWinConnection.client.CopyRun(app.getUserObject().toString(),db.getUserObject().toString(),runName, newName);
                     // refresh the database node in the treeview
                     OMWinWindow.actionBar.refreshDb(app, db);
                     // Disabled the menu items
                     OMWinWindow.actionBar.setMenuItemsDisabled();
                     // Hides only after the copy, refresh and menu update have all finished.
                     OMWinCopyToDlg.this.setVisible(false);
                     window.repaintWindow();
                  }
                  catch (OMComSvrClientException ex)
                  {
                     // Shows the exception's own text, without the token lookup the connect dialog
                     // does.
                     OMComMessageDialog.showMessageDialog(OMWinCopyToDlg.this, ex.toString(),OMComResource.getPanelText("OM_TTL_ERROR"),
                                                          JOptionPane.ERROR_MESSAGE, true);
                     if (ex.rc == -999)
                     {
                        System.exit(0);
                     }
                     window.repaintWindow();
                     repaintDialog();
                  }
                  // Runs after success and after failure alike, so a failed copy leaves an empty,
                  // focused field ready for another name.
                  newNameTextField.setText("");
                  newNameTextField.requestFocus();
                  OMWinCopyToDlg.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               }
               else if (value.equals(btnStringHelp))
               {
                  OMWinWindow.help.dispalyHelp("OMWin_CopyToDlgHelpBtn");
               }
               else
               { //user closed dialog or clicked cancel
                  // Cancel and window close both hide the dialog and clear the new name for the
                  // next time it opens.
                  OMWinCopyToDlg.this.setVisible(false);
                  newNameTextField.setText("");
                  newNameTextField.requestFocus();
                  window.repaintWindow();
               }
            }
         }
      });
   }
   
   /**
    * Method to repaint specified dialog panel
    */
   public void repaintDialog()
   {
      // The content pane is the JOptionPane set in the constructor, so the cast holds;
      // paintImmediately draws now, not through the repaint queue.
      JComponent jComp = (JComponent)getContentPane();
      jComp.paintImmediately(jComp.getVisibleRect());
   }
}
