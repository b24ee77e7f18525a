/*
 * Lists the kernel runs that the server manager currently holds, for any connection at LOGIN state
 * or beyond. After the success code, each run adds two entries: its run folder path and its start
 * time as a decimal string. If the list is null, the reply is the success code alone.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LISTKERNELRUNS extends OMSvrCommand {
    OMSvrCommand_LISTKERNELRUNS(OMSvrCommLink comm,
                                OMSvrConnHandler conn) {
        super("listkernelruns", comm, conn);
        super.SetUsage("listkernelruns");
        super.SetValidTokenCount(1);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
    if (conn.LoginState() < OMSvrConnHandler.LOGIN) {
      reply.add(OMComResource.RC_INVALID_STATE);
      reply.add("Must login first.");
      super.ServerSideSendReply();
      return;
    }

    // Just return kernel runs
    reply.add(OMComResource.RC_SUCCESS);

    if (conn.mgr.kernel_runs != null) {
      OMSvrKernelRun kr = null;
      for (int i = 0; i < conn.mgr.kernel_runs.size(); i++) {
        kr = (OMSvrKernelRun) conn.mgr.kernel_runs.get(i);
        // Entries come in path and time pairs, so a client reads the reply two entries at a time
        // after the code.
        reply.add(kr.run_folder.GetPath());
        reply.add("" + kr.start_time);
      }
    }

    super.ServerSideSendReply();
  }

  public void ClientSideRequest() {
    super.ClientSideSendRequest();
  }
 }
