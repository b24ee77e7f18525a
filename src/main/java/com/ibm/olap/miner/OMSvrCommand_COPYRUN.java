/*
 * Copies the xml run file of an existing run to a new run name under the connection's OLAP alias.
 * The server checks the connection state, then read access to the database, then that the new run
 * does not yet exist. Only then does it read the old file and write it under the new run. Every
 * path sends exactly one reply, and its first element is a result code.
 */
package com.ibm.olap.miner;

import java.io.IOException;

/**
 * COPYRUN
 * [REQ] mandatory    
 */
class OMSvrCommand_COPYRUN extends OMSvrCommand
{
	OMSvrCommand_COPYRUN(OMSvrCommLink comm, OMSvrConnHandler conn)
	{
		super("copyrun", comm, conn);

		super.SetUsage("copyrun app db run newrun");
  		// Five tokens: the command followed by app, db, run and newrun.
  		super.SetValidTokenCount(5);

		super.SetValidStates(null);
	}


	public void ServerSideHandle()
	{
		String svr;
		String app;
		String db;
		String oldRun;
		String newRun;

		// States below CONNECT are refused because conn.olap is used below.
		if(conn.LoginState() < OMSvrConnHandler.CONNECT){
			reply.add(OMComResource.RC_INVALID_STATE);
			reply.add("Must connect first.");
			/**
			 * [REQ] mandatory
			 */
			super.ServerSideSendReply();
			return;
		}
		
		svr = 		conn.olap_alias;
		app =  		(String)(request.get( 1 ));
		db =   		(String)(request.get( 2 ));
		oldRun = 		(String)(request.get( 3 ));
		newRun = 		(String)(request.get( 4 ));
		String[] contents;
		
		OMSvrData om_data = conn.mgr.om_data;
		try
		{
			if(!conn.olap.GetDatabaseReadAccess(conn.olap_user,app,db))
			{
				reply.add(OMComResource.RC_NO_ACCESS);
				reply.add(app+", "+db);
				super.ServerSideSendReply();
				return;
			}
		}catch(OMComJniOlapException olapEx)
		{
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(olapEx.ess_rc));
			reply.add(olapEx.ess_msg);
			super.ServerSideSendReply();
			return;
		}

		// A non-null folder means the target run already exists, and it is not overwritten.
		if(om_data.GetRunFolder(svr,app,db,newRun) != null)
		{
			reply.add(OMComResource.RC_COPYRUN_ALREADY_EXISTS);
			super.ServerSideSendReply();
			return;
		}
	
		try
		{
			contents = om_data.GetRunFile(svr,app,db,oldRun,"xml");
		}catch(IOException ex)
		{
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(oldRun+"/xml");
			super.ServerSideSendReply();
			return;
		}
		// A null result, as opposed to an IOException, is reported separately as no content.
		if(contents == null)
		{
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add("no content");
			super.ServerSideSendReply();
			return;
		}
		try
		{
			om_data.CreateRunFile(svr,app,db,newRun,"xml",contents);
		}catch(IOException ex)
		{
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add("");
			super.ServerSideSendReply();
			return;
		}
		
		reply.add(OMComResource.RC_SUCCESS);
		
		
		super.ServerSideSendReply();

	}

	public void ClientSideRequest()
	{
		/**
		 * [NON-REQ] The default function from parent class
		 */
		super.ClientSideSendRequest();

		/**
		 * [REQ] mandatory
		 */
		return;
	}

}
