package com.ibm.olap.miner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/*
 *
 * This class parses the outline-info-xml.
 */

public class OMComXmlParser extends DefaultHandler
{
  /**
   * Content-handler state lives in fields, so one instance parses one document and the results
   * stay in XmlValues afterwards.
   */
  private InputSource       inputSource;           //xml doc info
  private OMComOutXml       XmlValues;             //parser& miner extracted info
  /**
   * Index into XmlValues.subDimension of the dimension element currently open; endElement advances
   * it.
   */
  private int               curDim;                //manage the current dim
     
  /***************************************************************************
  *
  * name OMComXmlParser 
  *
  * description Constructor, builds the xml doc from the given metadata lines
  *
  * post-condition none
  *
  **************************************************************************/
  OMComXmlParser(String targetDatabase, String [] meta_data)
  {
      String BufLine="";
      XmlValues   = new OMComOutXml();
      XmlValues.target_database=new String(targetDatabase);
      //make metadata line
      for (int j=0; j<meta_data.length; j++)
      {
         // Lines are joined with no separator, so an attribute value split across two lines is
         // glued together directly.
         BufLine=BufLine.concat(meta_data[j]);
      }      

      // parse() reads this reader to its end, so a second call on the same instance finds no
      // document left.
      this.inputSource=new InputSource(new StringReader(BufLine));
      this.curDim = 0;
      this.XmlValues.number_of_ignore=0;
  }

  /***************************************************************************
   *
   * name OMComXmlParser 
   *
   * description Constructor, reads the xml doc from the given file
   *
   * pre-condition xml file is complete
   *
   * post-condition none
   *
  **************************************************************************/
  OMComXmlParser(String target_database)
  {
      String BufLine;
      StringBuffer b_xml = new StringBuffer();


      XmlValues   = new OMComOutXml();
      // In this constructor the file path itself is stored as target_database.
      XmlValues.target_database=target_database;
      try (BufferedReader bufferedReader = new BufferedReader
	      ( new InputStreamReader( new FileInputStream(target_database), "UTF-8"))) {
       
	  // readLine drops the line terminators, so the file content reaches the parser as one
	  // unbroken line.
	  while((BufLine = bufferedReader.readLine())!= null)
	      { b_xml.append(BufLine); }
	  // If opening or reading the file fails, inputSource stays unset and the later parse() call
	  // fails inside its own catch.
	  this.inputSource=new InputSource(new StringReader(b_xml.toString()));
      } catch (FileNotFoundException fnfe) {
	  fnfe.printStackTrace();
      } catch (IOException ioe) {
	  ioe.printStackTrace();
      }  
      this.curDim = 0;
      this.XmlValues.number_of_ignore=0;
  }


   /***************************************************************************
    *
    * name parse 
    *
    * description parses the xml doc defined in inputSource
    *
    * pre-condition xml file is complete
    *
    * post-condition none
    *
    **************************************************************************/
    public  void parse()
    {
        try
        {
           SAXParser sax_parser = new SAXParser(); 

           //do not resolve external entities
           try
           {
              // External entity references are not loaded, so parsing reads only the text held in
              // inputSource.
              sax_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
              sax_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           }
           catch(SAXException se)
           {
           }

           //Set handler to be the receiver of events 
           sax_parser.setContentHandler(this); 

           sax_parser.parse(inputSource);	 
        }
        catch(Throwable e)
        {
           e.printStackTrace();
           // getXmlValues returns null, which is how callers learn that parsing failed.
           XmlValues = null;
        }
    }


  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#startDocument
   */
  public void startDocument() throws SAXException
    {
    }

  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#endDocument
   */
  public void endDocument() throws SAXException
    {
    }

  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @param uri
   * @param localName
   * @param name
   * @param atts
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#startElement
   */
  public void startElement(String uri, 
                           String localName,
                           String name,
                           Attributes atts)
    throws SAXException
    {
                   
       AttributesImpl attrs = new AttributesImpl(atts);
                   
                   
       if (attrs != null)
       {
          for (int i = 0; i < attrs.getLength(); i++)
          {
             String aName = attrs.getLocalName(i);
             String aValue = attrs.getValue(i);
	     // number-dimensions must come before any dimension element, because every branch below
	     // indexes subDimension. Each occurrence allocates a fresh array and drops dimensions read
	     // so far. A non-numeric value throws NumberFormatException out of the handler.
	     if (aName.equalsIgnoreCase("number-dimensions"))
	     {		
	       int liDimensionNumber=(new Integer(aValue).intValue());
               XmlValues.subDimension = new OMComSubjectDimension[liDimensionNumber]; 
	       for (int li=0; li<liDimensionNumber; li++)
		 {
		    XmlValues.subDimension[li] = new OMComSubjectDimension();		
		    XmlValues.subDimension[li].members = new Vector();
                 }		   
	     } 
	     else if (aName.equalsIgnoreCase("name") && localName.equalsIgnoreCase("dimension"))
	     {           	     
		// Dimensions beyond the declared count are reported and skipped; the curDim bounds checks
		// below also drop their member, type and other attributes.
		if (this.curDim >= XmlValues.subDimension.length)
		{
                    System.out.println("number of dimensions in XML is more than the number of dimensions specified by dimension-table of "+XmlValues.subDimension.length+"\n Dimension "+aValue+" ignored.");
		}
		else
		 {  
		    XmlValues.subDimension[this.curDim].name = aValue;
		 }
             }
	     else if (aName.equalsIgnoreCase("member-name") && localName.equalsIgnoreCase("member"))	     
	     {	
                if (this.curDim < XmlValues.subDimension.length)
	         {
                    OMComSubjectMember member = new OMComSubjectMember(aValue); 	 
                    member.non_additive_member = new Vector();
                    XmlValues.subDimension[this.curDim].members.add(member);
	         }
	     }
	     else if (aName.equalsIgnoreCase("type"))
	     {
                // This attribute matches on any element, not only dimension, and always lands on
                // the current dimension.
                if (this.curDim < XmlValues.subDimension.length) 
		 {   
		    XmlValues.subDimension[this.curDim].type = aValue;
                    // number_of_ignore counts dimensions whose type is "ignore", compared
                    // case-insensitively.
                    if (aValue.equalsIgnoreCase("ignore"))
        		XmlValues.number_of_ignore++;			    	  
		 }
	     }
	     else if (aName.equalsIgnoreCase("storage-type"))
	     {
		if (this.curDim < XmlValues.subDimension.length)
		{   
		    XmlValues.subDimension[this.curDim].storage_type = aValue;
		 }
	     }
	     else if (aName.equalsIgnoreCase("position"))
	     {
		if (this.curDim < XmlValues.subDimension.length)
		{   
		    XmlValues.subDimension[this.curDim].position = aValue;
		 }
	     }
	     else if (aName.equalsIgnoreCase("nonadd-member-name"))
	     {
		// A nonadd-member-name attaches to the most recently added member of the current
		// dimension. lastElement throws if that dimension has no member yet.
		if (this.curDim < XmlValues.subDimension.length)		 
		{   
		    ((OMComSubjectMember)XmlValues.subDimension[this.curDim].members.lastElement()).non_additive_member.add(aValue);     	 
                }
	     }
	     else if (aName.equalsIgnoreCase("subject-application"))
	     {
	        XmlValues.subject_application=aValue;
	     }
  	     else if (aName.equalsIgnoreCase("subject-database"))
	     {
	        XmlValues.subject_database=aValue;
	     }
	     else if (aName.equalsIgnoreCase("target-limit"))
	     {
	        XmlValues.target_limit=aValue;
	     }
	     else if (aName.equalsIgnoreCase("version"))
	     {
	        XmlValues.version=aValue;
	     }
 	     else if (aName.equalsIgnoreCase("description"))
	     {
		 XmlValues.description = aValue;
	     }
	     else if ( aName.trim().toLowerCase().equals("hierarchy"))
	     {
		 // Only "on", trimmed and in any case, enables hierarchy; any other value turns it off.
		 if (aValue.toLowerCase().trim().equals("on"))
		     XmlValues.setHierarchy(true);
		 else
		     XmlValues.setHierarchy(false);		     
	     }
	     else if ( aName.trim().toLowerCase().equals("debug"))
	     {
		 if (aValue.toLowerCase().trim().equals("on"))
		     XmlValues.setDebug(true);
		 else
		     XmlValues.setDebug(false);		     
	     }
	  } //endfor i=0;
       } //atts != null
    }

  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @param uri
   * @param localName
   * @param name
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#endElement
   */
  public void endElement(String uri, String localName, String name)
    throws SAXException
    {
       // Every closing dimension tag moves on one slot, so the n-th dimension element in document
       // order fills subDimension[n].
       if (localName.equalsIgnoreCase("dimension"))
       { ++this.curDim;	}
    }


  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @param ch
   * @param start
   * @param length
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#characters
   */
  public void characters(char[] ch, int start, int length)
    throws SAXException
    {
    }


  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @param target
   * @param data
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#processingInstruction
   */
  public void processingInstruction(String target, String data)
    throws SAXException
    {
    }

  /**
   *
   * See the SAX2 documentation for details.
   *
   *
   * @param ch
   * @param start
   * @param length
   * @exception SAXException Any SAX exception, possibly wrapping another exception.
   * @see org.xml.sax.ContentHandler#ignorableWhitespace
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
    {
    }

   /* 
   *  getXmlValues returns the XML parser information collected in a OMComOutXml
   */
   
   public OMComOutXml getXmlValues()
   {
      return this.XmlValues;
   }	      
      

}// end of class
