package com.ibm.olap.miner;

class OMSvrCommand_STOPRUN extends OMSvrCommand
{
	OMSvrCommand_STOPRUN( OMSvrCommLink comm_link, OMSvrConnHandler conn )
	{
		super( "stoprun", comm_link, conn );

		super.SetUsage( "stoprun <app> <db> <run>" );
		super.SetValidTokenCount(4);
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		// parameters
		String kr_olap_alias, kr_app_name, kr_db_name, kr_run_name;

		// must have a valid alias, then must login before stoprun
		// important in case of management connections !
		if( conn.LoginState() < OMSvrConnHandler.CONNECT ) {
			reply.add( OMComResource.RC_INVALID_STATE );
			super.ServerSideSendReply();
			return;
		}

		// parameters
		kr_olap_alias = conn.olap_alias;
		kr_app_name = (String)request.get(1);
		kr_db_name = (String)request.get(2);
		kr_run_name = (String)request.get(3);

		// check if user has power-user access to the database
		try {
			if( !conn.mgr.config.IsPowerUser( conn.olap.GetDatabaseAccess(conn.olap_user, kr_app_name, kr_db_name) ) ) {
				// access denied
				reply.add(OMComResource.RC_NO_ACCESS);
				reply.add( kr_app_name + ", " + kr_db_name );
				super.ServerSideSendReply();
				return;
			}

		} catch ( com.ibm.olap.miner.OMComJniOlapException err ) {
			reply.add(OMComResource.RC_OLAP_ERROR);
			reply.add(Integer.toString(err.ess_rc));
			reply.add(err.ess_msg);
			super.ServerSideSendReply();
			return;
		}

		// search for run folder
		OMSvrFolder run_folder = conn.mgr.om_data.GetRunFolder(kr_olap_alias, kr_app_name, kr_db_name, kr_run_name );

		if( run_folder != null ) {
			// try to found the run from the run folder.
			OMSvrKernelRun old_run = null;

			for( int i = 0; i < conn.mgr.kernel_runs.size(); i ++ ) {
				OMSvrKernelRun test_run = (OMSvrKernelRun)conn.mgr.kernel_runs.get(i);
				if( test_run.run_folder == run_folder ) {
					old_run = test_run;
					break;
				}
			}

			if( old_run == null ) {
				reply.add(OMComResource.RC_STOPRUN_NOT_FOUND);
			} else {
				old_run.Stop();

				// may wait for the run to terminate ?
				// if join() doesn't work, there may be some problems with the run.

				try { old_run.join(5000); } catch ( Exception err ) { }

				if( old_run.isAlive() ) {
					reply.add(OMComResource.RC_STOPRUN_ALIVE);
				} else {
					reply.add(OMComResource.RC_SUCCESS);
				}

				reply.add("The run is interrupted." );
			}

		} else {
			reply.add( OMComResource.RC_SERVER_IO_ERROR );
			reply.add(kr_run_name);
		}

		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}

}
