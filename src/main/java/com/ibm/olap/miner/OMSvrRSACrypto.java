package com.ibm.olap.miner;

import java.util.StringTokenizer;

class OMSvrRSACrypto
{

   static int PwrMod(int b, int e, int m)
   {
	   //To avoid overflow use following trick...
	   String aexp = Integer.toBinaryString(e);
	   double p = 0.0;
	   double r = 1.0;
	   int l = aexp.length()-1;
	   for (int i = l; i >= 0; i--)
	   {
		   p = 2.0 * p;
		   r = (r * r) % m;
		   if ((aexp.charAt(l-i)) == '1')
		   {
			   p += 1.0;
			   r = (r * b) % m;
		   }
	   }
	   return (int)r;
   }

   private static OMSvrRSAKey GetPublicKey()
   {
	  return new OMSvrRSAKey(407, 250247);
   }

   private static OMSvrRSAKey GetPrivateKey()
   {
	  return new OMSvrRSAKey(38543, 250247);
   }


   private static int GetRadix()
   {
	  return 2;
   }

   static String Encode(String ss)
   {
	  String rr = new String();
	  int[] ci = new int[ss.length()];

	  for(int i = 0; i < ss.length(); i++)
	  {
		 ci[i] = (int)ss.charAt(i);
	  }

	  int[] vv = ApplyKey(ci, GetPublicKey());
	  for(int i = 0; i < vv.length-1; i++)
	  {
		 rr = rr.concat(vv[i] + " ");
	  }
	  rr = rr.concat(vv[vv.length-1] + "");

	  return rr;
   }

   static String Decode(String ss)
   {
	  StringTokenizer ttr = new StringTokenizer(ss);
	  int[] ci = new int[ttr.countTokens()];
	  String rr = new String();
	  for(int i = 0; i < ci.length; i++)
	  {
		 String vx = (String)ttr.nextToken();
		 ci[i] = (int)Integer.parseInt(vx);
	  }

	  int[] vv = ApplyKey(ci, GetPrivateKey());

	  for(int i = 0; i < vv.length; i++)
	  {
		 rr = rr.concat((char)vv[i] + "");
	  }

	  return rr;

   }

   private static int[] ApplyKey(int[] ww, OMSvrRSAKey kk)
   {
	  int[] rr = new int[ww.length];

	  for(int i = 0; i < ww.length; i++)
	  {
		 rr[i] = (int)OMSvrRSACrypto.PwrMod(ww[i], kk.GetK(), kk.GetN());
	  }

	  return rr;
   }

   public static void main(String[] args)
   {

	  String ww = "Hello world " +
		"This is rolap password." ;
		String mm = Encode(ww);
		String ss = Decode(mm);

		System.out.println(mm);
		System.out.println(ss);
  }

}
