/*
 * Handles the syncdata command: once logged in, it asks the shared server data to resynchronise
 * under the connection's alias, narrowed by whichever of app, db and run the request carries, then
 * replies with success.
 */
package com.ibm.olap.miner;

class OMSvrCommand_SYNCDATA extends OMSvrCommand
{
	OMSvrCommand_SYNCDATA( OMSvrCommLink comm_link, OMSvrConnHandler conn )
	{
		super( "syncdata", comm_link, conn );

		super.SetUsage( "syncdata [<app> <db> <run>]" );
		super.SetValidTokenCount(1,5);
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		String sync_olap_alias;
		String sync_app;
		String sync_db;
		String sync_run;

		// must login
		if( conn.LoginState() < OMSvrConnHandler.LOGIN ) {
			reply.add( OMComResource.RC_INVALID_STATE );
			super.ServerSideSendReply();
			return;
		}

		// The alias comes only from the connection, never the request, so a client can sync data
		// only under the alias it logged in with.
		sync_olap_alias = conn.olap_alias;
		sync_app = null;
		sync_db = null;
		sync_run = null;

		// add new application folders etc
		OMSvrData om_data;

		om_data = conn.mgr.om_data;

		// Request size picks the scope: 1 token syncs the whole alias, 2 adds the app, 3 the db
		// and 4 a single run.
		if( request.size() == 1 ) {
			// add all databases and runs for the user
			om_data.SyncData(sync_olap_alias);
		} else if( request.size() == 2 ) {
			sync_app = (String)request.get(1);
			om_data.SyncData(sync_olap_alias, sync_app);
		} else if( request.size() == 3 ) {
			sync_app = (String)request.get(1);
			sync_db = (String)request.get(2);
			om_data.SyncData(sync_olap_alias, sync_app, sync_db);
		} else if( request.size() == 4 ) {
			sync_app = (String)request.get(1);
			sync_db = (String)request.get(2);
			sync_run = (String)request.get(3);
			om_data.SyncData(sync_olap_alias, sync_app, sync_db, sync_run);
		}

		reply.add(OMComResource.RC_SUCCESS);
		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}

}
