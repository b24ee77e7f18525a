/*
 * Lists the result files of one run, ordered by OMSvrResFileComparator. After the state and
 * read-access checks, the Vector returned by the data manager's GetRunResultFiles is sorted in
 * place. Each of its elements is then appended to the reply in that order after the success code.
 * A null result becomes a server I/O error naming the run's result file pattern.
 */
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
      reply.add(OMComResource.RC_INVALID_STATE);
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

    OMSvrData dm = conn.mgr.om_data;

    Vector result_files = dm.GetRunResultFiles(olap_svr, app, db, run);
    if (result_files != null) {
      reply.add(OMComResource.RC_SUCCESS);

      // The Vector is sorted in place after the success code is queued and before any element is
      // added, so the reply order is the comparator's order.
      Collections.sort(result_files,
              new OMSvrResFileComparator());

      for (int i = 0; i < result_files.size(); i++) {
        reply.add(result_files.get(i));
      }
    } else {
      reply.add(OMComResource.RC_SERVER_IO_ERROR);
      reply.add(run + "/*.res");
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
