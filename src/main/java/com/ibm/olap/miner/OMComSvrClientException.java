package com.ibm.olap.miner;

////////////////////////////
//
// Carries a return code together with the tokens substituted into its
// message, so both the RC and the formatted message text are available.
//
class OMComSvrClientException extends Exception {

	/**
	 * Used as the message key: getMessage(this) turns it into "[OM<rc>]  " plus the text with
	 * tokens filled in.
	 */
	int rc;
	Object[] tokens;

	OMComSvrClientException(int rc, Object[] tokens)
	{
		this.rc = rc;
		this.tokens = tokens;
	}

	OMComSvrClientException(OMComSvrClientRC rc)
	{
		this.rc = rc.rc;
		this.tokens = rc.message;
	}

	public String toString()
	{
		return (OMComResource.getMessage(this));
	}

	/**
	 * Same as toString, so callers get the formatted message rather than a raw detail string.
	 */
	public String getMessage()
	{
		return (toString());
	}

	public int GetRC()
	{
		return(rc);
	}

	public void Print(){
	    System.out.println("EXCEPTION RC      = " + rc);
	    System.out.println("EXCEPTION FULLMSG = " + this.toString());
	}
}
