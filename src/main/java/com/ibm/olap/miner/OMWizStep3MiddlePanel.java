/*
 * Builds the step 3 pane as a vertical box with side margins. The box holds a label over a
 * scrolled tree that starts with only a hidden root, then a deviations field and two exclusive
 * save choices. The panel holds no logic: the tree root, the field and the save group are
 * protected fields for the wizard to fill and read. The renderer is passed in, so this tree draws
 * its nodes the same way as the wizard's other trees.
 */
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
  /**
   * Nodes added straight to summaryRoot appear only after the DefaultTreeModel is told of the
   * change, because the tree listens to its model and not to the nodes.
   */
  protected DefaultMutableTreeNode summaryRoot;
  protected JTree summaryTree;
  protected JScrollPane jTreeScrollPane;
  protected JTextField deviationsField;
  protected ButtonGroup saveGroup;
  protected JRadioButton saveRunButton;   // save and run
  protected JRadioButton saveOnlyButton;   // save only

  public OMWizStep3MiddlePanel(OMWizTreeNodeRenderer renderer, OMWizard owner) {
    JLabel treeLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_SUMMARY"));
    summaryRoot = new DefaultMutableTreeNode("root");
    summaryTree = new JTree(new DefaultTreeModel(summaryRoot));
    // With the root hidden, setShowsRootHandles(true) keeps expand handles on the first-level
    // nodes.
    summaryTree.setRootVisible(false);
    summaryTree.setShowsRootHandles(true);
    summaryTree.setCellRenderer(renderer);
    jTreeScrollPane = new JScrollPane(summaryTree);
    // The sizes are set on the scroll pane rather than the tree, so a long summary scrolls instead
    // of pushing the deviations row and save choices out of the panel.
    jTreeScrollPane.setPreferredSize(new Dimension(250, 150));
    jTreeScrollPane.setMinimumSize(new Dimension(200, 80));
    treeLabel.setLabelFor(summaryTree);

    JLabel deviationsLabel = new JLabel(OMComResource.getPanelText("OM_LBL_WIZ_DEVIATIONS"));
    // A new definition starts with this limit; an edited one gets its own from OMWizard.
    deviationsField = new JTextField("10", 6);
    // Capping the maximum at the preferred size stops the BoxLayout from stretching the field; the
    // glue after it in deviationsBox takes the spare width instead.
    deviationsField.setMaximumSize(deviationsField.getPreferredSize());
    deviationsLabel.setLabelFor(deviationsField);

    saveRunButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_WIZ_SAVE_RUN"));
    saveRunButton.setActionCommand("0");
    saveRunButton.setSelected(true);
    saveOnlyButton = new JRadioButton(OMComResource.getPanelText("OM_LBL_WIZ_SAVE_ONLY"));
    saveOnlyButton.setActionCommand("1");
    // The ButtonGroup makes the two choices exclusive. saveRunButton starts selected, so the group
    // yields "0" if the user never picks.
    saveGroup = new ButtonGroup();
    saveGroup.add(saveRunButton);
    saveGroup.add(saveOnlyButton);

    Box deviationsBox = new Box(BoxLayout.X_AXIS);
    deviationsBox.add(deviationsLabel);
    deviationsBox.add(Box.createHorizontalStrut(5));
    deviationsBox.add(deviationsField);
    deviationsBox.add(Box.createHorizontalGlue());

    // Children of a vertical BoxLayout with mixed X alignments shift against each other, so every
    // child is given LEFT_ALIGNMENT to line up on the left edge.
    treeLabel.setAlignmentX(LEFT_ALIGNMENT);
    jTreeScrollPane.setAlignmentX(LEFT_ALIGNMENT);
    deviationsBox.setAlignmentX(LEFT_ALIGNMENT);
    saveRunButton.setAlignmentX(LEFT_ALIGNMENT);
    saveOnlyButton.setAlignmentX(LEFT_ALIGNMENT);

    Box panel = new Box(BoxLayout.Y_AXIS);
    panel.add(treeLabel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(jTreeScrollPane);
    panel.add(Box.createVerticalStrut(11));
    panel.add(deviationsBox);
    panel.add(Box.createVerticalStrut(5));
    panel.add(saveRunButton);
    panel.add(saveOnlyButton);
    panel.add(Box.createVerticalStrut(5));

    // 11-pixel margins on the left and right of the content.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalStrut(11));
    add(panel);
    add(Box.createHorizontalStrut(11));

    // Copies the wizard's color onto the panel, the deviations box and both radio buttons, as the
    // other wizard panes do with their own backgrounds.
    Color color = owner.getBackground();
    setBackground(color);
    panel.setBackground(color);
    deviationsBox.setBackground(color);
    saveRunButton.setBackground(color);
    saveOnlyButton.setBackground(color);
  }
}
