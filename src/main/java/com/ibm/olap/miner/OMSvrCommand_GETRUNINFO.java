/*
 * Answers the getruninfo command with two modification times for one run. The first is that of the
 * run folder's "xml" entry, and the second is the latest among its files whose names end in "res".
 * The handler first checks the login state, then checks read access on the application and
 * database through the OLAP connection, and then looks up the run folder in the server's data
 * manager. Any failed step queues an error code and detail, sends the reply and stops. Both times
 * are sent as decimal strings, and 0 stands for no matching entry.
 */
package com.ibm.olap.miner;

import java.util.Vector;

class OMSvrCommand_GETRUNINFO extends OMSvrCommand {
    /**
     * Accepts exactly four tokens: the command word, then the application, database and run names
     * that the handler reads at indexes 1 to 3.
     */
    OMSvrCommand_GETRUNINFO(OMSvrCommLink comm,
                            OMSvrConnHandler conn) {
        super("getruninfo", comm, conn);
        super.SetUsage("getruninfo <app> <db> <run>");
        super.SetValidTokenCount(4);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {

    long xml_time;

    long res_time;

    // Login states are compared as ordered values, so any state below CONNECT is refused before
    // any request token is read.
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
      // A plain refusal and an OLAP exception get different codes; the exception's return code and
      // message are passed back as two extra reply entries.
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

    OMSvrFolder run_folder = conn.mgr.om_data.GetRunFolder(olap_svr, app, db, run);
    if (run_folder == null) {
      reply.add(OMComResource.RC_SERVER_IO_ERROR);
      reply.add(run);
      super.ServerSideSendReply();
      return;
    }

    xml_time = 0; // modification time of the "xml" entry
    // Only an exact name match on "xml" counts; if there is none, xml_time stays 0.
    OMSvrNamedObject named_obj = (OMSvrFile) run_folder.QueryByName("xml");
    if (named_obj != null) {
      xml_time = named_obj.GetFile().lastModified();
    }
    res_time = 0; // most recent .res modification

    Vector items = run_folder.items;
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        named_obj = (OMSvrNamedObject) items.get(i);

        if (!(named_obj instanceof OMSvrFile)) {
          continue;
        }

        // The suffix test looks only at the last three characters, so "a.res" and "xres" both
        // match, and a name shorter than three would make substring throw.
        if (named_obj.name.length() < 3) {
          continue;
        }

        String extension = named_obj.name.substring(named_obj.name.length() - 3, named_obj.name.length());
        if (extension.equals("res")) {
          long lm = named_obj.GetFile().lastModified();
          // Keeps the maximum, so with files modified at 100 and 250 the reply carries 250.
          if (lm > res_time) {
            res_time = lm;
          }
        }
      }
    }

    reply.add(OMComResource.RC_SUCCESS);
    reply.add(xml_time + "");
    reply.add(res_time + "");
    super.ServerSideSendReply();
  }


  /**
   * The client sends the request tokens as they are; nothing is transformed before sending.
   */
  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
