package com.ibm.olap.miner;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Non-modal dialog that searches the wizard's outline for a member, so the user goes on working
 * in the outline while it is open. OMWizard.okButtonActionPerformed does the search: it turns
 * typeGroup ("1" names, "2" aliases, "3" either) and optionsGroup ("1" the whole text, "2" a part
 * of it) into the flag of OMJniOlapApi.SearchAndGetPath, and keeps previousSearch and
 * saved_hmember so that Find again moves on. OMWizard wires the buttons and keys.
 */
public class OMWizSearchDialog extends JDialog {
  JOptionPane optionPaneSettings;
  protected JButton okButton;
  protected JButton closeButton;
  protected JTextField searchField;
  protected ButtonGroup typeGroup;
  protected ButtonGroup optionsGroup;
  /**
   * The last text found and the handle of its hit, where a search for the same text resumes.
   */
  protected String previousSearch = null;
  protected long saved_hmember = 0;

  public OMWizSearchDialog(JDialog owner) {
    super(owner, false);
    setTitle(OMComResource.getPanelText("OM_TTL_SEARCH_DIALOG"));
    setResizable(false);

    String searchLabel = OMComResource.getPanelText("OM_LBL_SEARCH_TEXT");
    searchField = new JTextField(null, 20);

    JRadioButton namesButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_SEARCH_NAMES"));
    namesButton.setActionCommand("1");
    namesButton.setSelected(true);
    JRadioButton aliasesButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_SEARCH_ALIASES"));
    aliasesButton.setActionCommand("2");
    JRadioButton bothButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_SEARCH_BOTH"));
    bothButton.setActionCommand("3");
    typeGroup = new ButtonGroup();
    typeGroup.add(namesButton);
    typeGroup.add(aliasesButton);
    typeGroup.add(bothButton);
    Box typeBox = new Box(BoxLayout.Y_AXIS);
    typeBox.setBorder(BorderFactory.createTitledBorder(OMComResource.getPanelText("OM_LBL_SEARCH_TYPE")));
    typeBox.add(namesButton);
    typeBox.add(aliasesButton);
    typeBox.add(bothButton);

    // A part of the text by default: names, part gives flag 4, the code's own default.
    JRadioButton wholeButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_SEARCH_WHOLE"));
    wholeButton.setActionCommand("1");
    JRadioButton partButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_SEARCH_PART"));
    partButton.setActionCommand("2");
    partButton.setSelected(true);
    optionsGroup = new ButtonGroup();
    optionsGroup.add(wholeButton);
    optionsGroup.add(partButton);
    Box optionsBox = new Box(BoxLayout.Y_AXIS);
    optionsBox.setBorder(BorderFactory.createTitledBorder(OMComResource.getPanelText("OM_LBL_SEARCH_OPTIONS")));
    optionsBox.add(wholeButton);
    optionsBox.add(partButton);

    typeBox.setAlignmentY(TOP_ALIGNMENT);
    optionsBox.setAlignmentY(TOP_ALIGNMENT);
    Box groupsBox = new Box(BoxLayout.X_AXIS);
    groupsBox.add(typeBox);
    groupsBox.add(Box.createHorizontalStrut(5));
    groupsBox.add(optionsBox);
    Object[] array = { searchLabel, searchField, groupsBox };

    okButton = new JButton(OMComResource.getPanelText("OM_BTN_FIND"));
    closeButton = new JButton(OMComResource.getPanelText("OM_BTN_CLOSE"));
    Object[] options = { okButton, closeButton };

    optionPaneSettings = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null,
        options, options[0]);
    setContentPane(optionPaneSettings);
    // The option pane makes Find the default button; Enter is OMWizard's, so it would search twice.
    getRootPane().setDefaultButton(null);

    // The key listeners OMWizard adds to this dialog (Enter finds, Escape closes, Alt+O/D/R click
    // the step 2 buttons) hear the keys released in the text field, the choices and the buttons.
    KeyListener forward = new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        KeyListener[] listeners = getKeyListeners();
        for (int i = 0; i < listeners.length; i++)
          listeners[i].keyReleased(e);
      }
    };
    searchField.addKeyListener(forward);
    namesButton.addKeyListener(forward);
    aliasesButton.addKeyListener(forward);
    bothButton.addKeyListener(forward);
    wholeButton.addKeyListener(forward);
    partButton.addKeyListener(forward);
    okButton.addKeyListener(forward);
    closeButton.addKeyListener(forward);

    pack();
  }

  /**
   * Hides the dialog; it keeps its text and choices for the next search.
   */
  public void dialog_exit() {
    setVisible(false);
  }
}
