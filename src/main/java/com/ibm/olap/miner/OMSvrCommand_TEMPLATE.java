/*
 * Skeleton command named TEMPLATE: its handler rejects connections below LOGIN with an
 * invalid-state code and otherwise sends the reply without adding anything, while the client side
 * just forwards the request.
 */
package com.ibm.olap.miner;

class OMSvrCommand_TEMPLATE extends OMSvrCommand
{
	OMSvrCommand_TEMPLATE( OMSvrCommLink comm_link, OMSvrConnHandler conn )
	{
		super( "TEMPLATE", comm_link, conn );

		super.SetUsage( "TEMPLATE <1> <2> ..." );
		super.SetValidTokenCount( 0 );
		super.SetValidStates(null);
	}

	public void ServerSideHandle()
	{
		// must login in
		if( conn.LoginState() < OMSvrConnHandler.LOGIN ) {
			reply.add( OMComResource.RC_INVALID_STATE );
			super.ServerSideSendReply();
			return;
		}


		super.ServerSideSendReply();

	}

	public void ClientSideRequest()
	{
		super.ClientSideSendRequest();
	}
}
