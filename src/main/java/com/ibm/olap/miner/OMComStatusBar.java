package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * The status bar is just a read-only text area in a scroll pane,
 * disguised to be an area where messages are placed.
 *
 */
public class OMComStatusBar extends JScrollPane {
  private OMComTextArea myText = new OMComTextArea(false);

  public OMComStatusBar(Component model) {
    // With no horizontal scrolling, long status text wraps by word instead.
    setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    myText.setLineWrap(true);
    myText.setWrapStyleWord(true);
    myText.setEditable(false);

    // Match the background color and font to the model
    if (model != null) {
      if (model.getBackground() != null)
        myText.setBackground(model.getBackground());
      if (model.getFont() != null)
        myText.setFont(model.getFont());
    }

    // set the fixed bar height
    FontMetrics metrics = getFontMetrics(myText.getFont());
    // The bar is one text line high plus 2 pixels. A font height of 16 gives 18.
    int height = metrics.getHeight() + 2;

    // The width may shrink to 10 and grow without limit, but the height stays fixed. Changing the
    // font later with setStatusFont does not resize the bar.
    Dimension minsize = new Dimension(10, height);
    Dimension maxsize = new Dimension(Integer.MAX_VALUE, height);

    setMinimumSize(minsize);
    setPreferredSize(minsize);
    setMaximumSize(maxsize);

    setBorder(BorderFactory.createEmptyBorder());

    setViewportView(myText);

    getAccessibleContext().setAccessibleName("Status Bar");
  }

  public void setStatusFont(Font f) {
    myText.setFont(f);
  }

  public void setStatusBackground(Color c) {
    myText.setBackground(c);
  }

  public void setStatusForeground(Color c) {
    myText.setForeground(c);
  }

  public String getStatus() {
    return myText.getText();
  }

  public void setStatus(String val) {
    myText.setText(val);

    // reset the caret position to fix word wrapping display problem
    myText.setCaretPosition(0);

    getAccessibleContext().setAccessibleDescription(val);
  }

  public String toString() {
    return (myText.toString());
  }

}
