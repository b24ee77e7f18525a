/*
 * Sorts strings in descending order by negating String.compareTo.
 */
package com.ibm.olap.miner;

import java.util.Comparator;

class OMSvrResFileComparator implements Comparator
{

	public int compare(Object o1, Object o2)
	{
		// Non-String arguments throw ClassCastException here.
		String d1 = (String)o1;
		String d2 = (String)o2;
		return -d1.compareTo(d2);
	}
}
