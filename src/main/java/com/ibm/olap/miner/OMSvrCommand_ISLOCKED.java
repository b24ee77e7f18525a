/*
 * Reports whether a run, or one named file inside it, is locked. After the login and read-access
 * checks, a four-token request resolves the run folder and a five-token request resolves the named
 * file, both through the server's data manager. The reply is success followed by the true or false
 * lock message. If nothing is found, it is a server I/O error naming the missing run or file.
 */
package com.ibm.olap.miner;

class OMSvrCommand_ISLOCKED extends OMSvrCommand {
    OMSvrCommand_ISLOCKED(OMSvrCommLink comm,
                          OMSvrConnHandler conn) {
        super("islocked", comm, conn);
        super.SetUsage("islocked app db run <name>");
        // The fifth token, a file name inside the run, is optional, so four and five tokens are
        // both accepted.
        super.SetValidTokenCount(4, 5);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.CONNECT) {
      reply.add(OMComResource.RC_INVALID_STATE);
      reply.add("Must login first.");
      super.ServerSideSendReply();
      return;
    }

    // Fewer than four tokens would make request.get(3) throw below, so such a request is answered
    // with an invalid-request code instead.
    if (request.size() < 4) {
      reply.add(OMComResource.RC_INVALID_REQUEST);
      reply.add("islocked");
      super.ServerSideSendReply();
      return;
    }

    String olap_svr = conn.olap_alias;

    String app = (String) request.get(1);
    String db = (String) request.get(2);
    String run = (String) request.get(3);
    String name = null;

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

    OMSvrNamedObject named_obj = null;
    // The token count alone picks the target: four means the run folder itself, five means the
    // named file within it.
    if (request.size() == 4) {
      named_obj = dm.GetRunFolder(olap_svr, app, db, run);
    } else {
      name = (String) request.get(4);
      named_obj = dm.GetRunFileObject(olap_svr, app, db, run, name);
    }

    if (named_obj == null) {
      reply.add(OMComResource.RC_SERVER_IO_ERROR);
      // name is still null in the four-token form, so the error names the run; otherwise it names
      // the file.
      reply.add(name != null ? name : run);
    } else {
      reply.add(OMComResource.RC_SUCCESS);
      if (named_obj.IsLocked()) {
        reply.add(OMComResource.MSG_ISLOCKED_TRUE);
      } else {
        reply.add(OMComResource.MSG_ISLOCKED_FALSE);
      }
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
