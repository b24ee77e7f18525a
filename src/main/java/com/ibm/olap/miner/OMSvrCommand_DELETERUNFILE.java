/*
 * On the server side, deletes one named file inside a run. It makes the same state and read-access
 * checks as the run-level delete and refuses when the file object is missing or locked.
 */
package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_DELETERUNFILE extends OMSvrCommand
{
	OMSvrCommand_DELETERUNFILE(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("deleterunfile", link, conn);
		super.SetValidTokenCount(5);
		super.SetUsage("delrun <app> <db> <run> <name>");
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
		// Token 4 is the file name within the run, so this command needs five tokens.
		String name = (String)request.elementAt(4);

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

		// The lookup goes by alias, app, db, run and name; a null result means there is no such
		// file and is reported as an I/O error with the requested name.
		OMSvrNamedObject obj = data.GetRunFileObject(conn.olap_alias, app, db, run, name);

		if(obj == null) {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(name);
		} else if(obj.IsLocked()) {
			reply.add(OMComResource.RC_LOCKED);
			reply.add(obj.GetName());
		} else {
			try {
				data.DeleteRunFile(conn.olap_alias, app, db, run, name);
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
