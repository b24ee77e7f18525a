/*
 * Starts the miner server and accepts client connections, one handler thread per client. The
 * constructor's startup order matters: it loads the native OMJniOlapApi library, reads the
 * configuration, opens the listening socket on the configured port, initialises the server log,
 * and loads the data directory. Each step's failure is rethrown as an IOException with its own
 * message. The run loop blocks in accept until Stop closes the socket. Handlers register
 * themselves in connections, which they compare against the configured connection limit.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

//---------------------------------------------------------------------------
//                        ALVDM Miner Server
//---------------------------------------------------------------------------
public class OMSvrConnMgr extends Thread
{
  /**
   * These defaults are used by OMSvrConfig when the file gives no port, log path or log size.
   */
  public static final int DEFAULT_PORT = 1976;
  public static final String DEFAULT_SYSLOG_PATH = "OMServer.log";
  public static final int DEFAULT_SYSLOG_SIZE = 1000000;

  public ServerSocket    main_socket;
  /**
   * Each OMSvrConnHandler adds itself on creation and removes itself on Terminate, so its size is
   * the number of live sessions.
   */
  public Vector          connections;
  public Vector          kernel_runs;
  public OMSvrData    om_data;
  public OMSvrConfig  config;        // main Server settings
  public String       config_path = null;

  public OMSvrConnMgr() throws IOException
  {
    connections = new Vector(0,1);
    kernel_runs = new Vector(0,1);
    try
    {
      java.lang.System.loadLibrary("OMJniOlapApi");
    }
    catch(Exception e)
    {
      throw new IOException(OMComResource.getSvrText("OMSVR_START_ERR_LIB", new Object[] {"OMJniOlapApi", e.getMessage() }));
    }

    try
    {
      // With ARBORPATH set, the file is read from its bin subdirectory, for example
      // "/opt/arbor/bin/OMServer.cfg". Otherwise "OMServer.cfg" is read from the working
      // directory.
      String arbor_path = OMJniOlapApi.GetEnv("ARBORPATH");
      if(arbor_path == null || arbor_path.length() == 0)
        config_path = "OMServer.cfg";
      else
        config_path = arbor_path + File.separator + "bin" + File.separator + "OMServer.cfg";
      config = new OMSvrConfig(config_path);
    }
    catch(IOException e)
    {
      throw new IOException(OMComResource.getSvrText("OMSVR_START_ERR_CFG", new Object[] {config_path, e.getMessage()}));
    }

    try
    {
      // The socket is bound before the log is initialised, so a port conflict is reported without
      // a server log.
      main_socket = new ServerSocket(config.GetPort());
    }
    catch(IOException e)
    {
      throw new IOException(OMComResource.getSvrText("OMSVR_START_ERR_NET", new Object[] {config.GetPort()+"", e.getMessage()}));
    }

    try
    {
      // The log must be initialised from the configuration before OMSvrData loads or any
      // connection is accepted.
      OMSvrSyslog.Init(config.GetSyslogPath());
      OMSvrSyslog.SetSize(config.GetSyslogSize());
      OMSvrSyslog.SetSetting(config.GetSyslogSetting());
    }
    catch(IOException e)
    {
      throw new IOException(OMComResource.getSvrText("OMSVR_START_ERR_LOG", new Object[] {config.GetSyslogPath(), e.getMessage()}));
    }

    try
    {
      om_data = new OMSvrData(config.GetOMDataDir());
      om_data.Load();
    }
    catch(IOException e)
    {
      throw new IOException(OMComResource.getSvrText("OMSVR_START_ERR_DAT", new Object[] {config.GetOMDataDir(), e.getMessage()}));
    }
  }

  public void run()
  {
    Socket serv_link;

    while(true)
    {
      try
      {
        OMComResource.printSvrText("OMSVR_WAITING_CONN");
        OMSvrSyslog.LogActivity("Waiting for new connections....");
        // This call blocks until a client connects. When Stop closes the socket, it throws
        // IOException and the thread ends.
        serv_link = main_socket.accept();
        this.CreateNewConnection(serv_link);
      }
      catch(IOException e)
      {
        OMSvrSyslog.LogActivity("CONNECTION MGR [main socket closed.]");
        return;
      }
    }
  }

  /**
   * Closing the socket is the only shown way to end the run loop. Errors while closing are
   * ignored.
   */
  public void Stop()
  {
    try
    {
      main_socket.close();
    }
    catch(IOException e) {}
  }

  // Input: socket   open connection to client
  public void CreateNewConnection(Socket socket) throws IOException
  {
    try
    {
      (new OMSvrConnHandler(this, socket)).start();
    }
    catch(IOException e)
    {
      // a client whose streams cannot be set up is dropped; the accept loop goes on
      socket.close();
    }
  }
}
