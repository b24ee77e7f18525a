/*
 * Renames a run, and only for users who count as power users on its application and database.
 * After the state check, the OLAP access level for the user is tested against the configuration.
 * The data manager then renames the run and syncs data under the new name. An IOException from
 * either step becomes a server I/O error carrying the OMSVR_ERR_REN_RUN text.
 */
package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_RENAMERUN extends OMSvrCommand {
    OMSvrCommand_RENAMERUN(OMSvrCommLink comm,
                           OMSvrConnHandler conn) {
        super("renamerun", comm, conn);

        super.SetUsage("renamerun app db run new_run");
        super.SetValidTokenCount(5);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.CONNECT) {
      reply.add(OMComResource.RC_INVALID_STATE);
      super.ServerSideSendReply();
      return;
    }

    String olap_svr = conn.olap_alias;

    String app = (String) request.get(1);
    String db = (String) request.get(2);
    String old_run = (String) request.get(3);
    String new_run = (String) request.get(4);

    OMSvrData dm = conn.mgr.om_data;

    try {
      // Read access alone is not enough here: the access level must pass the configuration's
      // power-user test.
      if (!conn.mgr.config.IsPowerUser(conn.olap.GetDatabaseAccess(conn.olap_user, app, db))) {
        reply.add(OMComResource.RC_NO_ACCESS);
        reply.add(app + ", " + db);
        super.ServerSideSendReply();
        return;
      }
    } catch (OMComJniOlapException e) {
      reply.add(OMComResource.RC_OLAP_ERROR);
      reply.add(Integer.toString(e.ess_rc));
      reply.add(e.ess_msg);
      super.ServerSideSendReply();
      return;
    }

    try {
      dm.RenameRun(olap_svr, app, db, old_run, new_run);

      // SyncData runs only when RenameRun returned without throwing, and it is given the new run
      // name.
      dm.SyncData(olap_svr, app, db, new_run);
    } catch (IOException e) {
      reply.add(OMComResource.RC_SERVER_IO_ERROR);
      // The message arguments are the new run name and the exception's message, in that order.
      reply.add(OMComResource.getSvrText("OMSVR_ERR_REN_RUN", new Object[]{
          new_run,
          e.getMessage()
      }));
      super.ServerSideSendReply();
      return;
    }

    reply.add(OMComResource.RC_SUCCESS);
    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
