/*
 * Records the OLAP alias, user and password that later commands use on this connection. The server
 * refuses a connection already at CONNECT or beyond and refuses when the configured connection
 * limit is exceeded. It then resolves the alias to a host address and stores the user and decoded
 * password, replying with that address. On the client side the password token is encoded before
 * the request is sent.
 */
package com.ibm.olap.miner;

class OMSvrCommand_LOGIN extends OMSvrCommand {
    OMSvrCommand_LOGIN(OMSvrCommLink comm,
                       OMSvrConnHandler conn) {
        super("login", comm, conn);

        super.SetUsage("login <olap_svr> <olap_usr> <olap_pwd>");
        super.SetValidTokenCount(4);
        super.SetValidStates(null);
    }

    public void ServerSideHandle() {
        if (conn.LoginState() >= OMSvrConnHandler.CONNECT) {
            reply.add(OMComResource.RC_INVALID_STATE);
            super.ServerSideSendReply();
            return;
        }

        if (conn.mgr.connections != null) {
            // A negative maximum turns the limit off. With a maximum of 5, six registered
            // connections are refused and five are let through.
            if (conn.mgr.config.GetMaxConnections() >= 0) {
                if (conn.mgr.connections.size() > conn.mgr.config
                        .GetMaxConnections()) {
                    reply.add(OMComResource.RC_LOGIN_EXCEEDS);
                    super.ServerSideSendReply();
                    return;
                }
            }
        }

        conn.olap_alias = (String) request.elementAt(1);
        // An alias missing from the configuration yields null, and then the reply echoes the alias
        // while user and password stay unset.
        conn.olap_server = conn.mgr.config.GetOlapHostAddress(conn.olap_alias);
        if (conn.olap_server == null) {
            reply.add(OMComResource.RC_LOGIN_INVALID_ALIAS);
            reply.add(conn.olap_alias);
            super.ServerSideSendReply();
            return;
        }

        conn.olap_user = (String) request.elementAt(2);
        // The password token arrives in the form produced by the client side below and is kept
        // only after passing through OMSvrRSACrypto.Decode.
        conn.olap_password = OMSvrRSACrypto.Decode((String) request
                .elementAt(3));
        reply.add(OMComResource.RC_SUCCESS);
        reply.add(conn.olap_server);
       super.ServerSideSendReply();
    }

    public void ClientSideRequest() {
        // Token 3 is replaced in the request itself before sending, so the plain password is not
        // among the tokens sent.
        String olap_app_pwd = (String) request.elementAt(3);
        olap_app_pwd = OMSvrRSACrypto.Encode(olap_app_pwd);
        request.set(3, olap_app_pwd);
        super.ClientSideSendRequest();
    }
}
