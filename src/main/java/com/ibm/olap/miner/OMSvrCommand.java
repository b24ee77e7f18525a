package com.ibm.olap.miner;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The COMMAND class represents a SERVER COMMAND
 *
 * The request is a vector of Object, not String. The objects could be
 * list object or Integer, Float, or String, etc. The OMSvrCommand
 * just push the generic Object at the request vector. The application
 * Handlers must understand the usage of the request data.
 *
 * Each server command represents a protocol between
 * server-side and client-side.
 *
 * Derived class only have to implement the following functions:
 * 		ClientSideRequest();
 * 		ServerSideHandle();
 * The above 2 functions could use the following function:
 *		IsValid();
 *
 * That is, the client-side program only has to prepare the
 * parameter by using the OMSvrCommand.request, who is a Vector of
 * Object. Each derived class should always start with the command
 * string so that the server-side could use this command string to
 * identify the correct object.
 *
 */

abstract class OMSvrCommand
{
	/**
	 * Attributes
	 */
	public String   command = null;
	public Vector   request = new Vector(0,1);
	public Vector   reply   = new Vector(0,1);
	public String   usage   = null;
	public int[]    valid_states = null;
	int valid_token_count_min = 0;
	int valid_token_count_max = 1;
	public OMSvrCommLink comm = null;		
	OMSvrConnHandler conn = null;

	
	/**
	 * Constructor
	 */
	OMSvrCommand(String name, OMSvrCommLink comm, OMSvrConnHandler conn)
	{
		this.comm = comm;
		this.conn = conn;
		
		this.command = name;
	}

	public void SetName(String name)
	{
		this.command = name;
	}
	public void SetValidTokenCount(int min, int max)
	{
		this.valid_token_count_min = min;
		this.valid_token_count_max = max;
	}
	public void SetValidTokenCount(int same_num)
	{
		this.SetValidTokenCount(same_num, same_num);
	}
	public void SetRequest(String[] request) {
		this.request.removeAllElements();
		this.AppendRequest(request);
	}
	public void AppendRequest(String[] request)
	{
		for (int i=0; i<request.length; i++) {
			this.request.add(request[i]);
		}
	}
	public void Flush()
	{
		this.request.removeAllElements();
		this.reply.removeAllElements();
	}
	public void SetRequest(StringTokenizer tokenizer)
	{
		this.request.removeAllElements();
		while (tokenizer.hasMoreTokens()) {
			this.request.add(tokenizer.nextToken());
		}
	}
	public void SetRequest(Vector vec)
	{
		this.request.removeAllElements();
		for (int i=0; i<vec.size(); i++) {
			this.request.add(vec.elementAt(i));
		}
	}
	public void SetValidStates(int[] states)
	{
		this.valid_states = states;
	}
	public void SetUsage(String usage)
	{
		this.usage = usage;
	}
	
	
	/** 
	 * Pure virtual functions that *MUST* be implement in derived class
	 * 001. void ClientSideRequest();
	 * 002. void ServerSideHandle();
	 */
	public abstract void ServerSideHandle();
	public abstract void ClientSideRequest();
	
	
	/**
	 * Simply send the reply vector to client side
	 */
	public void ServerSideSendReply() {
		try{
                OMSvrSyslog.LogReply(conn, this);
                this.comm.SendVector(this.reply);
           }
           catch(IOException ex){
                System.out.println("[NETWORK ERROR]");
           }
	}


	/**
	 * Send the request to Server-Side and get the reply.
	 * This function may be overwrite by derived class.
	 */
	public void ClientSideSendRequest()
	{
		try {
			this.comm.SendVector(request);
			this.comm.RecvVector(reply);								
		}
		catch (IOException ex) {
			OMSvrSyslog.Log(conn, "[NETWORK ERROR]");
			reply.add(OMComResource.RC_END_OF_CONNECT);
			reply.add("END OF COMMUNICATION is detected.");
		}
	}


	/**
	 * Default function for the reply: prints the reply data
	 * as a text table.
	 */
	public void ClientSideReplyHandle()
	{
        OMSvrDisplayOutput.PrintTextTable(this.reply);
	}
	
	
	/**
	 * Validate the request vector by checking
	 * 0. Minimum number of tokens.
	 * 1. State of session
	 * 2. The command token
	 * Usually this function assumes command is always token[0].
	 */
	public boolean IsValid(int state)
	{
		/**
		 * Check tokens
		 */
		if ( (request.size()<this.valid_token_count_min && this.valid_token_count_min>=0)
			|| (request.size()>this.valid_token_count_max && this.valid_token_count_max>=0)
		) {
			OMSvrSyslog.Log(this.conn, "Unexpected number of tokens: "+request.size());
			return false;
		}

		/**
		 * Check state
		 */
		if (!IsValidState(state)) {
			OMSvrSyslog.Log(this.conn, "command is not valid at current state.");
			return false;
		}

		/**
		 * Check command
		 */
		if (!request.elementAt(0).equals(command)) {
			OMSvrSyslog.Log(this.conn, "OM_DEBUG: Internal error x4399.");
			return false;
		}

		return true;
	}
	
	
	/**
	 * Check the current state is valid for this command
	 */
	public boolean IsValidState(int state) {
		int i = 0;
		
		/*
		 * No valid states provided
		 */
		if (state == -1 || valid_states == null || valid_states.length<=0) {
			return true;
		}

		/*
		 * Search states (CMD_STATE_ALL in the list accepts any state)
		 */
		for (i=0; i<valid_states.length; i++) {
			if (state == valid_states[i]
				|| valid_states[i] == OMSvrKnownCommands.CMD_STATE_ALL)
			{
				break;
			}
		}
		/*
		 * Non-found state
		 */
		if (i == valid_states.length) {
			return false;
		}

		return true;
	}
	
}
