/*
 * Holds four public Vectors for static and report members and dimensions, each set to a new empty
 * Vector by the constructor.
 */
package com.ibm.olap.miner;

import java.util.Vector;

class OMSvrReportDef
{
  public Vector staticMems = null;
  public Vector staticDims = null;
  public Vector reportMems = null;
  public Vector reportDims = null;
  
  /**
   * Replaces the null field defaults, so callers can add to any Vector at once without a null
   * check.
   */
  public OMSvrReportDef()
  {
     staticMems = new Vector();
     staticDims = new Vector();
     reportMems = new Vector();
     reportDims = new Vector();
  }
 

}
