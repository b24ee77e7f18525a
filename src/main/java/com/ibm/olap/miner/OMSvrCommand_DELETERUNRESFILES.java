/*
 * On the server side, deletes every result file the data store lists for a run. After the state
 * and read-access checks it walks the list in order. It stops at the first file that is missing,
 * locked or fails to delete, and sends that failure with the file name or message. Files removed
 * before the stop stay removed.
 */
package com.ibm.olap.miner;

import java.io.IOException;
import java.util.Vector;

class OMSvrCommand_DELETERUNRESFILES extends OMSvrCommand
{
	OMSvrCommand_DELETERUNRESFILES(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("deleterunresfiles", link, conn);
		super.SetUsage("deleterunresfiles <app> <db> <run>");
		super.SetValidTokenCount(4);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		if(conn.LoginState() < OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
			reply.add("Must login first.");
			super.ServerSideSendReply();
			return;
		}
		OMSvrData data = conn.mgr.om_data;
		String alias = conn.olap_alias;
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
		} catch(OMComJniOlapException oje) {
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(oje.ess_rc));
			reply.add(oje.ess_msg);
			super.ServerSideSendReply();
			return;
		}
		// A null list is an I/O error with no detail; an empty list deletes nothing and still
		// replies success.
		Vector results = conn.mgr.om_data.GetRunResultFiles(alias, app, db, run);
		if(results != null) {
			for(int i = 0; i < results.size(); i++) {
				String resname = (String)results.get(i);
				OMSvrNamedObject obj = data.GetRunFileObject(conn.olap_alias, app, db, run, resname);
				if(obj == null) {
					reply.add(OMComResource.RC_SERVER_IO_ERROR);
					reply.add(resname);
					super.ServerSideSendReply();
					return;
				}
				
				// A lock stops the loop at this name, so later files in the list are left in
				// place.
				if(obj.IsLocked()) {
					reply.add(OMComResource.RC_LOCKED);
					reply.add(resname);
					super.ServerSideSendReply();
					return;
				}
				try {
					data.DeleteRunFile(conn.olap_alias, app, db, run, resname);
				} catch(IOException e) {
					reply.add(OMComResource.RC_SERVER_IO_ERROR);
					reply.add("I/O error on server. " + e.getMessage());
					super.ServerSideSendReply();
					return;
				}
			}
			// Success is only reached after every listed file has been deleted.
			reply.add(OMComResource.RC_SUCCESS);
		} else {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
		}
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
