/*
 * Returns the OLAP server's description of one application to a connected client, as a success
 * code followed by the description text.
 */
package com.ibm.olap.miner;

class OMSvrCommand_GETAPPINFO extends OMSvrCommand
{
	OMSvrCommand_GETAPPINFO(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("getappinfo", link, conn);
		super.SetUsage("getappinfo <app>");
		super.SetValidTokenCount(2);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		// Exact CONNECT is required here, unlike the commands that accept any state at or above
		// it.
		if(conn.LoginState() != OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
			reply.add("Must connect first.");
			super.ServerSideSendReply();
			return;
		}
		String app = (String)request.get(1);
		try {
			String appDesc = conn.olap.GetApplicationDesc(app);
			reply.add(OMComResource.RC_SUCCESS);
			reply.add(appDesc);
		} catch(OMComJniOlapException e) {
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(e.ess_rc));
		}
		
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
