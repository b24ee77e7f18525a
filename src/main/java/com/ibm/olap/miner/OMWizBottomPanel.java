/*
 * Builds the wizard's row of navigation buttons from localized texts and pins its height, leaving
 * all behavior to the owner. The order of adds matters: the left strut and Search come before the
 * glue, so Search sits at the left edge and the other four are pushed to the right.
 */
package com.ibm.olap.miner;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Navigation buttons of the wizard: Search on the left; Back, Next (Finish on the last step),
 * Cancel and Help on the right. Search and Back start hidden. OMWizard adds every listener.
 */
public class OMWizBottomPanel extends JPanel {
  /**
   * Protected so OMWizard, in the same package, can attach listeners and show, hide or relabel the
   * buttons.
   */
  protected JButton searchButton;
  protected JButton backButton;
  protected JButton nextButton;
  protected JButton cancelButton;
  protected JButton helpButton;

  public OMWizBottomPanel(OMWizard owner) {
    searchButton = new JButton(OMComResource.getPanelText("OM_BTN_SEARCH"));
    searchButton.setToolTipText(OMComResource.getPanelText("OM_TTP_SEARCH"));
    backButton = new JButton(OMComResource.getPanelText("OM_BTN_BACK"));
    backButton.setToolTipText(OMComResource.getPanelText("OM_TTP_BACK"));
    nextButton = new JButton(OMComResource.getPanelText("OM_BTN_NEXT"));
    nextButton.setToolTipText(OMComResource.getPanelText("OM_TTP_NEXT"));
    cancelButton = new JButton(OMComResource.getPanelText("OM_BTN_CANCEL"));
    cancelButton.setToolTipText(OMComResource.getPanelText("OM_TTP_CANCEL"));
    helpButton = new JButton(OMComResource.getPanelText("OM_BTN_HELP"));
    helpButton.setToolTipText(OMComResource.getPanelText("OM_TTP_HELP"));

    // Only steps 2 and 3 show them.
    searchButton.setVisible(false);
    backButton.setVisible(false);

    // The X_AXIS BoxLayout puts the buttons in one row, and the horizontal glue between Search and
    // Back takes all the spare width. Hidden components take no space, so the right-hand group
    // stays right-aligned while Search is hidden.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalStrut(11));
    add(searchButton);
    add(Box.createHorizontalGlue());
    add(backButton);
    add(nextButton);
    add(Box.createHorizontalStrut(11));
    add(cancelButton);
    add(Box.createHorizontalStrut(5));
    add(helpButton);
    add(Box.createHorizontalStrut(11));

    // The maximum width is unbounded but minimum, preferred and maximum heights are equal, so a
    // resized wizard only stretches this row sideways.
    setPreferredSize(new Dimension(OMWizard.PANEWIDTH, OMWizard.BOTTOMPANEHEIGHT));
    setMinimumSize(new Dimension(OMWizard.PANEWIDTH, OMWizard.BOTTOMPANEHEIGHT));
    setMaximumSize(new Dimension(Integer.MAX_VALUE, OMWizard.BOTTOMPANEHEIGHT));

    setBackground(owner.getBackground());
  }
}
