/*
 * Holds client settings read from an XML configuration file and hands them out through getters.
 * The constructor fills in defaults, and LoadXML then finds the file, parses it with a Xerces DOM
 * parser and overwrites each setting whose tag appears in the file. For each tag it reads only the
 * first matching element anywhere in the document, and any empty or malformed value aborts the
 * load with an IOException carrying a resource message. Getters called before LoadXML, or after it
 * fails partway, return the defaults or whatever was set up to the failing tag.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OMCltConfig {
  /**
   * Element names searched for in the configuration file; each element carries its setting in a
   * "value" attribute.
   */
  private static final String TAG_OMINER_SERVER = "olap_miner_server";
  private static final String TAG_PORT = "port";
  private static final String TAG_LANGUAGE = "language";
  private static final String TAG_SPREADSHEET = "spreadsheet";
  private static final String TAG_SPREADSHEET_PARMS = "parms";
  private static final String TAG_SUPMISSINGROWS = "sup_missing_rows";
  private static final String TAG_MISSINGTEXT = "missing_text";
  private static final String TAG_DISPLAYALIAS = "display_alias";
  private static final String TAG_EXPECTEDVALUE = "expected_values";
  private static final String TAG_REPORTOFFSET = "report_value_offset";

  /**
   * The clientlog element carries its settings in the path, max_size and verbose attributes, not
   * in "value".
   */
  private static final String SYSLOG_TAG = "clientlog";
  private static final String SYSLOG_PATH_ATTRIB = "path";
  private static final String SYSLOG_SIZE_ATTRIB = "max_size";
  private static final String SYSLOG_LEVEL_ATTRIB = "verbose";
  /**
   * File name used for the log when no path is configured, or appended when the configured path is
   * a directory.
   */
  public static final String DEFAULT_SYSLOG_NAME = "OMClient.log";

  private String hostname;
  private int port;
  private String spreadsheet_path;
  private String spreadsheet_parms;
  private String language;
  private String country;
  private boolean sup_missing_rows;
  private String missing_text;
  private boolean display_alias;
  private boolean display_expected_values;
  private String syslog_path;
  private int syslog_size;
  private int syslog_setting;
  private double report_value_offset;

  /**
   * Defaults stay in effect for any tag missing from the file; display_expected_values keeps
   * Java's default of false.
   */
  public OMCltConfig() {
    hostname = null;
    port = OMSvrConnMgr.DEFAULT_PORT;
    spreadsheet_path = null;
    spreadsheet_parms = null;
    language = null;
    country = null;
    sup_missing_rows = true;
    missing_text = null;
    display_alias = false;
    syslog_path = null;
    syslog_size = 1000000;
    syslog_setting = OMComSyslog.SYSLOG_NONE;
    report_value_offset = 0.00001;
  }

  /**
   * Reads and validates settings in a fixed order. Each setting must be valid or the method
   * throws, so an earlier setting may already be stored when a later one fails.
   */
  public void LoadXML(String xmlFile) throws IOException {
    Document doc = null;
    NodeList nodes = null;
    Element el = null;
    String strValue;
    String strTmp;
    File objFile;
    String str = null;
    char ch = 0;

    // ARBORPATH is trimmed and stripped of one trailing separator so that joining it with "bin"
    // does not double the separator.
    String arborPath = OMJniOlapApi.GetEnv("ARBORPATH");
    if (arborPath != null) {
      arborPath = arborPath.trim();
    }
    if (arborPath != null && arborPath.length() > 0) {
      ch = arborPath.charAt(arborPath.length() - 1);
      if (ch == File.separatorChar || ch == '/' || ch == '\\') {
        arborPath = arborPath.substring(0, arborPath.length() - 1);
      }
    }

    // Without ARBORPATH the file name is used as given, relative to the working directory.
    // Otherwise it is looked up under the bin folder, e.g. "C:\ess\" becomes "C:\ess\bin\"
    // followed by the file name on Windows.
    if (arborPath == null || arborPath.length() == 0) {
      str = xmlFile;
      syslog_path = DEFAULT_SYSLOG_NAME;
    } else {
      StringBuffer buffer = new StringBuffer(arborPath);

      buffer.append(File.separator);
      buffer.append("bin");
      buffer.append(File.separator);
      buffer.append(xmlFile);
      str = buffer.toString();
      buffer.delete(0, buffer.length());
      buffer = null;
    }

    //Parse the XML configuration file
    DOMParser parser = new DOMParser();

    // Any parse or open failure is wrapped in an IOException built from resource message 1400 and
    // the underlying exception's message.
    try {
      parser.parse(new InputSource(new FileInputStream(str)));
      doc = parser.getDocument();
    } catch (Exception e) {
      str = OMComResource.insertTokens(OMComResource.getMessage(1400),
                                       new Object[] {e.getMessage()});
      throw new IOException(str);
    }

    doc.getDocumentElement();

    // olap_miner_server
    nodes = doc.getElementsByTagName(TAG_OMINER_SERVER);
    // A missing server tag falls back to "localhost", but a present tag with an empty value is an
    // error.
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strTmp = el.getAttribute("value");
      if (strTmp == null || strTmp.length() <= 0) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strTmp, TAG_OMINER_SERVER});
        throw new IOException(str);
      }
      hostname = strTmp;
    } else {
      hostname = "localhost";
    }

    // port
    nodes = doc.getElementsByTagName(TAG_PORT);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strTmp = el.getAttribute("value");
      if (strTmp == null || strTmp.length() <= 0) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strTmp, TAG_PORT});
        throw new IOException(str);
      }
      // The text must be a plain integer; "80a" throws instead of keeping the default port.
      try {
        port = Integer.parseInt(strTmp);
      } catch (NumberFormatException ne) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strTmp, TAG_PORT});
        throw new IOException(str);
      }
    } else {
      port = OMSvrConnMgr.DEFAULT_PORT;
    }

    // language
    nodes = doc.getElementsByTagName(TAG_LANGUAGE);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strTmp = el.getAttribute("value");
      // Only a five-character value is split. "en_US" gives language "en" and country "US", and
      // the middle character is skipped. Any other length silently leaves both as they were.
      if (strTmp != null && strTmp.length() == 5) {
        language = strTmp.substring(0, 2);
        country = strTmp.substring(3);
      }
    }

    // spreadsheet
    nodes = doc.getElementsByTagName(TAG_SPREADSHEET);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strValue = el.getAttribute("value");
      if (strValue == null || strValue.trim().equals("")) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_SPREADSHEET});
        throw new IOException(str);
      }
      spreadsheet_path = strValue;
      // The parms attribute is read only when a spreadsheet tag is present; otherwise
      // spreadsheet_parms keeps its earlier value.
      spreadsheet_parms = el.getAttribute(TAG_SPREADSHEET_PARMS);
    } else {
      // With no spreadsheet tag, the path comes from GetLotusPath, and GetExcelPath is tried only
      // when that result is null or blank.
      spreadsheet_path = OMJniOlapApi.GetLotusPath();
      if (spreadsheet_path == null || spreadsheet_path.trim().equals("")) {
        spreadsheet_path = OMJniOlapApi.GetExcelPath();
      }
    }

    // sup_missing_rows
    nodes = doc.getElementsByTagName(TAG_SUPMISSINGROWS);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strValue = el.getAttribute("value");
      // Accepts only true or false, ignoring case and surrounding spaces, so " TRUE " gives true
      // and "yes" throws.
      if (strValue == null ||
          strValue.trim().equalsIgnoreCase("true") == false &&
          strValue.trim().equalsIgnoreCase("false") == false) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new
                                         Object[] {strValue, TAG_SUPMISSINGROWS});
        throw new IOException(str);
      }
      sup_missing_rows = Boolean.valueOf(strValue.trim()).booleanValue();
    }

    // missing_text
    nodes = doc.getElementsByTagName(TAG_MISSINGTEXT);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strValue = el.getAttribute("value");
      if (strValue == null || strValue.trim().equals("")) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_MISSINGTEXT});
        throw new IOException(str);
      }
      // The text is stored untrimmed; only the blank check uses the trimmed form.
      missing_text = strValue;
    }

    // display_alias
    nodes = doc.getElementsByTagName(TAG_DISPLAYALIAS);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      // The value is lowercased and trimmed before comparison, so "True " counts as true.
      strValue = el.getAttribute("value").toLowerCase().trim();
      if (strValue == null || strValue.length() <= 0) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_DISPLAYALIAS});
        throw new IOException(str);
      }
      if (strValue.equals("true")) {
        display_alias = true;
      } else if (strValue.equals("false")) {
        display_alias = false;
      } else {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_DISPLAYALIAS});
        throw new IOException(str);
      }
    }

    // display_expected_values
    nodes = doc.getElementsByTagName(TAG_EXPECTEDVALUE);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strValue = el.getAttribute("value");
      if (strValue == null || strValue.length() <= 0) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_EXPECTEDVALUE});
        throw new IOException(str);
      }
      // Only "TEXT", in any case, turns expected values off. Every other non-empty value,
      // including " text" with a leading space, turns them on.
      if (strValue.equalsIgnoreCase("TEXT")) {
        display_expected_values = false;
      } else {
        display_expected_values = true;
      }
    }

    // report_value_offset
    nodes = doc.getElementsByTagName(TAG_REPORTOFFSET);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strValue = el.getAttribute("value");
      if (strValue == null || strValue.length() <= 0) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_REPORTOFFSET});
        throw new IOException(str);
      }
      try {
        // A negative offset is stored as its magnitude, so "-0.5" becomes 0.5.
        report_value_offset = Double.parseDouble(strValue);
        if (report_value_offset < 0)
          report_value_offset = -report_value_offset;
      } catch (NumberFormatException ne) {
        str = OMComResource.insertTokens(OMComResource.getMessage(1402),
                                         new Object[] {strValue, TAG_REPORTOFFSET});
        throw new IOException(str);
      }
    }

    // clientlog
    nodes = doc.getElementsByTagName(SYSLOG_TAG);
    if (nodes != null && nodes.getLength() > 0) {
      el = (Element) nodes.item(0);
      strTmp = el.getAttribute(SYSLOG_LEVEL_ATTRIB);
      if (strTmp != null && strTmp.length() > 0) {
        // HIGH, MEDIUM and LOW all map to the same SYSLOG_HI level. An empty verbose attribute
        // leaves the setting unchanged.
        strValue = strTmp.toUpperCase();
        if (strValue.equals("HIGH") || strValue.equals("MEDIUM") ||
            strValue.equals("LOW")) {
          syslog_setting = OMComSyslog.SYSLOG_HI;
        } else if (strValue.equals("NONE")) {
          syslog_setting = OMComSyslog.SYSLOG_NONE;
        } else {
          throw new IOException(OMComResource.getMessage(1402,
                                               new Object[] {strTmp, SYSLOG_TAG}));
        }
      }

      // The trimmed path attribute replaces any earlier log path, even when it is empty; the empty
      // case is resolved below.
      strTmp = el.getAttribute(SYSLOG_PATH_ATTRIB).trim();
      syslog_path = strTmp;

      strTmp = el.getAttribute(SYSLOG_SIZE_ATTRIB);
      if (strTmp != null && strTmp.length() > 0) {
        try {
          syslog_size = Integer.parseInt(strTmp);
        } catch (Exception e) {
          throw new IOException(OMComResource.getMessage(1402,
                                               new Object[] {strTmp, SYSLOG_TAG}));
        }
      }
    }

    // Turns the configured log path into a file. A directory gets the default name appended, e.g.
    // "C:\logs" becomes "C:\logs\OMClient.log" on Windows. A path that does not exist is created
    // as an empty file, and a failure there is reported as an invalid clientlog setting.
    if (syslog_path != null && !syslog_path.equals("")) {
      objFile = new File(syslog_path);
      if (objFile.isDirectory()) {
        StringBuffer buffer = new StringBuffer(syslog_path);

        ch = syslog_path.charAt(syslog_path.length() - 1);
        if (ch != File.separatorChar && ch != '/' && ch != '\\') {
          buffer.append(File.separator);
        }
        buffer.append(DEFAULT_SYSLOG_NAME);
        syslog_path = buffer.toString();
        buffer.delete(0, buffer.length());
        buffer = null;
      } else if (objFile.exists() == false) {
        try {
          objFile.createNewFile();
        } catch (IOException ie) {
          throw new IOException(OMComResource.getMessage(1402,
                                               new
                                               Object[] {syslog_path, SYSLOG_TAG}));
        }
      }
    } else {
      // With no log path, the log goes into the ARBORPATH directory if that exists, otherwise into
      // the default name relative to the working directory.
      if (arborPath != null && new File(arborPath).isDirectory()) {
        StringBuffer buffer = new StringBuffer(arborPath);

        ch = arborPath.charAt(arborPath.length() - 1);
        if (ch != File.separatorChar && ch != '/' && ch != '\\') {
          buffer.append(File.separator);
        }
        buffer.append(DEFAULT_SYSLOG_NAME);
        syslog_path = buffer.toString();
        buffer.delete(0, buffer.length());
        buffer = null;
      } else {
        syslog_path = DEFAULT_SYSLOG_NAME;
      }
    }

    // Fall back to defaults for invalid log settings
    if (syslog_size <= 0)
      syslog_size = 1000000;
    // A non-positive max_size falls back to the constructor's 1000000 bytes, and a setting below
    // SYSLOG_NONE falls back to SYSLOG_NONE.
    if (syslog_setting < OMComSyslog.SYSLOG_NONE)
      syslog_setting = OMComSyslog.SYSLOG_NONE;
  }

  /**
   * Returns "localhost" after a load whose file has no server tag, and null if LoadXML has not
   * run.
   */
  public String GetHostname() {
    return hostname;
  }

  public int GetPort() {
    return port;
  }

  public String GetSpreadsheetPath() {
    return spreadsheet_path;
  }

  /**
   * Null unless a spreadsheet tag was present; an empty string when that tag has no parms
   * attribute.
   */
  public String GetSpreadsheetParms() {
    return spreadsheet_parms;
  }

  public boolean GetSupMissingRows() {
    return sup_missing_rows;
  }

  public String GetMissingText() {
    return missing_text;
  }

  public boolean GetDisplayAlias() {
    return display_alias;
  }

  /**
   * False by default and after a load whose value is TEXT.
   */
  public boolean GetDisplayExpectedValue() {
    return display_expected_values;
  }

  public double GetReportValueOffset() {
    return report_value_offset;
  }

  /**
   * Null unless the language tag held exactly five characters; GetCountry follows the same rule.
   */
  public String GetLanguage() {
    return language;
  }

  public String GetCountry() {
    return country;
  }

  /**
   * After LoadXML this is the resolved file path, never empty. Before it, the path is null.
   */
  public String GetSyslogPath() {
    return syslog_path;
  }

  public int GetSyslogSize() {
    return syslog_size;
  }

  /**
   * Holds SYSLOG_HI or SYSLOG_NONE after a successful load, since the verbose attribute maps only
   * to those two levels.
   */
  public int GetSyslogSetting() {
    return syslog_setting;
  }
}
