/*
 * Splits a string on tabs one token at a time. The constructor counts tabs plus one, so "a\t\tb"
 * counts 3 and yields a, an empty string, then b. countTokens keeps that initial count as tokens
 * are consumed.
 */
package com.ibm.olap.miner;

public class OMComTabTokenizer
{
	private StringBuffer	curString;
	private final String	delimiter = "\t";
	private int				numberOfTokens = 1;

	public OMComTabTokenizer( String str )
	{
		curString = new StringBuffer( str );

		int idx = str.indexOf( delimiter );

		while ( idx != -1 )
		{
			numberOfTokens++;
			idx = str.indexOf( delimiter, (idx+1) );
		}
	}


	public boolean hasMoreTokens( )
	{
		// The buffer becomes null only after the last token is returned, so an empty string still
		// yields one empty token.
		if ( curString == null ) return false;
		else return true;
	}


	public String getNextToken( )
	{
		if ( curString == null ) return null;

		String token = null;

		int len = 
			curString.toString().indexOf( delimiter );

		if ( len == -1 ) {
			token = new String( curString.toString( ) );
			curString = null;
		}
		else
		{
			token = curString.substring( 0, len );
			// Removes the token together with its tab, so the next search starts at the following
			// token.
			curString.delete( 0, len+1 );
		}

		return token;
	}


	public int countTokens ( )
	{
		return numberOfTokens;
	}

}
