package com.ibm.olap.miner;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;

import javax.swing.BorderFactory;

/**
 * Heading of a wizard step: its instruction text, read-only. It takes the focus, so the text is
 * read out as the focus passes through it, and Tab moves on.
 */
public class OMWizTopPanel extends OMComTextArea {

  public OMWizTopPanel(int step, OMWizard owner) {
    super(false);
    switch (step) {
      case 1:
        setText(OMComResource.getPanelText("OM_WIZ_STEP1_TEXT"));
        break;
      case 2:
        setText(OMComResource.getPanelText("OM_WIZ_STEP2_TEXT"));
        break;
      case 3:
        setText(OMComResource.getPanelText("OM_WIZ_STEP3_TEXT"));
        break;
    }
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setFocusable(true);
    // Tab and Shift+Tab move the focus on instead of typing into the text.
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

    setFont(owner.getFont().deriveFont(Font.PLAIN));
    setBackground(owner.getBackground());
    // The pane is 15 pixels narrower on each side than the middle pane, whose content starts 11 in.
    setBorder(BorderFactory.createEmptyBorder(11, 0, 11, 0));

    Dimension size = new Dimension(OMWizard.PANEWIDTH, OMWizard.TOPPANEHEIGHT);
    setPreferredSize(size);
    setMinimumSize(size);
    setMaximumSize(size);
  }
}
