package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Step 1 of the wizard: the definition's name and description. When a definition is edited, both
 * start with its values, and the name cannot be changed.
 */
public class OMWizStep1MiddlePanel extends JPanel {
  protected JTextField nameField;   // definition name
  protected JTextArea descriptionArea;     // description
  protected JScrollPane descriptionScrollPane;

  public OMWizStep1MiddlePanel(OMComOutXml values, OMWizard owner) {
    JLabel nameLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_NAME"));
    nameField = new JTextField(30);
    nameLabel.setLabelFor(nameField);
    JLabel descLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_DESCRIPTION"));
    descriptionArea = new JTextArea(5, 30);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    // Tab and Shift+Tab move the focus on instead of typing a tab.
    descriptionArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
    descriptionArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    descLabel.setLabelFor(descriptionArea);
    descriptionScrollPane = new JScrollPane(descriptionArea);

    // An edited definition keeps its name: the name is not checked against the others then.
    if (values.target_database != null) {
      nameField.setText(values.target_database);
      nameField.setEditable(false);
    }
    if (values.description != null)
      descriptionArea.setText(values.description);

    nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, nameField.getPreferredSize().height));
    nameLabel.setAlignmentX(LEFT_ALIGNMENT);
    nameField.setAlignmentX(LEFT_ALIGNMENT);
    descLabel.setAlignmentX(LEFT_ALIGNMENT);
    descriptionScrollPane.setAlignmentX(LEFT_ALIGNMENT);

    Box panel = new Box(BoxLayout.Y_AXIS);
    panel.add(nameLabel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(nameField);
    panel.add(Box.createVerticalStrut(12));
    panel.add(descLabel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(descriptionScrollPane);
    panel.add(Box.createVerticalStrut(11));

    // 11-pixel margins on the left and right of the content.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalStrut(11));
    add(panel);
    add(Box.createHorizontalStrut(11));

    // Every middle pane takes this panel's sizes (OMWizard.setMiddlePane).
    setPreferredSize(new Dimension(OMWizard.PANEWIDTH, OMWizard.MIDDLEPANEHEIGHT));
    setMinimumSize(new Dimension(OMWizard.PANEWIDTH, 200));

    Color color = owner.getBackground();
    setBackground(color);
    panel.setBackground(color);
  }
}
