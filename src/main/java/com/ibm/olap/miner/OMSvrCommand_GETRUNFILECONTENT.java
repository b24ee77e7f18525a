/*
 * Returns every line of one run file to a connected client with read access to the database, as a
 * success code followed by the lines in order. The subclass that saves run files locally reuses
 * this handling.
 */
package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_GETRUNFILECONTENT extends OMSvrCommand
{
	OMSvrCommand_GETRUNFILECONTENT(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("getrunfilecontent", link, conn);
		super.SetValidTokenCount(5);
		super.SetUsage("createrun <app> <db> <run> <name>");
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

		String[] contents;
		try {
			contents = data.GetRunFile(conn.olap_alias, app, db, run, name);
		} catch(IOException e) {
			// A read failure reports a path built from alias, app, db, run and name, plus the
			// exception message.
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(conn.olap_alias+"/"+app+"/"+db+"/"+run+"/"+name+" cannot be accessed: "+e.getMessage());
			super.ServerSideSendReply();
			return;
		}
		if(contents != null) {
			reply.add(OMComResource.RC_SUCCESS);
			for(int i = 0; i < contents.length; i++) {
				reply.add(contents[i]);
			}
		} else {
			// A null result from the data store is reported as an empty file rather than as
			// success with no lines.
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(conn.olap_alias+"/"+app+"/"+db+"/"+run+"/"+name+" is empty.");
		}
		
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
