/*
 * On the server side, deletes one run's stored object through the LRO manager after checking that
 * the OLAP user may read the database. Each outcome becomes one reply code plus detail tokens,
 * sent once.
 */
package com.ibm.olap.miner;

class OMSvrCommand_DELETELRO extends OMSvrCommand
{
	OMSvrCommand_DELETELRO(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("deletelro", link, conn);
		super.SetUsage("deletelro app db run");
		super.SetValidTokenCount(4);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		// Any state below CONNECT is refused before the request tokens are read.
		if(conn.LoginState() < OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
			super.ServerSideSendReply();
			return;
		}

		// Tokens 1 to 3 follow the command word, matching the four-token usage.
		String app = (String)request.get(1);
		String db = (String)request.get(2);
		String run = (String)request.get(3);
		
		try {
			if(conn.olap.GetDatabaseReadAccess(conn.olap_user, app, db) == false) {
				reply.add(OMComResource.RC_NO_ACCESS);
				reply.add(app+", "+db);
				super.ServerSideSendReply();
				return;
			}
			OMSvrLROMgr.DeleteLRO(conn.olap, app, db, run);
		} catch(OMComJniOlapException ojex) {
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(String.valueOf(ojex.ess_rc));
			reply.add(ojex.ess_msg);
			super.ServerSideSendReply();
			return;
		} catch(OMComSvrClientException oscx) {
			reply.add(String.valueOf(oscx.rc));
			if(oscx.tokens != null) {
				for(int i = 0; i < oscx.tokens.length; i++) {
					reply.add(oscx.tokens[i]);
				}
			}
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
