package com.ibm.olap.miner;

import java.util.Collections;
import java.util.Vector;

class OMSvrCommand_LISTRUNRESFILES extends OMSvrCommand {
    OMSvrCommand_LISTRUNRESFILES(OMSvrCommLink comm,
                                 OMSvrConnHandler conn) {
        super("listrunresfiles", comm, conn);
        super.SetUsage("listrunresfiles <app> <db> <run>");
        super.SetValidTokenCount(4);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {

    if (conn.LoginState() < OMSvrConnHandler.CONNECT) {
      reply.add("2");
      reply.add("Must login first.");
      super.ServerSideSendReply();
      return;
    }

    String olap_svr = conn.olap_alias;

    String app = (String) request.get(1);
    String db = (String) request.get(2);
    String run = (String) request.get(3);

    try {
      if (conn.olap.GetDatabaseReadAccess(conn.olap_user, app, db) == false) {
        reply.add("7");
        reply.add(app + ", " + db);
        super.ServerSideSendReply();
        return;
      }
    } catch (OMComJniOlapException e) {
      reply.add("1");
      reply.add(Integer.toString(e.ess_rc));
      reply.add(e.ess_msg);
      super.ServerSideSendReply();
      return;
    }

    OMSvrData dm = conn.mgr.om_data;

    Vector result_files = dm.GetRunResultFiles(olap_svr, app, db, run);
    if (result_files != null) {
      reply.add("0");

      Collections.sort(result_files,
              new OMSvrResFileComparator());

      for (int i = 0; i < result_files.size(); i++) {
        reply.add(result_files.get(i));
      }
    } else {
      reply.add("3");
      reply.add(run + "/*.res");
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
