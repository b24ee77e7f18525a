/*
 * Lists the databases of the application named in the second token, on the connection's OLAP
 * server. As with the application listing, the state must equal CONNECT exactly. All three
 * outcomes are sent by the single reply at the end: invalid state, success with one entry per
 * database, or the OLAP error with its code and message.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LISTOLAPDB extends OMSvrCommand {
    OMSvrCommand_LISTOLAPDB(OMSvrCommLink comm, OMSvrConnHandler conn) {
        super("listolapdb", comm, conn);

        super.SetValidTokenCount(2);
        super.SetUsage("listolapdb <olapapp>");
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
        // The application name is taken before the state check, so the two-token count set in the
        // constructor is what guarantees index 1 exists.
        String app = (String)request.elementAt(1);

        if (conn.LoginState() != OMSvrConnHandler.CONNECT)
        {
            reply.add(OMComResource.RC_INVALID_STATE);
        }
        else
        {
            try
            {
                String[] db = conn.olap.ListDatabases(app);
                reply.add(OMComResource.RC_SUCCESS);
                for (int i = 0; i < db.length; i++)
                {
                    reply.add(db[i]);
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
