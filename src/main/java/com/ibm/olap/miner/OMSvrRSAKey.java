/*
 * Holds an exponent k and a modulus n as a pair, built either from two ints or from text.
 */
package com.ibm.olap.miner;

import java.io.IOException;
import java.util.StringTokenizer;

class OMSvrRSAKey
{
   private int k = 0;
   private int n = 0;

   //==========================
   //       CONSTRUCTORS
   //==========================
   OMSvrRSAKey(int k, int n)
   {
      this.k = k;
      this.n = n;
   }

	/**
	 * Accepts exactly two whitespace-separated tokens and throws IOException otherwise; a
	 * non-numeric token throws NumberFormatException from parseInt. toString writes the same "k n"
	 * form, so its output parses back.
	 */
	OMSvrRSAKey(String key) throws IOException
	{
		StringTokenizer st = new StringTokenizer(key);
		int tks = st.countTokens();
		if (tks != 2)
		{
			throw new IOException("Invalid key format.");
		}
		k = Integer.parseInt(st.nextToken());
		n = Integer.parseInt(st.nextToken());
	}
   
      //-------------------------
      //        toString()
      //-------------------------
	public String toString()
	{
		return k+" "+n;
	}
   //======================
   //  Data Access Methods
   //=======================
   public int GetK(){return k;}
   public int GetN(){return n;}

}
