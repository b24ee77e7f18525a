/*
 * Turns text into a space-separated list of numbers and back. Each character code is raised to a
 * key exponent modulo a shared modulus, with a fixed public key used to encode and a fixed private
 * key used to decode.
 */
package com.ibm.olap.miner;

import java.util.StringTokenizer;

class OMSvrRSACrypto
{

   /**
    * Computes b to the power e mod m by square-and-multiply over the bits of e, from the highest
    * bit down. For example, b=3, e=5 (binary 101) and m=7 give r=1 then 3, then 2, then 4 then 5,
    * which matches 243 mod 7 = 5.
    */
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
		   // Products are taken in double so that r*r cannot overflow int; they stay exact while
		   // below 2^53.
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

   static String Encode(String text)
   {
	  String result = new String();
	  int[] codes = new int[text.length()];

	  for(int i = 0; i < text.length(); i++)
	  {
		 codes[i] = text.charAt(i);
	  }

	  int[] encoded = ApplyKey(codes, GetPublicKey());
	  for(int i = 0; i < encoded.length-1; i++)
	  {
		 result = result.concat(encoded[i] + " ");
	  }
	  result = result.concat(encoded[encoded.length-1] + "");

	  return result;
   }

   static String Decode(String encoded)
   {
	  StringTokenizer tokens = new StringTokenizer(encoded);
	  int[] codes = new int[tokens.countTokens()];
	  String result = new String();
	  for(int i = 0; i < codes.length; i++)
	  {
		 codes[i] = Integer.parseInt(tokens.nextToken());
	  }

	  int[] decoded = ApplyKey(codes, GetPrivateKey());

	  for(int i = 0; i < decoded.length; i++)
	  {
		 result = result.concat((char)decoded[i] + "");
	  }

	  return result;

   }

   private static int[] ApplyKey(int[] values, OMSvrRSAKey key)
   {
	  int[] result = new int[values.length];

	  for(int i = 0; i < values.length; i++)
	  {
		 result[i] = OMSvrRSACrypto.PwrMod(values[i], key.GetK(), key.GetN());
	  }

	  return result;
   }

   public static void main(String[] args)
   {

	  String text = "Hello world " +
		"This is rolap password." ;
		String encoded = Encode(text);
		String decoded = Decode(encoded);

		System.out.println(encoded);
		System.out.println(decoded);
  }

}
