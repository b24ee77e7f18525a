/*
 * Runs a line-oriented command processor against a mining server client. main reads the host and
 * port from the client config, optionally swaps standard input and output for files named on the
 * command line, then loops. Each pass reads a line, splits it with OMComLineParser and dispatches
 * on the lowercased first word to one OMCltApi call. Each command checks its argument count and
 * prints its own usage line on a mismatch, while client exceptions are printed and the loop goes
 * on. The loop ends at end of input, which returns at once, or at quit or exit, which breaks out
 * and then calls Logout.
 */
package com.ibm.olap.miner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

public class OMCmdLine {

    // tokens for parsing the command line
    static final String _CLP_CMD_LOGIN = "login";
    /**
     * Each command word has a usage line, printed when that command gets the wrong number of
     * arguments; the same lines are gathered in _CLP_HELP_MSG for unknown commands.
     */
    static final String _CLP_HELP_MSG_LOGIN = "login <olap alias> <user name> <password>";

    static final String _CLP_CMD_LOGOUT = "logout";
    static final String _CLP_HELP_MSG_LOGOUT = "logout";

    static final String _CLP_CMD_LISTAPPS = "listapps";
    static final String _CLP_HELP_MSG_LISTAPPS = "listapps";

    static final String _CLP_CMD_LISTDBS = "listdbs";
    static final String _CLP_HELP_MSG_LISTDBS = "listdbs <app>";

    static final String _CLP_CMD_LISTMININGDEFS = "listdefs";
    static final String _CLP_HELP_MSG_LISTMININGDEFS = "listdefs <app> <db>";

    static final String _CLP_CMD_CREATEMININGDEF = "createdef";
    static final String _CLP_HELP_MSG_CREATEMININGDEF = "createdef <app> <db> <mining def name> <local xml definition>";

    static final String _CLP_CMD_DELETEMININGDEF = "deletedef";
    static final String _CLP_HELP_MSG_DELETEMININGDEF = "deletedef <app> <db> <mining def>";

    static final String _CLP_CMD_GETMININGDEF = "getdef";
    static final String _CLP_HELP_MSG_GETMININGDEF = "getdef <app> <db> <mining def> <local file>";

    static final String _CLP_CMD_LISTMININGRESULTS = "listresults";
    static final String _CLP_HELP_MSG_LISTMININGRESULTS = "listresults <app> <db> <mining def>";

    static final String _CLP_CMD_DELETEMININGRESULT = "deleteresult";
    static final String _CLP_HELP_MSG_DELETEMININGRESULT = "deleteresult <app> <db> <mining def> <result>";

    static final String _CLP_CMD_GETMININGRESULT = "getresult";
    static final String _CLP_HELP_MSG_GETMININGRESULT = "getresult <app> <db> <mining def> <result> <output file>";

    static final String _CLP_CMD_LISTMININGDEFRUNS = "listruns";
    /**
     * listruns takes no arguments, while the other run commands name an application, a database
     * and a mining definition.
     */
    static final String _CLP_HELP_MSG_LISTMININGDEFRUNS = "listruns";

    static final String _CLP_CMD_GETRUNSTATUS = "getrunstatus";
    static final String _CLP_HELP_MSG_GETRUNSTATUS = "getrunstatus <app> <db> <mining def>";

    static final String _CLP_CMD_STARTMININGDEFRUN = "startrun";
    static final String _CLP_HELP_MSG_STARTMININGDEFRUN = "startrun <app> <db> <mining def>";

    static final String _CLP_CMD_STOPMININGDEFRUN = "stoprun";
    static final String _CLP_HELP_MSG_STOPMININGDEFRUN = "stoprun <app> <db> <mining def>";

    static final String _CLP_CMD_LISTOLAPSERVERS = "listolapservers";
    static final String _CLP_HELP_MSG_LISTOLAPSERVERS = "listolapservers";

    static final String _CLP_CMD_COPYMININGDEF = "copydef";
    static final String _CLP_HELP_MSG_COPYMININGDEF = "copydef <app> <db> <source miningdef> <target miningdef>";

    static final String _CLP_CMD_RENAMEMININGDEF = "renamedef";
    static final String _CLP_HELP_MSG_RENAMEMININGDEF =
        "renamedef <app> <db> <miningdef> <new miningdef>";

    static final String _CLP_CMD_CREATELRO = "createlro";
    static final String _CLP_HELP_MSG_CREATELRO = "createlro <app> <db> <miningdef> <result>";

    static final String _CLP_CMD_DELETELRO = "deletelro";
    /**
     * The branch in main accepts two, three or four arguments for deletelro, so a mining
     * definition may also be given without a result.
     */
    static final String _CLP_HELP_MSG_DELETELRO = "deletelro <app> <db> [<miningdef> <result>]";

    static final String _CLP_CMD_QUIT = "quit";
    static final String _CLP_CMD_EXIT = "exit";
    static final String _CLP_HELP_MSG_QUIT = "quit/exit";
    /**
     * quit and exit share one usage line and one branch in main, so the help array lists it only
     * once.
     */
    static final String _CLP_HELP_MSG_EXIT = _CLP_HELP_MSG_QUIT;

    static final String _CLP_PROMPT = "> ";

    /**
     * Printed line by line after an unknown command; the first two entries are headings, and the
     * rest follow the order of the command branches in main.
     */
    private static final String [] _CLP_HELP_MSG =
    {
        "     Olap Miner Command Line Processor",
        "     CLP Commands:",
        _CLP_HELP_MSG_LOGIN,
        _CLP_HELP_MSG_LOGOUT,
        _CLP_HELP_MSG_LISTAPPS,
        _CLP_HELP_MSG_LISTDBS,
        _CLP_HELP_MSG_LISTMININGDEFS,
        _CLP_HELP_MSG_CREATEMININGDEF,
        _CLP_HELP_MSG_DELETEMININGDEF,
        _CLP_HELP_MSG_GETMININGDEF,
        _CLP_HELP_MSG_LISTMININGRESULTS,
        _CLP_HELP_MSG_DELETEMININGRESULT,
        _CLP_HELP_MSG_GETMININGRESULT,
        _CLP_HELP_MSG_LISTMININGDEFRUNS,
        _CLP_HELP_MSG_GETRUNSTATUS,
        _CLP_HELP_MSG_STARTMININGDEFRUN,
        _CLP_HELP_MSG_STOPMININGDEFRUN,
        _CLP_HELP_MSG_LISTOLAPSERVERS,
        _CLP_HELP_MSG_COPYMININGDEF,
        _CLP_HELP_MSG_RENAMEMININGDEF,
        _CLP_HELP_MSG_CREATELRO,
        _CLP_HELP_MSG_DELETELRO,
        _CLP_HELP_MSG_QUIT
    };

    /**
     * main
     *
     * @param args a <code>String[]</code> value
     */
    public static void  main( String [] args )
    {
        // command string stuff
        String cmd;
        OMComLineParser line_parser;
        // Both stay null unless given; a non-null script also turns on the echo of each command
        // read.
        String script = null, output = null;

        if ( args.length >= 1 )
        {
            // -help is only recognized as the first argument and returns before the banner or
            // config load; any other first argument is taken as the script path.
            if ( args[ 0 ].equals( "-help" ) )
            {
                System.out.println( "Usage: OMCmdLine [input [output]]" );
                return;
            }
            else
            {
                script = args[ 0 ];
            }
        }

        if ( args.length >= 2 )
        {
            output = args[ 1 ];
        }

        // A third argument only prints a warning; the first two are still used and any extra ones
        // are ignored.
        if ( args.length >= 3 )
        {
            System.out.println( "Too many arguments: OMCmdLine [input [output]" );
        }

        // The banner always goes to the console, since output redirection happens only after the
        // config has been loaded.
        System.out.println( "    Licensed Materials - Property of IBM"                               );
        System.out.println( "    IBM DB2 OLAP Server version 8.1.0 - OLAP Miner"                     );
        System.out.println( "    5724-OLP"                                                           );
        System.out.println( "    (C) Copyright, IBM Corporation 2001"                                );
        System.out.println( "    All Rights Reserved."                                                );
        System.out.println();
        System.out.println( "    OLAP Miner Command Line - started "                                  );

        String host;
        int port;

        OMCltConfig config = null;

        try
        {
            // Any failure loading the config or reading the host and port ends main before any
            // redirection or client is set up.
            config = new OMCltConfig();
            config.LoadXML( "OMClient.cfg" );
            host = config.GetHostname();
            port = config.GetPort();
        }
        catch ( Exception e )
        {
            System.out.println( "Encountered error while loading config file: " + e.getMessage() );
            return;
        }

        if ( script != null )
        {
            // file input stuff
            try
            {
                // Replacing System.in makes the reader built below read the script; if the file
                // cannot be opened the console stays the input, but script is still set, so
                // commands are still echoed.
                System.setIn( new FileInputStream( script ) );
            }
            catch ( IOException e )
            {
                System.err.println( "Unable to open script file: " + script );
                System.err.println( "Due to : " + e.getMessage() );
            }
        }

        if ( output != null )
        {
            // file output stuff
            try
            {
                // If the output file cannot be opened, results keep going to the console; the
                // error itself goes to standard error.
                System.setOut( new PrintStream( new FileOutputStream( output ) ) );
            }
            catch ( IOException e )
            {
                System.err.println( "Unable to open output file: " + output );
                System.err.println( "Due to : " + e.getMessage() );
            }
        }

        // instantiate buffered reader
        BufferedReader commandinterface;
        // instantiate the api
        OMCltApi client;
        try
        {
            // The reader must be built after the setIn call above, because it wraps whatever
            // System.in is at this moment.
            commandinterface = new BufferedReader( new InputStreamReader( System.in ) );
            // Creating the client can throw IOException, which ends main; no login happens here,
            // that needs the login command.
            client = new OMCltApi( host, port );
            client.SetSilent();
        }
        catch ( IOException e )
        {
            System.out.println( "ERROR: cannot start command line processor." );
            return;
        }


        // One parser serves every line; ParseLine clears and returns the parser's own vector, so
        // lst is only good until the next ParseLine call, and removing the command word below
        // edits that same vector.
        line_parser = new OMComLineParser();
        // main loop
        while ( true )
        {
            // reset stuff
            cmd = null;

            // ask for command
            System.out.print( _CLP_PROMPT );

            // got it...parse it
            try {
                // The prompt is printed before each read, so in script mode it also lands in the
                // output, ahead of the echoed command.
                cmd = commandinterface.readLine();
            }
            catch (IOException e )
            {
                System.out.println( "CLP encountered error while reading command input." );
                // A read error ends main without the Logout that follows the loop.
                return;
            }

            // check to see if cmd != non-existant
            if ( cmd == null )
            {
                // readLine gives null at end of input, such as the end of a script; returning here
                // skips the Logout after the loop.
                return;
            }
            // The echo below shows the line without its surrounding blanks.
            cmd = cmd.trim();

            // we can start execution
            if ( script != null )
            {
                // Echoing each script line ties the output that follows to the command that
                // produced it.
                System.out.println( "[execute] " + cmd );
            }

            // parse it
            Vector          lst = null;

            try
            {
                // Parse catches its own scanning errors, so an unclosed quote prints a message and
                // yields only the tokens read before it; anything that still reaches this catch
                // ends the program, not just this line.
                lst = line_parser.ParseLine( cmd );
            }
            catch (Exception ex) {
                System.out.println("ERROR: unexpected command line error: " + cmd);
                return;
            }

            // A blank line, or one holding only spaces and commas, gives no tokens and just shows
            // the prompt again.
            if ( ( lst == null ) || ( lst.size() == 0 ) )
            {
                continue;
            }
            // save the first token in the list

            String            tok = null;
            String            a1  = null;
            String            a2  = null;
            String            a3  = null;
            String            a4  = null;
            String            a5  = null;

            // Only the command word is lowercased, so arguments keep their case: LISTDBS Sample
            // gives tok listdbs and lst holding Sample. After the removal lst holds only
            // arguments, which is what every size check below counts.
            tok = lst.get( 0 ).toString().toLowerCase();
            lst.remove( 0 );

            if ( tok.equals( _CLP_CMD_LOGIN ) )
            {
                // login needs exactly the alias, user name and password; in script mode these come
                // from the script file.
                if ( lst.size() != 3 )
                {
                    System.out.println( _CLP_HELP_MSG_LOGIN );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    // Connect is only tried once Login returned without throwing; a failure in
                    // either is printed and the processor stays in the loop.
                    try
                    {
                        // issue login
                        client.Login( a1, a2, a3 ).Print();

                        // after login, do a connect
                        client.Connect().Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        // Here and in every branch below, a client exception is printed and the
                        // loop continues with the next prompt.
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LOGOUT ) )
            {
                if ( lst.size() != 0 )
                {
                    System.out.println( _CLP_HELP_MSG_LOGOUT );
                }
                else
                {
                    // logout only disconnects; Logout itself is called once, after the loop ends
                    // through quit or exit.
                    try
                    {
                        // issue disconnect
                        client.Disconnect().Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LISTAPPS ) )
            {
                if ( lst.size() != 0 )
                {
                    System.out.println( _CLP_HELP_MSG_LISTAPPS );
                }
                else
                {
                    try
                    {
                        // issue listapps
                        client.ListOlapApp().Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LISTDBS ) )
            {
                // listdbs takes the application name as its only argument.
                if ( lst.size() != 1 )
                {
                    System.out.println( _CLP_HELP_MSG_LISTDBS );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    try
                    {
                        // issue listdbs
                        client.ListOlapDb( a1 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LISTMININGDEFS ) )
            {
                if ( lst.size() != 2 )
                {
                    System.out.println( _CLP_HELP_MSG_LISTMININGDEFS );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    // Mining definitions are listed through ListRun with just the application and
                    // database.
                    try
                    {
                        // issue listdefs
                        client.ListRun( a1, a2 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_CREATEMININGDEF ) )
            {
                if ( lst.size() != 4 )
                {
                    System.out.println( _CLP_HELP_MSG_CREATEMININGDEF );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    // a3 names the new mining definition, and the fixed "xml" and the local file
                    // path a4 fill the last two arguments of CreateRunFile.
                    try
                    {
                        // issue createrunfile
                        client.CreateRunFile
                            ( a1, a2, a3, "xml", a4 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_DELETEMININGDEF ) )
            {
                if ( lst.size() != 3 )
                {
                    System.out.println( _CLP_HELP_MSG_DELETEMININGDEF );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    try
                    {
                        // issue deleterun
                        client.DeleteRun( a1, a2, a3 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_GETMININGDEF ) )
            {
                if ( lst.size() != 4 )
                {
                    System.out.println( _CLP_HELP_MSG_GETMININGDEF );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    // getdef makes the same GetRunFile call as getresult but with "xml" fixed
                    // where getresult passes a result name: getdef A D M out.xml becomes
                    // GetRunFile(A, D, M, "xml", out.xml).
                    try
                    {
                        // issue getrunfile
                        client.GetRunFile( a1, a2, a3, "xml", a4 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LISTMININGRESULTS ) )
            {
                if ( lst.size() != 3 )
                {
                    System.out.println( _CLP_HELP_MSG_LISTMININGRESULTS );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    try
                    {
                        // issue listrunresfiles
                        client.ListRunResFiles( a1, a2, a3 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_DELETEMININGRESULT ) )
            {
                if ( lst.size() != 4 )
                {
                    System.out.println( _CLP_HELP_MSG_DELETEMININGRESULT );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    try
                    {
                        // issue deleterunfile
                        client.DeleteRunFile( a1, a2, a3, a4 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_GETMININGRESULT ) )
            {
                if ( lst.size() != 5 )
                {
                    System.out.println( _CLP_HELP_MSG_GETMININGRESULT );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    a5 = (String)lst.get( 4 );
                    // The result name a4 goes in the slot that getdef fills with "xml", and a5 is
                    // the local output file.
                    try
                    {
                        // issue getrunfile
                        client.GetRunFile( a1, a2, a3, a4, a5 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LISTMININGDEFRUNS ) )
            {
                if ( lst.size() != 0 )
                {
                    System.out.println( _CLP_HELP_MSG_LISTMININGDEFRUNS );
                }
                else
                {
                    try
                    {
                        // issue listkernelruns
                        OMComSvrClientRC  rc;

                        // The result is not printed as a whole; its message array is read two
                        // entries at a time, so with four entries j takes 0 and 2 and two lines
                        // are printed.
                        rc = client.ListKernelRuns();
                        // the message holds pairs of run name and start time
                        for ( int j = 0; j < rc.message.length; j += 2 )
                        {
                            System.out.println( "Running: " + rc.message[ j ] + ", started at " + rc.message[ j + 1 ] );
                        }
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_GETRUNSTATUS ) )
            {
                if ( lst.size() != 3 )
                {
                    System.out.println( _CLP_HELP_MSG_GETRUNSTATUS );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    try
                    {
                        // the run's status file holds message ids, as the progress monitor reads it
                        OMComSvrClientRC  rc = client.GetRunFileContent( a1, a2, a3, "sts" );
                        // The status file is read with the fixed kind "sts", and each entry is
                        // printed next to the text OMComResource finds for it.
                        for ( int j = 0; j < rc.message.length; j++ )
                        {
                            System.out.println( rc.message[ j ] + ": " + OMComResource.getMessage( (String)rc.message[ j ] ) );
                        }
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_STARTMININGDEFRUN ) )
            {
                if ( lst.size() != 3 )
                {
                    System.out.println( _CLP_HELP_MSG_STARTMININGDEFRUN );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    try
                    {
                        // issue startrun
                        client.StartRun( a1, a2, a3 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_STOPMININGDEFRUN ) )
            {
                if ( lst.size() != 3 )
                {
                    System.out.println( _CLP_HELP_MSG_STOPMININGDEFRUN );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    try
                    {
                        // issue stoprun
                        client.StopRun( a1, a2, a3 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_LISTOLAPSERVERS ) )
            {
                if ( lst.size() != 0 )
                {
                    System.out.println( _CLP_HELP_MSG_LISTOLAPSERVERS );
                }
                else
                {
                    try
                    {
                        // issue listolapservers
                        client.ListOlapServers().Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_COPYMININGDEF ) )
            {
                if ( lst.size() != 4 )
                {
                    System.out.println(_CLP_HELP_MSG_COPYMININGDEF);
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    // a3 is the source and a4 the target mining definition, both in the
                    // application and database given first.
                    try
                    {
                        // issue copy
                        client.CopyRun
                            ( a1, a2, a3, a4 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_RENAMEMININGDEF ) )
            {
                if ( lst.size() != 4 )
                {
                    System.out.println(_CLP_HELP_MSG_RENAMEMININGDEF);
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    // a3 is the current name and a4 the new one, within the given application and
                    // database.
                    try
                    {
                        // issue rename
                        client.RenameRun
                            ( a1, a2, a3, a4 ).Print();
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_CREATELRO ) ) {
                if ( lst.size() != 4 )
                {
                    System.out.println( _CLP_HELP_MSG_CREATELRO );
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    a3 = (String)lst.get( 2 );
                    a4 = (String)lst.get( 3 );
                    // The CreateLRO result is not printed, so a success shows nothing; besides
                    // client errors, the OLAP exceptions it can throw are caught and printed too.
                    try
                    {
                        // issue operation
                        client.CreateLRO
                            ( a1, a2, a3, a4 );
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                    catch ( OMComJniOlapException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_DELETELRO ) ) {
                // deletelro takes two to four arguments; fields not given stay null and the
                // overload chosen matches the count, so deletelro A D M calls DeleteLRO(A, D, M).
                if ( ( lst.size() < 2 ) || ( lst.size() > 4 ) )
                {
                    System.out.println(_CLP_HELP_MSG_DELETELRO);
                }
                else
                {
                    // get the arguments
                    a1 = (String)lst.get( 0 );
                    a2 = (String)lst.get( 1 );
                    if ( lst.size() > 2 )
                    {
                        a3 = (String)lst.get( 2 );
                    }
                    if ( lst.size() > 3 )
                    {
                        a4 = (String)lst.get( 3 );
                    }
                    try
                    {
                        // issue operation
                        if ( lst.size() == 2 )
                        {
                            client.DeleteLRO( a1, a2 );
                        }
                        else if ( lst.size() == 3)
                        {
                            client.DeleteLRO( a1, a2, a3 );
                        }
                        else if ( lst.size() == 4 )
                        {
                            client.DeleteLRO( a1, a2, a3, a4 );
                        }
                    }
                    catch ( OMComSvrClientException e )
                    {
                        e.Print();
                    }
                    catch ( OMComJniOlapException e )
                    {
                        e.Print();
                    }
                }
            }
            else if ( tok.equals( _CLP_CMD_QUIT ) || tok.equals( _CLP_CMD_EXIT ) )
            {
                // quit or exit followed by extra words prints the usage line and keeps the loop
                // running.
                if ( lst.size() != 0 )
                {
                    System.out.println( _CLP_HELP_MSG_QUIT );
                }
                else
                {
                    break;
                }
            }
            else
            {
                System.out.println( "Unknown command: " + tok );
                // After an unknown command the whole help array is printed, headings first.
                for ( int i = 0; i < _CLP_HELP_MSG.length; i++ )
                {
                    System.out.println( _CLP_HELP_MSG[ i ] );
                }
            }
        }
        // issue logout and catch any exception
        try
        {
            // Reached only through quit or exit; the result goes to the current standard output,
            // which may be the output file.
            client.Logout().Print();
        }
        catch ( OMComSvrClientException e )
        {
            e.Print();
        }
    }
}
