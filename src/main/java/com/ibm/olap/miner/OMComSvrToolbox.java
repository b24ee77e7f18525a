/*
 * Static helpers shared by the miner code: splitting lines, loading classpath images, time stamps,
 * result-file status, exporting a JTable to text, stream-draining threads, and alias lookup
 * against an OLAP outline. getAliases owns an OMJniOlapApi session: it sets the encoding,
 * initialises, logs in and opens the outline, delegates to coreGetAliases and terminates in every
 * case. coreGetAliases reuses results for repeated names through getPreviousIndex and checks
 * shared members with allSharedSameAlias. Result files keep a status number on their first line,
 * written by CreateEmptyResultFile and WriteStatusToResultFile and read back by
 * GetResultFileStatus.
 */
package com.ibm.olap.miner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableModel;

class OMComSvrToolbox
{
	// constants of comp
	public final static String			 		OMSvrConfigFile = "OMServer.cfg";
	public final static String			 		OMCltConfigFile = "OMClient.cfg";

	public final static NumberFormat				numberFormatter		= NumberFormat.getNumberInstance( );
	/**
	 * Groups thousands with commas and keeps at most three fraction digits, so 1234567.8912
	 * formats as 1,234,567.891.
	 */
	public final static DecimalFormat decimalFormatter = new DecimalFormat( "###,###.###" );
	
	public static final int	OM_RES_STAT_INIT = 0;
	public static final int	OM_RES_STAT_FAIL = 1;
	/**
	 * GetResultFileStatus also reports this value when the first line holds a kernel message
	 * instead of a number.
	 */
	public static final int	OM_RES_STAT_DONE = 3;
	public static final int	OM_RES_STAT_INTR = 4;
	/**
	 * Compared against a result file's first line starting at its second character; see
	 * GetResultFileStatus.
	 */
	public static final String	OM_Kernel_Msg = "OLAP Miner";



	/**
	 * Any parser exception is swallowed and turned into a null result.
	 */
	public static Vector splitString( String line )
	{
	  try
		{
			return (new OMComLineParser( )).ParseLine( line );
		} catch ( Exception e )
		{
			return null;
		}
	}

	public static ImageIcon getImageIcon( String path )
	{
		// The instance is created only to reach the Class object, so a path without a leading
		// slash resolves relative to this package.
		Class thisClass = ( new OMComSvrToolbox( ) ).getClass();   //get this class
		InputStream istr = thisClass.getResourceAsStream( path );       //load the resource
		if ( istr != null)	
		{
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			try
			{
				byte[] bs = new byte[1024];
				int bytesRead = 0;
				// Copies the resource in 1 KB chunks until read returns -1; the method returns
				// null if the resource is missing or reading fails.
				while ( ( bytesRead = istr.read(bs) ) >= 0)
					fos.write(bs, 0, bytesRead);
				return new ImageIcon(fos.toByteArray());
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try { istr.close(); } catch (IOException ex) { }
			}
		}
		return null;
	}
	
	/**
	 * get the current time stamp
	 */
	public static String Now( )
	{
		return new Date( ).toString( );
	}


	// Get aliases
	public static String[] getAliases( String server, String user, String password, String application, String database, String encoding, String[] memberNames, String dimensionName ) throws Exception, OMComJniOlapException, UnsupportedEncodingException
	{
		// Every argument except dimensionName must be non-null; a null dimensionName makes
		// coreGetAliases look members up by name alone.
		if ( server == null )
			throw new Exception( "server parameter is null" );
		if ( user == null )
			throw new Exception( "user parameter is null" );
		if ( password == null )
			throw new Exception( "password parameter is null" );
		if ( application == null )
			throw new Exception( "application parameter is null" );
		if ( database == null )
			throw new Exception( "database parameter is null" );
		if ( encoding == null )
			throw new Exception( "encoding parameter is null" );
		if ( memberNames == null )
			throw new Exception( "memberNames parameter is null" );
			
		String[] aliases = null;
		
		
		// Initialize an instance of OMJniOlapApi
		OMJniOlapApi essApi = new OMJniOlapApi( );

		try
		{
			if ( encoding != null )
				essApi.setServerEncoding ( encoding );
		} catch ( UnsupportedEncodingException uee )
		{
			throw uee;
		}

		// Terminate runs whether the login, the outline or the lookup succeeds or throws.
		try
		{
			// Init OMJniOlapApi, log in and open the outline
			essApi.Init( );
			essApi.Login( server, user, password );
			essApi.OpenOutline( application, database );

			// The result runs parallel to memberNames, one alias slot per name.
			aliases = coreGetAliases( essApi,
										memberNames,
										dimensionName ) ;
		} catch ( OMComJniOlapException oe )
		{
			throw oe;
		} catch ( Exception e )
		{
			throw e;
		} finally
		{
			essApi.Terminate( );
		}
		
		return aliases;
	}
 
	// Get aliases
	public static String[] coreGetAliases( OMJniOlapApi essApi, String[] memberNames, String dimensionName ) throws Exception, OMComJniOlapException
	{
		
		if ( essApi == null )
			throw new Exception( "essApi parameter is null" );
		if ( memberNames == null )
			throw new Exception( "memberNames parameter is null" );

		long		indApiHandle = 0;
		int			i, prevIndex = -1;
		long		dmHandle = 0;
		
		// Repeated loads of the same library name are ignored by the runtime, so calling this on
		// every lookup is harmless.
		System.loadLibrary( "OMJniOlapApi" );
		String aliases[] = null;
		aliases = new String[ memberNames.length];
		if ( dimensionName != null )
			dmHandle = essApi.GetDimensionHandleQuick( dimensionName, 1 );
		for ( i=0; i < memberNames.length; i++ )
		{
			// Null or blank names get a null alias without any API call.
			if ( memberNames[ i ] == null || memberNames[ i ].trim( ).equals( "" ) )
			{
				aliases[ i ] = null;
				continue;
			}
			
			// Reuses an earlier lookup for a repeated name: for names {A, B, A}, at i=2 this
			// returns 0 and aliases[2] is copied from aliases[0].
			if ( i > 0 )
				prevIndex = getPreviousIndex ( memberNames, memberNames[ i ], i-1 );
				
			if ( prevIndex != -1 )	// alias already retrieved, just copy that value into the relevant alias position
			{
				aliases[ i ] = aliases[ prevIndex ];
				prevIndex = -1;
				continue;
			} else
			{
				try
				{
					if ( dmHandle != 0 )
							indApiHandle = essApi.SearchAndGetHandle( dmHandle, memberNames[ i ], 1 );
					else
							indApiHandle = essApi.GetMemberHandlefromName ( memberNames[ i ] );		
				} catch ( OMComJniOlapException oe )
				{		
					// An exception with code 0 is treated as member not found, which leaves the
					// alias null; any other code propagates to the caller.
					if ( oe.ess_rc != 0 )
						throw oe;	
					indApiHandle = 0;		
				}
						 	
				if ( indApiHandle != 0 )
				{
					aliases[ i ] = essApi.GetMemberAliasfromHandle ( indApiHandle );
					
					// shared member
					if ( essApi.GetDataStorage( indApiHandle ) == OMJniOlapMember.ESS_SHARE_SHARE )
					{
						// A shared member whose other occurrences carry a different alias gets the
						// placeholder instead. A null alias here makes allSharedSameAlias throw.
						if ( !allSharedSameAlias( essApi, indApiHandle, aliases[ i ] ) ) 
							aliases[ i ] = "?????";
					}
				} else
				{
					aliases[ i ] = null;
				}
			}
		}
		
		return aliases;
	}	
	
	
	/**
	 * Returns the highest index at or below start whose entry equals currentString, skipping null
	 * entries; it returns -1 when nothing matches, when currentString is null, or when start is
	 * -1.
	 */
	public static int getPreviousIndex ( String memberNames[ ], String currentString, int start ) throws Exception
	{ 
		if ( memberNames == null )
			throw new Exception( "getPreviousIndex() Parameter 1: list is null" );
		
		if ( currentString == null )
			return -1;
		
		for ( int j = start; j >= 0 ; j-- )
		{
			if ( memberNames[ j ] == null )
				continue;
			
			if ( memberNames[ j ].equals( currentString ) )
				return j;
		} 
		
		return -1;
	}

	
	
	
	/** Returns true if all following shared members have the given alias, else returns false */
	public static boolean allSharedSameAlias( OMJniOlapApi essutils, long firstShared, String firstAlias ) throws OMComJniOlapException, Exception
	{
		long current;
		
		if ( essutils == null )
			throw new Exception( "allSharedSameAlias() Parameter 1: essApi is null" );
		
		if ( firstShared == 0 )	
			throw new Exception( "allSharedSameAlias() Parameter 2: firstShared is null or 0" );
			
		if ( firstAlias == null )	
			throw new Exception( "allSharedSameAlias() Parameter 3: firstAlias is null" );

		current = firstShared;
		// Walks the chain from firstShared until GetNextSharedMember returns 0. Only the members
		// after the first are compared, so a member with no other shared occurrence yields true.
		while ( current != 0 )
		{
			current = essutils.GetNextSharedMember( current );
			if ( current == 0 )
				break;
			
			if ( !firstAlias.equals( essutils.GetMemberAliasfromHandle( current ) ))
					return false;
		}
		
		return true;
	}

	public static int GetResultFileStatus( String resultFile )
	{
		// -1 means the file could not be read, was empty, or its first line was neither an integer
		// nor a kernel message.
		int status = -1;		
		
		BufferedReader in = null;
		String s;
	
		try 
		{
			in = new BufferedReader( new InputStreamReader( new FileInputStream( resultFile ), "UTF-8" ));		
			// Only the first line, read as UTF-8, decides the status; lines appended later are
			// ignored.
			s = in.readLine();
			in.close();
		} catch ( IOException e ) 
		{	
			try { if ( in != null ) in.close( ); } catch ( IOException e1 ) { }
			return -1;
		}
		if ( s == null )
			return -1;
		try
		{
			// Otherwise the kernel-message test applies: OM_Kernel_Msg has 10 characters, so the
			// line must be longer than 11 and its characters 1 to 10 must match; "[OLAP Miner]
			// ..." yields OM_RES_STAT_DONE.
			status = Integer.parseInt( s );
		} 
		catch (NumberFormatException nfe )
		{
			// check if it is a OLAP Miner message. If yes, task is completed.
			if ( s.length( ) > OMComSvrToolbox.OM_Kernel_Msg.length( ) + 1 &&
			     s.substring( 1, OMComSvrToolbox.OM_Kernel_Msg.length( ) + 1 ).equals( OMComSvrToolbox.OM_Kernel_Msg ) )
				status = OMComSvrToolbox.OM_RES_STAT_DONE;
			else
				status = -1;
		}
		return status;
	}

	
	/** creates a  new result file and writes the inital status number to it */
	public static void CreateEmptyResultFile( String resultFile, String status  ) throws IOException
	{
		BufferedWriter out;
		// Truncates any existing file; a null status leaves it empty, which GetResultFileStatus
		// reads as -1.
		out = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( resultFile ), "UTF-8" ));
		if ( status != null )
			out.write( status + "\n" );
		out.close();
	}
	public static void CreateEmptyResultFile( String resultFile, int status  ) throws IOException
	{
		CreateEmptyResultFile( resultFile, status + "" );
	}
	
	/** appends a new line with the specified status number */
	public static void WriteStatusToResultFile( String resultFile, String status ) throws IOException
	{
		BufferedWriter out;
		// Opens in append mode, so the status that GetResultFileStatus reports stays the one on
		// the first line.
		out = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( resultFile, true ), "UTF-8" ));		
		out.write( status + "\n" );
		out.close();
	}
	public static void WriteStatusToResultFile( String resultFile, int status ) throws IOException
	{
		WriteStatusToResultFile( resultFile, status + "" );
	}
	
	
	/**
	 * Create a timestamp of the current date with format yyyy-mm-dd-hh-mm
	 */
	public static String Mk_Timestamp()
	{
		Calendar now = Calendar.getInstance( );

		String year 	= Integer.toString( now.get( now.YEAR ) );
		// Calendar.MONTH is zero-based, hence the +1.
		String month	= Integer.toString( now.get( now.MONTH ) + 1 );
		String day 		= Integer.toString( now.get( now.DATE ) );
		String hour		= Integer.toString( now.get( now.HOUR_OF_DAY )  );
		String minute	= Integer.toString( now.get( now.MINUTE ) );
		
		// ensure that month, day, hour and minutes are at least a 2 digit number
		if ( month.length() == 1 )  month = "0" + month; 
		// Pads to two digits, so a day of 7 becomes 07; the year is left unpadded.
		if ( day.length() == 1 )  day = "0" + day; 
		if ( hour.length() == 1 )  hour = "0" + hour; 
		if ( minute.length() == 1 )  minute = "0" + minute; 
		
		return  year   + "-" + 
						month  + "-" + 
						day    + "-" + 
						hour   + "-" + 
						minute;
	}

	
	
	/**
	 * converts the cell values of a table to a string object
	 */
	public static String convertTable ( JTable curTable, String colDelimiter, String rowDelimiter, boolean withHeader, boolean selectedOnly, java.text.NumberFormat NFormat[] )
	{			
		StringBuffer tableView = new StringBuffer ( );
		boolean withRowNames = false;
		
		// get the table dimensions
		int	cols	= curTable.getColumnCount();			//retrieve the number of columns
		int rows	= curTable.getRowCount( );				//retrieve the number of rows
		TableModel tm = curTable.getModel( );
		
		// write the header
		if ( withHeader )
		{
			// Row names are added only when a header is requested; the leading delimiter leaves an
			// empty header cell above the row-name column.
			if ( tm instanceof OMVisTableModel )
			{
				// first line	
				tableView.append( colDelimiter );
				withRowNames = true;
			}
			
			// first line
			for ( int i = 0; i < cols; i++ )
			{
				tableView.append( curTable.getColumnName( i ) );
				if ( i < cols -1 ) tableView.append( colDelimiter );
				else tableView.append( rowDelimiter );
					
			}
		}

	
		for ( int j = 0; j < rows; j++ )
		{								
			// When selectedOnly is false, every row is exported.
			if ( curTable.isRowSelected ( j ) || !selectedOnly )
			{
				if ( withRowNames )
				{
					tableView.append ( ( ( (OMVisTableModel)tm ).getRowName( j ) ) );
					tableView.append( colDelimiter );	
				}
				
				for ( int k = 0; k < cols; k++ )
				{
					try
					{
						// Non-numeric values make format throw, so they are appended as they are;
						// a null value appears as "null".
						tableView.append( OMComSvrToolbox.decimalFormatter.format( tm.getValueAt( j, k ) ) );
					} catch ( Exception e )
					{
						tableView.append( tm.getValueAt( j, k ) ); /* copy 1:1 */
					}

					// Every exported row, the last included, ends with rowDelimiter.
					if ( k < cols -1 ) { tableView.append( colDelimiter ); }
					else { tableView.append( rowDelimiter );	}
				}
			}
		}	

		return tableView.toString( );
	}
	
	
	/**
	 * Returns an unstarted thread, so the caller must start it. It reads the stream to its end
	 * with the default charset and echoes each line prefixed with kind only when print is true.
	 */
	public static Thread createGobblerThread(final InputStream is, final String kind, final boolean print) 
	{
		 return new Thread()
		 {
			 public void run() 
			 {
				 try 
				 {
					 BufferedReader buff = new BufferedReader(new InputStreamReader(is));
					 String line = null;
					 while ( ( line = buff.readLine() ) != null ) 
					 {
						 if (print) 
								System.out.println( kind + ">" + line );
					 }
				 } catch ( IOException e ) 
				 {
					 e.printStackTrace();
				 }
			 }
		 };
	}

}
