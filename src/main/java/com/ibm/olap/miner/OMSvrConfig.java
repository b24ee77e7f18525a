/*
 * Reads the server's XML configuration file into fields that the rest of the server queries
 * through getter methods. The no-argument constructor sets defaults, and LoadXML then parses the
 * file with a Xerces DOM parser and reads one element per setting in a fixed order. Any missing or
 * unparsable value is reported as an IOException built from an OMComResource message. The
 * connection limit, kernel run limit and port are read first. Every setting after the olap_server
 * list (log, data directory, export method, power user, kernel flags) is read only when at least
 * one olap_server element exists; otherwise loading fails.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*****************************************************************************/
/*  class OMSvrConfig                                                        */
/*****************************************************************************/
// main Server configurations
class OMSvrConfig
{
  /**
   * Each setting is stored as an attribute of a named element. Only the first element with a given
   * tag is used, except olap_server, where every element adds one host entry.
   */
  private static final String MAX_CONN_TAG  = "max_connections";
  private static final String MAX_CONN_ATTRIB  = "value";

  private static final String MAX_KERN_TAG  = "max_kernel_runs";
  private static final String MAX_KERN_ATTRIB  = "value";

  private static final String OMINER_PORT_TAG    = "port";
  private static final String OMINER_PORT_ATTRIB = "value";

  private static final String OLAPHOSTS_TAG            = "olap_server";
  private static final String OLAPHOSTS_ATTRIB_ALIAS   = "alias";
  private static final String OLAPHOSTS_ATTRIB_ADDRESS = "address";

  private static final String SYSLOG_TAG         = "serverlog";
  private static final String SYSLOG_PATH_ATTRIB = "path";
  private static final String SYSLOG_SIZE_ATTRIB = "max_size";
  private static final String SYSLOG_LEVEL_ATTRIB = "verbose";

  private static final String OMDATA_TAG         = "data_dir";
  private static final String OMDATA_PATH_ATTRIB = "path";

  private static final String OMEXPORT_TAG       = "export_method";
  private static final String OMEXPORT_ATTRIB    = "value";

  private static final String OMPOWERUSER_TAG       = "power_user";
  private static final String OMPOWERUSER_ATTRIB    = "value";

  private static final String OMKERNEL_DEBUG_TAG       = "kernel_debug";
  private static final String OMKERNEL_DEBUG_ATTRIB    = "value";

  private static final String OMKERNEL_HIERARCHY_TAG       = "kernel_hierarchy";
  private static final String OMKERNEL_HIERARCHY_ATTRIB    = "value";

  // The connection and kernel run limits start at -1; a negative value
  // means no limit was read from the configuration file.
  private int    max_client_connections;
  private int    max_kernel_runs;
  /**
   * Maps each OLAP server alias string to its configured address string, filled from the
   * olap_server elements.
   */
  private Hashtable olap_host_access_list;
  private int    ominer_port;
  private String syslog_path;
  private int    syslog_size;
  /**
   * Holds one of the OMSvrSyslog level constants; syslog_setting_string keeps the matching word
   * for Print.
   */
  private int    syslog_setting = OMSvrSyslog.SYSLOG_LOW;
  private String syslog_setting_string = "LOW";
  private String omdata_dir;
  /**
   * Holds "LRO" or "NONE" in any letter case after a successful load; ExportLRO tests it.
   */
  private String  exp_method;
  /**
   * Holds an access level returned by OMJniOlapApi. IsPowerUser compares client levels against it,
   * and pow_user_setting keeps the word shown by Print.
   */
  private int    pow_user;
  private String pow_user_setting;
  private boolean kernel_debug = false;
  private boolean kernel_hierarchy = true; //default is on

  /**
   * Sets the defaults that LoadXML relies on when elements are absent: both limits at -1, an empty
   * host table, and port OMSvrConnMgr.DEFAULT_PORT (1976).
   */
  OMSvrConfig()
  {
    max_client_connections    = -1;
    max_kernel_runs           = -1;
    olap_host_access_list     = new Hashtable();
    ominer_port               = OMSvrConnMgr.DEFAULT_PORT;
  }

  /**
   * Builds the defaults first and then loads the file, so any value the file leaves out keeps its
   * default. A load failure reaches the caller as the same IOException.
   */
  public OMSvrConfig(String filename) throws IOException
  {
    this();
    try
    {
      LoadXML(filename);
    }
    catch (IOException e)
    {
      throw e;
    }
  }

  /**
   * Fills the fields from the file in a fixed order. The log path must be settled before the data
   * directory is checked. The first failure throws and leaves the fields read so far already
   * changed.
   */
  public void LoadXML(String filename) throws IOException
  {
    Document xml_doc;
    DOMParser xml_parser;
    NodeList xml_list;
    Element xml_element;

    xml_parser = new DOMParser();

    try
    {
      // The stream is opened here. Any parser or file error, including a file that does not exist,
      // becomes an IOException that carries only the original message.
      xml_parser.parse(new InputSource(new FileInputStream(filename)));
      xml_doc = xml_parser.getDocument();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

    xml_doc.getDocumentElement();

    //MAX_CONN_TAG
    xml_list = xml_doc.getElementsByTagName(MAX_CONN_TAG);
    // If the element is absent, the limit is -1, which OMSvrConnHandler treats as no connection
    // limit because it checks the limit only when it is zero or more.
    if ( (xml_list != null) && (xml_list.getLength() > 0) )
    {
      xml_element = (Element) xml_list.item(0);
      String s_val = xml_element.getAttribute(MAX_CONN_ATTRIB);
      if (s_val == null)
        throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{MAX_CONN_ATTRIB,MAX_CONN_TAG}));
      try
      {
        // For example, value="10" gives 10, while value="ten" makes parseInt fail and raises an
        // IOException naming "ten", the attribute and the tag.
        max_client_connections = Integer.parseInt(s_val);
      }
      catch (Exception e)
      {
        throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[]{s_val,MAX_CONN_ATTRIB,MAX_CONN_TAG}));
      }
    }
    else
      max_client_connections = -1;

    //MAX_KERN_TAG
    xml_list = xml_doc.getElementsByTagName(MAX_KERN_TAG);
    if ( (xml_list != null) && (xml_list.getLength() > 0) )
    {
      xml_element = (Element) xml_list.item(0);
      String s_val = xml_element.getAttribute(MAX_KERN_ATTRIB);
      if (s_val == null)
        throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{MAX_KERN_ATTRIB,MAX_KERN_TAG}));
      try
      {
        max_kernel_runs = Integer.parseInt(s_val);
      }
      catch (Exception e)
      {
        throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[]{s_val,MAX_KERN_ATTRIB,MAX_KERN_TAG}));
      }
    }
    else
      max_kernel_runs = -1;

    //OMINER_PORT_TAG
    xml_list = xml_doc.getElementsByTagName(OMINER_PORT_TAG);
    // Unlike the limits, an absent port element leaves the port from the constructor in place.
    if ( (xml_list != null) && (xml_list.getLength() > 0) )
    {
      xml_element = (Element) xml_list.item(0);
      String s_val = xml_element.getAttribute(OMINER_PORT_ATTRIB);
      if (s_val == null)
        throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OMINER_PORT_ATTRIB,OMINER_PORT_TAG}));
      try
      {
        ominer_port = Integer.parseInt(s_val);
      }
      catch (Exception e)
      {
        throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[]{s_val,OMINER_PORT_ATTRIB,OMINER_PORT_TAG}));
      }
    }

    //OLAPHOSTS_TAG
    xml_list = xml_doc.getElementsByTagName(OLAPHOSTS_TAG);
    // Everything up to the end of this branch, including the log, data, export, power user and
    // kernel sections, runs only when at least one olap_server element exists. Otherwise the final
    // else throws OMSVR_CONFIG_MISSING_TAG.
    if ( (xml_list != null) && (xml_list.getLength() > 0) )
    {
      for (int i=0; i<xml_list.getLength(); i++)
      {
        xml_element = (Element) xml_list.item(i);
        String alias = xml_element.getAttribute(OLAPHOSTS_ATTRIB_ALIAS);
        String address = xml_element.getAttribute(OLAPHOSTS_ATTRIB_ADDRESS);
        if ( (alias == null) || (address == null) ||
             (alias.length() <= 0) || (address.length() <= 0) )
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OLAPHOSTS_TAG,OLAPHOSTS_TAG}));

        // If two olap_server elements share an alias, the later address replaces the earlier one.
        olap_host_access_list.put(alias,address);
      }

      //SYSLOG_TAG
      xml_list = xml_doc.getElementsByTagName(SYSLOG_TAG);
      if ((xml_list != null) && (xml_list.getLength() > 0)) {
          xml_element = (Element) xml_list.item(0);
          // The verbose word is upper-cased before matching, so "high" and "High" both select
          // SYSLOG_HI.
          syslog_setting_string = xml_element.getAttribute(SYSLOG_LEVEL_ATTRIB).toUpperCase();
          
          if (syslog_setting_string != null
                  && syslog_setting_string.length() > 0) {
              if (syslog_setting_string.equals("HIGH"))
                  syslog_setting = OMSvrSyslog.SYSLOG_HI;
              else if (syslog_setting_string.equals("MEDIUM"))
                  syslog_setting = OMSvrSyslog.SYSLOG_MED;
              else if (syslog_setting_string.equals("LOW"))
                  syslog_setting = OMSvrSyslog.SYSLOG_LOW;
              else if (syslog_setting_string.equals("NONE")) {
                  syslog_setting = OMSvrSyslog.SYSLOG_NONE;
                  // Besides setting the level, NONE clears the shared tee_to_log flag on
                  // OMSvrDisplayOutput.
                  OMSvrDisplayOutput.tee_to_log = false;
              }
              else {
                  throw new IOException(OMComResource.getSvrText(
                          "OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[] {
                                  syslog_setting_string, SYSLOG_LEVEL_ATTRIB,
                                  SYSLOG_TAG }));
              }
          }    
          else {//default is LOW
              // An empty verbose attribute falls back to LOW.
              syslog_setting = OMSvrSyslog.SYSLOG_LOW;
              syslog_setting_string = "LOW";
          }
          
          // The path is trimmed so that a value made only of spaces counts as empty in the
          // fallback check below.
          syslog_path = xml_element.getAttribute(SYSLOG_PATH_ATTRIB).trim();
          String s_val = xml_element.getAttribute(SYSLOG_SIZE_ATTRIB);
          // An empty size attribute leaves syslog_size at its current value. A value of zero or
          // less is replaced by the default further down.
          if (s_val != null && s_val.length() > 0) {
              try {
                  syslog_size = Integer.parseInt(s_val);
              } catch (Exception e) {
                  throw new IOException(OMComResource.getSvrText(
                          "OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[] {
                                  s_val, SYSLOG_SIZE_ATTRIB, SYSLOG_TAG }));
              }
          }
      }

      // With no log path given, the log goes into ARBORPATH when it names a directory. Otherwise
      // it goes to the bare default file name, which is resolved against the working directory.
      if ( (syslog_path == null) || syslog_path.equals("") )
      {
        String ARBORPATH = OMJniOlapApi.GetEnv("ARBORPATH");
        if ( (ARBORPATH != null) && (new File(ARBORPATH).isDirectory()) )
        {
          StringBuffer buffer = new StringBuffer(ARBORPATH);
          // A separator is added only when the path does not already end in one. For example,
          // "/opt/arbor" becomes "/opt/arbor/OMServer.log", and "/opt/arbor/" gets no extra
          // separator.
          char last_char = ARBORPATH.charAt(ARBORPATH.length()-1);
          if ( (last_char != File.separatorChar) &&
               (last_char != '/') && (last_char != '\\') )
            buffer.append(File.separator);
          buffer.append(OMSvrConnMgr.DEFAULT_SYSLOG_PATH);
          syslog_path = buffer.toString();
          buffer.delete(0,buffer.length());
          buffer = null;
        }
        else
          syslog_path = OMSvrConnMgr.DEFAULT_SYSLOG_PATH;
      }
      else
      {
        File file = new File(syslog_path);
        // A configured directory is treated like ARBORPATH, with the default log file name
        // appended inside it.
        if (file.isDirectory())
        {
          StringBuffer buffer = new StringBuffer(syslog_path);
          char last_char = syslog_path.charAt(syslog_path.length()-1);
          if ( (last_char != File.separatorChar) &&
               (last_char != '/') && (last_char != '\\') )
            buffer.append(File.separator);
          buffer.append(OMSvrConnMgr.DEFAULT_SYSLOG_PATH);
          syslog_path = buffer.toString();
          buffer.delete(0,buffer.length());
          buffer = null;
        }
        else if (!file.exists())
        {
          try
          {
            // A path to a file that does not exist yet is created now, so a bad location fails at
            // load time and not at first log write. An existing file is used as it stands.
            file.createNewFile();
          }
          catch (IOException e)
          {
            throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[]{syslog_path,SYSLOG_PATH_ATTRIB,SYSLOG_TAG}));
          }
        }
      }

      // Covers both an absent size and a configured value of zero or less. For example,
      // max_size="-5" ends up as 1000000.
      if (syslog_size <= 0)
        syslog_size = OMSvrConnMgr.DEFAULT_SYSLOG_SIZE;

      //OMDATA_TAG
      xml_list = xml_doc.getElementsByTagName(OMDATA_TAG);
      if ( (xml_list != null) && (xml_list.getLength() > 0) )
      {
        xml_element = (Element) xml_list.item(0);
        omdata_dir = xml_element.getAttribute(OMDATA_PATH_ATTRIB);
        if (omdata_dir == null)
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OMDATA_PATH_ATTRIB,OMDATA_TAG}));
        // The data directory must already exist as a directory. The error message appends the
        // offending path.
        if ( !(new File(omdata_dir).isDirectory()) )
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB", new Object[]{OMDATA_PATH_ATTRIB,OMDATA_TAG})+": "+omdata_dir+" does not exist or is not a directory.");
      }
      else
      {
        // Without a data_dir element, ARBORPATH must be set and name a directory, or loading
        // fails.
        omdata_dir = OMJniOlapApi.GetEnv("ARBORPATH");
        if ( (omdata_dir == null) || (omdata_dir.length() == 0) ||
             !(new File(omdata_dir).isDirectory()) )
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ARBORPATH", new Object[]{omdata_dir}));
      }

      //OMEXPORT_TAG
      xml_list = xml_doc.getElementsByTagName(OMEXPORT_TAG);
      if ( (xml_list != null) && (xml_list.getLength() > 0) )
      {
        xml_element = (Element) xml_list.item(0);
        exp_method = xml_element.getAttribute(OMEXPORT_ATTRIB);
        if (exp_method == null)
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OMEXPORT_ATTRIB,OMEXPORT_TAG}));
        // Only "LRO" or "NONE", in any letter case, is accepted. The value is stored exactly as
        // written.
        if ( !(exp_method.equalsIgnoreCase("LRO")) && !(exp_method.equalsIgnoreCase("NONE")) )
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB", new Object[]{OMEXPORT_ATTRIB,OMEXPORT_TAG}));
      }
      else
      {
        exp_method = "NONE";
      }

      //OMPOWERUSER_TAG
      xml_list = xml_doc.getElementsByTagName(OMPOWERUSER_TAG);
      if ( (xml_list != null) && (xml_list.getLength() > 0) )
      {
        xml_element = (Element) xml_list.item(0);
        pow_user_setting = xml_element.getAttribute(OMPOWERUSER_ATTRIB);
        if (pow_user_setting == null)
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OMPOWERUSER_ATTRIB,OMPOWERUSER_TAG}));
        // Matching ignores letter case, and each word maps to an access level constant fetched
        // through OMJniOlapApi.
        if ( (pow_user_setting.equalsIgnoreCase("READ")) )
          pow_user = OMJniOlapApi.GetDbAccessRead();
        else if ( (pow_user_setting.equalsIgnoreCase("WRITE")) )
          pow_user = OMJniOlapApi.GetDbAccessWrite();
        else if ( (pow_user_setting.equalsIgnoreCase("CALC")) )
          pow_user = OMJniOlapApi.GetDbAccessCalc();
        else
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB", new Object[]{OMPOWERUSER_ATTRIB,OMPOWERUSER_TAG}));
      }
      else
      {
        // Without a power_user element, the level comes from GetDbAccessDesign, and the display
        // word is set to "CALC".
        pow_user = OMJniOlapApi.GetDbAccessDesign();
        pow_user_setting = "CALC";
      }

      //OMKERNEL_DEBUG_TAG
      xml_list = xml_doc.getElementsByTagName(OMKERNEL_DEBUG_TAG);
      if ( (xml_list != null) && (xml_list.getLength() > 0) )
      {
        xml_element = (Element) xml_list.item(0);
        String debug = xml_element.getAttribute(OMKERNEL_DEBUG_ATTRIB);
        if (debug == null)
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OMKERNEL_DEBUG_ATTRIB,OMKERNEL_DEBUG_TAG}));
        // The value is lower-cased and trimmed, so " ON " counts as on. Any word other than on or
        // off is rejected.
        if ( debug.toLowerCase().trim().equals("on") )
          kernel_debug = true;
        else if ( debug.toLowerCase().trim().equals("off") )
          kernel_debug = false;
        else
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[]{debug,OMKERNEL_DEBUG_ATTRIB,OMKERNEL_DEBUG_TAG}));
      }
      
      //OMKERNEL_HIERARCHY_TAG
      xml_list = xml_doc.getElementsByTagName(OMKERNEL_HIERARCHY_TAG);
      if ( (xml_list != null) && (xml_list.getLength() > 0) )
      {
        xml_element = (Element) xml_list.item(0);
        String hierarchy = xml_element.getAttribute(OMKERNEL_HIERARCHY_ATTRIB);
        if (hierarchy == null)
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_ATTRIB", new Object[]{OMKERNEL_HIERARCHY_ATTRIB,OMKERNEL_HIERARCHY_TAG}));
        if ( hierarchy.toLowerCase().trim().equals("on") )
          kernel_hierarchy = true;
        else if ( hierarchy.toLowerCase().trim().equals("off") )
          kernel_hierarchy = false;
        else
          throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_INVALID_ATTRIB_VALUE", new Object[]{hierarchy,OMKERNEL_HIERARCHY_ATTRIB,OMKERNEL_HIERARCHY_TAG}));
      }
    }
    else
      throw new IOException(OMComResource.getSvrText("OMSVR_CONFIG_MISSING_TAG", new Object[]{OLAPHOSTS_TAG}));
  }

  /**
   * These getters return the values fixed by the last successful LoadXML, or the constructor
   * defaults where it did not reach.
   */
  public String GetOMDataDir()  {  return omdata_dir;  }
  public String GetSyslogPath() {  return syslog_path; }
  public int    GetSyslogSize() {  return syslog_size; }
  public int    GetSyslogSetting() { return syslog_setting; }
  public int    GetPort()       {  return ominer_port;    }

  public int GetMaxConnections()
  {
    return max_client_connections;
  }

  public int GetMaxKernelRuns()
  {
    return max_kernel_runs;
  }

  /**
   * Returns one alias per table entry in the Hashtable's enumeration order, which is unspecified.
   * Print relies on this list.
   */
  public String[] GetOlapHostAliases()
  {
    if ( olap_host_access_list == null )
      return null;

    Enumeration keys = olap_host_access_list.keys();
    String [] hosts = new String[olap_host_access_list.size()];
    for(int i=0;i<hosts.length;i++)
      hosts[i] = (String)keys.nextElement();

    return hosts;
  }

  /**
   * Returns null for an unknown alias. For a loopback entry, it returns the local machine's
   * address so that the value is usable from other hosts.
   */
  public String GetOlapHostAddress(String Name)
  {
    String add = (String)olap_host_access_list.get(Name);
    if(add == null)
      return add;
    try
    {
      // The value is trimmed and lower-cased before comparing, so " LocalHost " also matches. If
      // the local lookup fails, the configured text is returned unchanged.
      if ( add.trim().toLowerCase().equals("localhost") ||
           add.trim().toLowerCase().equals("127.0.0.1") )
        add = InetAddress.getLocalHost().getHostAddress();
    }
    catch(UnknownHostException e) {}

    return add;
  }

  /**
   * Compares without regard to letter case, matching the check made in LoadXML.
   */
  public boolean ExportLRO()
  {
    if ( exp_method.equalsIgnoreCase("LRO") )
      return true;
    return false;
  }

  public int GetPowerUserSetting()
  {
    return pow_user;
  }
  
  public boolean GetKernelDebug()
  {
    return kernel_debug;
  }
  
  public boolean GetKernelHierarchy()
  {
      return kernel_hierarchy;
  }

  /**
   * Treats access levels as ordered integers: any level equal to or above the configured power
   * user level counts as a power user.
   */
  public boolean IsPowerUser(int accessLevel)
  {
    return (accessLevel >= pow_user);
  }

  /**
   * Prints three text tables in turn: limits, OLAP servers, then file and kernel settings. Each
   * table's first string is its heading.
   */
  public void Print()
  {
    String[] lines = new String[4];
    lines[0] = "CONNECTION LIMITS:";
    lines[1] = "Network port                       : " + ominer_port;
    lines[2] = "Maximum client connections allowed : " + max_client_connections;
    lines[3] = "Maximum kernel runs allowed        : " + max_kernel_runs;
    OMSvrDisplayOutput.PrintTextTable(lines);
    System.out.println();

    String [] hosts = GetOlapHostAliases();
    // Slot 0 of each host array is left empty here and filled with the heading after the branch.
    // With no hosts, the second slot holds the notice.
    if ( hosts == null || hosts.length == 0 )
    {
      lines = new String[2];
      lines[1] = "No olap servers are defined.";
    }
    else
    {
      lines = new String[hosts.length+1];
      for(int i=0;i<hosts.length;i++)
        lines[i+1] = hosts[i]+" = "+GetOlapHostAddress(hosts[i]);
    }
    lines[0] = "OLAP Servers";
    OMSvrDisplayOutput.PrintTextTable(lines);
    System.out.println();

    lines = new String[8];
    lines[0] = "FILE SYSTEM CONFIGURATIONS";
    lines[1] = "Server log location          : " + syslog_path;
    lines[2] = "Server log verbose setting   : " + syslog_setting_string + "["+syslog_setting+"]";
    lines[3] = "Maximum server log file size : " + syslog_size;
    lines[4] = "Data directory location      : " + omdata_dir;
    lines[5] = "Power user setting           : " + pow_user_setting;
    lines[6] = "Kernel debug                 : " + (kernel_debug ? "On" : "Off" );
    lines[7] = "Kernel hierarchy             : " + (kernel_hierarchy ? "On" : "Off" );
    OMSvrDisplayOutput.PrintTextTable(lines);
  }
}
