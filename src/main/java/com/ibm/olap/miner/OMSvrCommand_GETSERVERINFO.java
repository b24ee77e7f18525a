/*
 * Replies with the server JVM's file.encoding system property once the connection has reached
 * LOGIN state or beyond. Otherwise the reply holds only the invalid-state code, with no message.
 */
package com.ibm.olap.miner;

class OMSvrCommand_GETSERVERINFO extends OMSvrCommand {
    OMSvrCommand_GETSERVERINFO(OMSvrCommLink comm,
                               OMSvrConnHandler conn) {
        super("getserverinfo", comm, conn);
        super.SetUsage("getserverinfo");
        super.SetValidTokenCount(1);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.LOGIN) {
      reply.add(OMComResource.RC_INVALID_STATE);
      super.ServerSideSendReply();
      return;
    }

    reply.add(OMComResource.RC_SUCCESS);
    reply.add(System.getProperty("file.encoding"));

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
