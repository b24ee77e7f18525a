package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Custom tree cell renderer for JTree. We implemented this renderer because we want to 
 * display OM specific icons and different colors than the default ones. It is good if the 
 * renderer implements the common interface javax.swing.tree.TreeCellRenderer.
 * Here is a list of interface methods : 
 *    public Component getTreeCellRendererComponent(JTree tree, Object value,boolean sel,
 *                                                  boolean expanded, boolean leaf, int row,
 *                                                  boolean hasFocus)
 * Have look at getTreeCellRendererComponent method for more information.
 */  
public class OMWinTreeNodeRenderer extends JLabel
                          implements TreeCellRenderer {
    /**
     * Field initializers run before the constructor body, so these colors come from the look and
     * feel installed before the constructor sets the system look and feel.
     */
    protected Color selectedTextColor = UIManager.getColor("Tree.selectionForeground");
    protected Color notSelectedTextColor = UIManager.getColor("Tree.textForeground");
    protected Color bgSelectedTextColor = UIManager.getColor("Tree.selectionBackground");
    protected Color bgNotSelectedTextColor = UIManager.getColor("Tree.textBackground");
    protected Color borderSelectedColor = UIManager.getColor("Tree.selectionBorderColor");
    /**
     * Holds the state from the latest getTreeCellRendererComponent call, which paintComponent
     * reads when drawing the border.
     */
    protected boolean node_selected, has_focus;

    public OMWinTreeNodeRenderer() {
        
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {}
                          	
        setOpaque(false); // this is necessary so that label's background colour should have no affect
    }

    /**
     * Sets the value of the current tree cell to value.
     * See TreeCellRenderer.getTreeCellRendererComponent() for parameters description.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean node_selected,
		  boolean expanded, boolean leaf, int row, boolean has_focus) {

        // value given as a parameter is instance of  DefaultMutableTreeNode class
        // get the user object and convert it to Object class.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // The value must be a DefaultMutableTreeNode with a non-null user object, or the cast or
        // toString() throws.
        Object userObject = node.getUserObject();
        // now render depending on what type object the user object is 
        this.setText(userObject.toString());

        if (userObject instanceof OMWinServerNode) {
            setIcon(((OMWinServerNode) node.getUserObject()).getIcon());
        }
        else if (userObject instanceof OMWinAppNode) {
            // Application nodes are the only type that changes icon when expanded.
            if (expanded) {
                setIcon(((OMWinAppNode) node.getUserObject()).getExpandedIcon());
            }
            else {
                setIcon(((OMWinAppNode) node.getUserObject()).getIcon());
            }
        }
        else if (userObject instanceof OMWinDbNode) {
            setIcon(((OMWinDbNode) node.getUserObject()).getIcon());
        }
        else if (userObject instanceof OMWinDDNode) {
            setIcon(((OMWinDDNode) node.getUserObject()).getIcon());
        }
        else if (userObject instanceof OMWinDDResultNode) {
            setIcon(((OMWinDDResultNode) node.getUserObject()).getIcon());
        }
        else {
            // Types not listed here get no icon, so an icon from an earlier cell is not carried
            // over.
            setIcon(null);
        }

        setFont(tree.getFont());
        
        // set text and background colors depending on whether the node selected or not
        if ((node_selected) && (!OMWinTableModel.tableType.equals("dev")) ||
            (node_selected && has_focus)) {
            // && binds tighter than ||, so selection colors apply when the node is selected and
            // either the table type is not "dev" or the cell has focus.
            setForeground(selectedTextColor);
        }
        else {
            setForeground(notSelectedTextColor);
        }
          
        if ((node_selected) && (!OMWinTableModel.tableType.equals("dev")) ||
            (node_selected && has_focus)) {
            setBackground(bgSelectedTextColor);
        }
        else {
            setBackground(bgNotSelectedTextColor);
        }

        this.node_selected = node_selected;
        this.has_focus = has_focus;
		
        // These side effects run on every render of a focused cell, not only when the selection
        // changes.
        if ((has_focus) && (node_selected)) {
            OMWinWindow.table.clearSelection();
		}

        if ((has_focus) && (!node_selected)) {
            OMWinWindow.actionBar.setMenuItemsDisabled();
        }

        // One label serves every cell, so each property above must be set on every call.
        return this;
    }

    /**
      * Override the original paintComponent method in order to paint background corectly
      */
    public void paintComponent(Graphics g) {
    	
        Color bColor = getBackground();
        Icon icon = getIcon();
    	
        g.setColor(bColor);
        int offset = 0;
        int drawWidth = 0;
            
        // Right-to-left fills from x=0 and stops short of the icon on the right. With width 100,
        // icon 16 and gap 4: drawWidth = 100-16-4-1 = 79. Without both an icon and text, drawWidth
        // is 99, as left-to-right.
        if ( OMComResource.getCompOrientation() == ComponentOrientation.RIGHT_TO_LEFT ) {
            if (icon != null && getText() != null)
            	drawWidth = getWidth() - icon.getIconWidth()-getIconTextGap() - 1;
            else{
            	drawWidth = getWidth() - 1;
            }
        }
        else {
        	// Left-to-right skips the icon area. With the same numbers, offset = 20 and drawWidth
        	// = 100-20-1 = 79. Without an icon, offset stays 0 and drawWidth is 99.
        	if (icon != null && getText() != null) 
                offset = (icon.getIconWidth() + getIconTextGap());
            drawWidth = getWidth() - offset - 1;
        }

        g.fillRect(offset, 0, drawWidth, getHeight() + 1);

        //paint a border around a focused node, or a selected node when the table type is "dev"
        if ((has_focus) || ((node_selected) && (OMWinTableModel.tableType.equals("dev")))) {
        	g.setColor(borderSelectedColor);
            // drawRect covers width+1 by height+1 pixels, so the -1 in drawWidth and in height
            // keeps the border inside the label.
            g.drawRect(offset, 0, drawWidth, getHeight() - 1);
        }
        
        // Called last so the icon and text are drawn over the background fill and border.
        super.paintComponent(g);
    }
}
