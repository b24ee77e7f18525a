/*
 * Builds a text report of server activity for a connected client. It reads the server manager's
 * connections and kernel_runs collections directly and sends their counts first. Then it sends a
 * block for each connection with its host, user and elapsed time, and a block for each kernel run
 * with its folder name and elapsed time.
 */
package com.ibm.olap.miner;

class OMSvrCommand_PRINTSERVERINFO extends OMSvrCommand {
    OMSvrCommand_PRINTSERVERINFO(OMSvrCommLink comm,
                                 OMSvrConnHandler conn) {
        super("printserverinfo", comm, conn);
        super.SetUsage("printserverinfo");
        super.SetValidTokenCount(1);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.CONNECT) {
      reply.add(OMComResource.RC_INVALID_STATE);
      super.ServerSideSendReply();
      return;
    }

    // Returns number of connections
    // Returns number of running kernels

    reply.add(OMComResource.RC_SUCCESS);
    reply.add(conn.mgr.connections.size() + " connection(s).");
    reply.add(conn.mgr.kernel_runs.size() + " kernel run(s).");

    for (int i = 0; i < conn.mgr.connections.size(); i++) {
      OMSvrConnHandler c = (OMSvrConnHandler) conn.mgr.connections.elementAt(i);
      // Client and kernel numbers are positions in the manager's collections and start at 0.
      reply.add("Client #" + i);
      reply.add("  HOST = " + c.olap_server);
      reply.add("  USER = " + c.olap_user);
      // Elapsed time is System.currentTimeMillis() minus start_time, so a start 1500 ms ago prints
      // "TIME = 1500" when start_time holds a currentTimeMillis value.
      reply.add("  TIME = " + (System.currentTimeMillis() - c.start_time));
    }
    for (int i = 0; i < conn.mgr.kernel_runs.size(); i++) {
      OMSvrKernelRun k = (OMSvrKernelRun) conn.mgr.kernel_runs.elementAt(i);
      reply.add("Kernel #" + i);
      reply.add("  RUN  = " + k.run_folder.GetName());
      reply.add("  TIME = " + (System.currentTimeMillis() - k.start_time));
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
