package com.ibm.olap.miner;

class OMSvrCommand_ISLOCKED extends OMSvrCommand {
    OMSvrCommand_ISLOCKED(OMSvrCommLink comm,
                          OMSvrConnHandler conn) {
        super("islocked", comm, conn);
        super.SetUsage("islocked app db run <name>");
        super.SetValidTokenCount(4, 5);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.CONNECT) {
      reply.add("2");
      reply.add("Must login first.");
      super.ServerSideSendReply();
      return;
    }

    if (request.size() < 4) {
      reply.add("6");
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

    OMSvrNamedObject named_obj = null;
    if (request.size() == 4) {
      named_obj = dm.GetRunFolder(olap_svr, app, db, run);
    } else {
      name = (String) request.get(4);
      named_obj = dm.GetRunFileObject(olap_svr, app, db, run, name);
    }

    if (named_obj == null) {
      reply.add("3");
      reply.add(name != null ? name : run);
    } else {
      reply.add("0");
      if (named_obj.IsLocked()) {
        reply.add("Y");
      } else {
        reply.add("N");
      }
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
