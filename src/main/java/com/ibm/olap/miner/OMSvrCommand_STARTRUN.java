package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_STARTRUN extends OMSvrCommand
{
	OMSvrCommand_STARTRUN( OMSvrCommLink comm_link, OMSvrConnHandler conn )
	{
		super( "startrun", comm_link, conn );

		super.SetUsage( "startrun <app> <db> <run> <wait> <createlro>" );
		super.SetValidTokenCount(6);
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		// name of application, database, run
		String kr_app_name;
		String kr_db_name;
		String kr_run_name;

		// "wait": start run then wait for it
		String kr_wait_mode;

		// "createlro": create lro file
		String kr_lro_mode;

		// must login in
		if( conn.LoginState() < OMSvrConnHandler.CONNECT ) {
			reply.add( OMComResource.RC_INVALID_STATE );
			reply.add("Must login first." );
			super.ServerSideSendReply();
			return;
		}

		// refuse when the configured limit of kernel runs is reached
		if( conn.mgr.config.GetMaxKernelRuns() >= 0 &&
				conn.mgr.kernel_runs.size() >= conn.mgr.config.GetMaxKernelRuns() ) {
			// server too busy at the moment
			reply.add( OMComResource.RC_STARTRUN_EXCEED );
			super.ServerSideSendReply();
			return;
		}


		// parameters
		kr_app_name = (String)request.elementAt(1);
		kr_db_name = (String)request.elementAt(2);
		kr_run_name = (String)request.elementAt(3);
		kr_wait_mode = (String)request.elementAt(4);
		kr_lro_mode = (String)request.elementAt(5);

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
		OMSvrFolder run_folder = conn.mgr.om_data.GetRunFolder(conn.olap_alias, kr_app_name, kr_db_name, kr_run_name );

		if( run_folder != null ) {

			// pointer to XML folder. We need to check if given XML tree exists.
			OMSvrNamedObject xml_node;

			xml_node = (OMSvrFile)run_folder.QueryByName("xml");

			if( xml_node == null ) {
				// no xml found
				reply.add( OMComResource.RC_SERVER_IO_ERROR );
				reply.add(kr_run_name + "/" + "xml" );
			} else {
				// found xml

				//
				// check if this run is already in the process of running
				OMSvrKernelRun new_run;
				OMSvrKernelRun old_run;
				boolean already_running = false;

				// quick and dirty search of the vectors

				synchronized(run_folder) {
					for( int i = 0; i < conn.mgr.kernel_runs.size(); i ++ ) {
						old_run = (OMSvrKernelRun)conn.mgr.kernel_runs.elementAt(i);
						if( old_run.run_folder == run_folder ) {
							already_running = true;
							break;
						}
					}
					// the new run is listed only after the verification below;
					// till then the folder lock keeps out a second start
					if( !already_running ) {
						already_running = run_folder.IsLocked();
						run_folder.Lock();
					}
				}

				if( already_running ) {
					reply.add(OMComResource.RC_STARTRUN_IN_PROGRESS);
					super.ServerSideSendReply();
					return;
				}

				/* before we start the run, verify the XML file */
				try {

					com.ibm.olap.miner.OMSvrVerifyXML.verifyXML
					( conn.olap,
							conn.mgr.config,
							xml_node.GetPath(),
							xml_node.GetPath()+".vfy" );

					//
					// and now, finally start the new run
					new_run = new OMSvrKernelRun(
							conn.mgr,
							conn.olap_server, conn.olap_user, conn.olap_password, /* login info for the user of the connection */
							run_folder,
							conn.olap_alias, kr_app_name, kr_db_name, kr_run_name,
							kr_lro_mode.equalsIgnoreCase("createlro")
					);

					try {
						new_run.InitFiles();

						new_run.start();
						reply.add(OMComResource.RC_SUCCESS);
					} catch ( IOException err ) {
						run_folder.Unlock();
						reply.add(OMComResource.RC_STARTRUN_ERROR);
						reply.add("" + err.getMessage());
					}

					if( kr_wait_mode.equalsIgnoreCase("wait") ) {
						try {
							new_run.join();
						} catch ( java.lang.Exception err ) {

						}
					}

				} catch ( com.ibm.olap.miner.OMComSvrVerifyXMLException err ) {
					/* wrong XML file */
					run_folder.Unlock();
					reply.add( String.valueOf(err.rc) );
					if( err.tokens != null ) {
						for( int i = 0; i < err.tokens.length; i ++ ) {
							reply.add(err.tokens[i]);
						}
					}

				} catch ( com.ibm.olap.miner.OMComJniOlapException err ) {
					// just in case XML filename is obsolete
					run_folder.Unlock();
					reply.add(OMComResource.RC_OLAP_ERROR);
					reply.add(new Integer(err.ess_rc).toString());
					reply.add(err.ess_msg);
				}
			}
		} else {
			reply.add( OMComResource.RC_SERVER_IO_ERROR );
			reply.add(kr_app_name + "," + kr_db_name + "," + kr_run_name);
		}

		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}

}
