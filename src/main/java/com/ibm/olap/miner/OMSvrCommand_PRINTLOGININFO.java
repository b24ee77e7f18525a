/*
 * Returns the connection's login details as readable lines, with the password masked. Below LOGIN
 * state, the reply is "1" and a message instead.
 */
package com.ibm.olap.miner;

class OMSvrCommand_PRINTLOGININFO extends OMSvrCommand {
    OMSvrCommand_PRINTLOGININFO(OMSvrCommLink comm,
                                OMSvrConnHandler conn) {
        super("printlogininfo", comm, conn);
        super.SetUsage("printlogininfo");
        super.SetValidTokenCount(1);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.LOGIN) {
      reply.add("1");
      reply.add("Must login first.");
    } else {
      reply.add(OMComResource.RC_SUCCESS);
      reply.add("olap alias     = " + conn.olap_alias);
      reply.add("olap server    = " + conn.olap_server);
      reply.add("olap user      = " + conn.olap_user);
      // The stored password is never echoed; a fixed mask is sent in its place.
      reply.add("olap password  = ********");
      // start_time is sent as the raw stored value, without formatting.
      reply.add("login time     = " + conn.start_time);
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
