/*
 * Shows a message in a modal error dialog with a single button, and ends the process with exit
 * status 0 once the dialog closes.
 */
package com.ibm.olap.miner;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class IDMFDialog
{

	public IDMFDialog(String lvTitle, String lvMessage,
			String lvOkButton)
	{
		JOptionPane lvJOptionPane = new JOptionPane();
		JTextArea lvJTextArea= new JTextArea(lvMessage);
		lvJTextArea.setEditable(false);
		lvJTextArea.setLineWrap(true);
		lvJTextArea.setWrapStyleWord(true);
		lvJTextArea.setColumns(40);
		// The row count grows with message length: a 90-character message asks for 3 rows, while
		// the 40 columns and word wrapping fit the text to that width.
		lvJTextArea.setRows(lvMessage.length()/30);
		lvJTextArea.setFont( new Font("Dialog", Font.BOLD, 16) );
		
		lvJOptionPane.setMessage( lvJTextArea );		
		
		lvJOptionPane.setMessageType( JOptionPane.ERROR_MESSAGE );
		lvJOptionPane.setOptionType( JOptionPane.DEFAULT_OPTION );
		lvJOptionPane.setOptions( new Object[] { lvOkButton } );
		lvJOptionPane.setInitialValue( lvOkButton );
		
		JDialog lvDialog =  lvJOptionPane.createDialog(null, lvTitle);
		// Matching the dialog background makes the text area look like a plain label rather than
		// an input box.
		lvJTextArea.setBackground(lvDialog.getBackground());
		
		lvDialog.show();
		// The constructor never returns to its caller, because the process ends here after the
		// modal dialog is dismissed.
		System.exit(0);

	}
	
	public static void main( String[] args)
	{
		new IDMFDialog("Title"," A Test Message", "Ok");
	}

}
