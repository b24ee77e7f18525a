package com.ibm.olap.miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;

/**
 * Log stream that writes to a file through its own buffered writer instead of the inherited
 * stream.
 */
class OMComSyslog extends PrintStream
{  
	/**
	 * Also binds a server socket, so a second log on the same port fails to be created.
	 */
	ServerSocket                svrSock         = null;			//server socket opened on the given port
	File                        logFile         = null;			//here we store the log file in
	long                     		max_size        = 1000000;	// approximate maximum size of log file in bytes
	private PrintWriter     printWriter     = null;			//the log writer
	
	
	public static final int     BUFFER_SIZE     = 200000;		//buffer size of the log writer

	public static final int SYSLOG_NONE = 0;	// no message output
	public static final int SYSLOG_LOW  = 1;	// include warning, error
	public static final int SYSLOG_MED  = 2;	// include output
	public static final int SYSLOG_HI   = 3;	// include output and extra debug info
	
	public int verbose = SYSLOG_LOW;
	
	/**
	 * With verbose at SYSLOG_NONE, neither the socket nor the writer is created, and every print
	 * call does nothing.
	 */
	private OMComSyslog( FileOutputStream logStream, File logFile, int portNum, int verbose ) throws IOException
	{
		super( logStream );
		super.close();		//the logStream itself is not used; output goes through printWriter
		this.verbose = verbose;	
		// if no logging at all is desired, this constructor returns with null values		
		if ( verbose > SYSLOG_NONE )
		{
			// The port is bound before the file check, so a bind failure is reported first.
			svrSock             = new ServerSocket( portNum );
			if ( logFile == null )
			{
				throw new IOException( "file handle is null." );
			}
			this.logFile        = logFile;  
			printWriter         = new PrintWriter( new BufferedWriter( new FileWriter( logFile.getAbsolutePath( ), true ), BUFFER_SIZE ));		
		}		
	}



	/**
	*	Creates a syslog. The path argument specifies the name of the log file,
	*  portNum specifies the port of the server socket that is opened.
	*/
	public static OMComSyslog createSyslog( String path, int portNum, int verbose ) throws IOException
	{
		File file = new File( path );
		if (!file.exists()) file.createNewFile();
		return new OMComSyslog( new FileOutputStream( path, true ), file, portNum, verbose );
	}
	
	/**
	*  Creates a syslog. The verbose parameter will automatically be set to SYSLOG_LOW.
	*/
	public static OMComSyslog createSyslog( String path, int portNum ) throws IOException
	{
		return createSyslog( path, portNum, SYSLOG_LOW );
	}
	
	/**
	*  Creates a syslog. The portNum parameter will automatically be set to 35622 and
	*	the verbose parameter will be set to SYSLOG_LOW.
	*/
	public static OMComSyslog createSyslog( String path ) throws IOException
	{
		return createSyslog( path, 35622, SYSLOG_LOW );
	}


	/** 
	*  Enables the saving of the current log file to the specified path
	*  where you can open the log file with a viewer.
	*  <BR> the parameter path is the name and path the current logfile
	*  is backuped to.
	*/
	public void backupToFile( String path ) throws IOException
	{
		// Order matters here. The writer is closed before the rename so the file is complete, and
		// it is reopened in append mode on the original path.
		if ( verbose > SYSLOG_NONE && logFile != null && printWriter != null )
		{
			File bkFile = new File( path );
			// A previous backup is replaced.
			if ( bkFile.exists( ) ) bkFile.delete( );

			String curNam = logFile.getAbsolutePath( );
			printWriter.close( ); // closes all streams

			if ( !logFile.renameTo( bkFile ) )
			{
				// couldn't rename the file... the log file will be deleted
				logFile.delete( );
			}
					
			logFile = new File( curNam ); // recreate the log file
			printWriter = new PrintWriter( new BufferedWriter ( new FileWriter( curNam, true ) ));
		}
	}

	/** 
	 *  Returns true or false meaning the file has place for another number of characters (also with linebreaks)
	 */
	public boolean canAppendMore( long characters )
	{
		if ( logFile == null ) return false;

		if ( logFile.length( ) + characters <= max_size ) return true;
		else return false;
	}

	public void print( String str )
	{
					if ( str == null ) str = "null";			
					if ( verbose > SYSLOG_NONE && logFile != null && printWriter != null )
					{
							try 
							{		
								// Rotation happens before the write, so one string is never split
								// across two files.
								if ( !canAppendMore( str.length( ) ) )
									backupToFile( logFile.getAbsolutePath( ).concat( ".bk" ) );
								printWriter.print( str );
								// Flushing after each write keeps logFile.length() current for
								// canAppendMore.
								printWriter.flush( );
							}
							catch( IOException e ) {	/* ignore */ }
					}
	}

	public void print( boolean b ) { print( String.valueOf(b) ); }
	public void print( char c ) { print( String.valueOf(c) ); }
	public void print( char[] ch ) 
	{ 	
		if ( ch != null ) 
			print( String.valueOf(ch) ); 
		else
			print( "null" );
	}
	public void print( double d ) { print(Double.toString(d)); }
	public void print( float f ) { print(Float.toString(f)); }
	public void print( int i ) { print(Integer.toString(i)); }
	public void print( long l ) { print(Long.toString(l)); }
	public void print( Object obj ) { print(String.valueOf(obj)); }

	public void println( String str )
	{
		if ( str == null ) str = "null";
		if ( verbose > SYSLOG_NONE && logFile != null && printWriter != null )
		{
				try 
				{		
					if ( !canAppendMore( str.length( ) ) )
						backupToFile( logFile.getAbsolutePath( ).concat( ".bk" ) );				
					printWriter.println( str );
					printWriter.flush( );
				}
				catch( IOException e ){
					e.printStackTrace();
				}
		}
	}
	public void println( boolean b ) { println( String.valueOf(b) ); }
	public void println( char c ) { println( String.valueOf(c) ); }
	public void println( char[] ch ) 
	{ 	
		if ( ch != null ) 
			println( String.valueOf(ch) ); 
		else
			println( "null" );
	}
	public void println( double d ) { println(Double.toString(d)); }
	public void println( float f ) { println(Float.toString(f)); }
	public void println( int i ) { println(Integer.toString(i)); }
	public void println( long l ) { println(Long.toString(l)); }
	public void println( Object obj ) { println(String.valueOf(obj)); }


	/**
	 * Sizes of zero or below are ignored.
	 */
	public void setLogSize( long size ) { if ( size > 0 ) max_size = size; }

}
