/*
 * Lists the runs stored for an application and database under the connection's OLAP alias. After
 * the state and read-access checks, it asks the data manager for the run names and appends one
 * entry per name after the success code. A null result is reported the same way as an empty list:
 * success with no names.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LISTRUN extends OMSvrCommand {
    OMSvrCommand_LISTRUN(OMSvrCommLink comm, OMSvrConnHandler conn) {
        super("listrun", comm, conn);

        super.SetValidTokenCount(3);
        super.SetUsage("listrun <app> <db>");
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
        if (conn == null) {
            System.out.println("debug: ERROR conn == null");
        }

        if (conn.LoginState() < OMSvrConnHandler.CONNECT)
        {
            reply.add(OMComResource.RC_INVALID_STATE);
            super.ServerSideSendReply();
            return;
        }

        OMSvrData dm = conn.mgr.om_data;

        String app = (String)request.elementAt(1);
        String db = (String)request.elementAt(2);

        try
        {
            // Read access on the application and database is enough to list runs, whereas renaming
            // one needs power-user rights.
            if (!conn.olap.GetDatabaseReadAccess(conn.olap_user, app, db))
            {
                reply.add(OMComResource.RC_NO_ACCESS);
                reply.add(app + ", " + db);
                super.ServerSideSendReply();
                return;
            }
        }
        catch (OMComJniOlapException e)
        {
            reply.add(OMComResource.RC_OLAP_ERROR);
            reply.add(Integer.toString(e.ess_rc));
            reply.add(e.ess_msg);
            super.ServerSideSendReply();
            return;
        }

        // Runs are looked up by the alias the client logged in with, not by the resolved host
        // address stored in olap_server.
        String[] runs = dm.GetRuns(conn.olap_alias, app, db);
        if (runs != null)
        {
            reply.add(OMComResource.RC_SUCCESS);

            for (int i = 0; i < runs.length; i++)
            {
                reply.add(runs[i]);
            }
        }
        else
        {
            reply.add(OMComResource.RC_SUCCESS);
        }
        super.ServerSideSendReply();
    }

    public void ClientSideRequest() {
        super.ClientSideSendRequest();
    }
}
