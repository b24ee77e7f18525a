package com.ibm.olap.miner;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/*****************************************************************************/
/*  class OMSvrConnHandler                                                      */
/*****************************************************************************/
// Class: OMSvrConnHandler
// this object manages a client-server OMINER session
// during active connection, it keeps track of session attributes such as
// the connection, login user, OLAP session, etc.
class OMSvrConnHandler extends Thread
{
  public final static int INVALID = 0;
  public final static int LOGIN  = 1;
  public final static int CONNECT = 2;

  String       olap_alias;  // OLAP server alias for current session
  String       olap_server;  // OLAP server for current session
  String       olap_user;    // client user id
  String       olap_password;  // client password
  long         start_time;  // session time
  OMSvrConnMgr mgr;       // the object that started this one
  OMSvrCommLink   comm;      // TCP/IP socket to client
  OMJniOlapApi olap;        // OLAP session

  // Input: sock - an established TCP/IP socket to client
  public OMSvrConnHandler(OMSvrConnMgr _mgr, Socket sock)throws IOException
  {
    mgr = _mgr;
    try
    {
      comm   = new OMSvrCommLink(sock);
      olap   = null;
    }
    catch(IOException e)
    {
      throw e;
    }
    // The handler registers itself before its thread starts, so the limit check in run counts this
    // connection too.
    _mgr.connections.add(this);
    OMComResource.printSvrText("OMSVR_NEW_CONN");
    OMSvrSyslog.LogActivity("New connection....");
    olap_alias = null;
    olap_server = null;
    olap_user = null;
    olap_password = null;
    start_time = System.currentTimeMillis();
  }

  public void finalize()
  {
    // Terminate can run again here after an explicit call. Removing a handler that is no longer in
    // the Vector has no effect.
    this.Terminate();
  }

  // terminate the connection and cleanup
  // free up ARBOR session handle, close socket
  public synchronized void Terminate()
  {
    comm.Close();
    if(olap != null)
    {
      try
      {
        olap.Logout();
      }
      catch(OMComJniOlapException e) {}
      olap = null;
    }
    mgr.connections.remove(this);
  }

  // login and current connection status
  //   just logged in?  just created  (LOGIN)
  //   ready to work?   create + login  (CONNECT)
  //   not ready?   dead
  public int LoginState()
  {
    // INVALID until server, user and password are all set. LOGIN while they are set but no OLAP
    // session is open. CONNECT once a session is open.
    if(mgr == null)
      return INVALID;
    else if(olap_server == null || olap_user == null || olap_password == null)
      return INVALID;
    else if(olap == null)
      return LOGIN;
    else
      return CONNECT;
  }

  // the main loop to handle client requests
  public void run()
  {
    OMSvrSyslog.LogDebug(this,"Starting to handle the new connection.");
    // For example, with max_connections 5, the sixth open handler sees size 6 > 5, sends "51" and
    // terminates. A limit of -1 skips the check.
    if(mgr.connections != null && mgr.config.GetMaxConnections() >= 0 &&
       mgr.connections.size() > mgr.config.GetMaxConnections())
    {
      try
      {
        comm.SendObject(OMComResource.RC_INIT_FAILED, true);
      }
      catch(IOException e) {}
      this.Terminate();
      return;
    }

    try
    {
      // A failed send is ignored, and the request loop still starts.
      comm.SendObject(OMComResource.RC_INIT_SUCCESS, true);
    }
    catch(IOException e) {}

    OMSvrKnownCommands commands = new OMSvrKnownCommands(comm,this);
    Vector request              = new Vector(0,1);
    OMSvrCommand command;

    while(true)
    {
      // The same Vector is reused for every request, so it is emptied first.
      request.removeAllElements();
      try
      {
        comm.RecvVector(request);
      }
      catch(IOException e)
      {
        // Any receive failure ends the loop.
        break;
      }

      // Element 0 of each request names the command. An unknown name ends the loop.
      command = commands.FindCommandObject( (String)request.elementAt(0) );

      if (command == null)
      {
        OMSvrSyslog.LogActivity(this,"ERROR: unknown command on server side: "+ (String)request.elementAt(0));
        OMComResource.printSvrText("OMSVR_ERR_UNKNOWN_PROTOCOL", new Object[] { request.elementAt(0) });
        break;
      }

      // Command objects come from a table built once per connection and may be reused, so Flush
      // runs before the new request is set.
      command.Flush();
      command.SetRequest(request);
      OMSvrSyslog.LogRequest(this,command);
      command.ServerSideHandle();
      System.gc();
    }
    this.Terminate();
  }
}
