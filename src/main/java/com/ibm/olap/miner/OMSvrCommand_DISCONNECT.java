/*
 * Ends the OLAP session and clears the stored alias, server, user and password, but only when the
 * connection is exactly in the CONNECT state; any other state gets RC_INVALID_STATE.
 */
package com.ibm.olap.miner;

class OMSvrCommand_DISCONNECT extends OMSvrCommand
{
	OMSvrCommand_DISCONNECT(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("disconnect", link, conn);
		super.SetValidTokenCount(1);
		super.SetUsage("disconnect");
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		if(conn.LoginState() != OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
		} else {
			// The session is terminated before the reference is dropped.
			if(conn.olap != null) {
				conn.olap.Terminate();
				conn.olap = null;
			}
			conn.olap_alias = null;
			conn.olap_server = null;
			conn.olap_user = null;
			conn.olap_password = null;
			reply.add(OMComResource.RC_SUCCESS);
		}
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
