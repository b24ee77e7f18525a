/*
 * Carries the return code, level, message number, message and log text of an OLAP call together
 * with a plain description. Each constructor logs the formatted fields to OMSvrSyslog with the
 * platform line separator once they are set; toString, getMessage and Print give the same text
 * joined with newlines.
 */
package com.ibm.olap.miner;

public class OMComJniOlapException extends Exception
{
    int      ess_rc;       // essbase return code
    int      ess_level;    // essbase error level
    int      ess_msgnum;   // essbase message number
    String   ess_msg;      // essbase message
    String   ess_log;      // essbase error log
    String   txt_msg;      // text description

    /**
     * msg is stored as given except for return code 1060044; this constructor passes no message to
     * Exception, which the getMessage override makes up for.
     */
    OMComJniOlapException( int rc, int level, int msgnum, String msg, String log, String txt )
    {
        // return code 1060044 uses the message from the resources
        if ( rc == 1060044 )
        {
            ess_msg = OMComResource.getMessage( "1060044" );
        }
        else
        {
            ess_msg = msg;
        }

        ess_rc     = rc;
        ess_level  = level;
        ess_msgnum = msgnum;
        ess_log    = log;
        txt_msg    = txt;

        // Logging comes last because toBodyString reads every field, and it happens on each
        // construction, whether or not the exception is thrown.
        OMSvrSyslog.Log( null, this.toBodyString( System.getProperty( "line.separator" ) ) );
    }

    // constructor for null olap message
    OMComJniOlapException( int rc, String txt )
    {
        super(txt);
        ess_rc     = rc;
        ess_level  = 0;
        ess_msgnum = 0;
        // With these fields null, toBodyString prints the word null for them.
        ess_msg    = null;
        ess_log    = null;
        txt_msg    = txt;

        OMSvrSyslog.Log( null, this.toBodyString( System.getProperty( "line.separator" ) ) );
    }


    // print
    public void Print( )
    {
        System.out.println( this.toString() );
    }

    // toString
    public String toString()
    {
        return this.toBodyString( "\n" );
    }

    // toBodyString
    public String toBodyString( String newLineStr )
    {
        // Fields are joined with newLineStr between lines and none after the last.
        StringBuffer str = new StringBuffer( "ess_rc     = " );
        str.append( ess_rc );
        str.append( newLineStr );

        str.append( "ess_level  = " );
        str.append( ess_level );
        str.append( newLineStr );

        str.append( "ess_msgnum = " );
        str.append( ess_msgnum );
        str.append( newLineStr );

        str.append( "ess_msg    = " );
        str.append( ess_msg );
        str.append( newLineStr   );

        str.append( "ess_log    = " );
        str.append( ess_log );
        str.append( newLineStr   );

        str.append( "txt_msg    = " );
        str.append( txt_msg );

        return( str.toString() );
    }

    public String getMessage()
    {
        return this.toString();
    }
}
