/*
 * Shows a modal dialog that gathers an OLAP server, a user ID and a password, then logs in and
 * connects through the static client shared by OMWinConnection. The constructor fetches the server
 * list, builds a JOptionPane from label and field pairs with OK, Cancel and Help buttons, and
 * makes that pane the content pane. A property-change listener on the pane handles every button
 * press and also the window close, which is turned into a CLOSED_OPTION value. On success it
 * switches the connect and disconnect menu items, marks the connection state true, renames the
 * tree root and hides the dialog; on failure it reports the error and keeps the dialog open for
 * another try.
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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class OMWinConnectDlg extends JDialog
{
   private String OlapServerMessage = null;
   /**
    * The pane's value holds the pressed button's text, so both the window listener and the
    * property listener read or set it.
    */
   JOptionPane optionPaneSettings;
   /**
    * Kept as a field so the close handler, the cancel branch and clearPassword can all blank it.
    */
   private JPasswordField olapPasswordTextField;

   public OMWinConnectDlg(Frame frame)
   {
      // The true flag makes the dialog modal, so a caller's setVisible(true) blocks until one of
      // the handlers below hides it.
      super(frame, true);
      this.setTitle(OMComResource.getPanelText("OM_TTL_CONNECT_DLG"));
      this.setResizable(false);
      // The owner frame must be an OMWinWindow; the cast fails for any other Frame.
      OMWinWindow window = (OMWinWindow) frame;
      
      // create a list of OLAP servers
      String btnStringOK, btnStringCancel, btnStringHelp;
      String[] Servers = {};
      String OlapServerLabelString = OMComResource.getPanelText("OM_LBL_OLAP_SERVER");
      try
      {
         // If listing fails, the error is shown and construction carries on with an empty list.
         Servers = OMWinConnection.client.ListOlapServers().message();
      }
      catch (OMComSvrClientException e)
      {
         OMComMessageDialog.showMessageDialog(this, e.toString(),OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
         // A return code of -999 ends the whole process instead of opening an empty dialog.
         if (e.rc == -999)
         {
            System.exit(0);
         }
         // Paints the main window and this dialog at once after the message box closes.
         window.repaintWindow();
         repaintDialog();
      }

      // Final so the anonymous listeners below can read it.
      final JComboBox olapServerList = new JComboBox(Servers);
      olapServerList.getAccessibleContext().setAccessibleName(OlapServerLabelString);
      olapServerList.getAccessibleContext().setAccessibleDescription("A list of OLAP servers available for mining.");
      String OlapUserIDLabelString = OMComResource.getPanelText("OM_LBL_OLAP_USER_ID");
      final JTextField olapUserIdTextField = new JTextField(20);
      olapUserIdTextField.getAccessibleContext().setAccessibleName(OlapUserIDLabelString);
      olapUserIdTextField.getAccessibleContext().setAccessibleDescription("The user name or ID use to connect to OLAP server");
      String OlapPasswordLabelString = OMComResource.getPanelText("OM_LBL_OLAP_PASSWORD");
      olapPasswordTextField = new JPasswordField(20);
      olapPasswordTextField.setEchoChar('*');
      olapPasswordTextField.getAccessibleContext().setAccessibleName(OlapPasswordLabelString);
      olapPasswordTextField.getAccessibleContext().setAccessibleDescription("The password field used to validate the user");
      
      //Stop listening after the server list first gains focus
      olapServerList.addFocusListener(new FocusListener()
      {
         public void focusGained(FocusEvent e)
         {
            olapServerList.removeFocusListener(this);
         }

         public void focusLost(FocusEvent e)
         {
         }
      });
      
      //Create an array of the text and components to be displayed.
      Object[] array =
      {  OlapServerLabelString, olapServerList,OlapUserIDLabelString,olapUserIdTextField,OlapPasswordLabelString,olapPasswordTextField};

      //Create an array specifying the number of dialog buttons
      //and their text.
      btnStringOK = OMComResource.getPanelText("OM_BTN_OK");
      btnStringCancel = OMComResource.getPanelText("OM_BTN_CANCEL");
      btnStringHelp = OMComResource.getPanelText("OM_BTN_HELP");
      Object[] options =
      {  btnStringOK, btnStringCancel, btnStringHelp};

      // The buttons come from the options array, with OK as the initial choice, and the message
      // array stacks each label above its field.
      optionPaneSettings = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);

      //Make this dialog display it.
      setContentPane(optionPaneSettings);

      //Handle window closing correctly.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      // Because closing does nothing by default, this listener clears the password and sets
      // CLOSED_OPTION, which the property listener treats like Cancel.
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            olapPasswordTextField.setText("");
            optionPaneSettings.setValue(new Integer(JOptionPane.CLOSED_OPTION));
         }
      });

      // Handle the event.
      optionPaneSettings.addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent e)
         {
            String prop = e.getPropertyName();
            // Reacts only while the dialog is shown and only to value changes on this pane.
            if (isVisible() && (e.getSource() == optionPaneSettings)
                  && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
            {
               // The value is the text of the button that was pressed, or CLOSED_OPTION after a
               // window close.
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
               // Buttons are matched by their resource text, so the three button strings must
               // differ from each other.
               if (value.equals(btnStringOK))
               {
                  String serverName = (String) olapServerList.getSelectedItem();
                  String userID = olapUserIdTextField.getText().trim();
                  // Trimming means a password of only spaces counts as empty, and spaces around a
                  // real password are dropped before login.
                  String password = new String(olapPasswordTextField.getPassword()).trim();

                  // An empty user ID shows message 1204 and leaves the dialog open without calling
                  // the server.
                  if(userID == null || userID.length() == 0)
                  {
                     OMComMessageDialog.showMessageDialog(OMWinConnectDlg.this, OMComResource.getMessage("1204"),
                                            OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
                     window.repaintWindow();
                     repaintDialog();
                     return;
                  }
                  // An empty password shows message 1205 and likewise leaves the dialog open.
                  if(password == null || password.length() == 0)
                  {
                     OMComMessageDialog.showMessageDialog(OMWinConnectDlg.this, OMComResource.getMessage("1205"),
                           OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
                     window.repaintWindow();
                     repaintDialog();
                     return;
                  }
                  // The outer try covers Login and the inner try covers connect, so each failure
                  // is handled separately but in the same way.
                  try
                  {
                     //set the cursor to wait symbol
                     OMWinConnectDlg.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     // Login must succeed before the server name is recorded and before connect is
                     // attempted.
                     OMWinConnection.client.Login(serverName, userID, password);
                     OMWinWindow.OlapMinerServerName = serverName;
                     try
                     {
                        // Connects only after a successful login; if this throws, the server name
                        // above stays recorded.
                        OMWinWindow.connection.connect();
                        //The connection to Comsvr server is established, then enable the disconnect menu item
                        //and set the connection state as true
                        OMWinActionBar.menuItemConnect.setEnabled(false);
                        OMWinActionBar.menuItemDisconnect.setEnabled(true);
                        OMWinWindow.connection.setConnectionState(true);
                        //Update the root node name of the tree
                        OMWinWindow.treePanel.setRootNodeName();
                        // Hiding the dialog ends the modal show and returns control to the caller.
                        OMWinConnectDlg.this.setVisible(false);
                        window.repaintWindow();
                     }
                     catch (OMComSvrClientException ex)
                     {
                        // The exception's first token is used as a message key; if no text comes
                        // back, the exception's own text is shown.
                        String errMsg = OMComResource.getMessageAndCheck(ex.tokens[0].toString());
                        if(errMsg == null)
                           errMsg = ex.toString();
                        OMComMessageDialog.showMessageDialog(OMWinConnectDlg.this, errMsg,
                              OMComResource.getPanelText("OM_TTL_ERROR"),JOptionPane.ERROR_MESSAGE, true);
                        // Error 1051005 selects the password text and 1051012 selects the user ID
                        // text, so the user can retype that field at once.
                        if(ex.tokens[0].toString().equals("1051005"))
                           olapPasswordTextField.selectAll();
                        else if(ex.tokens[0].toString().equals("1051012"))
                           olapUserIdTextField.selectAll();
                        if (ex.rc == -999)
                        {
                           System.exit(0);
                        }
                        // Restores the normal cursor because the dialog stays open for another
                        // attempt.
                        OMWinConnectDlg.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        window.repaintWindow();
                        repaintDialog();
                        return;
                     }
                  }
                  catch (OMComSvrClientException ex)
                  {
                     // A Login failure gets the same token lookup, field selection and exit rule
                     // as a connect failure.
                     String errMsg = OMComResource.getMessageAndCheck(ex.tokens[0].toString());
                     if(errMsg == null)
                        errMsg = ex.toString();
                     OMComMessageDialog.showMessageDialog(OMWinConnectDlg.this, errMsg,
                           OMComResource.getPanelText("OM_TTL_ERROR"),JOptionPane.ERROR_MESSAGE, true);
                     if(ex.tokens[0].toString().equals("1051005"))
                        olapPasswordTextField.selectAll();
                     else if(ex.tokens[0].toString().equals("1051012"))
                        olapUserIdTextField.selectAll();
                     if (ex.rc == -999)
                     {
                        System.exit(0);
                     }
                     OMWinConnectDlg.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                     window.repaintWindow();
                     repaintDialog();
                     return;
                  }
                  // Reached only after both Login and connect succeed; clears the password even
                  // though the dialog is already hidden.
                  olapPasswordTextField.setText("");
                  OMWinConnectDlg.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               }
               else if (value.equals(btnStringHelp))
               {
                  // Help opens its topic and leaves the dialog open with its fields intact.
                  OMWinWindow.help.dispalyHelp("OMWin_CnctDlgHelpBtn");
               }
               else
               { //user closed dialog or clicked cancel
                  // Cancel and window close both land here: the dialog is hidden and the password
                  // is cleared, while the user ID is kept.
                  OMWinConnectDlg.this.setVisible(false);
                  olapPasswordTextField.setText("");
                  if (olapUserIdTextField.getText().trim() != null && olapUserIdTextField.getText().trim().length() == 0)
                  {
                  }
               }
            }
         }
      });
      // Gives the dialog a name and description for assistive tools.
      this.getAccessibleContext().setAccessibleName("OMWinConnectDialog");
      this.getAccessibleContext().setAccessibleDescription("A dialog use for connecting to OLAP server.");
   }

   /** Clear the text of the password field. */
   public void clearPassword()
   {
      // Lets code outside the dialog blank the password before showing the dialog again.
      this.olapPasswordTextField.setText("");
   }

   /** Force the JDialog repaint the dialog panel */
   public void repaintDialog()
   {
      // The content pane is the JOptionPane set in the constructor, so the cast holds;
      // paintImmediately draws now, not through the repaint queue.
      JComponent jComp = (JComponent)getContentPane();
      jComp.paintImmediately(jComp.getVisibleRect());
   }
}
