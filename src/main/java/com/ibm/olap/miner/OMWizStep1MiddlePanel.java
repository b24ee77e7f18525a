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
  protected JTextField jTextField1;   // definition name
  protected JTextArea jTextArea1;     // description
  protected JScrollPane jTextArea1ScrollPane;

  public OMWizStep1MiddlePanel(OMComOutXml values, OMWizard owner) {
    JLabel nameLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_NAME"));
    jTextField1 = new JTextField(30);
    nameLabel.setLabelFor(jTextField1);
    JLabel descLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_DESCRIPTION"));
    jTextArea1 = new JTextArea(5, 30);
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    // Tab and Shift+Tab move the focus on instead of typing a tab.
    jTextArea1.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
    jTextArea1.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    descLabel.setLabelFor(jTextArea1);
    jTextArea1ScrollPane = new JScrollPane(jTextArea1);

    // An edited definition keeps its name: the name is not checked against the others then.
    if (values.target_database != null) {
      jTextField1.setText(values.target_database);
      jTextField1.setEditable(false);
    }
    if (values.description != null)
      jTextArea1.setText(values.description);

    jTextField1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextField1.getPreferredSize().height));
    nameLabel.setAlignmentX(LEFT_ALIGNMENT);
    jTextField1.setAlignmentX(LEFT_ALIGNMENT);
    descLabel.setAlignmentX(LEFT_ALIGNMENT);
    jTextArea1ScrollPane.setAlignmentX(LEFT_ALIGNMENT);

    Box panel = new Box(BoxLayout.Y_AXIS);
    panel.add(nameLabel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(jTextField1);
    panel.add(Box.createVerticalStrut(12));
    panel.add(descLabel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(jTextArea1ScrollPane);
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
