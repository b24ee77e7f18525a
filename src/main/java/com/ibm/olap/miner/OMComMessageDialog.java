package com.ibm.olap.miner;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * This OLAP Miner dialog is based on the one for Java Swing which displays a JOptionPane's confirm dialog as well as a custom message dialog
 */
public class OMComMessageDialog extends JDialog {
  private OMComTextArea textArea;
  private JOptionPane optionPane;

  /**
   * Button labels are read from the panel text once, when the class loads. initConfirmDialog turns
   * the chosen value back into a result by comparing it with these same strings.
   */
  public static final String yes = OMComResource.getPanelText("OM_BTN_YES");
  public static final String no = OMComResource.getPanelText("OM_BTN_NO");
  public static final String cancel = OMComResource.getPanelText("OM_BTN_CANCEL");
  public static final String ok = OMComResource.getPanelText("OM_BTN_OK");

  /**
   * constructor for dialog box
   * @param message The message to be displayed
   * @param title  The title of the dialog
   * @param msgtype  The type of message ( ERROR_MESSAGE | INFORMATION_MESSAGE | WARNING_MESSAGE | QUESTION_MESSAGE | PLAIN_MESSAGE )
   */
  public OMComMessageDialog(Object message, String title, int msgtype) {

    // This dialog has no owner. Because an options array is passed, the pane shows only the single
    // OK button, and YES_NO_OPTION adds no buttons of its own.
    init(message, title, msgtype, JOptionPane.YES_NO_OPTION, getEquivIcon(msgtype),
         new Object[]{OMComMessageDialog.ok}, OMComMessageDialog.ok);
  }

  /**
   * constructor for dialog box
   * @param parent The parent frame of this dialog
   * @param message The message to be displayed
   * @param title  The title of the dialog
   * @param msgtype  The type of message ( ERROR_MESSAGE | INFORMATION_MESSAGE | WARNING_MESSAGE | QUESTION_MESSAGE | PLAIN_MESSAGE )
   */
  public OMComMessageDialog(Frame parent, Object message, String title, int msgtype) {
    super(parent);

    init(message, title, msgtype, JOptionPane.YES_NO_OPTION, getEquivIcon(msgtype),
         new Object[]{OMComMessageDialog.ok}, OMComMessageDialog.ok);
  }

  /**
   * constructor for dialog box
   * @param parent The parent dialog of this dialog
   * @param message The message to be displayed
   * @param title  The title of the dialog
   * @param msgtype  The type of message ( ERROR_MESSAGE | INFORMATION_MESSAGE | WARNING_MESSAGE | QUESTION_MESSAGE | PLAIN_MESSAGE )
   */
  public OMComMessageDialog(Dialog parent, Object message, String title, int msgtype) {
    super(parent);

    init(message, title, msgtype, JOptionPane.YES_NO_OPTION, getEquivIcon(msgtype),
         new Object[]{OMComMessageDialog.ok}, OMComMessageDialog.ok);
  }

  /**
   * constructor for dialog box
   * @param parent The parent frame of this dialog
   * @param message The message to be displayed
   * @param title  The title of the dialog
   * @param msgtype  The type of message ( ERROR_MESSAGE | INFORMATION_MESSAGE | WARNING_MESSAGE | QUESTION_MESSAGE | PLAIN_MESSAGE )
   * @param optiontype  The type of option to be presented in the dialog ( DEFAULT_OPTION | YES_NO_OPTION | YES_NO_CANCEL_OPTION | OK_CANCEL_OPTION)
   * @param icon  The icon to be displayed on the dialog box
   * @param options  The array of options to display on the dialog box, ie..create buttons on the bottom to go with the option type
   * @param initialValue  The value to be initially selected
   */
  public OMComMessageDialog(Frame parent, Object message, String title, int msgtype, int optiontype, Icon icon,
                            Object[] options, Object initialValue) {
    // A null message throws NullPointerException here, before init can turn null into the text
    // "null". The parentless and short constructors pass the message through unchanged.
    super(parent);

    init(message.toString(), title, msgtype, optiontype, icon, options, initialValue);
  }

  /**
   * constructor for dialog box
   * @param parent The parent dialog of this dialog
   * @param message The message to be displayed
   * @param title  The title of the dialog
   * @param msgtype  The type of message ( ERROR_MESSAGE | INFORMATION_MESSAGE | WARNING_MESSAGE | QUESTION_MESSAGE | PLAIN_MESSAGE )
   * @param optiontype  The type of option to be presented in the dialog ( DEFAULT_OPTION | YES_NO_OPTION | YES_NO_CANCEL_OPTION | OK_CANCEL_OPTION)
   * @param icon  The icon to be displayed on the dialog box
   * @param options  The array of options to display on the dialog box, ie..create buttons on the bottom to go with the option type
   * @param initialValue  The value to be initially selected
   */
  public OMComMessageDialog(Dialog parent, Object message, String title, int msgtype, int optiontype, Icon icon,
                            Object[] options, Object initialValue) {
    super(parent);

    init(message.toString(), title, msgtype, optiontype, icon, options, initialValue);
  }

  /**
   * constructor for dialog box without a parent
   * @param message The message to be displayed
   * @param title  The title of the dialog
   * @param msgtype  The type of message ( ERROR_MESSAGE | INFORMATION_MESSAGE | WARNING_MESSAGE | QUESTION_MESSAGE | PLAIN_MESSAGE )
   * @param optiontype  The type of option to be presented in the dialog ( DEFAULT_OPTION | YES_NO_OPTION | YES_NO_CANCEL_OPTION | OK_CANCEL_OPTION)
   * @param icon  The icon to be displayed on the dialog box
   * @param options  The array of options to display on the dialog box, ie..create buttons on the bottom to go with the option type
   * @param initialValue  The value to be initially selected
   */
  public OMComMessageDialog(Object message, String title, int msgtype, int optiontype, Icon icon,
                            Object[] options, Object initialValue) {

    init(message, title, msgtype, optiontype, icon, options, initialValue);
  }

  /**
   * This is the worker method which actually builds the dialog
   * @param message
   * @param title
   * @param msgtype
   * @param optiontype
   * @param icon
   * @param options
   * @param initialValue
   */
  public void init(Object message, String title, int msgtype, int optiontype, Icon icon, Object[] options,
                   Object initialValue) {

    // the textArea is where the message goes
    textArea = new OMComTextArea(false);

    // A null message is shown, and used as the accessible description, as the literal text "null".
    if (message == null)
      message = "null";
    textArea.setText(message.toString());
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);

    // The message uses the look and feel's table font. The static helpers later replace it with
    // the parent's font when a parent is given.
    textArea.setFont(UIManager.getFont("Table.font"));

    // Pass the focus on whenever the message area receives it
    textArea.addFocusListener(new FocusListener() {
      // The read-only message area passes focus straight on, so keyboard focus lands on the
      // buttons rather than in the text.
      public void focusGained(FocusEvent e) {
        textArea.transferFocus();
      }

      public void focusLost(FocusEvent e) {
      }
    });

    // use the optionPane to handle the buttons & optiontype
    optionPane = new JOptionPane(textArea, msgtype, optiontype, icon, options, initialValue);

    // Close the dialog once a value has been chosen
    optionPane.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // The dialog closes only for a value change from this pane while it is showing.
        if (isVisible()
            && (e.getSource() == optionPane)
            && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
          Object value = optionPane.getValue();

          // JOptionPane resets its value to UNINITIALIZED_VALUE. That reset, or a null value, must
          // not close the dialog.
          if (value == JOptionPane.UNINITIALIZED_VALUE || value == null) {
            //ignore reset
            return;
          }

          // The chosen value stays readable through getValue after the dialog closes.
          cleanup();
        }
      }
    });

    // work on the display aspects

    textArea.setBackground(optionPane.getBackground());

    setResizable(false);

    // use the option pane as the content pane
    setContentPane(optionPane);

    // set the dialog title if it was passed
    if (title != null) {
      getAccessibleContext().setAccessibleName(title);
      setTitle(title);
    }

    // The accessible descriptions are set from the original message, so they match the displayed
    // text. setText keeps all three in step afterwards.
    textArea.getAccessibleContext().setAccessibleDescription(message.toString());
    optionPane.getAccessibleContext().setAccessibleDescription(message.toString());
    getAccessibleContext().setAccessibleDescription(message.toString());
  }

  /**
   * This sizes the dialog box based on the message size.
   */
  private void setAdjustedSize() {
    // The width is fixed at 400. Showing and hiding once lays the wrapped text out at that width,
    // so its preferred height is meaningful. A preferred height of 48 gives a 400 x 148 dialog.
    setSize(400, 0);

    setVisible(true);
    setVisible(false);
    setSize(400, (int) textArea.getPreferredSize().getHeight() + 100);
    centerPosition();
  }

  private void cleanup() {
    // Hiding returns control to a caller blocked in a modal setVisible(true). Disposing releases
    // the window's native resources.
    hide();
    dispose();
  }


  public void setOptions(Object[] newOptions) {
    // Replacement buttons are passed to the pane as given. initConfirmDialog only recognises the
    // yes and no labels, so any other value maps to CANCEL_OPTION.
    optionPane.setOptions(newOptions);
  }


  public void setText(String message) {
    // The dialog size is not recomputed here. Only the static helpers size the dialog, and they do
    // it before showing it.
    textArea.setText(message);

    textArea.getAccessibleContext().setAccessibleDescription(message);
    optionPane.getAccessibleContext().setAccessibleDescription(message);
    getAccessibleContext().setAccessibleDescription(message);
  }


  public String getText() {

    return textArea.getText();
  }

  public static void showMessageDialog(String message, String title, int msgtype, boolean modal) {
    initMessageDialog(null, message, title, msgtype, modal);
  }

  public static void showMessageDialog(Frame parent, String message, String title, int msgtype, boolean modal) {
    initMessageDialog(parent, message, title, msgtype, modal);
  }

  public static void showMessageDialog(Dialog parent, String message, String title, int msgtype, boolean modal) {
    initMessageDialog(parent, message, title, msgtype, modal);
  }

  /**
   * The worker method for creating a message dialog box
   * @param parent
   * @param message
   * @param title
   * @param msgtype
   * @param modal
   */
  private static void initMessageDialog(Component parent, String message, String title, int msgtype, boolean modal) {
    OMComMessageDialog dialog = null;
    if (parent == null) {
      // A parent that is neither a Dialog nor a Frame still supplies the font, but the dialog gets
      // no owner.
      dialog = new OMComMessageDialog(message, title, msgtype);
    } else if (parent instanceof Dialog) {
      dialog = new OMComMessageDialog((Dialog) parent, message, title, msgtype);
      dialog.setStatusFont(parent.getFont());
    } else if (parent instanceof Frame) {
      dialog = new OMComMessageDialog((Frame) parent, message, title, msgtype);
      dialog.setStatusFont(parent.getFont());
    } else {
      dialog = new OMComMessageDialog(message, title, msgtype);
      dialog.setStatusFont(parent.getFont());
    }

    // tell the dialog to display itself
    dialog.setAdjustedSize();
    // Modality has to be set before the dialog is shown. When modal is true, the following
    // setVisible blocks until a button closes the dialog.
    dialog.setModal(modal);
    dialog.setVisible(true);
  }


  public static int showConfirmDialog(Frame parent, String message, String title, int optiontype, int msgtype) {
    // The public order (optiontype, msgtype) is swapped to the worker's order (msgtype,
    // optiontype).
    return initConfirmDialog(parent, message, title, msgtype, optiontype);
  }

  public static int showConfirmDialog(Dialog parent, String message, String title, int optiontype, int msgtype) {
    return initConfirmDialog(parent, message, title, msgtype, optiontype);
  }

  /**
   * The worker method for creating a confirm dialog box
   * @param parent
   * @param message
   * @param title
   * @param msgtype
   * @param optiontype
   * @return the button the user pressed ( YES_OPTION | NO_OPTION | CANCEL_OPTION )
   */
  private static int initConfirmDialog(Component parent, String message, String title, int msgtype, int optiontype) {
    // The returned value is always one of YES_OPTION, NO_OPTION or CANCEL_OPTION, so -9 is never
    // returned.
    int exitOption = -9; //Since the dialog is modal, it's safe to return this as storage for the button pushed
    OMComMessageDialog dialog = null;
    Object value = null;
    Object[] options = null;

    // set up her buttons based on the option type
    switch (optiontype) {
      case JOptionPane.YES_NO_CANCEL_OPTION:
        options = new Object[3];
        options[0] = OMComMessageDialog.yes;
        options[1] = OMComMessageDialog.no;
        options[2] = OMComMessageDialog.cancel;
        break;
      case JOptionPane.YES_NO_OPTION:
      default:
        // Every option type other than YES_NO_CANCEL_OPTION, including OK_CANCEL_OPTION, is shown
        // as yes and no.
        optiontype = JOptionPane.YES_NO_OPTION;
        options = new Object[2];
        options[0] = OMComMessageDialog.yes;
        options[1] = OMComMessageDialog.no;
        break;
    }

    if (parent == null) {
      dialog = new OMComMessageDialog(message, title, msgtype, optiontype, getEquivIcon(msgtype), options,
                                      options[0]);
    } else if (parent instanceof Dialog) {
      dialog = new OMComMessageDialog((Dialog) parent, message, title, msgtype, optiontype, getEquivIcon(msgtype), options,
                                      options[0]);
      dialog.setStatusFont(parent.getFont());
    } else if (parent instanceof Frame) {
      dialog = new OMComMessageDialog((Frame) parent, message, title, msgtype, optiontype, getEquivIcon(msgtype), options,
                                      options[0]);
      dialog.setStatusFont(parent.getFont());
    } else {
      dialog = new OMComMessageDialog(message, title, msgtype, optiontype, getEquivIcon(msgtype), options,
                                      options[0]);
      dialog.setStatusFont(parent.getFont());
    }

    // tell her to display
    dialog.setAdjustedSize();
    // Confirm dialogs are always modal, so getValue below runs only after the dialog has closed.
    dialog.setModal(true);
    dialog.setVisible(true);
    // Any value that is not the yes or no label maps to CANCEL_OPTION. This includes a value never
    // set by a button.
    value = dialog.getValue();

    //  figure out which button the user pressed
    if (value.equals(OMComMessageDialog.yes)) {
      exitOption = JOptionPane.YES_OPTION;
    } else if (value.equals(OMComMessageDialog.no)) {
      exitOption = JOptionPane.NO_OPTION;
    } else {
      exitOption = JOptionPane.CANCEL_OPTION;
    }

    return exitOption;
  }

  /**
   * This is a utility method to translate the message type into an icon
   * @param msgtype
   * @return the icon for the message type, or null for an unknown type
   */
  public static Icon getEquivIcon(int msgtype) {
    // For unknown message types the icon is null.
    switch (msgtype) {
      case JOptionPane.QUESTION_MESSAGE:
        return UIManager.getIcon("OptionPane.questionIcon");

      case JOptionPane.WARNING_MESSAGE:
        return UIManager.getIcon("OptionPane.warningIcon");

      case JOptionPane.ERROR_MESSAGE:
        return UIManager.getIcon("OptionPane.errorIcon");

      case JOptionPane.PLAIN_MESSAGE: //Same as INFORMATION_MESSAGE
      case JOptionPane.INFORMATION_MESSAGE:
        return UIManager.getIcon("OptionPane.informationIcon");

      default:
        return null;
    }
  }

  public Object getValue() {
    return optionPane.getValue();
  }

  public void setStatusFont(Font font) {
    textArea.setFont(font);
  }

  private void centerPosition() {
    // The dialog is centered on the whole screen, not on its parent. For a 1024 x 768 screen and a
    // 400 x 148 dialog, x = 512 - 200 = 312.
    Dimension dim = getToolkit().getScreenSize();
    int x = 0;
    int y = 0;
    int w = getWidth();
    int h = getHeight();

    if (w < dim.width) {
      x = dim.width / 2 - w / 2;
    }

    // Height is centered within the screen height less 22. With 768 that gives y = 373 - 74 = 299.
    // A dialog taller than the usable height stays at y = 0.
    if (h < (dim.height - 22)) {
      y = (dim.height - 22) / 2 - h / 2;
    }

    setLocation(x, y);
  }

}
