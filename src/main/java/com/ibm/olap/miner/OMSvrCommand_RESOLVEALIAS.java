/*
 * Answers the resolvealias command: for a connection at LOGIN state or beyond, it looks up the
 * configured host address of the requested alias and replies with a success code plus that
 * address, or with an invalid-alias code plus the alias.
 */
package com.ibm.olap.miner;

class OMSvrCommand_RESOLVEALIAS extends OMSvrCommand
{
	OMSvrCommand_RESOLVEALIAS( OMSvrCommLink comm_link, OMSvrConnHandler conn )
	{
		super( "resolvealias", comm_link, conn );

		super.SetUsage( "resolvealias <alias> ..." );
		super.SetValidTokenCount( 2 );
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		String alias;
		String host_address;

		// must login in
		if( conn.LoginState() < OMSvrConnHandler.LOGIN ) {
			reply.add( OMComResource.RC_INVALID_STATE );
			reply.add("Must login first." );
			super.ServerSideSendReply();
			return;
		}

		// get HOST address for ALIAS

		alias = (String)request.get(1); // OLAP Alias
		host_address = conn.mgr.config.GetOlapHostAddress(alias);

		// Null means the configuration holds no host for this alias.
		if( host_address == null ) {
			reply.add( OMComResource.RC_LOGIN_INVALID_ALIAS );
			reply.add( alias );
			super.ServerSideSendReply();
			return;
		}

		reply.add( OMComResource.RC_SUCCESS );
		reply.add( host_address );
		super.ServerSideSendReply();
	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}
}
