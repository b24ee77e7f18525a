package com.ibm.olap.miner;

import java.io.IOException;

/**
 * Reads connection settings from OMClient.cfg and builds the shared static client. Each
 * construction replaces both static fields.
 */
public class OMWinConnection 
{
   public static OMCltConfig client_cfg = null;
   private boolean isConnected = false;
   public static OMCltApi client = null;
   private String hostname = null;
   private int port = 0;
   
   public OMWinConnection() throws Exception
   {
      // client_cfg is replaced before loading, so a failed load leaves the new, unloaded config in
      // the static field.
      client_cfg = new OMCltConfig();
      try
      {
         client_cfg.LoadXML("OMClient.cfg");
      }
      catch(Exception ex)
      {
         // Rethrown unchanged, which aborts construction before client is created.
         throw ex;
      }
      hostname = client_cfg.GetHostname();
      port = client_cfg.GetPort();
      
      try
      {
         client = new OMCltApi(hostname, port);
         client.SetConfig(client_cfg);
      }
      catch(IOException ex)
      {
         throw ex;
      }
   }
   
   /**
    * Get the connection status
    * @return  The boolean value to indicate the connection status.
    */
   public boolean getConnectionState()
   {
      return isConnected;
   }
   
   /**
    * Set the connection status
    * @param newState  A boolean value to indicate the new connection status.
    */
   public void setConnectionState(boolean newState)
   {
      isConnected = newState;
   }

   /** 
    * Method to connect to the Comsvr server
    */
   public void connect() throws OMComSvrClientException
   {
      try
      {
         // Does not change isConnected; callers must call setConnectionState after success.
         client.Connect();
      }
      catch(OMComSvrClientException ex)
      {
         throw ex;
      }
   }
   
   /** 
    * Method to disconnect from the Comsvr server.
    */
   public void disconnect() throws OMComSvrClientException
   {
      try
      {
         client.Disconnect();
      }
      catch(OMComSvrClientException ex)
      {
         throw ex;
      }
   }

   /**
    * Method to logout from the Comsvr server.
    */
   public void logout() throws OMComSvrClientException
   {
      try
      {
         client.Logout();
      }
      catch(OMComSvrClientException ex)
      {
         throw ex;
      }
   }
}
