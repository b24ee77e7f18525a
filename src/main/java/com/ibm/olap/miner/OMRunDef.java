/*
 * Parses command-line switches into fields, checks how they combine, and then drives one start or
 * stop of a run on the server. ParseArg must run first: it fills the login, server, run and mode
 * fields, and when -use is absent it reads host and port from OMClient.cfg. main then may redirect
 * both standard streams to the -output file, opens an OMCltApi connection, logs in and connects,
 * and issues StartRun or StopRun. It then disconnects and logs out before exiting. The exit code
 * names the failing stage: parameters 1, network 2, login 3, operation 4, output file 5.
 */
package com.ibm.olap.miner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command-line tool that starts or stops a run on the OM server.
 */
class OMRunDef {

	/**
	 * Message keys handed to OMComResource.getMessage; the text the user sees comes from there,
	 * not from these values.
	 */
	static final String MSG_NO_ARGS          		= "5000";
	static final String MSG_INVALID_NUM_ARGS 		= "5001";
	static final String MSG_INVALID_PORT     		= "5004";
	static final String MSG_INVALID_MODE_ARG 		= "5007";
	static final String MSG_UNKNOWN_ARG      		= "5010";
	static final String MSG_NO_LOGIN         		= "5011";
	static final String MSG_START_AND_STOP   		= "5012";
	static final String MSG_NO_START         		= "5013";
	static final String MSG_NO_START_STOP    		= "5014";
	static final String MSG_OUT_PARAMETER_ERROR		= "5015";
	static final String MSG_OUT_CONNECT_ERR			= "5016";
	static final String MSG_OUT_START				= "5017";
	static final String MSG_OUT_START_BLOCK			= "5018";
	static final String MSG_OUT_STOP				= "5019";
	static final String MSG_OUT_ERROR				= "5020";
	static final String MSG_OUT_COMPLETE			= "5021";
	static final String MSG_OUT_ERR_OUTPUT			= "5023";
	static final String MSG_DUPLICATE_ARG			= "5024";
	/**
	 * Usage text that Help prints to stderr after a parse failure.
	 */
	static final String MSG_OUT_HELP				= "-login <olap alias> <user id> <password>\n[-use <omserver> [<port>]]\n[-start <app> <db> <def> [-mode foreground|background]] \n[-start <app> <db> <def> [-mode foreground|background]] [-createlro]\n[-stop <app> <db> <def>]\n[-output < file name>]";

	/**
	 * Process exit codes passed to Exit; main sets at most one per run and stops at the first
	 * stage that fails.
	 */
	static final int ERR_RC_SUCCESS     = 0;
	static final int ERR_RC_PARAMETER   = 1;
	static final int ERR_RC_NETWORK     = 2;
	static final int ERR_RC_LOGIN       = 3;
	static final int ERR_RC_OPERATION   = 4;
	static final int ERR_RC_OUTPUT      = 5;

	
	/**
	 * Parameters (command line arguments)
	 */
	boolean sw_login 		= false;
	/**
	 * One flag per switch, set when that switch is parsed; ParseArg uses them to reject a repeated
	 * switch and to check which switches appear together.
	 */
	boolean sw_use   		= false;
	boolean sw_start 		= false;
	boolean sw_stop  		= false;
	boolean sw_mode  		= false;
	boolean sw_createlro 	= false;
	boolean sw_output		= false;

	/**
	 * Switch values; -start and -stop both fill olap_app, olap_db and olap_run, which is one
	 * reason only one of them may be given.
	 */
	String  om_server   	= null;
	int     om_port     	= 0;
	String  olap_alias  	= null;
	String  olap_user   	= null;
	String  olap_password	= null;
	String  olap_app        = null;
	String  olap_db         = null;
	String  olap_run        = null;
	String  output			= null;
	
	/**
	 * Defaults used when -mode and -createlro are absent: foreground, and no createlro.
	 */
	boolean foreground  = true;
	boolean createlro	= false;

	/**
	 * Other member(s)
	 */
	OMCltConfig config  =  null;
		 
	/**
	 * Member Function: Parse the command line arguments.
	 */
	void ParseArg(String[] args) throws Exception {
	    	    
		String arg;
		Object[] messageArgs = null;
	    
		/*
	     * check if there is any arg at all
	     */
		if (args == null || args.length <= 0) {
			throw new Exception(OMComResource.getMessage(MSG_NO_ARGS));
		}

       	/*
       	 * parse all arguments
       	 */
       	int next_switch = 0;
       	// num_args counts the values between this switch and the next one; for
       	// {"-login","a","u","p","-stop",...} at i=0 the next switch is 4, so num_args is 4-0-1=3.
       	int num_args = 0;
       	for (int i = 0; i < args.length;) {
       		arg = args[i];
           	next_switch = ParseArg_GetNextSwitch(i, args);
           	num_args = next_switch -i -1;
           	// Switch names are matched case-insensitively; any other token, including a stray
           	// value at position 0, ends parsing with MSG_UNKNOWN_ARG.
           	if (arg.toLowerCase().equals("-login")) {
				if (sw_login == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}
				if (num_args != 3) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "3"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}
				olap_alias 		= args[i + 1];
				olap_user  		= args[i + 2];
				olap_password  	= args[i + 3];
				sw_login 		= true;
				
           	} else if (arg.toLowerCase().equals("-use")) {
           		if (sw_use == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}

	            // -use takes a server name and an optional port; without the port the connection
	            // manager's DEFAULT_PORT is used.
	            if (num_args != 1 && num_args != 2) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "1 or 2"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}

               	om_server 			= args[i + 1];
               	om_port 			= OMSvrConnMgr.DEFAULT_PORT;
	            if (num_args == 2) {
    				try {
    					om_port = Integer.parseInt(args[i+2]);
    				} catch (Exception ex) {
    					// Any failure to parse the port, such as a non-numeric value, is reported
    					// with the offending text.
    					throw new Exception(OMComResource.getMessage(MSG_INVALID_PORT, new Object[]{args[i + 2]}));
    				}
				}
				sw_use = true;
               	
			} else if (arg.toLowerCase().equals("-start")) {
				if (sw_start == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}
				if (num_args != 3) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "3"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}
				olap_app = args[i + 1];
				olap_db  = args[i + 2];
				olap_run = args[i + 3];
				sw_start = true;

           	} else if (arg.toLowerCase().equals("-mode")) {
				if (sw_mode == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}
				if (num_args != 1) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "1"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}
				// The mode value is also matched case-insensitively; anything other than
				// background or foreground is rejected.
				if (args[i + 1].toLowerCase().equals("background")) {
					foreground = false;
				} else if (args[i + 1].toLowerCase().equals("foreground")) {
					foreground = true;
				} else {
					throw new Exception(OMComResource.getMessage(MSG_INVALID_MODE_ARG, new Object[] {args[i+1]}));
				}
				sw_mode = true;

			} else if (arg.toLowerCase().equals("-createlro")) {
				if (sw_createlro == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}
				if (num_args != 0) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "0"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}
				createlro    = true;
				sw_createlro = true;
								
           	} else if (arg.toLowerCase().equals("-stop")) {
				if (sw_stop == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}
				if (num_args != 3) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "3"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}
				olap_app = args[i + 1];
				olap_db  = args[i + 2];
				olap_run = args[i + 3];
				sw_stop  = true;

           	} else if (arg.toLowerCase().equals("-output")) {
	            if (sw_output == true) {
					throw new Exception(OMComResource.getMessage(MSG_DUPLICATE_ARG, new Object[]{arg}));
				}
				if (num_args != 1) {
					messageArgs =
						new Object[] {arg, Integer.toString(num_args), "1"};
					throw new Exception(OMComResource.getMessage(MSG_INVALID_NUM_ARGS, messageArgs));
				}

				output = args[i + 1];
				sw_output = true;
				
           	} else {
				throw new Exception(OMComResource.getMessage(MSG_UNKNOWN_ARG, new Object[]{arg}));
           	}

           	// Jump to the next switch; next_switch is always greater than i, so the loop always
           	// advances and ends at args.length.
           	i = next_switch;
       	}

       	/*
         * check sw_login
         */
        if ( sw_login == false )
        {
			// These cross-checks run only after every switch has been read, so the order of
			// switches on the command line does not matter.
			throw new Exception(OMComResource.getMessage(MSG_NO_LOGIN));
		}
        
        /*
         * check start and stop
         */
        if ( sw_start == true && sw_stop == true )
        {
			throw new Exception(OMComResource.getMessage(MSG_START_AND_STOP));
		}
  		// -mode and -createlro only modify a start request, so each of them needs -start.
  		if ( sw_mode == true && sw_start == false )
        {
			throw new Exception(OMComResource.getMessage(MSG_NO_START, new Object[]{"-mode"}));
        }
        if ( sw_createlro == true && sw_start == false )
        {
			throw new Exception(OMComResource.getMessage(MSG_NO_START, new Object[]{"-createlro"}));
        }
        if ( sw_start == false && sw_stop == false )
        {
			throw new Exception(OMComResource.getMessage(MSG_NO_START_STOP));
        }
        
        /*
         * complete other parameters
         */
        if ( !sw_use )
        {
            // Server and port come from OMClient.cfg only when -use was not given; a load failure
            // becomes a parse error carrying the IOException message.
            try {
                config = new OMCltConfig();
                config.LoadXML("OMClient.cfg");
                om_server = config.GetHostname();
                om_port   = config.GetPort();
            } catch ( java.io.IOException ex ) {
                throw new Exception("unable to load cfg: "+ex.getMessage());
            }
        }
        if ( !sw_mode )
        {
            // Absent switches leave these fields at their defaults, which these lines set again.
            foreground = true;
        }
        if(!sw_output)
        {
        	output = null;
        }
   	}
	
	/**
	 * Member function: Find the switch rightafter this switch
	 */
	int ParseArg_GetNextSwitch(int curr_switch, String[] args) {
		// The last token, or a position past it, has no values after it, so the next switch is the
		// end of the array.
		if (curr_switch >= (args.length - 1)) {
			return args.length;
		}

		int i;
		for (i = curr_switch + 1; i < args.length; i++) {
			// Any token starting with '-' counts as a switch, so a value that itself begins with
			// '-' ends the previous switch's values; null entries are skipped.
			if (args[i] != null && args[i].charAt(0) == '-') {
				return i;
			}
		}

		// No later switch was found, so i equals args.length here.
		return i;
	}

	static void Exit(int rc) {
		// System.exit does not return, so code after an Exit call in main runs only when no exit
		// happened.
		System.exit(rc);
		return;
	}

	static void Help() {
		System.err.println(MSG_OUT_HELP);
		return;
	}

	/**
	 * Main program: process the command and send the request to the server.
	 */

	public static void main(String[] args) {
		OMRunDef def = new OMRunDef();
		OMCltApi api = null;

		int rc = ERR_RC_SUCCESS;

		// parse
		try {
			def.ParseArg(args);
		} catch (Exception ex) {
       		// A parse failure prints the generic parameter error followed by the specific message,
       		// then the usage text, and exits with ERR_RC_PARAMETER.
       		System.out.println(
       				OMComResource.getMessage(MSG_OUT_PARAMETER_ERROR) + "\n" + ex.getMessage());
			rc = ERR_RC_PARAMETER;
		}

		// if parse error, return
		if (rc != ERR_RC_SUCCESS) {
			Help();
			Exit(rc);
		}

	    if(def.sw_output&&def.output != null)
		{
	    	try
	    	{
	    		// System.out and System.err both point at the same file, so every later message,
	    		// including the completion message, goes there; if the file cannot be opened the
	    		// streams are left as they were and the error still reaches the console.
	    		PrintStream  np = new PrintStream( new FileOutputStream( def.output ) );
	    		System.setOut( np );
		        System.setErr( np );
	    	}catch(IOException ioEx)
	    	{
	    		System.err.println(OMComResource.getMessage(MSG_OUT_ERR_OUTPUT));
	    		Exit(ERR_RC_OUTPUT);
	    	}
		}
	    
		// setup connection 
		try {
			// If the connection cannot be opened the process exits here, so api is non-null for
			// the rest of main.
			api = new OMCltApi(def.om_server, def.om_port);
			api.SetSilent();
		} catch (java.io.IOException ex) {
			System.out.println(
				OMComResource.getMessage(MSG_OUT_CONNECT_ERR));
			rc = ERR_RC_NETWORK;
		}
		if (rc != ERR_RC_SUCCESS) {
			Exit(rc);
		}
		
		// login
		try {
			// A login or connect failure records ERR_RC_LOGIN and skips the start or stop, but the
			// disconnect and logout below still run.
			api.Login(def.olap_alias, def.olap_user, def.olap_password);
            api.Connect();
		} catch (OMComSvrClientException ex) {
       		System.out.println(
					OMComResource.getMessage(MSG_OUT_ERROR));
			ex.Print();
			rc = ERR_RC_LOGIN;
		}

		// execute
		if (rc == ERR_RC_SUCCESS) {
	        
	    	try {
				if ( def.sw_start )
				{
					// Foreground and background starts print different messages before StartRun;
					// the foreground flag and createlro are passed on to StartRun.
					if ( def.foreground )
					{
			       		System.out.println(
									OMComResource.getMessage(MSG_OUT_START_BLOCK));
					} else
					{
			       		System.out.println(
										OMComResource.getMessage(MSG_OUT_START));
					}
		            api.StartRun(def.olap_app, def.olap_db, def.olap_run, def.foreground, def.createlro);
				} else if ( def.sw_stop )
				{
					System.out.println(
									OMComResource.getMessage(MSG_OUT_STOP));
		            api.StopRun(def.olap_app, def.olap_db, def.olap_run);
				}
			} catch (OMComSvrClientException ex) {
	       		System.out.println(
						OMComResource.getMessage(MSG_OUT_ERROR));
				ex.Print();
				rc = ERR_RC_OPERATION;
			}
		}

       	// Printed on every path that gets this far, whether the operation succeeded or failed.
       	System.out.println(
					OMComResource.getMessage(MSG_OUT_COMPLETE));
		try {
            // Errors while disconnecting or logging out are ignored, so the exit code still
            // reports the earlier stage.
            api.Disconnect();
			api.Logout();
		} catch (OMComSvrClientException ex) {
		}

		// return
		Exit(rc);
	}

}
