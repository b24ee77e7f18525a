/*
 * Sends a finished run result file as a typed table. After the state and read-access checks, it
 * asks the toolbox for the file's status and reads the lines only when the status is DONE. The
 * line at index 1 gives the column names, and each later line is one row of fields split by the
 * toolbox.
 */
package com.ibm.olap.miner;

import java.io.IOException;
import java.util.Vector;

class OMSvrCommand_GETRESULTCONTENTTABLE extends OMSvrCommand
{
	OMSvrCommand_GETRESULTCONTENTTABLE(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("getresultcontenttable", link, conn);
		super.SetUsage("getresultcontenttable app db run res");
		super.SetValidTokenCount(5);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		if(conn.LoginState() < OMSvrConnHandler.CONNECT) {
			reply.add(OMComResource.RC_INVALID_STATE);
			super.ServerSideSendReply();
			return;
		}
		String app = (String)request.get(1);
		String db = (String)request.get(2);
		String run = (String)request.get(3);
		String res = (String)request.get(4);

		OMSvrData data = conn.mgr.om_data;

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
		OMSvrNamedObject obj = data.GetRunFileObject(conn.olap_alias, app, db, run, res);
		if(obj == null) { 
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add(res);
			super.ServerSideSendReply();
			return;
		}

		int resultStatus = OMComSvrToolbox.GetResultFileStatus(obj.GetPath());
		// Each non-DONE status ends the request with a status code only; unknown values are
		// reported as failed.
		if(resultStatus == OMComSvrToolbox.OM_RES_STAT_INIT) {
			reply.add(OMComResource.RC_GETRES_INPROGRESS);
			super.ServerSideSendReply();
			return;
		} else if(resultStatus == OMComSvrToolbox.OM_RES_STAT_FAIL) {
			reply.add(OMComResource.RC_GETRES_FAILED);
			super.ServerSideSendReply();
			return;
		} else if(resultStatus == OMComSvrToolbox.OM_RES_STAT_INTR) {
			reply.add(OMComResource.RC_GETRES_INTERRUPTED);
			super.ServerSideSendReply();
			return;
		} else if(resultStatus != OMComSvrToolbox.OM_RES_STAT_DONE) {
			reply.add(OMComResource.RC_GETRES_FAILED);
			super.ServerSideSendReply();
			return;
		}
		String[] resLines;
		try {
			resLines = data.GetRunFile(conn.olap_alias, app, db, run, res);
		} catch(IOException e) {
			resLines = null;
		}

		// Fewer than two lines means there is no header line, so it is reported as an I/O error.
		if(resLines != null && resLines.length > 1) {

			reply.add(OMComResource.RC_SUCCESS);
			// The count is the number of lines minus one, covering the header and data lines: a
			// 5-line file sends 4, with data at indexes 2 to 4.
			reply.add(new Integer(resLines.length-1));
			Vector metaDataColumns = OMComSvrToolbox.splitString(resLines[1]);
			
			// With no columns, only the zero is sent and the data lines are skipped.
			if(metaDataColumns == null  || metaDataColumns.size() == 0) {
				reply.add(new Integer(0));
			} else {
				reply.add(new Integer(metaDataColumns.size()));
				for(int i = 0; i < metaDataColumns.size(); i++) {
					reply.add(metaDataColumns.get(i));
				}
				for(int i = 2; i < resLines.length; i++) {
					Vector metaDataRows = OMComSvrToolbox.splitString(resLines[i]);
					// Every field but the last four is sent as text; for a 7-field row that is
					// fields 0 to 2.
					for(int j = 0; j < metaDataRows.size()-4; j++) {
						reply.add(metaDataRows.get(j));
					}	
					// The next three fields become Float values, with NaN for text that does not
					// parse, and the final field is sent as text. Rows are expected to hold at
					// least four fields.
					for(int j = (metaDataRows.size()-4); j < metaDataRows.size()-1; j++) {
						try {
							reply.add(new Float(metaDataRows.get(j).toString()));
						}
						catch(NumberFormatException ex){
							reply.add(new Float(Float.NaN));
						}
					}
					reply.add(metaDataRows.get(metaDataRows.size()-1));
				}
			}
		} else {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add("");
		}

		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
