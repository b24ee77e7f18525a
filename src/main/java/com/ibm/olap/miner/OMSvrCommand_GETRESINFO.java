/*
 * Reports a run result file's last-modified time and a row figure to a connected client with read
 * access to the database. The run folder is found in the shared data store, the file is taken from
 * it by name, and its line count is read from disk.
 */
package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_GETRESINFO extends OMSvrCommand
{
	OMSvrCommand_GETRESINFO(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("getresinfo", link, conn);
		super.SetUsage("getresinfo <app> <db> <run> <name>");
		super.SetValidTokenCount(5);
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
		String alias = conn.olap_alias;
		String app = (String)request.get(1);
		String db = (String)request.get(2);
		String run = (String)request.get(3);
		String resfilename = (String)request.get(4);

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

		OMSvrFolder obj = conn.mgr.om_data.GetRunFolder(alias, app, db, run);
		if(obj == null) {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(run);
			super.ServerSideSendReply();
			return;
		} 
		// The child is cast to OMSvrFile, so the name is expected to refer to a file.
		OMSvrFile child = (OMSvrFile)obj.QueryByName(resfilename);
		if(child == null) {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(resfilename);
			super.ServerSideSendReply();
			return;
		}
		long resfileDate = child.GetFile().lastModified();
		long resfileSize = 0;
		try {
			resfileSize = child.GetNumberOfLines();
		}
		catch(IOException e) {
			// line count stays 0
		}
		reply.add(OMComResource.RC_SUCCESS);
		reply.add(resfileDate+"");
		// The figure sent is the line count minus 2: a 12-line file reports 10, and a file whose
		// count could not be read reports -2.
		reply.add((resfileSize-2)+"");
		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
