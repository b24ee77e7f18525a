/*
 * Lists the applications on the OLAP server this connection logged into. The state must equal
 * CONNECT exactly, not merely reach it, and any other state gets the invalid-state code alone.
 * Exactly one reply goes out at the end, whichever branch ran. It holds either success followed by
 * the names, or the OLAP error code with its return code and message.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LISTOLAPAPP extends OMSvrCommand {
    OMSvrCommand_LISTOLAPAPP(OMSvrCommLink comm,
                             OMSvrConnHandler conn) {
        super("listolapapp", comm, conn);

        super.SetValidTokenCount(1);
        super.SetUsage("listolapapp");
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
        if (conn.LoginState() != OMSvrConnHandler.CONNECT)
        {
            reply.add(OMComResource.RC_INVALID_STATE);
        }
        else
        {
            try
            {
                String[] s = conn.olap.ListApplications();

                reply.add(OMComResource.RC_SUCCESS);
                for (int i = 0; i < s.length; i++)
                {
                    reply.add(s[i]);
                }
            }
            catch (OMComJniOlapException e)
            {
                reply.add(OMComResource.RC_OLAP_ERROR);
                reply.add(Integer.toString(e.ess_rc));
                reply.add(e.ess_msg);
            }
        }
        super.ServerSideSendReply();
    }

    public void ClientSideRequest() {
        super.ClientSideSendRequest();
    }
}
