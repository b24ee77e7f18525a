/*
 * Runs a progress monitor window on its own thread, started either from other code or from the
 * command line. run builds and shows the window, then blocks in StartMonitor until the user quits;
 * main checks for eight arguments, starts the thread and waits for it to end.
 */
package com.ibm.olap.miner;

class OMPrgMonitorRunner extends Thread
{
 OMPrgMonitor monitor;
 String om_host;
 String olap;
 String user, password;
 String app, db;
 String run;
 int port;

 OMPrgMonitorRunner( String om_host
           , int port
           , String olap
           , String user, String password
           , String app, String db
           , String run )
 {
  this.om_host = om_host;
  this.port = port;
  this.olap = olap;
  this.user = user;
  this.password = password;
  this.app = app;
  this.db = db;
  this.run = run;
 }

 public void run()
 {
  try
   {
     monitor = new OMPrgMonitor();
     monitor.show();
     // Returns only when the user quits; an exception is printed and ends the thread.
     monitor.StartMonitor( om_host, port, olap, user, password, app, db, run );
   }
  catch ( Exception e )
  {
    System.err.println( e );
  }
 }

/**
 * Builds a monitor that is neither shown nor started; any exception from construction is
 * swallowed.
 */
public void dontShow()
{
 try
  {
    monitor = new OMPrgMonitor();
   }
  catch ( Exception e )
  {
  }
}

static public void main( String [] args )
 {
  int specified_port;

  if ( args.length != 8 )
   {
     System.err.println( "need: <ominer> <port> <olap alias> <uid> <pw> <app> <db> <run>" );
     return;
   }

   OMPrgMonitorRunner me;
   // A non-numeric port makes parseInt throw NumberFormatException before the thread starts.
   specified_port = Integer.parseInt( args[1] );
   me = new OMPrgMonitorRunner( args[0], specified_port, args[2], args[3], args[4], args[5], args[6], args[7] );
   me.start();
   // Prints a line every second while the runner thread works, and returns when it ends.
   while( me.isAlive() )
    {
      try { Thread.sleep( 1000 ); } catch( Exception sleep_e) { }
      System.out.println( "YES." );
    }
 }
}
