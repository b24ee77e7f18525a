/*
 * Ends a session. The server queues the end-of-connect code and a message, sends them, and only
 * then terminates its connection handler. The client runs the normal reply handling and afterwards
 * closes its communication link.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LOGOUT extends OMSvrCommand {
    OMSvrCommand_LOGOUT(OMSvrCommLink comm,
                        OMSvrConnHandler conn) {
        super("logout", comm, conn);

        super.SetUsage("logout");
        super.SetValidTokenCount(1);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
        reply.add(OMComResource.RC_END_OF_CONNECT);
        reply.add("User is logged out.");
        super.ServerSideSendReply();

        // Termination comes after the send, so the client still receives the logout reply.
        conn.Terminate();
    }

    public void ClientSideRequest() {
        super.ClientSideSendRequest();
    }

    public void ClientSideReplyHandle() {
        super.ClientSideReplyHandle();

        try {
            comm.Close();
        } catch (Exception e) {
            // failures while closing are ignored
        }
    }
}
