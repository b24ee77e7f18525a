/*
 * Paints a JLabel tree cell with its own background fill and focus border instead of letting
 * JLabel fill its whole area. Colours come from the look and feel when the renderer is built;
 * paintComponent fills with the current background, draws the border when hasFocus is set, then
 * lets JLabel draw icon and text on top.
 */
package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

// class that renders the text in the tree
abstract class OMComCellRenderer extends JLabel
{
    // fields
    protected Color selectedTextColor;
    protected Color notSelectedTextColor;
    protected Color bgSelectedTextColor;
    protected Color bgNotSelectedTextColor;
    protected Color borderSelectedColor;
    protected boolean hasFocus = false;

    // constructor
    public OMComCellRenderer() {
        super();
        // Left non-opaque so JLabel does not paint the background under the icon; paintComponent
        // does the fill itself.
        this.setOpaque(false); // always false
        this.selectedTextColor = UIManager.getColor("Table.selectionForeground");
        this.notSelectedTextColor = UIManager.getColor("Table.textForeground");
        this.bgSelectedTextColor = UIManager.getColor("Table.selectionBackground");
        this.bgNotSelectedTextColor = UIManager.getColor("Table.textBackground");
        this.borderSelectedColor = UIManager.getColor("Tree.selectionBorderColor");
    }

    // override paint component to get newly selected color instead of default color
    public void paintComponent( Graphics g )
    {
        Color              bgColor;
        Icon               currentIcon;
        int                offset = 0;

        bgColor = getBackground();
        currentIcon = getIcon();

        g.setColor( bgColor );

        if ( ( currentIcon != null ) && ( getText() != null ) )
        {
            // The fill starts after the icon and gap: a 16-pixel icon with a gap of 4 gives offset
            // 20.
            offset = ( currentIcon.getIconWidth() + getIconTextGap() );
        }

        g.fillRect( offset, 0, getWidth() - 1 - offset, getHeight() + 1 );

        if ( hasFocus )
        {
            g.setColor( borderSelectedColor );
            g.drawRect( offset, 0, getWidth() - 1 - offset, getHeight() - 1 );
        }
        super.paintComponent(g);
    }
}
