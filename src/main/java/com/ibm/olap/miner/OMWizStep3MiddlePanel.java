package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Step 3 of the wizard: the summary of the definition (filled by OMWizard.copyNodes), the number
 * of deviations to find, and whether to save and run ("0") or only save ("1").
 */
public class OMWizStep3MiddlePanel extends JPanel {
  protected DefaultMutableTreeNode jTree1Node;
  protected JTree jTree1;
  protected JScrollPane jTreeScrollPane;
  protected JTextField deviationsField;
  protected ButtonGroup saveGroup;
  protected JRadioButton jRadioButton1;   // save and run
  protected JRadioButton jRadioButton2;   // save only

  public OMWizStep3MiddlePanel(OMWizTreeNodeRenderer renderer, OMWizard owner) {
    JLabel treeLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_SUMMARY"));
    jTree1Node = new DefaultMutableTreeNode("root");
    jTree1 = new JTree(new DefaultTreeModel(jTree1Node));
    jTree1.setRootVisible(false);
    jTree1.setShowsRootHandles(true);
    jTree1.setCellRenderer(renderer);
    jTreeScrollPane = new JScrollPane(jTree1);
    jTreeScrollPane.setPreferredSize(new Dimension(250, 150));
    jTreeScrollPane.setMinimumSize(new Dimension(200, 80));
    treeLabel.setLabelFor(jTree1);

    JLabel deviationsLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_DEVIATIONS"));
    // A new definition starts with this limit; an edited one gets its own from OMWizard.
    deviationsField = new JTextField("10", 6);
    deviationsField.setMaximumSize(deviationsField.getPreferredSize());
    deviationsLabel.setLabelFor(deviationsField);

    jRadioButton1 = new JRadioButton(OMComResource.getPanelText("OM_LBL_WIZ_SAVE_RUN"));
    jRadioButton1.setActionCommand("0");
    jRadioButton1.setSelected(true);
    jRadioButton2 = new JRadioButton(OMComResource.getPanelText("OM_LBL_WIZ_SAVE_ONLY"));
    jRadioButton2.setActionCommand("1");
    saveGroup = new ButtonGroup();
    saveGroup.add(jRadioButton1);
    saveGroup.add(jRadioButton2);

    Box deviationsBox = new Box(BoxLayout.X_AXIS);
    deviationsBox.add(deviationsLabel);
    deviationsBox.add(Box.createHorizontalStrut(5));
    deviationsBox.add(deviationsField);
    deviationsBox.add(Box.createHorizontalGlue());

    treeLabel.setAlignmentX(LEFT_ALIGNMENT);
    jTreeScrollPane.setAlignmentX(LEFT_ALIGNMENT);
    deviationsBox.setAlignmentX(LEFT_ALIGNMENT);
    jRadioButton1.setAlignmentX(LEFT_ALIGNMENT);
    jRadioButton2.setAlignmentX(LEFT_ALIGNMENT);

    Box panel = new Box(BoxLayout.Y_AXIS);
    panel.add(treeLabel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(jTreeScrollPane);
    panel.add(Box.createVerticalStrut(11));
    panel.add(deviationsBox);
    panel.add(Box.createVerticalStrut(5));
    panel.add(jRadioButton1);
    panel.add(jRadioButton2);
    panel.add(Box.createVerticalStrut(5));

    // 11-pixel margins on the left and right of the content.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalStrut(11));
    add(panel);
    add(Box.createHorizontalStrut(11));

    Color color = owner.getBackground();
    setBackground(color);
    panel.setBackground(color);
    deviationsBox.setBackground(color);
    jRadioButton1.setBackground(color);
    jRadioButton2.setBackground(color);
  }
}
