/*
 * Uploads a local text file into a server run as a named run file. The client side swaps the
 * file-name token for the file's lines, so the request sent is the command, app, db, run and name
 * followed by the content lines. The server checks state and power-user access, registers the run
 * and writes the lines.
 */
package com.ibm.olap.miner;

import java.io.IOException;

/**
 * CREATERUNFILE
 * [REQ] mandatory    
 */
class OMSvrCommand_CREATERUNFILE extends OMSvrCommand
{
	OMSvrCommand_CREATERUNFILE(OMSvrCommLink comm, OMSvrConnHandler conn)
	{
		super("createrunfile", comm, conn);

  		super.SetValidTokenCount(6);

		super.SetUsage("createrunfile <app> <db> <run> <name> < file>");

		/**
		 * SetValidState()
		 * [NON-REQ] Skip this function - Just leave it as "NULL".
		 */
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		String svr;
		String app;
		String db;
		String run;
		String name;
		String[] contents;

		if(conn.LoginState() < OMSvrConnHandler.CONNECT){
			reply.add(OMComResource.RC_INVALID_STATE);
			
			/**
			 * [REQ] mandatory
			 */
			super.ServerSideSendReply();
			return;
		}
		
		OMSvrData om_data = conn.mgr.om_data;
		// Fewer than five elements means a token up to the name is missing; the reply carries the
		// received count.
		if(request.size() < 5)
		{
			reply.add(OMComResource.RC_CREATERUNFILE_SERVER_PROTOCOL_ERROR);
			reply.add(""+request.size());
			/**
			 * [REQ] mandatory
			 */
			super.ServerSideSendReply();
			return;
		}
		
		svr = 		conn.olap_alias;
		app =  		(String)(request.elementAt( 1 ));
		db =   		(String)(request.elementAt( 2 ));
		run = 		(String)(request.elementAt( 3 ));
		name = 		(String)(request.elementAt( 4 ));
		
		try
		{
			// The user's access level on the database must count as power user in the server
			// configuration.
			if(!conn.mgr.config.IsPowerUser(conn.olap.GetDatabaseAccess(conn.olap_user,app,db)))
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
		
		
		// Exactly five elements means no content lines arrived. With eight elements, contents
		// takes three lines, from indices 5 to 7.
		if(request.size()!=5)
		{
			
			contents = new String[ request.size()-5];
			for(int i=0;i<request.size()-5;i++)
			{
				contents[i] = (String)(request.elementAt(i+5));
			}
			try
			{
				om_data.AddRun(conn.olap_alias,app,db,run);
				om_data.CreateRunFile(svr,app,db,run,name,contents);
				
			}catch(IOException ex)
			{
				reply.add(OMComResource.RC_SERVER_IO_ERROR);
				reply.add(ex.getMessage());
				super.ServerSideSendReply();
				return;
			}

			reply.add(OMComResource.RC_SUCCESS);
		}else
		{
			reply.add(OMComResource.RC_CLIENT_IO_ERROR);
			reply.add("");
		}

		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		
		String name = (String)request.elementAt(4);
		String filename = (String)request.elementAt(5);
		// The file name is taken out, and the file's lines are added after the name.
		request.remove(filename);
				
		
		OMSvrFile file = null;
		try
		{
			file = new OMSvrFile(name,filename);
			String[] contents = file.ReadContent();
			for(int i=0;i<contents.length;i++)
			{
				request.add(contents[i]);
			}
				
		}catch(IOException ex)
		{
			// After a read failure the request is still sent with only five elements, and the
			// server answers RC_CLIENT_IO_ERROR.
			System.out.println("ERROR: client request failed.");
		}
		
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
