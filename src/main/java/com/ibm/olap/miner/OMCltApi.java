/*
 * Client side of a request/reply protocol with a mining server that manages OLAP applications,
 * databases, runs and run files. The constructor opens a socket, checks the server's handshake
 * reply and sets up a command dispatcher and a local data cache. Every server operation goes
 * through ExecCommand, which turns a reply vector into a return-code object and throws on any
 * non-zero code. Methods prefixed with C read listings or info from the cache first and only ask
 * the server when the cache has nothing, while the Refresh overloads drop a cache subtree and
 * reload it that way. The LRO methods open a separate OLAP session through OMJniOlapApi using the
 * credentials stored by Login.
 */
package com.ibm.olap.miner;

import java.io.IOException;
import java.net.Socket;

/**
 * Client API for the Mining Server.
 *
 */
public class OMCltApi {

    /**
     * Link that serialises objects over sock; the handshake reads from it directly and every later
     * command goes through om_commands, which wraps it.
     */
    OMSvrCommLink comm;
    /**
     * Socket opened by the constructor and closed in finalize after the link.
     */
    Socket sock;

    // command object to handle request/reply messages
    OMSvrCommand om_command;
    /**
     * Registry that maps a command name to its command object; ExecCommand stores the match in
     * om_command, so commands on one instance run one at a time over the shared link.
     */
    OMSvrKnownCommands om_commands;

    // the data cache
    OMSvrData cache;

    /**
     * Credentials kept so that ManageLRO can open its own OLAP session; they are set at the start
     * of Login, before the server has accepted them.
     */
    private String username      = null;
    private String password      = null;
    private String ominer_hostname  = null;
    private String olap_hostname = null;
    private String olap_alias    = null;
    /**
     * Host and port given to the constructor, returned as they were passed.
     */
    private int ominer_port;
    /**
     * Optional settings; only GetResultContentTable reads it, and a null config means the
     * expected-value column is replaced by a label.
     */
    private OMCltConfig config   = null;

    /**
     * Constructor, connects to the Mining Server on the default port 1976.
     * @param : ominer_hostname  => hostname of the host where the Mining Server is running
     *
     * @exception java.io.IOException
     */
    OMCltApi(String ominer_hostname) throws IOException {
        // Delegates to the two-argument constructor with the connection manager's default port.
        this(ominer_hostname, OMSvrConnMgr.DEFAULT_PORT);
    }
    
    OMCltApi(String ominer_hostname, int ominer_port)
    throws IOException
    {
        // open the socket to that server
        try {
            // A connection failure is rethrown as an IOException whose localised text carries
            // host, port and the original message.
            sock = new Socket(ominer_hostname, ominer_port);
        }
        catch(IOException  e) {
            throw new IOException(OMComResource.getSvrText("OMCLT_CONN_ERROR",
                                    new Object[] { ominer_hostname, ominer_port + "", e.getMessage() })) ;
        }                                        

        // create a communication link
        comm = new OMSvrCommLink(sock);

        // handshake with the server we just connected to
        {
            // The server's first object must be the init-success string; a null or any other value
            // fails the connection before any command can be sent.
            try {
                String initok = (String) comm.RecvObject();
                if (initok == null) {
                    throw new IOException(OMComResource.getSvrText("OMCLT_INIT_ERR_NULL"));
                }
                // The IOException thrown here is caught by the handler below and rewrapped, so
                // callers see the connection-error text with an "IO Error:" prefix.
                if (! initok.equals(OMComResource.RC_INIT_SUCCESS)) {
                    throw new IOException(OMComResource.getSvrText("OMCLT_INIT_ERR_FAILED"));
                }
            }
            catch(IOException e) {
                throw new IOException(OMComResource.getSvrText("OMCLT_CONN_ERROR",
                                       new Object[] { ominer_hostname, ominer_port + "", "IO Error:" + e.getMessage() })) ;
            } 
        }

        // create a serialized commands object to handle command requests and replies
        om_commands = new OMSvrKnownCommands(comm, null);

        // create a new data cache
        cache = new OMSvrData();

        // add the local host server
        cache.AddServer("localhost");

        // Host and port are stored only after the socket, handshake and cache all succeed, so a
        // failed constructor never yields an object.
        this.ominer_hostname = ominer_hostname;
        this.ominer_port = ominer_port;
    }
    
    /**
     * Replaces any earlier config; pass null to fall back to the defaults used in
     * GetResultContentTable.
     */
    public void SetConfig(OMCltConfig config) {
        this.config = config;
    }

    // SDK_Note : called by the garbage collector, closes the connection
    public void finalize() {
        // The link is closed before the socket it wraps, and IOExceptions from either close are
        // ignored.
        try {
            comm.Close();
            sock.close();
        }
        catch(IOException e) {}
    }

    // SDK_Note : call SetSilent to prevent unwanted traces on screen

    public void SetSilent() {
        // Shorthand for SetSilent(true).
        SetSilent(true);
    }

    public void SetSilent(boolean silent) {
        // SILENT is a static flag of the display-output class, so this setting applies to every
        // client in the process, not just this instance.
        OMSvrDisplayOutput.SILENT = silent;
    }

    /**
     * Same as the two-argument form with no extra arguments.
     */
    protected OMComSvrClientRC ExecCommand(String[] args)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(args, null);
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * args[0] names the command and the rest are its parameters; extra_args, when given, are
     * appended after them, which is how a multi-line file body is sent. The reply vector holds the
     * return code as a string in element 0 and the payload after it. For example, a reply of
     * "0","Demo","Sample" gives rc 0 and message {"Demo","Sample"}. An unknown command, an empty
     * reply or a non-zero code are all thrown as OMComSvrClientException, so a returned rc always
     * has rc 0.
     */
    protected OMComSvrClientRC ExecCommand(String[] args, String[] extra_args)
    throws OMComSvrClientException
    {
        OMComSvrClientRC rc = new OMComSvrClientRC();

        // find the command object for the current command
        om_command = om_commands.FindCommandObject(args[0]);
        if (om_command == null) {
            rc.rc = OMComResource.RC_INVALID_CLIENT_COMMAND;
            rc.message = new String[] { args[0] };
            throw new OMComSvrClientException(rc);
        }

        // initialize the request
        om_command.Flush();
        // Flush clears the previous request and reply held by the reused command object before the
        // new request is set.
        om_command.SetRequest(args);

        // add extra arguments if necessary
        if (extra_args != null) {
            // Extra arguments go after the fixed ones, so the server reads them by position after
            // the command's own parameters.
            om_command.AppendRequest(extra_args);
        }
        // send the client request
        om_command.ClientSideRequest();

        // get the reply from server
        om_command.ClientSideReplyHandle();

        // check the reply
        if (om_command.reply.size() < 1) {
            // An empty reply has no return code to parse, so a dedicated code is reported with no
            // message.
            rc.rc = OMComResource.RC_EMPTY_SERVER_REPLY;
            rc.message = null;
            throw new OMComSvrClientException(rc);
        }
        // Integer.parseInt throws NumberFormatException if the first reply element is not numeric,
        // and that exception is not converted.
        rc.rc = Integer.parseInt((String)om_command.reply.elementAt(0));
        // The message array is one shorter than the reply, because element 0 was the return code;
        // a reply with only a code gives an empty array, not null.
        rc.message = new Object[om_command.reply.size()-1];
        for (int i=1; i < om_command.reply.size(); i++) {
            rc.message[i-1] = om_command.reply.elementAt(i);
        }

        // a non-zero return code is reported as an exception
        if (rc.rc != 0) {
            // The exception carries the full rc, so callers can read both the code and the
            // server's message elements.
            throw new OMComSvrClientException(rc);
        }
        return rc;
    }

    /**
     * Walks the whole server tree: applications, then each application's databases, then each
     * database's runs, then each run's result files, and adds every name under the "localhost"
     * server node of the cache. Each level is one server call per parent, so the number of calls
     * grows with the size of the tree. A server error at any level aborts the walk and leaves
     * whatever was already cached.
     */
    public void SyncCache()
    throws OMComSvrClientException
    {
        // load all applications in the cache
        try {
            // ListOlapApp goes through ExecCommand, so reaching the next line means the listing
            // returned rc 0.
            OMComSvrClientRC rc = ListOlapApp();
            if (rc.message != null) {
                for (int i=0; i < rc.message.length; i++) {

                    // add application to cache
                    String app_name = (String) rc.message[i];
                    // The cache is always keyed by the fixed name "localhost", whatever host the
                    // client is connected to.
                    cache.AddApp("localhost", app_name);

                    // load databases in cache
                    OMComSvrClientRC rc1 = ListOlapDb(app_name);
                    // The app and database loops guard against a null message; the run and file
                    // loops below have no such check.
                    if (rc1.message != null) {
                        for (int i1=0; i1 < rc1.message.length; i1++) {

                            // add Database to cache
                            String db_name = (String) rc1.message[i1];
                            // The database is added before its runs are listed, so the run entries
                            // below have a parent node to attach to.
                            cache.AddDb("localhost", app_name, db_name);

                            // load runs in cache
                            OMComSvrClientRC rc2 = ListRun(app_name, db_name);
                            // Each run name is cached before its result files are listed.
                            for (int i2=0; i2 < rc2.message.length; i2++) {

                                // add runs to cache
                                String run_name = (String) rc2.message[i2];
                                cache.AddRun("localhost", app_name, db_name, run_name);

                                // list the result files of the run
                                OMComSvrClientRC rc3 = ListRunResFiles(app_name, db_name, run_name);
                                // Only result files are cached here (listrunresfiles), not the
                                // full file list returned by listrunfiles.
                                for (int i3=0; i3 < rc3.message.length; i3++) {

                                    // add run file in cache
                                    String file_name = (String) rc3.message[i3];
                                    // The file entry is created with null content; a cache
                                    // IOException for one file is ignored and the loop moves on to
                                    // the next.
                                    try {
                                        cache.CreateRunFile("localhost", app_name, db_name, run_name, file_name, null);
                                    }
                                    catch(IOException ioe) {}
                                }
                            }
                        }
                    }
                }
            }

            // do garbage collection to clear memory
            System.gc();
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public String GetUsername() {
        return username;
    }

    public String GetPassword() {
        return password;
    }

    public String GetOlapHostname() {
        return olap_hostname;
    }

    public String GetOlapAlias() {
        return olap_alias;
    }

    public String GetOMSvrHostname() {
        return ominer_hostname;
    }

    public int GetOMSvrPort() {
        return ominer_port;
    }

    
    /**
     * Sends alias, user and password; the first message element of a successful reply is the OLAP
     * host name, which ManageLRO later uses to log in.
     */
    public OMComSvrClientRC Login(String olap_alias, String username, String password)
    throws OMComSvrClientException
    {
        // Stored before the command runs, so a rejected login still leaves these values in place.
        this.username = username;
        this.password = password;
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "login", olap_alias, username, password });
            // The alias is recorded only after the server accepts the login.
            this.olap_hostname = (String) rc.message[0];
            this.olap_alias = olap_alias;
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Always asks the server; CListOlapApp is the cached variant.
     */
    public OMComSvrClientRC ListOlapApp()
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listolapapp" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Returns the application names from the cache when the server folder lists items; otherwise
     * it fetches them from the server and fills the cache. A cached answer is built locally with
     * rc 0 and the cached names as its message.
     */
    public OMComSvrClientRC CListOlapApp()
    throws OMComSvrClientException
    {
        try {
            // A missing folder and a folder whose ListItems returns null are treated alike: both
            // trigger a server call.
            OMSvrFolder fd = cache.GetServerFolder("localhost");
            String [] items = null;
            if (fd != null) items = fd.ListItems();

            if (items == null) {
                OMComSvrClientRC rc = this.ListOlapApp();
                // Always true here because ListOlapApp throws on non-zero codes; each returned
                // name becomes an application node in the cache.
                if (rc.rc == 0) {
                    for (int i=0; i < rc.message.length; i++) {
                        cache.AddApp("localhost", (String) rc.message[i]);
                    }
                    return rc;
                }
                return rc;
            }
            else {
                // The local reply has the same shape as a server reply, so callers can't tell a
                // cache hit from a server call.
                OMComSvrClientRC rc = new OMComSvrClientRC();
                rc.rc = 0;
                rc.message = items;
                return rc;
            }
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Drops the whole "localhost" cache tree and recreates an empty server node, then CListOlapApp
     * reloads the application list from the server. Cache IOExceptions during the reset are
     * ignored.
     */
    public OMComSvrClientRC Refresh()
    throws OMComSvrClientException
    {
        try {
            // AddServer must follow DeleteServer, because every later cache call looks up the
            // "localhost" node.
            cache.DeleteServer("localhost");
            cache.AddServer("localhost");
        }
        catch(IOException ioe) {}

        // Only suggests a collection of the dropped subtree; the JVM may ignore it.
        System.gc();
        try {
            return CListOlapApp();
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Removes one application node, so the following CListOlapDb finds no folder and reloads the
     * database names from the server.
     */
    public OMComSvrClientRC Refresh(String app_name)
    throws OMComSvrClientException
    {
        try {
            // An IOException from the cache removal is ignored, so the reload is attempted anyway.
            cache.DeleteApp("localhost", app_name);
        }
        catch(IOException ioe) {}

        try {
            return CListOlapDb(app_name);
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Direct server call; CListOlapDb is the cached variant.
     */
    public OMComSvrClientRC ListOlapDb(String app_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listolapdb", app_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Returns the application's database names from the cache when its folder lists items;
     * otherwise it queries the server and adds each name under that application.
     */
    public OMComSvrClientRC CListOlapDb(String app_name)
    throws OMComSvrClientException
    {
        try {
            OMSvrFolder fd = cache.GetAppFolder("localhost", app_name);
            String [] items = null;
            if (fd != null) items = fd.ListItems();

            if (items == null) {
                OMComSvrClientRC rc = this.ListOlapDb(app_name);
                int i;
                if (rc.rc == 0) {
                    for (i=0; i < rc.message.length; i++) {
                        cache.AddDb("localhost", app_name, (String) rc.message[i]);
                    }
                    return rc;
                }
                return rc;
            }
            else {
                OMComSvrClientRC rc = new OMComSvrClientRC();
                rc.rc = 0;
                rc.message = items;
                return rc;
            }
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Drops the database node from the cache, ignoring any exception, then reloads its run names
     * through CListRun.
     */
    public OMComSvrClientRC Refresh(String app_name, String db_name)
    throws OMComSvrClientException
    {
        try {
            // Unlike the application-level Refresh, every exception type is ignored here, not only
            // IOException.
            cache.DeleteDb("localhost", app_name, db_name);
        }
        catch(Exception ioe) {}

        try {
            return CListRun(app_name, db_name);
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Direct server call; CListRun is the cached variant.
     */
    public OMComSvrClientRC ListRun(String app_name, String db_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listrun", app_name, db_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Returns cached run names for the database when present; otherwise it lists them on the
     * server and adds each one under the database node.
     */
    public OMComSvrClientRC CListRun(String app_name, String db_name)
    throws OMComSvrClientException
    {
        // The cache lookup happens outside the try, which only matters for the server path, since
        // only ExecCommand throws the client exception.
        OMSvrFolder fd = cache.GetDbFolder("localhost", app_name, db_name);
        String [] items = null;
        if (fd != null) items = fd.ListItems();

        try {
            if (items == null) {
                OMComSvrClientRC rc = this.ListRun(app_name, db_name);

                // No return-code check is needed, because ListRun reaches this point only when the
                // server answered with rc 0.
                for (int i=0; i < rc.message.length; i++) {
                    cache.AddRun("localhost", app_name, db_name, (String) rc.message[i]);
                }
                return rc;
            }
            else {
                OMComSvrClientRC rc = new OMComSvrClientRC();
                rc.rc = 0;
                rc.message = items;
                return rc;
            }
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Drops the run node from the cache, ignoring any exception, then reloads its result-file
     * names through CListRunResFiles.
     */
    public OMComSvrClientRC Refresh(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            cache.DeleteRun("localhost", app_name, db_name, run_name);
        }
        catch(Exception ioe) {}

        try {
            return CListRunResFiles(app_name, db_name, run_name);
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends the parameterless connect command; main runs it after Login.
     */
    public OMComSvrClientRC Connect()
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "connect" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * The local cache tree is dropped only after the server accepts the disconnect; if the server
     * rejects it, the exception propagates and the cache is kept.
     */
    public OMComSvrClientRC Disconnect()
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "disconnect" });
            try {
                // This removes the "localhost" node without recreating it, unlike Refresh.
                cache.DeleteServer("localhost");
            }
            catch(IOException ioe) {}
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends logout only; the stored credentials and OLAP host name are left unchanged.
     */
    public OMComSvrClientRC Logout()
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "logout" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }


    /**
     * Sends the file content as a single string parameter of the createrunfile command; on success
     * it adds an entry with null content to the cache.
     */
    public OMComSvrClientRC CreateRunFile
    (String app_name, String db_name, String run_name, String file_name, String file_content)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] {
              "createrunfile", app_name, db_name, run_name, file_name, file_content
            });
            // Always true after ExecCommand returns; cache IOExceptions are ignored.
            if (rc.rc == 0) {
                try {
                    cache.CreateRunFile("localhost", app_name, db_name, run_name, file_name, null);
                }
                catch(IOException e) {}
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends the content lines as extra arguments after the file name, using the
     * createrunfilecontent command, then records the file in the cache.
     */
    public OMComSvrClientRC CreateRunFile
    (String app_name, String db_name, String run_name, String file_name, String[] file_content)
    throws OMComSvrClientException
    {
        try {
            // ExecCommand appends file_content after the five fixed arguments, so the server
            // receives the lines in array order.
            OMComSvrClientRC rc = ExecCommand(new String[] {
              "createrunfilecontent", app_name, db_name, run_name, file_name
            }, file_content);
            // The cache entry is added only after a successful reply, because a failed command
            // throws before this point.
            try {
                cache.CreateRunFile("localhost", app_name, db_name, run_name, file_name, null);
            }
            catch(IOException ioe) {}
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Adds the new run under its database in the cache after the server creates it; run_type is
     * passed through unchanged.
     */
    public OMComSvrClientRC CreateRun(String app_name, String db_name, String run_name, String run_type)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "createrun", app_name, db_name, run_name, run_type });
            // Cache errors are not caught here, unlike most cache updates in this class.
            cache.AddRun("localhost", app_name, db_name, run_name);
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * After the server deletes the run, it removes the run from the cache and deletes any LROs for
     * the run, with no result name given. Failures in either step are ignored, so the method
     * reports only the server's result.
     */
    public OMComSvrClientRC DeleteRun(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "deleterun", app_name, db_name, run_name });
            if (rc.rc == 0) {
                try {
                    cache.DeleteRun("localhost", app_name, db_name, run_name);
                }
                catch(IOException ioe) {}
                try {
                    // This opens its own OLAP session with the stored credentials, so it can fail
                    // independently of the server call and is swallowed.
                    this.ManageLRO(app_name, db_name, run_name, null, "delete");
                }
                catch(Exception f) {}
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * After the server removes the run's result files, the cached run node is reloaded through
     * Refresh and the run's LROs are deleted.
     */
    public OMComSvrClientRC DeleteRunResFiles(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "deleterunresfiles", app_name, db_name, run_name });
            if (rc.rc == 0) {
                // Refresh is not wrapped, so a failure while reloading the listing is thrown to
                // the caller even though the server delete succeeded.
                this.Refresh(app_name, db_name, run_name);
                try {
                    this.ManageLRO(app_name, db_name, run_name, null, "delete");
                }
                catch(Exception f) {}
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Deletes one run file on the server and in the cache, then deletes the LROs for that result.
     * It also asks the server to delete the matching .log and .err files, derived by dropping the
     * last four characters of the name.
     */
    public OMComSvrClientRC DeleteRunFile(String app_name, String db_name, String run_name, String file_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "deleterunfile", app_name, db_name, run_name, file_name });
            // A null file name is still sent to the server; the method then returns null without
            // touching the cache.
            if (file_name == null) return null; 

            if (rc.rc == 0) {
                try {
                    cache.DeleteRunFile("localhost", app_name, db_name, run_name, file_name);
                }
                catch(IOException ioe) {}

                // Only names longer than four characters get the companion cleanup, so the prefix
                // below is never empty.
                if (file_name.length() > 4) {
                    // Drops a four-character extension, e.g. "model.res" (9 characters) becomes
                    // "model", giving "model.log" and "model.err".
                    String kernelPrefix = file_name.substring(0, file_name.length() - 4);
                    try {
                        this.ManageLRO(app_name, db_name, run_name, file_name, "delete");
                    }
                    catch(Exception f) {}

                    try {
                        // Each companion delete is tried separately and its error ignored, so a
                        // missing .log file does not stop the .err delete or change the returned
                        // rc.
                        ExecCommand(new String[] { "deleterunfile", app_name, db_name, run_name, kernelPrefix + ".log" });
                    }
                    catch(OMComSvrClientException  e)  {}

                    try {
                        ExecCommand(new String[] { "deleterunfile", app_name, db_name, run_name, kernelPrefix + ".err" });
                    }                
                    catch(OMComSvrClientException  e)  {}
                }
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * After the server copies the run, the database's run list is reloaded so the new name shows
     * up in the cache.
     */
    public OMComSvrClientRC CopyRun
    (String app_name, String db_name, String run_name, String new_run_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] {
              "copyrun", app_name, db_name, run_name, new_run_name
            });
            if (rc.rc == 0) {
                // Refresh drops and reloads the whole database node, so any cached run files and
                // info under it are fetched again on demand.
                this.Refresh(app_name, db_name);
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Same cache handling as CopyRun: the database node is reloaded so the old name disappears and
     * the new one appears.
     */
    public OMComSvrClientRC
    RenameRun(String app_name, String db_name, String run_name, String new_run_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] {
              "renamerun", app_name, db_name, run_name, new_run_name 
            });
            if (rc.rc == 0) {
                this.Refresh(app_name, db_name);
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Passes target_file as a parameter; what the server does with it is defined by the
     * server-side command.
     */
    public OMComSvrClientRC GetRunFile
    (String app_name, String db_name, String run_name, String file_name, String target_file)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] {
              "getrunfile", app_name, db_name, run_name, file_name, target_file
            });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Returns the file content in the rc message, with no caching.
     */
    public OMComSvrClientRC GetRunFileContent(String app_name, String db_name, String run_name, String file_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "getrunfilecontent", app_name, db_name, run_name, file_name });
        }
        catch(OMComSvrClientException e) {
            throw e;
        }
    }

    /**
     * Wraps the parsed result table in OMSvrResults; it returns null when the server reply holds
     * fewer than two elements.
     */
    public OMSvrResults GetRunResContent(String app_name, String db_name, String run_name, String res_name)
    throws OMComSvrClientException
    {
        try {
            Object [][] resultTable = GetResultContentTable(app_name, db_name, run_name, res_name);
            // A null table means the reply had no row and column counts.
            if (resultTable == null) return null;
            else {
                return new OMSvrResults(resultTable);
            }
        }
        catch(OMComSvrClientException e) {
            throw e;
        }
    }

    /**
     * Asynchronous start without LRO creation.
     */
    public OMComSvrClientRC StartRun(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        // Same as StartRun with both flags false, i.e. "async" and "nolro".
        return StartRun(app_name, db_name, run_name, false, false);
    }

    /**
     * The two booleans are sent as keywords rather than as true/false, e.g. wait=true,
     * createlro=false sends "wait" and "nolro".
     */
    public OMComSvrClientRC StartRun(String app_name, String db_name, String run_name, boolean wait, boolean createlro)
    throws OMComSvrClientException
    {
        String waitKey = (wait) ? "wait" : "async";
        String createlroKey = (createlro) ? "createlro" : "nolro";
        try {
            return ExecCommand(new String[] { "startrun", app_name, db_name, run_name, waitKey, createlroKey });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Same request as StartRun(app, db, run, true, false).
     */
    public OMComSvrClientRC StartRunBlock(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "startrun", app_name, db_name, run_name, "wait", "nolro" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends stoprun for the run; the reply is not interpreted here.
     */
    public OMComSvrClientRC StopRun(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "stoprun", app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Lists all files of the run; ListRunResFiles uses a separate server command.
     */
    public OMComSvrClientRC ListRunFiles(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listrunfiles", app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Returns the run's cached file names when present; otherwise it lists all run files on the
     * server and caches each one with null content.
     */
    public OMComSvrClientRC CListRunFiles(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            OMSvrFolder fd = cache.GetRunFolder("localhost", app_name, db_name, run_name);
            String [] items = null;
            if (fd != null) items = fd.ListItems();

            if (items == null) {
                OMComSvrClientRC rc = this.ListRunFiles(app_name, db_name, run_name);
                if (rc.rc == 0) {
                    for (int i=0; i < rc.message.length; i++) {
                        try {
                            cache.CreateRunFile("localhost", app_name, db_name, run_name, (String) rc.message[i], null);
                        }
                        catch(IOException ioe) {}
                    }
                    return rc;
                }
                return rc;
            }
            else {
                OMComSvrClientRC rc = new OMComSvrClientRC();
                rc.rc = 0;
                rc.message = items;
                return rc;
            }
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends syncdata scoped to one run.
     */
    public OMComSvrClientRC SyncData(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "syncdata", app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends syncdata with no scope.
     */
    public OMComSvrClientRC SyncData()
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "syncdata" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Lock state of a run, read from the first message element.
     */
    public boolean IsLocked(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "islocked", app_name, db_name, run_name });
            // Only an exact match with the lock-true message counts as locked; any other value
            // means false.
            return (rc.message[0].equals(OMComResource.MSG_ISLOCKED_TRUE)) ? true : false;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Same check as the run-level form with the file name added, so the server answers for one
     * file of the run.
     */
    public boolean IsLocked(String app_name, String db_name, String run_name, String file_name)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = ExecCommand(new String[] { "islocked", app_name, db_name, run_name, file_name });
            return (rc.message[0].equals(OMComResource.MSG_ISLOCKED_TRUE)) ? true : false;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Direct server call; CListRunResFiles is the cached variant.
     */
    public OMComSvrClientRC ListRunResFiles(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listrunresfiles", app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Cached variant of the result-file listing.
     */
    public OMComSvrClientRC CListRunResFiles(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            // Reads the same run folder as CListRunFiles, so once either method fills it, both
            // return the same cached names.
            OMSvrFolder fd = cache.GetRunFolder("localhost", app_name, db_name, run_name);
            String [] items = null;
            if (fd != null) items = fd.ListItems();

            if (items == null) {
                OMComSvrClientRC rc = this.ListRunResFiles(app_name, db_name, run_name);
                if (rc.rc == 0) {
                    for (int i=0; i < rc.message.length; i++) {
                        try {
                            cache.CreateRunFile("localhost", app_name, db_name, run_name, (String) rc.message[i], null);
                        }
                        catch(IOException ioe) {}
                    }
                    return rc;
                }
                return rc;

            }
            else {
                OMComSvrClientRC rc = new OMComSvrClientRC();
                rc.rc = 0;
                rc.message = items;
                return rc;
            }
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }


    /**
     * Asks the server for the OLAP servers it knows; the result is not cached.
     */
    public OMComSvrClientRC ListOlapServers()
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listolapservers" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * names holds one to four path parts: application, database, run and result file. The method
     * returns the cached attrib array for that node when it is set. Otherwise it fetches the
     * matching info from the server and stores it on the node, but only if the node exists in the
     * cache.
     */
    private OMComSvrClientRC CGetInfo(String[] names)
    throws OMComSvrClientException
    {
        try {
            OMComSvrClientRC rc = null;
            OMSvrNamedObject dir = null;

            // Out-of-range input pre-sets rc -1, but the length checks below still run on names.
            if (names == null || names.length > 4 || names.length <= 0) {
                rc = new OMComSvrClientRC();
                rc.rc = -1;
                rc.message = null;
            }

            // The number of parts picks the cache level: one part is an application folder, two a
            // database, three a run, four a run-file object.
            if (names.length == 1) {
                dir = cache.GetAppFolder("localhost", names[0]);
            }
            else if (names.length == 2) {
                dir = cache.GetDbFolder("localhost", names[0], names[1]);
            }
            else if (names.length == 3) {
                dir = cache.GetRunFolder("localhost", names[0], names[1], names[2]);
            }
            else if (names.length == 4) {
                dir = cache.GetRunFileObject("localhost", names[0], names[1], names[2], names[3]);
            }

            // A node that exists but has no attrib yet is also fetched, so each node makes at most
            // one server call until its attrib is cleared.
            if (dir == null || dir.attrib == null) {
                if (names.length == 1) rc = this.GetAppInfo(names[0]);
                else if (names.length == 2) rc = this.GetDbInfo(names[0], names[1]);
                else if (names.length == 3) rc = this.GetRunInfo(names[0], names[1], names[2]);
                else if (names.length == 4) rc = this.GetResInfo(names[0], names[1], names[2], names[3]);

                // store the info in the cache when the object is cached
                if (rc != null && rc.rc == 0 && dir != null) {
                    // The server message becomes the cached attrib, and GetResultContentTable
                    // later overwrites its index 1 with a row count.
                    dir.attrib = rc.message;
                }
            }
            else {
                // Cache hit: a local rc 0 with the cached attrib as message.
                rc = new OMComSvrClientRC();
                rc.rc = 0;
                rc.message = dir.attrib;
            }
            return rc;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Direct server call; CGetAppInfo is the cached variant. CGetDbInfo, CGetRunInfo and
     * CGetResInfo below follow the same pattern, with two, three and four path parts.
     */
    public OMComSvrClientRC GetAppInfo(String app_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "getappinfo", app_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * One path part, so CGetInfo looks at the application folder.
     */
    public OMComSvrClientRC CGetAppInfo(String app_name)
    throws OMComSvrClientException
    {
        try {
            return CGetInfo(new String[] { app_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public OMComSvrClientRC GetDbInfo(String app_name, String db_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "getdbinfo", app_name, db_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public OMComSvrClientRC CGetDbInfo(String app_name, String db_name)
    throws OMComSvrClientException
    {
        try {
            return CGetInfo(new String[] { app_name, db_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public OMComSvrClientRC GetRunInfo(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "getruninfo", app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public OMComSvrClientRC CGetRunInfo(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return CGetInfo(new String[] { app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public OMComSvrClientRC GetResInfo(String app_name, String db_name, String run_name, String res_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "getresinfo", app_name, db_name, run_name, res_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    public OMComSvrClientRC CGetResInfo(String app_name, String db_name, String run_name, String res_name)
    throws OMComSvrClientException
    {
        try {
            return CGetInfo(new String[] { app_name, db_name, run_name, res_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Lists kernel runs on the server, with no caching.
     */
    public OMComSvrClientRC ListKernelRuns()
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "listkernelruns" });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Reply layout: message[0] is the row count, message[1] the column count, then every cell in
     * row-major order. The cells are unpacked into a rows-by-cols table. Unless the config asks
     * for the expected value, each row's third-last column is replaced by a label when it and the
     * fourth-last column both hold Floats.
     */
    public Object [][] GetResultContentTable
    (String app_name, String db_name, String run_name, String file_name)
    throws OMComSvrClientException
    {
        OMComSvrClientRC rc = null;
        int i, offset=0, cols=0, rows=0;
        boolean displayExpectedValue = false;

        // Without a config, displayExpectedValue stays false, so labels replace the expected
        // values.
        if (config != null) {
            displayExpectedValue = config.GetDisplayExpectedValue();
        }
        try
        {
            rc = ExecCommand(new String[] { "getresultcontenttable", app_name, db_name, run_name, file_name });
            // Fewer than two elements means no dimensions, and the caller gets null rather than an
            // empty table.
            if ( rc.message.length < 2 ) return null;
            // Both counts arrive as Integer objects, not strings, unlike the return code.
            rows = ((Integer) rc.message[0]).intValue();
            cols = ((Integer) rc.message[1]).intValue();
            Object [][] results = new Object[rows][cols];

            // save rows number in files cache
            OMSvrNamedObject fd = cache.GetRunFileObject("localhost", app_name, db_name, run_name, file_name);
            // The row count is written only into an attrib that CGetResInfo has already cached
            // with at least two entries.
            if (fd != null) {
                if (fd.attrib != null && fd.attrib.length >= 2) {
                    // Stores rows minus one as text, e.g. rows 11 gives "10".
                    fd.attrib[1] = new Integer(rows-1).toString();
                }
            }

            int rowIndex = 0, colIndex = 0, cellIndex = 0;

            // Cells start at index 2, so offset is the cell's position in row-major order.
            for (i=2; i < rc.message.length; i++) {
                offset = i - 2;
                // E.g. with cols 5, message index 9 gives offset 7, i.e. row 1, column 2.
                rowIndex  = offset / cols  ;
                colIndex = offset % cols ;
                results[rowIndex][colIndex] = rc.message[i];
            }
            int offsetExpected, offsetScored;
            float scored, expected;

            // Unless the configuration asks to display the expected value, the fourth-last and
            // third-last columns are compared. When both hold a Float, the third-last cell is
            // replaced by a label.
            for (i = 0; i < results.length; i++) {
                // With cols 6, the scored column is 2 and the expected column is 3; rows where
                // either cell is not a Float are left as they are.
                if (!displayExpectedValue) {
                    offsetScored =  cols - 4;
                    offsetExpected =  cols - 3;

                    if ((results[i][offsetScored]) instanceof Float
                    && (results[i][offsetExpected] instanceof Float )) {
                        scored = ((Float) results[i][offsetScored]).floatValue();
                        expected = ((Float) results[i][offsetExpected]).floatValue();

                        // Scored below expected yields the "higher" label; equal or above yields
                        // the "lower" label.
                        if (scored < expected) {
                            results[i][offsetExpected] = OMComResource.getPanelText("OM_LBL_EXP_TXT_HIGHER");
                        }
                        else {
                            results[i][offsetExpected] = OMComResource.getPanelText("OM_LBL_EXP_TXT_LOWER");
                        }
                    }
                }
            }
            return results;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Sends getserverinfo and returns its first message element as the encoding string.
     */
    public String GetServerEncoding()
    throws OMComSvrClientException
    {
        OMComSvrClientRC rc = null;
        try
        {
            rc = ExecCommand(new String[] { "getserverinfo" });
            // The element is cast to String, so a non-string first element throws
            // ClassCastException.
            return (String) rc.message[0];
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Asks whether the logged-in user is a power user for the database; only a first message
     * element equal to "Y" gives true.
     */
    public boolean IsPowerUser(String app_name, String db_name)
    throws OMComSvrClientException
    {
        try
        {
            OMComSvrClientRC rc = ExecCommand(new String[] { "ispoweruser", app_name, db_name });
            return (rc.message[0].equals("Y")) ? true : false;
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }

    /**
     * Fetches the run's error file through the server; the result is returned as-is.
     */
    public OMComSvrClientRC GetErrorFile(String app_name, String db_name, String run_name)
    throws OMComSvrClientException
    {
        try {
            return ExecCommand(new String[] { "geterrorfile", app_name, db_name, run_name });
        }
        catch(OMComSvrClientException  e) {
            throw e;
        }
    }



    //  ---------------------------------------------------------------------
    //  LRO management
    //  ---------------------------------------------------------------------

    public void ManageLRO(String app_name, String db_name, String run_name, String result_name, String action)
        throws OMComJniOlapException, OMComSvrClientException
    {
        // Opens a separate OLAP session for each call, using the host name from Login and the
        // stored credentials, then creates or deletes an LRO for the run or result, and terminates
        // the session.
        OMJniOlapApi jni_olap_api;

        // A null action does nothing and opens no session.
        if ( action == null ) return;

        // A new session object is created per call, so nothing is shared between calls.
        jni_olap_api = new OMJniOlapApi();
        try
        {
            jni_olap_api.Init();
            // Login must have succeeded earlier; otherwise the stored host name and credentials
            // are still null here.
            jni_olap_api.Login(this.olap_hostname, this.username, this.password);
            // Only the exact string "create" creates; any other non-null action deletes. Create
            // first reads the result table through this client.
            if   ( action.equals("create") )
                OMSvrLROMgr.CreateLRO(jni_olap_api, app_name, db_name, run_name, result_name, GetRunResContent(app_name, db_name, run_name, result_name));
            else
                OMSvrLROMgr.DeleteLRO(jni_olap_api, app_name, db_name, run_name, result_name);
        }
        catch(OMComJniOlapException e)
        {
            // The session is terminated before the error is rethrown, so a failed create or delete
            // leaves no session open.
            jni_olap_api.Terminate();
            throw e;
        }
        catch(OMComSvrClientException e) 
        {
            jni_olap_api.Terminate();
            throw e;
        }

        try 
        {
            // On success the session is ended, and any exception from Terminate is ignored.
            jni_olap_api.Terminate();
        }
        catch (Exception e)
        {}
    }

    /**
     * Deletes every LRO of the run first, then creates LROs from the named result file, so the run
     * ends up with one set of them.
     */
    public void CreateLRO(String app_name, String db_name, String run_name, String resultFileToWriteBack)
        throws OMComJniOlapException, OMComSvrClientException
    {

        try
        {
            // Delete errors are tolerated when the OLAP code is zero or negative, or the client
            // code is 1213; any other error stops the create.
            this.ManageLRO(app_name, db_name, run_name, null, "delete");
        }
        catch(OMComJniOlapException e)
        {
            // only a positive OLAP return code is reported
            if ( e.ess_rc > 0 )
            {
                throw e;
            }
        }
        catch(OMComSvrClientException e) 
        {
            // return code 1213 is ignored here
            if ( e.rc != 1213 ) throw e;
        }

        try
        {
            // Create errors are always passed to the caller.
            this.ManageLRO(app_name, db_name, run_name, resultFileToWriteBack, "create");
        }
        catch(OMComJniOlapException e)
        {
            throw e;
        }
        catch(OMComSvrClientException e) 
        {
             throw e;
        }
    }

    /**
     * Deletes the LROs tied to one result file of the run.
     */
    public void DeleteLRO(String app_name, String db_name, String run_name, String resultFileToWriteBack)
        throws OMComJniOlapException, OMComSvrClientException
    {
        try
        {
            this.ManageLRO(app_name, db_name, run_name, resultFileToWriteBack, "delete");
        }
        catch(OMComJniOlapException e)
        {
            throw e;
        }
        catch(OMComSvrClientException e) 
        {
            throw e;
        }
    }

    /**
     * Run-level delete: no result name is given.
     */
    public void DeleteLRO(String app_name, String db_name, String run_name)
        throws OMComJniOlapException, OMComSvrClientException
    {
        try
        {
            this.ManageLRO(app_name, db_name, run_name, null, "delete");
        }
        catch(OMComJniOlapException e)
        {
            throw e;
        }
        catch(OMComSvrClientException e) 
        {
            throw e;
        }
    }
    
    /**
     * Deletes the LROs of the database specified, with no run or result name given.
     * @param appName application name
     * @param dbName database name
     * @throws OMComJniOlapException
     * @throws OMComSvrClientException
     */
    public void DeleteLRO(String appName, String dbName)
    throws OMComJniOlapException, OMComSvrClientException
    {
        try
        {
            // Database-level delete: both the run and the result name are null.
            this.ManageLRO(appName, dbName, null, null, "delete");
        }
        catch(OMComJniOlapException e)
        {
            throw e;
        }
        catch(OMComSvrClientException e) 
        {
            throw e;
        }
    }

    
    //  --------------------------------------------------------------------------------- 

    public static void main(String[] args) {

        // Demo sequence against a server on port 1977: log in, print the server encoding, connect,
        // check power-user rights on two databases, then log out.
        OMCltApi api = null;
        OMComSvrClientRC rc = null;

        try {
            // A connection failure prints the message and ends main before any command is sent.
            api = new OMCltApi("localhost", 1977);
        }
        catch(IOException e) {
            System.out.println("cannot connect:" + e.getMessage());
            return;
        }

        try {
            System.out.println("Login");
            // Any command error in the sequence skips the remaining steps and prints the
            // exception.
            rc = api.Login("Local-Host", "sample_user", "password");
            rc.Print();

            System.out.println("GetServerEncoding = " + api.GetServerEncoding());

            System.out.println("Connect");
            rc = api.Connect();
            rc.Print();

            System.out.println("Demo Basic = " + api.IsPowerUser("Demo", "Basic"));
            System.out.println("Demo Basic2= " + api.IsPowerUser("Demo", "Basic2"));

            rc = api.Logout();
            rc.Print();
        }
        catch(OMComSvrClientException  e) {
            System.out.println("exception msg = " + e.toString());
        }

        return;
    }
}
