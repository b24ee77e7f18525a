/*
 * Splits a command line into tokens separated by whitespace or commas; quotes group text and are
 * dropped, and a backslash makes the next character literal. ParseLine resets the shared line,
 * position and vector, then Parse skips separators and calls GetToken until pos reaches the end.
 * CurChar throws at the end of the line, and the other methods use that exception as their end
 * signal.
 */
package com.ibm.olap.miner;

import java.util.Vector;

class OMComLineParser
{
    private String line = null;           // the current line being parsed
    private Vector tokens = new Vector( 0, 1 );  // the vector to hold all tokens in the current line
    /**
     * Index of the next unread character; only the reset in ParseLine moves it back.
     */
    private int pos = 0;

    public Vector ParseLine( String line ) throws Exception
    {
        Vector         retVal = null;

        // reset
        tokens.removeAllElements();

        // start running
        this.line = line;
        pos = 0;

        try
        {
            this.Parse();
            retVal = this.GetTokens();
        }
        catch ( Exception e )
        {
            throw( e );
        }
        return( retVal );
    }


    public Vector GetTokens()
    {
        return( tokens );
    }

    public char CurChar() throws Exception
    {
        if ( pos == line.length() )
            throw new Exception();
        return( line.charAt( pos ) );
    }

    public char GetChar() throws Exception
    {
        char           retChar;

        try
        {
            // The backslash is skipped and the character after it returned; GetToken tells it was
            // escaped by the backslash just before pos.
            if ( CurChar() == '\\' ) // escape it
            {
                pos++;
                retChar = GetChar();
            }
            else
                retChar = CurChar();
        }
        catch ( Exception e )
        {
            throw( e );
        }
        return( retChar );
    }

    public String GetToken() throws Exception
    {
        char            curChar = 0;
        int             startPos;
        boolean         escaped;
        StringBuffer    retStr = null;

        try
        {
            curChar = GetChar();
        }
        catch ( Exception e )
        {
            // Only reached when the line ends right after a backslash; Parse then adds this null
            // as a token.
            return( null );
        }

        // An escaped character is kept even if it is a space, comma or quote, so a, backslash,
        // space, b gives the single token a b.
        retStr = new StringBuffer();

        // A character that GetChar reached over a backslash is taken as it is.
        while ( ( escaped = ( pos > 0 && line.charAt( pos - 1 ) == '\\' ) ) || ( !Character.isWhitespace( curChar ) && ( curChar != ',' ) ) )
        {
            // A quoted part runs to the same quote character and is copied without escape
            // handling, so ab"c d"e gives the token abc de.
            if ( !escaped && ( ( curChar == '\'' ) || ( curChar == '\"' ) ) )
            {
                startPos = pos + 1;
                try
                {
                    SeekToNext( curChar );
                }
                catch ( Exception e )
                {
                    throw e;
                }
                retStr.append( line.substring( startPos, pos ) );
            }
            else
                retStr.append( curChar );
            pos++;

            try
            {
                curChar = GetChar();
            }
            catch ( Exception e )     {
                break;
            }

        }


        EscapeWhitespace();

        return( retStr.toString() );
    }

    public void Parse() throws Exception
    {
        try
        {
            EscapeWhitespace();
            while ( pos < line.length() )
            {
                tokens.add( GetToken() );
            }
        }
        catch ( Exception e )
        {
            // An unclosed quote lands here; the tokens read before it are kept.
            System.out.println( "Unexpected end of line." );
        }
    }

    public void EscapeWhitespace()
    {
        try
        {
            // Commas count as separators, so a,,b gives the same two tokens as a b.
            while ( Character.isWhitespace( CurChar() ) || ( CurChar() == ',' ) )
                pos++;
        }
        catch ( Exception e )
        {
        }
    }

    public void SeekToNext( char curChar ) throws Exception
    {
        pos++;
        while ( ( pos < line.length() ) && ( CurChar() != curChar ) )
            pos++;
        if ( pos == line.length() )
            throw new Exception();
    }

}
