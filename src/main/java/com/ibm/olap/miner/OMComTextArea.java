/*
 * A text area whose isManagingFocus answer is a flag set in the constructor or by
 * setManagingFocus.
 */
package com.ibm.olap.miner;

import javax.swing.JTextArea;

public class OMComTextArea extends JTextArea
{
	private boolean     manageFocus;
	
	public OMComTextArea( boolean manageFocus )
	{
		super( );
		this.manageFocus = manageFocus;
	}
    
	public void setManagingFocus( boolean manageFocus )
	{
		this.manageFocus = manageFocus;
	}
    
	public boolean isManagingFocus( )
	{ return manageFocus;}
    
}
