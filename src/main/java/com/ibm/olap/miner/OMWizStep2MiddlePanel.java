/*
 * Builds a wizard panel with a tree on each side, a column of three buttons between them, and a
 * status bar underneath. The constructor takes both trees from the caller and wraps each in a
 * scroll pane whose border turns a yellow and black etch while that tree has focus. All three
 * buttons start disabled, and the panel attaches no action listeners to them. The status methods
 * read and write the one status bar, and appendStatus joins lines with a newline.
 */
package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class OMWizStep2MiddlePanel extends JPanel {

  /**
   * Both of these load the same image, so an expanded and an unexpanded branch use the same
   * picture.
   */
  public static ImageIcon expandedIcon = OMComSvrToolbox.getImageIcon("images/mem_descendants.gif");
  public static ImageIcon unexpandedIcon = OMComSvrToolbox.getImageIcon("images/mem_descendants.gif");
  public static ImageIcon leafIcon = OMComSvrToolbox.getImageIcon("images/mem_only.gif");
  protected javax.swing.JTree leftTree;

  protected JTree rightTree;
	
  protected JButton memberonlyButton;

  protected JButton memberdescButton;
  protected JButton removeButton;
  protected JLabel label1;

  protected OMWizSearchDialog searchDialog;

  protected JScrollPane leftTreeScrollPane;
  protected JScrollPane rightTreeScrollPane;
  protected JScrollPane label1ScrollPane;

  protected OMComStatusBar statusBar;
  
  public OMWizStep2MiddlePanel(JTree leftTree, JTree rightTree, JDialog owner)
  {
     this.searchDialog = new OMWizSearchDialog(owner);
     memberonlyButton = new JButton();
     memberdescButton = new JButton();
     removeButton = new JButton();
     // The status bar is built with the owner dialog; its font is later derived from that dialog's
     // font.
     statusBar = new OMComStatusBar(owner);
		
	 this.leftTree = leftTree;
	 this.rightTree = rightTree;
	 
     leftTreeScrollPane = new JScrollPane(leftTree);
     rightTreeScrollPane = new JScrollPane(rightTree);

     setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

	 // Configure controls
	 leftTreeScrollPane.setPreferredSize(new Dimension(250, 275));
	 leftTreeScrollPane.setMinimumSize(new Dimension(200, 200));
	 leftTreeScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
	 // The border is replaced on each focus change: the colored etch while the tree has focus, the
	 // default etch once focus leaves.
	 leftTree.addFocusListener(new FocusListener(){
	  public void focusGained(FocusEvent e){
		leftTreeScrollPane.setBorder(BorderFactory.createEtchedBorder(Color.yellow, Color.black));
		 }
		 public void focusLost(FocusEvent e){
		leftTreeScrollPane.setBorder(BorderFactory.createEtchedBorder());
	  }
       });
	memberonlyButton.setText(OMComResource.getPanelText("OM_BTN_MEMBERONLY"));
	memberonlyButton.setEnabled(false);
	memberdescButton.setText(OMComResource.getPanelText("OM_BTN_MEMBER_DESCENDANTS"));
	memberdescButton.setEnabled(false);
	removeButton.setText(OMComResource.getPanelText("OM_BTN_REMOVE"));
	removeButton.setEnabled(false);
	// Place the buttons centered relative to the width of the buttons themselves
	// we start by finding the maximum extents of the three buttons
	Dimension maxButtonDimension = memberonlyButton.getMaximumSize();
	// Keeps whichever maximum size is widest. If the three widths were 120, 180 and 90, all three
	// buttons get the 180-wide dimension, height included. A Y-axis BoxLayout honors maximum
	// sizes, so the buttons then stretch to one shared width.
	if ( maxButtonDimension.getWidth() < memberdescButton.getMaximumSize().getWidth() )
		maxButtonDimension = memberdescButton.getMaximumSize();

	if ( maxButtonDimension.getWidth() < removeButton.getMaximumSize().getWidth() )
		maxButtonDimension = removeButton.getMaximumSize();

	// then we set each button to this same maximum size.
	memberonlyButton.setMaximumSize(maxButtonDimension);
	memberdescButton.setMaximumSize(maxButtonDimension);
	removeButton.setMaximumSize(maxButtonDimension);

	rightTreeScrollPane.setPreferredSize(new Dimension(250, 275));
	rightTreeScrollPane.setMinimumSize(new Dimension(200, 200));
	rightTreeScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
	rightTree.addFocusListener(new FocusListener(){
	public void focusGained(FocusEvent e){
	  rightTreeScrollPane.setBorder(BorderFactory.createEtchedBorder(Color.yellow, Color.black));
	}
	public void focusLost(FocusEvent e){
	  rightTreeScrollPane.setBorder(BorderFactory.createEtchedBorder());
	}
	    });

	statusBar.setStatus("");
	// Deriving a PLAIN font from the owner's font keeps its family and size but drops any bold or
	// italic style.
	statusBar.setStatusFont( owner.getFont().deriveFont( Font.PLAIN ) );

	// this box lays out the two scroll areas around the central buttons
	memberonlyButton.setAlignmentX(CENTER_ALIGNMENT);
	memberdescButton.setAlignmentX(CENTER_ALIGNMENT);
	removeButton.setAlignmentX(CENTER_ALIGNMENT);

	Box buttonPanel = new Box(BoxLayout.Y_AXIS);
	
	// The 20-pixel strut lowers the first button, a 10-pixel strut sets the remove button apart,
	// and the trailing glue takes any extra height so the buttons stay near the top.
	buttonPanel.add(Box.createVerticalStrut(20));
	buttonPanel.add(memberonlyButton);
	buttonPanel.add(memberdescButton);
	buttonPanel.add(Box.createVerticalStrut(10));
	buttonPanel.add(removeButton);
	buttonPanel.add(Box.createVerticalGlue());

	leftTreeScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
	rightTreeScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

	Box panel = new Box(BoxLayout.X_AXIS);

	panel.add(leftTreeScrollPane);
	panel.add(Box.createHorizontalStrut(5));
	panel.add(buttonPanel);
	panel.add(Box.createHorizontalStrut(5));
	panel.add(rightTreeScrollPane);

	Box actualPanel = new Box(BoxLayout.Y_AXIS);
	actualPanel.add(panel);
	actualPanel.add(statusBar);

	// These 11-pixel struts give a fixed margin on the left and right of the whole content.
	add(Box.createHorizontalStrut(11));
	add(actualPanel);
	add(Box.createHorizontalStrut(11));

	Color color = owner.getBackground();

      // set to the same as the dialog - not necessarily the color of the dialog (if they've overridden it locally)
      setBackground(color);
      buttonPanel.setBackground(color);
      panel.setBackground(color);
      actualPanel.setBackground(color);

      // Set mnemonic for buttons
      try {
	  // Mnemonics are set only when the wizard locale's three-letter language code equals
	  // English's. getISO3Language throws MissingResourceException when no such code exists, and
	  // the catch below then leaves the buttons without mnemonics.
	  if (OMWizard.wizLocale.getISO3Language().equals(Locale.ENGLISH.getISO3Language())) {
	    memberonlyButton.setMnemonic(KeyEvent.VK_O);
	    memberdescButton.setMnemonic(KeyEvent.VK_D);
	    removeButton.setMnemonic(KeyEvent.VK_R);
	  }
	}
      catch (MissingResourceException e) { }
    }

    public void setStatus(String status) {
      statusBar.setStatus(status);
    }

    public String getStatus() {
      return statusBar.getStatus();
    }
	
    /**
     * A null or blank line is ignored. If the current status is empty or blank, the line replaces
     * it; otherwise, for status "A", appending "B" gives "A\nB".
     */
    public void appendStatus(String newLine) {
	  if ( newLine == null || newLine.trim().equals("") )
		return;

      String status = statusBar.getStatus();

      if ( status == null || status.trim().equals("") )
        statusBar.setStatus( newLine );
      else
        statusBar.setStatus( status + "\n" + newLine );
    }

    /**
     * Returns the panel's own bar, so changes made through it show in this panel.
     */
    public OMComStatusBar getStatusBar() {
      return this.statusBar;
    }

}
