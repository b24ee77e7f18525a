/*
 * Reuses the parent run-file command's handling, changing only the name, the token-count rule and
 * the usage text; the client side just sends the request.
 */
package com.ibm.olap.miner;

class OMSvrCommand_CREATERUNFILECONTENT extends OMSvrCommand_CREATERUNFILE
{
	OMSvrCommand_CREATERUNFILECONTENT(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super(link, conn);
		super.SetName("createrunfilecontent");
		super.SetValidTokenCount(5,-1);
		super.SetUsage("createrunfilecontent <app> <db> <run> <name> <content...>");
		super.SetValidStates(null);
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}
}
