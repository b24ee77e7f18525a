/*
 * Returns the OLAP server's description of one database in an application, as a success code
 * followed by the description, for a client in exactly the CONNECT state.
 */
package com.ibm.olap.miner;

class OMSvrCommand_GETDBINFO extends OMSvrCommand
{
	OMSvrCommand_GETDBINFO(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("getdbinfo", link, conn);
		super.SetUsage("getdbinfo <app> <db>");
		super.SetValidTokenCount(3);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		if(conn.LoginState() != OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
			reply.add("Must connect first.");
			super.ServerSideSendReply();
			return;
		}
		String app = (String)request.get(1);
		String db = (String)request.get(2);
		try {
			String dbDesc = conn.olap.GetDatabaseDesc(app, db);
			reply.add(OMComResource.RC_SUCCESS);
			reply.add(dbDesc);
		} catch(OMComJniOlapException e) {
			// An OLAP failure replies with the error code and the OLAP message, both as text.
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(e.ess_rc));
			reply.add(e.ess_msg);
		}
		
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
