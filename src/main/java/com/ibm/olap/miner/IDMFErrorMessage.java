/*
 * Reads an XML error description with a SAX parser and turns it into a formatted message, which is
 * either shown in a dialog or written to a file. The constructor runs the steps in a fixed order:
 * parse, where startElement fills the message id, the expected parameter count and the parameter
 * list; checkResults, which validates those fields; and displayMessage, which looks up the text in
 * resource bundles and fills it with the parameters. Every failure goes through printTrace, which
 * ends the process with status 1. main accepts one or three arguments.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Parser;
import org.xml.sax.helpers.ParserFactory;

/**
 *  A utility class which parses an error message XML file and
 *  displays the message in a dialog box or writes it to a file.
 */
public class IDMFErrorMessage extends HandlerBase
{

	private static final String MESSAGE_BUNDLE = "IDMFMessages";
	private static final String ERROR_BUNDLE   = "IDMFError";
	// Keys of the messages in the IDMFError bundle
	private static final String USAGEMESSAGE    = "10003";
	private static final String ERRORWINDOWTITLE    = "10001";
	private static final String OKBUTTONLABEL    = "10002";
	// Element and attribute names of the error message (XML format).
	// if these names change the code should be changed
	private static final String MESSAGE_ID = "message-id";
	private static final String DEVIATION_ERROR_MESSAGE = "deviation-detection-error-message";
	private static final String PARAMETER_LIST = "parameter-list";
	private static final String NUMBER_PARAMETER = "number-parameters";
	private static final String PARAMETER_NAME = "parameter";
	private static final String NAME = "name";
	// Parser options
	private static boolean setValidation 	= false;
	private static boolean setNameSpaces	= true;
	private static boolean setSchemaSupport = true;

	// Variables used by IDMFErrorMessage
	private String ivMessageID;			// Message identifier
	private int		ivNumberParameter;  // Number of parameters
	private String ivFileName;			// XML file 
	private Vector ivParameter;			// Vector of parameters
	private boolean ivInFile;
	
	private PrintWriter ivFile = null;
	
	

	/**
	 *  Print an error message
	 */
	private static void printTrace(String lvMessage)
	{
		// printTrace always calls System.exit(1), so no code after a call to it runs.
		System.out.print("ShowErrorMessage.java Error: ");
		System.out.println(lvMessage);
		System.exit(1);
	}

	/**
	 *  Parse the XML error message file
	 */
	private void parse()
	{
		try
		{
			// This object is both the document and error handler, so startElement receives every
			// element, and any exception thrown while parsing ends the program.
			Parser parser = ParserFactory.makeParser("org.apache.xerces.parsers.SAXParser");
			parser.setDocumentHandler( this );
			parser.setErrorHandler(this);
			parser.parse(ivFileName);
		}
		catch( Exception e )
		{
			printTrace("Error while parsing file "+ivFileName);
		}

	}
	
	/**
	 * Invoke the parser and display the message.
	 */
	private IDMFErrorMessage (String lvFileName, String lvFile, boolean lvInFile)
	{
		ivFileName = lvFileName;
		ivInFile   = lvInFile;
		ivParameter = new Vector();
		

		// The XML file must exist before parsing starts.
		if ( !new File(ivFileName).exists() )
		{
			printTrace( "File "+ivFileName+" does not exist");
			System.exit(1);
		}
		
		if ( lvFile != null)
		{
			try{
				// Autoflush is on, so each println reaches the destination file immediately.
				ivFile = new PrintWriter(new FileWriter(lvFile), true);
			}
			catch(IOException e)
			{
				printTrace( "File "+lvFile+" cannot be generated");
			}
		}
		parse();
		checkResults();
		// The vector order becomes the placeholder order: the first collected parameter fills {0},
		// the second fills {1}, and so on.
		displayMessage( ivMessageID, ivParameter.toArray());
		if ( ivInFile && ivFile != null )
			ivFile.close();

	}

	/**
	 * Overrides SAX callback methods
	 */
	public void startElement( String name, AttributeList attributes)
	{
		// A non-numeric or missing number-parameters value makes parseInt throw, and that
		// exception surfaces through parse(), whose catch ends the program.
		if (name.equals(DEVIATION_ERROR_MESSAGE) && attributes != null )
		{
			ivMessageID = attributes.getValue(MESSAGE_ID);
		}
		
		if (name.equals(PARAMETER_LIST) && attributes != null)
		{
			// If the document has several parameter-list elements, the last one's count wins.
			ivNumberParameter = Integer.parseInt(attributes.getValue(NUMBER_PARAMETER));
		}
		
		if(name.equals(PARAMETER_NAME) && attributes != null)
		{
			String value = attributes.getValue(NAME);
			// A parameter element without a name attribute is not collected, so the count check in
			// checkResults rejects the file.
			if ( value != null)
				ivParameter.add(value);
		}
		
	}
	
	/**
	 *  Display error message
	 */
	private void displayMessage( String lvMessageID, Object[] lvParams)
	{
		ResourceBundle lvRb = null;
		ResourceBundle lvErrorRb = null;
		String lvMessage        = null;
		String lvTitle			= null;
		String lvOkButton		= null;
		try
		{
			lvRb 			= ResourceBundle.getBundle(MESSAGE_BUNDLE);
			lvErrorRb 			= ResourceBundle.getBundle(ERROR_BUNDLE);
		}
		catch ( MissingResourceException e )
		{
			printTrace("Resource bundle "+MESSAGE_BUNDLE+".property not found");
			System.exit(1);
		} 
		try
		{
			lvMessage = lvRb.getString(lvMessageID);
		}
		catch ( MissingResourceException e )
		{
			printTrace("No message "+lvMessageID);
		}
		// For id 123 with bundle text "Cube {0} missing", the result is "E123: Cube {0} missing".
		lvMessage = "E"+lvMessageID+": "+lvMessage;
		// getString throws MissingResourceException for an absent key, and that exception is not
		// caught here.
		lvTitle = lvErrorRb.getString(ERRORWINDOWTITLE);
		lvOkButton = lvErrorRb.getString(OKBUTTONLABEL);

		
		if ( lvMessage == null || lvTitle == null || lvOkButton == null)
		{
			printTrace("No message");
			System.exit(1);
		}
		if (ivInFile)
		{
			if ( ivFile != null )
				ivFile.println(MessageFormat.format(lvMessage,lvParams));
		}
		else
		{
			// The dialog exits the process with status 0 when it closes.
			new IDMFDialog(lvTitle, MessageFormat.format(lvMessage,lvParams), lvOkButton);
		}
	}

	/*
	 *  Verify results after parsing
	 */
	private void checkResults()
	{
		if ( ivMessageID == null)
		{
			printTrace("No tag "+MESSAGE_ID+"found in "+ivFileName);
			System.exit(1);
		}
		
		// Without a parameter-list element, the expected count stays 0, so any parameter element
		// causes a failure.
		if ( ivParameter.size() != ivNumberParameter)
		{
			printTrace( "Number of parameter tags should be "+ivNumberParameter);
			System.exit(1);
		}
	}

	private static void printUsage()
	{
		ResourceBundle lvErrorRb = null;
		PrintWriter tmpOut = new PrintWriter(new OutputStreamWriter(System.out), true);
		
    	try
		{
			lvErrorRb 			= ResourceBundle.getBundle(ERROR_BUNDLE);
		}
		catch ( MissingResourceException e )
		{
			printTrace("Resource bundle "+ERROR_BUNDLE+".property not found");
			tmpOut.println("Usage: IDMFERR [-file Destination] ErrorXmlFile");
			System.exit(1);
		} 
    	// The usage text comes from the IDMFError bundle under key 10003, and the method always
    	// exits with status 1.
    	tmpOut.println(lvErrorRb.getString(USAGEMESSAGE));
    	tmpOut.close();
    	System.exit(1);
	}

	public static void main( String[] args)
	{
		boolean lvInFile = false;
		String lvFileName = null;
		String lvFile = null;
		
		// Only one or three arguments are accepted.
		if ( args.length != 1 && args.length != 3)
		{
			printUsage();
			System.exit(1);
		}
		lvFileName = args[0];
		// The accepted forms are "xml -file dest" and "-file dest xml". For
		// ["-file","out.txt","err.xml"], args[1] is not "-file", so the XML file is err.xml and
		// the output is out.txt. Three arguments without "-file" in the first or second position
		// print the usage.
		if ( args.length == 3 && (args[1].equals("-file") || args[0].equals("-file")) )
		{
			lvInFile = true;
			if (args[1].equals("-file"))
			{
				lvFileName = args[0];
				lvFile = args[2];
			}
			else
			{
				lvFileName = args[2];
				lvFile = args[1];
			}
		}
		else if (args.length == 1 )
		{
			lvFileName=args[0];
		}
		else
		{
			printUsage();
			System.exit(1);
		}
		// The constructor performs all the work, including parsing, validation and output.
		new IDMFErrorMessage( lvFileName, lvFile, lvInFile);
	}
	
	
	
}
