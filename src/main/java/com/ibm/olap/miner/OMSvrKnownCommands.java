/*
 * Builds a fixed table of command objects, all created with the same comm link and connection
 * handler, and resolves incoming command names against it. The constructor fills the table and
 * sets state to CMD_STATE_INIT. FindCommandObject maps one name to its handler. ListKnownCommands
 * renders the whole table as text. Both read only each entry's command and usage fields, so the
 * table must be filled before either is called.
 */
package com.ibm.olap.miner;

/**
 * group all the known commands.
 */
class OMSvrKnownCommands {
    /**
     * Lookup goes by each entry's command field, not by index. Slot position matters only for
     * listing order and for duplicate names, where the lower slot wins.
     */
    public OMSvrCommand commands[];
    public OMSvrCommLink comm;
    public OMSvrConnHandler conn;

    //
    // state values
    //
    public static final int CMD_STATE_SERVER = -1;
    public static final int CMD_STATE_INIT = 0;
    public static final int CMD_STATE_CONNECTED = 1;

    /**
     * Shares the value -1 with CMD_STATE_SERVER, so a comparison by value cannot tell the two
     * apart.
     */
    public static final int CMD_STATE_ALL = -1;

    /**
     * Starts as CMD_STATE_INIT; nothing in this class changes it afterwards.
     */
    public int state;

    OMSvrKnownCommands(OMSvrCommLink comm, OMSvrConnHandler conn) {
        // Only warns: a null comm is still handed to every command.
        if (comm == null )System.out.println("APPLICATION WARNING 0x234: comm is null");
        this.comm = comm;
        this.conn = conn;

        state = CMD_STATE_INIT;
        // Forty slots, of which 0 to 36 are filled. Lookup and listing skip the null slots. An
        // index above 39 throws ArrayIndexOutOfBoundsException.
        commands = new OMSvrCommand[40];

        // Every command gets the same comm and conn references, so they all work through one link
        // and one connection handler.
        commands[0] = new OMSvrCommand_CONNECT(comm, conn);
        commands[1] = new OMSvrCommand_DISCONNECT(comm, conn);
        commands[2] = new OMSvrCommand_LISTOLAPAPP(comm, conn);
        commands[3] = new OMSvrCommand_LISTOLAPDB(comm, conn);
        commands[4] = new OMSvrCommand_CREATERUNFILE(comm, conn);
        commands[5] = new OMSvrCommand_DELETERUN(comm, conn);
        commands[6] = new OMSvrCommand_LISTRUN(comm, conn);
        commands[7] = new OMSvrCommand_GETRUNFILE(comm, conn);
        commands[8] = new OMSvrCommand_GETRUNFILECONTENT(comm, conn);
        commands[9] = new OMSvrCommand_DELETERUNFILE(comm, conn);
        commands[10] = new OMSvrCommand_LOGIN(comm, conn);
        commands[11] = new OMSvrCommand_LOGOUT(comm, conn);
        commands[12] = new OMSvrCommand_PRINTLOGININFO(comm, conn);
        commands[13] = new OMSvrCommand_PRINTSERVERINFO(comm, conn);
        commands[14] = new OMSvrCommand_STARTRUN(comm, conn);
        commands[15] = new OMSvrCommand_LISTRUNFILES(comm, conn);
        commands[16] = new OMSvrCommand_SYNCDATA(comm, conn);
        commands[17] = new OMSvrCommand_STOPRUN(comm, conn);
        commands[18] = new OMSvrCommand_LISTOLAPSERVERS(comm, conn);
        commands[19] = new OMSvrCommand_ISLOCKED(comm, conn);
        commands[20] = new OMSvrCommand_LISTRUNRESFILES(comm, conn);
        commands[21] = new OMSvrCommand_GETAPPINFO(comm, conn);
        commands[22] = new OMSvrCommand_GETDBINFO(comm, conn);
        commands[23] = new OMSvrCommand_GETRUNINFO(comm, conn);
        commands[24] = new OMSvrCommand_GETRESINFO(comm, conn);
        commands[25] = new OMSvrCommand_RESOLVEALIAS(comm, conn);
        commands[26] = new OMSvrCommand_CREATERUNFILECONTENT(comm, conn);
        commands[27] = new OMSvrCommand_COPYRUN(comm, conn);
        commands[28] = new OMSvrCommand_RENAMERUN(comm, conn);
        commands[29] = new OMSvrCommand_LISTKERNELRUNS(comm, conn);
        commands[30] = new OMSvrCommand_GETRESULTCONTENTTABLE(comm, conn);
        commands[31] = new OMSvrCommand_GETSERVERINFO(comm, conn);
        commands[32] = new OMSvrCommand_DELETELRO(comm, conn);
        commands[33] = new OMSvrCommand_DELETERUNRESFILES(comm, conn);
        commands[34] = new OMSvrCommand_ISPOWERUSER(comm, conn);
        commands[35] = new OMSvrCommand_GETERRORFILE(comm, conn);
        commands[36] = new OMSvrCommand_CREATERUN(comm, conn);
    }

    /**
     * Linear, case-sensitive scan in slot order; the first match wins. An unknown or null cmd
     * gives null.
     */
    public OMSvrCommand FindCommandObject(String cmd) {
        for (short i = 0; i < commands.length; i++) {
        // A filled slot's command must not be null, since equals is called on it; the cmd argument
        // itself may be null.
        if (commands[i] != null && commands[i].command.equals(cmd) ) {
            return commands[i];
        }
    }
    return null;
    }

    /**
     * One "command:usage" line per filled slot in slot order, each ending in "\n". Returns "" when
     * no slot is filled.
     */
    public String ListKnownCommands() {
        String rc = "";
    for (short i = 0; i < commands.length; i++) {
            if (commands[i] != null) {
                // With command "A" and usage "B" this appends "A:B\n". A null usage is appended as
                // the text "null" by string concatenation.
                rc += commands[i].command + ":" + commands[i].usage + "\n";
        }
        }
        return rc;
    }
}
