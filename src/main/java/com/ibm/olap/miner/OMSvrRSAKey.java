package com.ibm.olap.miner;

import java.io.IOException;
import java.util.StringTokenizer;

class OMSvrRSAKey
{
   private int k1 = 0;
   private int k2 = 0;

   //==========================
   //       CONSTRUCTORS
   //==========================
   OMSvrRSAKey(int ww, int vv)
   {
      k1 = ww;
      k2 = vv;
   }

	OMSvrRSAKey(String kk) throws IOException
	{
		StringTokenizer st = new StringTokenizer(kk);
		int tks = st.countTokens();
		if (tks != 2)
		{
			throw new IOException("Invalid key format.");
		}
		String vsk1 = st.nextToken();
		String vsk2 = st.nextToken();
		k1 = Integer.parseInt(vsk1);
		k2 = Integer.parseInt(vsk2);
	}
   
      //-------------------------
      //        toString()
      //-------------------------
	public String toString()
	{
		String rr = k1+" "+k2;
		return rr;
	}
   //======================
   //  Data Access Methods
   //=======================
   public int GetK(){return k1;}
   public int GetN(){return k2;}

}
