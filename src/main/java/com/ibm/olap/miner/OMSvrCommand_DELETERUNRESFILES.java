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
			reply.add("2");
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
				reply.add("7");
				reply.add(app+", "+db);
				super.ServerSideSendReply();
				return;
			}
		} catch(OMComJniOlapException oje) {
			reply.add("1");
			reply.add(Integer.toString(oje.ess_rc));
			reply.add(oje.ess_msg);
			super.ServerSideSendReply();
			return;
		}
		Vector results = conn.mgr.om_data.GetRunResultFiles(alias, app, db, run);
		if(results != null) {
			for(int i = 0; i < results.size(); i++) {
				String resname = (String)results.get(i);
				OMSvrNamedObject obj = data.GetRunFileObject(conn.olap_alias, app, db, run, resname);
				if(obj == null) {
					reply.add("3");
					reply.add(resname);
					super.ServerSideSendReply();
					return;
				}
				
				if(obj.IsLocked()) {
					reply.add("5");
					reply.add(resname);
					super.ServerSideSendReply();
					return;
				}
				try {
					data.DeleteRunFile(conn.olap_alias, app, db, run, resname);
				} catch(IOException e) {
					reply.add("3");
					reply.add("I/O error on server. " + e.getMessage());
					super.ServerSideSendReply();
					return;
				}
			}
			reply.add("0");
		} else {
			reply.add("3");
		}
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
