/*
 * Runs the mining server process: it reads the -b option, installs INT, TERM and ABRT handlers,
 * and starts the connection manager thread. It then either serves a console command loop or, with
 * -b, just waits for that thread to end. Console lines are matched by prefix against console_cmds
 * and sent to static helpers. Every helper works on the shared static conn_mgr and its
 * connections, kernel_runs, config and om_data. The console loop and the signal handlers all end
 * through Shutdown, which stops runs, then connections, then the manager, joining each before
 * System.exit. SyncWithOlap logs into an OLAP server as a supervisor and deletes local application
 * and database folders that the server reports as missing.
 */
package com.ibm.olap.miner;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 *  Mining server process, 
 *  supports console type commands to stop runs and disconnect 
 *  users.
 *
 */
 public class OMSvrServer {
  // Whether to run in a background (not console input)
  public static boolean background = false;

  // If not in background, commands are read from the console
  //
  public static boolean console = true;

  // console command names
  //
  final static String SVR_CMD_LIST_CONN    = "list connections";
  /**
   * Matching in main uses startsWith, so a line only has to begin with one of these names. Any
   * text after the name becomes the command's parameters.
   */
  final static String SVR_CMD_LIST_RUN     = "list runs";
  final static String SVR_CMD_LIST_CONFIG  = "list config";
  final static String SVR_CMD_SHUTDOWN     = "shutdown";
  final static String SVR_CMD_QUIT         = "quit";
  final static String SVR_CMD_EXIT         = "exit";
  final static String SVR_CMD_CLOSE_CONN   = "close connection";
  final static String SVR_CMD_SYNC_DISK    = "sync disk";
  final static String SVR_CMD_SYNC_OLAP    = "sync olap";

  // console interface commands
  //
  static final String[] console_cmds = 
    {SVR_CMD_LIST_CONN, SVR_CMD_LIST_RUN, SVR_CMD_LIST_CONFIG, SVR_CMD_CLOSE_CONN, SVR_CMD_SYNC_DISK, SVR_CMD_SYNC_OLAP, SVR_CMD_SHUTDOWN, SVR_CMD_QUIT, SVR_CMD_EXIT};

  /**
   * Only printed by Help. The entries for close connection and sync olap show the parameters that
   * main expects after the name.
   */
  static final String[] console_cmds_help = 
    {SVR_CMD_LIST_CONN, SVR_CMD_LIST_RUN, SVR_CMD_LIST_CONFIG, SVR_CMD_CLOSE_CONN+" <connection id>", SVR_CMD_SYNC_OLAP+" <olap alias> <user> <password>",  SVR_CMD_SHUTDOWN, SVR_CMD_QUIT, SVR_CMD_EXIT};

  /**
   * Compared against ess_rc of the OLAP exceptions caught in SyncWithOlap. A match is the only
   * case that deletes a local folder; any other code is printed as an error and nothing is
   * removed.
   */
  static final int JAVA_ESS_NO_APP = 1051030;
  static final int JAVA_ESS_NO_DB  = 1051032;


  /**
   * Set once main has created the manager and cleared by Shutdown after joining it. Every helper
   * below reads this static field directly.
   */
  static OMSvrConnMgr conn_mgr;

  /**
   *  Entry point for the DataMining server process.
   *
   *  <PRE>
   *  OMServer [-b &lt;output file&gt;]
   *
   *  Options: 
   *     -b: run the server without console input, writing output
   *         to the given file; default is console mode.
   *      
   *  Within the console mode cli, the avaible commands are defined in 
   *  <code>OMSvrServer.console_cmds</code>.
   *  </PRE>
   */
   public static void main(String[] args) {

    // check cmdline options
    //
    if (args != null && args.length >= 1) {
      // Only the first argument is examined; without -b the server stays in console mode and any
      // further arguments are ignored.
      if (args[0].equals("-b")) {
        console = false;
        // redirect stdout and stderr to a file
        if (args.length >= 2) {
          try {
            System.setOut(new PrintStream(new FileOutputStream (args[1])));
            // Runs after setOut, so stderr is sent to the same file stream as stdout.
            System.setErr(System.out);
	   }
          catch (IOException ioe) {
            System.err.println("Unable to open output file ["+args[1]+"]");
            System.exit(1);
	   }
	 }
	else {
	  // Reached when -b is the only argument; the process exits with status 1 before any handler
	  // or thread exists.
	  System.err.println("-b option requires a file name.");
          System.exit(1);
	 }
       }
     }

    // register signal handlers
    //
    final OMSvrServer om_server = new OMSvrServer();
    // All three handlers end in Shutdown, which calls System.exit, so a signal ends the process
    // whether or not the console loop is running.
    SignalHandler sig_handler = new SignalHandler() {
      public void handle(Signal sig) {System.out.println("Ctrl+C hit"); Shutdown(om_server);}};

    SignalHandler term_handler = new SignalHandler() {
      public void handle(Signal sig) {System.out.println("Process exiting"); Shutdown(om_server);}};

    SignalHandler abort_handler = new SignalHandler() {
      public void handle(Signal sig) {System.out.println("Process aborting"); Shutdown(om_server);}};

    try {
      // Signal.handle throws IllegalArgumentException for a signal the platform doesn't support or
      // the VM reserves. The empty catch leaves that signal with its default handling and moves
      // on.
      Signal.handle(new Signal("INT"), sig_handler);
     }
    catch (IllegalArgumentException le) { }
    
    try {
      Signal.handle(new Signal("TERM"), term_handler);
     }
    catch (IllegalArgumentException le) { }

    try {
      Signal.handle(new Signal("ABRT"), abort_handler);
     }
    catch (IllegalArgumentException le) { }

    // in background mode, shutdown stdout message stream
    if (background == true) OMSvrDisplayOutput.SILENT = true;
    // Display output is enabled before the connection manager starts.
    OMSvrDisplayOutput.enableDisplay = true;

    // try to bring up the connection manager
    //
    try {
      // If the constructor fails, main prints the start error and returns before any thread is
      // started or any console loop runs.
      conn_mgr = new OMSvrConnMgr();
     }
    catch (IOException ioe) {
      OMComResource.printSvrText("OMSVR_START_ERROR", new Object[]{ioe.getMessage()});
      return;
     }
    conn_mgr.start();
    OMSvrSyslog.LogActivity("Connection manager is started.");

    // With -b, console is false and control drops straight to the join below.
    if (console == true) {
      // input buffer
      BufferedReader in_buf = new BufferedReader(new InputStreamReader(System.in));

      String input_line = null;
      
      OMComResource.printSvrText("OMSVR_WELCOME_MSG");
      OMComResource.printSvrText("OMSVR_STARTED_MSG");

      for (;;) {
        // pause between commands
        try {
          // Waits half a second before each prompt; an interrupt only cuts the pause short.
          Thread.sleep(500L);
	 }
        catch (InterruptedException ie) { }

        // prompt
        System.out.println("CONSOLE COMMAND>");

        // get input command
        //
        try { 
          // A read failure is logged and treated like shutdown. A null line means end of input,
          // for example a closed stdin, and also shuts the server down.
          input_line = in_buf.readLine();
         }
        catch (IOException ioe) {
          OMSvrSyslog.LogActivity(ioe.getMessage());
	  Shutdown(om_server);
	  break;
	 }

        // end of console input, exit OMServer
        //
        if (input_line == null) {
          Shutdown(om_server);
	  break;
	 }
        // Trimmed first so that padded input still matches; a blank line then counts as a request
        // for help.
        input_line = input_line.trim();

        if ((input_line.equals("")) ||( input_line.toLowerCase().equals("help"))) {
          Help();
	  continue;
	 }

        // process command
        //

        String lc_input = input_line.toLowerCase();
        // process cmd
        int cmd_ind = 0;
        // Scans console_cmds in order and stops at the first prefix match. For example, "Close
        // Connection 3" lowercases to "close connection 3", stops at index 3, and yields the
        // parameter "3".
        while (cmd_ind < console_cmds.length && !lc_input.startsWith(console_cmds[cmd_ind]))
          cmd_ind++;

        // command parameters
        //
        String cmd_params = null;

        // The index runs past the end only when no prefix matched.
        if (cmd_ind == console_cmds.length) {
          OMComResource.printSvrText("OMSVR_ERR_UNKNOWN_CMD", new Object[]{input_line});
          Help();
	  continue;
	 }
        else {
          // get the command suffix
	  cmd_params = input_line.substring(console_cmds[cmd_ind].length(),
                                             input_line.length()).trim();
	 }

        // list connection
        //
        if (console_cmds[cmd_ind].equals(SVR_CMD_LIST_CONN)) 
          ListConnections(om_server);
	// list runs
	//
        else if (console_cmds[cmd_ind].equals(SVR_CMD_LIST_RUN)) 
          ListKernels(om_server);

	else if (console_cmds[cmd_ind].equals(SVR_CMD_SYNC_DISK)) {
	  SyncWithDisk(om_server);
	  continue;
	 }

       	else if (console_cmds[cmd_ind].equals(SVR_CMD_SYNC_OLAP)) {
	  // The sync olap parameters must split into exactly three tokens. Any other count prints the
	  // usage line and sends no request to OLAP.
	  Vector params = OMComSvrToolbox.splitString(cmd_params);
	  
	  if (params == null || params.size() != 3) {
            System.out.println("Requires parameters: <alias> <user> <password>");
            continue;
	   }
	  
	  SyncWithOlap(om_server, (String)params.get(0), (String)params.get(1), (String)params.get(2));
	  continue;	  
	 }	

	// shutdown, get out of the input loop
	//
	else if (console_cmds[cmd_ind].equals(SVR_CMD_SHUTDOWN) || console_cmds[cmd_ind].equals(SVR_CMD_EXIT) || (console_cmds[cmd_ind].equals(SVR_CMD_QUIT)))  {
	  // Shutdown never returns, because it ends in System.exit, so the break after it is not
	  // reached.
	  Shutdown(om_server);
	  break;
	 }
	// close connection
	else if (console_cmds[cmd_ind].equals(SVR_CMD_CLOSE_CONN))  {
          // parse string to int, it may be invalid input
	  try {
            // The id is the list position printed by ListConnections. An empty or non-numeric
            // parameter is caught as NumberFormatException; any other failure, such as an id
            // outside the list, is reported through the generic catch.
            int conn_id = Integer.parseInt(cmd_params);
	    CloseConnection(om_server, conn_id);
	   }
          catch (java.lang.NumberFormatException nfe) {
            OMComResource.printSvrText("OMSVR_ERR_INVALID_CONN_ID", new Object[]{cmd_params + ""});
	    continue;
	   }
          catch (Exception e) {
            OMComResource.printSvrText("OMSVR_ERR_EXCEPTION", new Object[]{e.getMessage()});
	    continue;
	   }
	 }
	else if (console_cmds[cmd_ind].equals(SVR_CMD_LIST_CONFIG)) {
          conn_mgr.config.Print();
	 }
      }
    }

    // Reached only in -b mode. The main thread blocks here until the connection manager thread
    // ends, then exits with status 0.
    if (conn_mgr != null) {
      try {
        conn_mgr.join();
        OMSvrSyslog.LogActivity("Connection Manager thread exited.");
      }
      catch (Exception e) {
        OMSvrSyslog.LogActivity(e.getMessage());
      }
    }

    OMSvrSyslog.LogActivity("OMServer shutdown.");
    System.exit(0);
   }


  public static void Help() {
    System.out.println("OLAP MINING SERVER COMMAND LINE PROCESSOR:");
    OMSvrDisplayOutput.PrintTextTable(console_cmds_help);
   }

  public static void ListConnections(OMSvrServer om_server) {
    OMSvrDisplayOutput.PrintFixWidth("ID", 10);
    OMSvrDisplayOutput.PrintFixWidth("OLAP Server", 20);
    OMSvrDisplayOutput.PrintFixWidth("User", 10);
    OMSvrDisplayOutput.PrintFixWidth("Connection", 10);
    System.out.println();
    
    // The ID column is the current index in conn_mgr.connections, not a fixed handle. It can
    // change after a connection is removed, so list again before closing by id.
    for (int i=0; i<conn_mgr.connections.size(); i++) {
      OMSvrConnHandler cur_conn = (OMSvrConnHandler)conn_mgr.connections.get(i);
      
      OMSvrDisplayOutput.PrintFixWidth(i+"", 10);
      OMSvrDisplayOutput.PrintFixWidth(cur_conn.olap_alias, 20);
      OMSvrDisplayOutput.PrintFixWidth(cur_conn.olap_user, 10);
      OMSvrDisplayOutput.PrintFixWidth(cur_conn.start_time+"", 10);
      System.out.println();
     }
   }
  
  public static void ListKernels(OMSvrServer om_server) {
    OMSvrDisplayOutput.PrintFixWidth("ID", 10);
    OMSvrDisplayOutput.PrintFixWidth("Run Folder", 40);
    OMSvrDisplayOutput.PrintFixWidth("Connection", 10);
    System.out.println();
    
    // Prints one row per entry in kernel_runs, using the same positional ID scheme as
    // ListConnections.
    for (int i=0; i<conn_mgr.kernel_runs.size(); i++) {
      OMSvrKernelRun cur_run = (OMSvrKernelRun)conn_mgr.kernel_runs.get(i);
      
      OMSvrDisplayOutput.PrintFixWidth(i+"", 10);
      OMSvrDisplayOutput.PrintFixWidth(cur_run.run_folder.GetName(), 40);
      OMSvrDisplayOutput.PrintFixWidth(cur_run.start_time+"", 10);
      System.out.println();
     }
   }
  
  public static void CloseConnection(OMSvrServer om_server, 
                                     int conn_id) {
    // Looks up the handler by list position and asks it to terminate. The call does not wait for
    // the handler thread to finish.
    OMSvrConnHandler conn = (OMSvrConnHandler)conn_mgr.connections.get(conn_id);
    conn.Terminate();
   }
  
  public static void Shutdown(OMSvrServer om_server) {
    // stop all runs, then close all connections
    //
    int conn_cnt = 0;
    // The counts are captured before anything is stopped, so each loop runs at most that many
    // times. The loops always take element 0, so if a stopped run or connection stays in its list,
    // they still end after the captured count.
    int orig_conn_cnt = conn_mgr.connections.size();
    int orig_kernel_cnt = conn_mgr.kernel_runs.size();

    while (conn_mgr.kernel_runs != null && conn_mgr.kernel_runs.size() > 0 && 
	   conn_cnt < orig_kernel_cnt) {
      // stop run
      //
      OMSvrKernelRun cur_run = (OMSvrKernelRun)conn_mgr.kernel_runs.get(0);
      System.out.println("Stopping kernel ["+conn_cnt+"]");
      // Each run is stopped and then joined before the next one starts, so connections are only
      // closed after every captured run has finished.
      cur_run.Stop();

      // block until done
      try {
        cur_run.join();
       }
      catch (Exception e) {
        OMSvrSyslog.LogActivity(e.getMessage());
       }
      conn_cnt++;
     }

    conn_cnt = 0;

    while (conn_mgr.connections.size() > 0 && conn_cnt < orig_conn_cnt) {
      OMSvrConnHandler cur_conn = (OMSvrConnHandler)conn_mgr.connections.get(0);
      System.out.println("Closing connection ["+conn_cnt+"]");
      // Runs have already been stopped, so no kernel run is still active while the connections are
      // terminated and joined.
      cur_conn.Terminate();
      // block untill done
      try {
        cur_conn.join();
       }
      catch (Exception e) {
        OMSvrSyslog.LogActivity(e.getMessage());
       }
      conn_cnt++;
     }
    // stop the connection manager and block until the thread exits
    //
    conn_mgr.Stop();
    OMSvrSyslog.LogActivity("Connection Manager is stopped.");
    
    if (conn_mgr != null) {
      try {
        conn_mgr.join();
        OMSvrSyslog.LogActivity("Connection Manager thread exited.");
	conn_mgr = null;
      }
      catch (Exception e) {
        OMSvrSyslog.LogActivity(e.getMessage());
      }
    }

    OMSvrSyslog.LogActivity("OMServer shutdown.");
    System.exit(0);
   }
  

  /**
   * Has the data manager resync its stored data with disk. Unlike sync olap, no OLAP login is
   * needed.
   */
  public static void SyncWithDisk(OMSvrServer om_server) {
    (conn_mgr.om_data).SyncData();
   }
  
  
  public static void SyncWithOlap(OMSvrServer om_server, String server_alias, 
			   String user_name, String user_pwd) {
    OMJniOlapApi olap_api = null;
    
    // The alias must be known in the configuration before any OLAP session is opened; an unknown
    // alias returns right away.
    if (conn_mgr.config.GetOlapHostAddress(server_alias) == null) {
      System.out.println("Invalid alias: " + server_alias);
      OMComResource.printSvrText("OMSVR_ERR_INVALID_ALIAS", new Object[]{server_alias});
      return;
     }

    OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_CONNECT", new Object[]{server_alias});
    
    try {
      // If Init or Login fails, olap_api is non-null once the constructor has returned, so the
      // session is terminated before returning.
      olap_api = new OMJniOlapApi();
      olap_api.Init();
      olap_api.Login(conn_mgr.config.GetOlapHostAddress(server_alias), user_name, user_pwd);
     }
    catch (OMComJniOlapException olap_e) {
      System.out.println("OLAP ERROR: " + olap_e.toString());
      OMComResource.printSvrText("OMSVR_ERR_OLAP_EXCEPTION", new Object[]{olap_e.toString()});
      
      if (olap_api != null) olap_api.Terminate();
      return;
     }
    // require super user to perform this command
    try {
      // Only a supervisor may continue. Otherwise, and also when the check itself fails, the
      // session is logged out and terminated, errors from that cleanup are ignored, and nothing on
      // disk is touched.
      if (!olap_api.IsSupervisor(user_name)) {
        System.out.println("This command requires a supervisor user.");
	try {
          olap_api.Logout();
          olap_api.Terminate();
	 }
        catch (OMComJniOlapException olap_e) { }

	if (olap_api != null) olap_api.Terminate();

        return;
       }
     }
    catch (OMComJniOlapException olap_e) {
      System.out.println("OLAP ERROR: " + olap_e.toString());
      OMComResource.printSvrText("OMSVR_ERR_OLAP_EXCEPTION", new Object[]{olap_e.toString()});
      try {
        olap_api.Logout();
        olap_api.Terminate();
       }
      catch (OMComJniOlapException olap_e1) { }

      if (olap_api != null) olap_api.Terminate();

      return;
     }

    // check server folder
    //
    OMSvrData data_mgr = conn_mgr.om_data;
    OMSvrFolder svr_folder;

    // delete applications/databases that are not on the OLAP server, but exist
    // in the mining server
    //
    svr_folder = data_mgr.GetServerFolder(server_alias);

    if (svr_folder != null) {
      String[] app_names = svr_folder.ListItems();
      
      for (int i=0; i<app_names.length; i++) {
        OMSvrFolder app_folder = data_mgr.GetAppFolder(server_alias, app_names[i]);
	
        if (app_folder != null) {
	  // 1, delete apps
	  OMComJniOlapException app_exception = null;

	  try {
	    // This call only tests whether the application exists. Its result is unused; what matters
	    // is whether it throws and, if so, which ess_rc it carries.
	    olap_api.GetApplicationDesc(app_names[i]);
	   }
	  catch (OMComJniOlapException appe) {
	    app_exception = appe;
	   }

	  if (app_exception != null) {
	    // Any error other than the missing-application code skips this application entirely,
	    // including its database pass, so an OLAP failure never leads to deletion.
	    if (app_exception.ess_rc != JAVA_ESS_NO_APP) {
	      OMComResource.printSvrText("OMSVR_ERR_OLAP_EXCEPTION", new Object[]{app_exception.toString()});
	      continue;
	     }
	    else {
	      OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_APP_NEXIST", new Object[]{app_names[i]});
	      OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_DEL_APP", new Object[]{app_names[i]});

	      // delete application folder and all its contents
	      //
	      try {
	        // A failed delete is reported and the sweep goes on to this application's databases.
	        data_mgr.DeleteApp(server_alias, app_names[i]);
	       }
	      catch (IOException ioe) {
	        OMComResource.printSvrText("OMSVR_ERR_DEL_APP", new Object[]{app_names[i], ioe.getMessage()});
	       }
	     }
	   }
	  else {
	    OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_APP_EXISTS", new Object[]{app_names[i]});
	   }

          // 2, among existing apps, delete dbs
	  String[] db_folder_names = app_folder.ListItems();
	  
	  // A null listing is treated as having no database folders.
	  for (int j=0; db_folder_names != null && j<db_folder_names.length; j++) {
	    OMSvrFolder db_folder = data_mgr.GetDbFolder(server_alias, app_names[i], db_folder_names[j]);
	    if (db_folder != null) {
	      OMComJniOlapException db_exception = null;

	      try {
	        // make sure the DB is on the OLAP server
	        olap_api.GetDatabaseDesc(app_names[i], db_folder_names[j]);
               }
	      catch (OMComJniOlapException dbe) {
                db_exception = dbe;
               }

	      if (db_exception != null) {
                if (db_exception.ess_rc == JAVA_ESS_NO_DB) {
		  OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_DB_NEXIST", new Object[]{app_names[i], db_folder_names[j]});
		  OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_DEL_DB", new Object[]{app_names[i], db_folder_names[j]});

		  // delete database folder and all its contents
		  //
		  try {
	            data_mgr.DeleteDb(server_alias, app_names[i], db_folder_names[j]);
		   }
		  catch (IOException ioe) {
	            OMComResource.printSvrText("OMSVR_ERR_DEL_DB", new Object[]{db_folder_names[j], ioe.getMessage()});
		    continue;
		   }
		 }
		else {
		  OMComResource.printSvrText("OMSVR_ERR_OLAP_EXCEPTION", new Object[]{db_exception.toString()});
		 }
	       }
	      else {
		OMComResource.printSvrText("OMSVR_SYNC_OLAP_MSG_DB_EXISTS", new Object[]{app_names[i], db_folder_names[j]});
	       }
	     }  // end of if
	   } // end of for
         }
       }
     }
    
    try {
      // Ends the session after the sweep; errors from logout or terminate are ignored.
      olap_api.Logout();
      olap_api.Terminate();
     }
    catch (OMComJniOlapException olap_e) {}

   }
 }
