/*
 * Holds a return code and a list of message objects, and renders them as a string array, a
 * multi-line string or console output. The code starts at -1 and the messages at null until other
 * package code sets them.
 */
package com.ibm.olap.miner;

class OMComSvrClientRC
{
	int		rc = -1;
	Object[]	message = null;

	public String[ ] message( )
	{
		if ( message == null )
			return null;
		// Each element is converted with toString, so the copy keeps the same length and order,
		// and a null element throws NullPointerException.
		String[ ] val = new String[message.length];
		for ( int i = 0; i < message.length; ++i )
			val[i] = message[ i ].toString( );
		return val;
	}

	public String toString( )
	{
		String str = "RC = " + rc + "\n";
		if ( message != null )
		{
			for ( int i = 0; i < message.length; ++i )
				str += ( "message = " + message[ i ] + "\n" );
			return str;
		} else
		{
			return str;
		}
	}
	
	public void Print( )
	{
		System.out.println( "RC = " + rc );
		System.out.println( "MSG= " );
		if ( message != null )
		{
			for ( int i = 0; i < message.length; ++i )
				System.out.println( "     " + message[ i ] );
		} else
		{
			System.out.println( "     <null>" );
		}
	}
}
