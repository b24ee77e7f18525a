/*
 * Tells a connected client whether it counts as a power user on one application and database. The
 * access level comes from the OLAP connection for the logged-in user. The server's configuration
 * decides whether that level qualifies, and the answer is sent as "Y" or "N".
 */
package com.ibm.olap.miner;

class OMSvrCommand_ISPOWERUSER extends OMSvrCommand {
  OMSvrCommand_ISPOWERUSER(OMSvrCommLink comm, OMSvrConnHandler conn) {
    super("ispoweruser", comm, conn);
    super.SetUsage("ispoweruser app db");
    super.SetValidTokenCount(3);
    super.SetValidStates(null);
  }

  public void ServerSideHandle() {

    int result;

    if (conn.LoginState() < OMSvrConnHandler.CONNECT) {
      reply.add(OMComResource.RC_INVALID_STATE);
      super.ServerSideSendReply();
      return;
    }

    String app = (String) request.get(1);
    String db = (String) request.get(2);

    try {
      // The raw access level is passed to the configuration as it is; an OLAP error is replied
      // with its return code and message instead.
      result = conn.olap.GetDatabaseAccess(conn.olap_user, app, db);
    } catch (OMComJniOlapException e) {
      reply.add(OMComResource.RC_OLAP_ERROR);
      reply.add(Integer.toString(e.ess_rc));
      reply.add(e.ess_msg);
      super.ServerSideSendReply();
      return;
    }

    reply.add(OMComResource.RC_SUCCESS);
    reply.add(conn.mgr.config.IsPowerUser(result) ? "Y" : "N");
    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
}
