package com.ibm.olap.miner;

class OMSvrCommand_SHUTDOWN extends OMSvrCommand
{
	OMSvrCommand_SHUTDOWN( OMSvrCommLink comm_link, OMSvrConnHandler conn )
	{
		super( "shutdown", comm_link, conn );

		super.SetUsage( "shutdown" );
		super.SetValidTokenCount(0);
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		// only a supervisor of the OLAP server may stop the server
		if( conn.LoginState() < OMSvrConnHandler.CONNECT ) {
			reply.add( OMComResource.RC_INVALID_STATE );
			super.ServerSideSendReply();
			return;
		}
		try {
			if( !conn.olap.IsSupervisor( conn.olap_user ) ) {
				reply.add( OMComResource.RC_NO_ACCESS );
				super.ServerSideSendReply();
				return;
			}
		} catch ( OMComJniOlapException err ) {
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(err.ess_rc));
			reply.add(err.ess_msg);
			super.ServerSideSendReply();
			return;
		}

		// connection manager
		OMSvrConnMgr conn_mgr = conn.mgr;

		// first kill all other connections, then stop the connection manager
		if( conn.mgr.connections != null ) {
			for( int i = 0; i < conn_mgr.connections.size(); i ++ ) {
				OMSvrConnHandler other_conn = (OMSvrConnHandler)conn_mgr.connections.get(i);
				other_conn.Terminate();
			}
		}

		// remember that conn is also in the "connections",
		// although it should die, because we stop the server.
		conn_mgr.Stop();
		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}

}
