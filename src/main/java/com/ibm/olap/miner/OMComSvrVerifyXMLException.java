/*
 * Exception carrying a numeric code and message tokens; getMessage returns toString, so rc 5 with
 * tokens {a, b} gives "OMComSvrVerifyXMLException: rc=5 tokens: a, b".
 */
package com.ibm.olap.miner;

public class OMComSvrVerifyXMLException extends Exception
{
	public final int		rc;
	public final Object[]	tokens;
	
	public OMComSvrVerifyXMLException( int rc, Object[] tokens)
	{
		this.rc = rc;
		this.tokens = tokens;
	}
	
	
	public String toString( )
	{
		StringBuffer sb = new StringBuffer( "OMComSvrVerifyXMLException: rc=" );
		sb.append( rc );
		sb.append( " tokens: " );
		if ( tokens != null && tokens.length > 0 )
		{
			sb.append( tokens[0] );
			for ( int i = 1; i < tokens.length; ++i )
			{
				sb.append( ", " );
				sb.append( tokens[i] );
			}
		}
		return sb.toString( );
	}
	
	
	public String getMessage( ) {
		return this.toString( );
	}
}
