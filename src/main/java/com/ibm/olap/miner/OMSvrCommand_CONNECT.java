/*
 * Opens the per-connection OLAP session on the server, using the server name, user and password
 * already stored on the connection handler; the client side sends the one-token request and reads
 * the reply.
 */
package com.ibm.olap.miner;

/**
 * CONNECT
 * [REQ] mandatory    
 */
class OMSvrCommand_CONNECT extends OMSvrCommand
{
	OMSvrCommand_CONNECT(OMSvrCommLink comm, OMSvrConnHandler conn)
	{
		super("connect", comm, conn);

  		super.SetValidTokenCount(1);
		super.SetUsage("connect");

		/**
		 * SetValidState()
		 * [NON-REQ] Skip this function - Just leave it as "NULL".
		 */
		super.SetValidStates(null);
	}


	public void ServerSideHandle()
	{
		String olap_server;
		String olap_user;
		String olap_pw;
		

		// Only a handler exactly in the LOGIN state may connect; any other state gets
		// RC_INVALID_STATE.
		if(conn.LoginState() != OMSvrConnHandler.LOGIN) {
			reply.add(OMComResource.RC_INVALID_STATE);
			/**
			 * [REQ] mandatory
			 */
			super.ServerSideSendReply();
			return;
		}

		olap_server = conn.olap_server;
		olap_user = conn.olap_user;
		olap_pw = conn.olap_password;

		if(conn.olap == null)
		{
			try
			{
				conn.olap = new OMJniOlapApi();
				conn.olap.Init();
				conn.olap.Login(olap_server,olap_user,olap_pw);
				reply.add(OMComResource.RC_SUCCESS);
			}catch(OMComJniOlapException olapEx)
			{
				reply.add(OMComResource.RC_OLAP_ERROR);
				reply.add(new Integer(olapEx.ess_rc).toString());
				reply.add( olapEx.ess_msg);
				// A failed login shuts the session down and clears conn.olap, so a later connect
				// can try again.
				conn.olap.Terminate();
				conn.olap = null;
			}
		}else
		{
			reply.add(OMComResource.RC_CONNECT_EXISTS);
		}
		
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
