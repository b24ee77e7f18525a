/*
 * Serves the createrun command. The server side replies with a return code, plus detail tokens on
 * some failures, and stops at the first failed check in this order: login state, power-user rights
 * on the app and database, no run of that name yet, then adding the run. The client side only
 * sends the request.
 */
package com.ibm.olap.miner;

/**
 * CREATERUN
 * [REQ] mandatory    
 */
class OMSvrCommand_CREATERUN extends OMSvrCommand
{
	OMSvrCommand_CREATERUN(OMSvrCommLink comm, OMSvrConnHandler conn)
	{
		super("createrun", comm, conn);

  		// Five tokens are the command word and the four arguments in the usage line.
  		super.SetValidTokenCount(5);

		super.SetUsage("createrun <app> <db> <run> <type>");

		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		String app;
		String db;
		String run;

		if(conn.LoginState() < OMSvrConnHandler.CONNECT){
			reply.add(OMComResource.RC_INVALID_STATE);
			super.ServerSideSendReply();
			return;
		}
		
		OMSvrData om_data = conn.mgr.om_data;
		app =  		(String)(request.elementAt( 1 ));
		db =   		(String)(request.elementAt( 2 ));
		run = 		(String)(request.elementAt( 3 ));
		
		try
		{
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

		if(om_data.GetRunFolder(conn.olap_alias,app,db,run) != null)
		{
			reply.add(OMComResource.RC_COPYRUN_ALREADY_EXISTS);
			super.ServerSideSendReply();
			return;
		}

		// A null from AddRun is reported as a server IO error that names the app, db and run.
		if(om_data.AddRun(conn.olap_alias,app,db,run) == null)
		{
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(app+","+db+","+run);
			super.ServerSideSendReply();
			return;
		}

		reply.add(OMComResource.RC_SUCCESS);
		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}

}
