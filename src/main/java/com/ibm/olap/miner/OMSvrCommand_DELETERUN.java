/*
 * On the server side, deletes a whole run from the shared server data store. It checks connection
 * state and database read access, looks up the run folder, and deletes it only when the folder is
 * found and not locked. Every path sends one reply.
 */
package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_DELETERUN extends OMSvrCommand
{
	OMSvrCommand_DELETERUN(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("deleterun", link, conn);
		super.SetValidTokenCount(4);
		super.SetUsage("delrun <app> <db> <run>");
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		if(conn.LoginState() < OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
			super.ServerSideSendReply();
			return;
		}
		OMSvrData data = conn.mgr.om_data;

		String app = (String)request.elementAt(1);
		String db = (String)request.elementAt(2);
		String run = (String)request.elementAt(3);

		try {
			if(conn.olap.GetDatabaseReadAccess(conn.olap_user, app, db) == false) {
				reply.add(OMComResource.RC_NO_ACCESS);
				reply.add(app+", "+db);
				super.ServerSideSendReply();
				return;
			}
		} catch(OMComJniOlapException oje) {
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(oje.ess_rc));
			reply.add(oje.ess_msg);
			super.ServerSideSendReply();
			return;
		}

		// A missing folder is reported as a server I/O error carrying the run name, and a locked
		// one as RC_LOCKED with the folder's own name; neither deletes anything.
		OMSvrNamedObject obj = data.GetRunFolder(conn.olap_alias, app, db, run);
		if(obj == null) {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(run);
		} else if(obj.IsLocked()) {
			reply.add(OMComResource.RC_LOCKED);
			reply.add(obj.GetName());
		} else {
			try {
				data.DeleteRun(conn.olap_alias, app, db, run);
				reply.add(OMComResource.RC_SUCCESS);
			} catch(IOException e) {
				reply.add(OMComResource.RC_SERVER_IO_ERROR);
				reply.add(e.getMessage());
			}
		}

		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
