/*
 * Fetches a run file with the inherited server handling. On the client side, it writes the
 * returned lines to a local file named by the sixth token.
 */
package com.ibm.olap.miner;

import java.io.IOException;

class OMSvrCommand_GETRUNFILE extends OMSvrCommand_GETRUNFILECONTENT
{
	OMSvrCommand_GETRUNFILE(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super(link, conn);
		super.SetName("getrunfile");
		super.SetValidTokenCount(6);
		super.SetUsage("getrunfile <app> <db> <run> <name> < file>");
		super.SetValidStates(null);
	}

	public void ClientSideReplyHandle() 
	{
		super.ClientSideReplyHandle();
		String localFileName = (String)request.elementAt(5);
		// Only a success reply is saved; element 0 is the code and every later element is one
		// line.
		if(reply.elementAt(0).equals(OMComResource.RC_SUCCESS)) {
			String[] contents = new String[reply.size()-1];
			for(int i = 0; i < contents.length; i++) {
				contents[i] = (String)reply.elementAt(i+1);
			}
			OMSvrFile localFile = new OMSvrFile(localFileName);
			try {
				localFile.CreateOnDisk();
				localFile.WriteContent(contents);
			} catch(IOException e) {
				System.out.println("ERROR: cannot write to local file: "+localFileName);
				reply.setElementAt("4", 0);
				reply.add(localFileName);
			}
		}
	}
}
