/*
 * Replies with the OLAP host aliases from the server configuration. No login state is checked, and
 * logout is the only other command in this set without one. A null alias list gets its own result
 * code instead of an empty success.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LISTOLAPSERVERS extends OMSvrCommand {
	OMSvrCommand_LISTOLAPSERVERS(OMSvrCommLink comm, OMSvrConnHandler conn) {
		super("listolapservers", comm, conn);
		super.SetUsage("listolapservers");
		super.SetValidTokenCount(1);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() {
        String[] s = conn.mgr.config.GetOlapHostAliases();
        if (s == null)
        {
            reply.add(OMComResource.RC_LISTOLAPSERVERS_NULL);
            super.ServerSideSendReply();
            return;
        }

        reply.add(OMComResource.RC_SUCCESS);

        for (int i = 0; i < s.length; i++)
        {
            reply.add(s[i]);
        }
        super.ServerSideSendReply();
    }

	public void ClientSideRequest() {
		super.ClientSideSendRequest();
	}
}
