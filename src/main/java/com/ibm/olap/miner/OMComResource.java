package com.ibm.olap.miner;

import java.awt.ComponentOrientation;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message bundles are loaded on first use and then kept. Server return codes are strings; local
 * codes such as RC_INVALID_CLIENT_COMMAND are ints.
 */
public class OMComResource {

  private static ResourceBundle panel_text = null;
  private static ResourceBundle svr_text = null;
  private static ResourceBundle message_text = null;
  private static ResourceBundle idmf_message_text = null; // IDMF messages start with 8

  /**
   * MSG_IsLocked positive response.
   */
  public static final String MSG_ISLOCKED_TRUE = "Y";

  /**
   * MSG_IsLocked negative response.
   */
  public static final String MSG_ISLOCKED_FALSE = "N";

  /**
   * EndOfConnect RC.
   */
  public static final String RC_END_OF_CONNECT = "-999";

  /**
   * Success server RC.
   */
  public static final String RC_SUCCESS = "0";

  /**
   * Generic olap error.
   */
  public static final String RC_OLAP_ERROR = "1";

  /**
   * Connection is in an invalid state for the request.
   */
  public static final String RC_INVALID_STATE = "2";

  /**
   * Server IO error.
   */
  public static final String RC_SERVER_IO_ERROR = "3";

  /**
   * Client IO error.
   */
  public static final String RC_CLIENT_IO_ERROR = "4";

  /**
   * The request cannot be handled as the resource is locked.
   */
  public static final String RC_LOCKED = "5";

  /**
   * Request not appropriate for connection type.
   */
  public static final String RC_INVALID_REQUEST = "6";

  /**
   * User does not have access to resource
   */
  public static final String RC_NO_ACCESS = "7";

  /**
   * Invalid client command local return code.
   */
  public static final int RC_INVALID_CLIENT_COMMAND = 8;

  // Different from the server's ioException
  /**
   * Empty server reply local return code.
   */
  public static final int RC_EMPTY_SERVER_REPLY = 9;

  /**
   * Successful initialization.
   */
  public static final String RC_INIT_SUCCESS = "50";

  /**
   * Unsuccessful initialization.
   */
  public static final String RC_INIT_FAILED = "51";

  /**
   * InvalidAlias
   */
  public static final String RC_LOGIN_INVALID_ALIAS = "100";

  /**
   * Too many user connections.
   */
  public static final String RC_LOGIN_EXCEEDS = "111";

  /**
   * Connection already exists.
   */
  public static final String RC_CONNECT_EXISTS = "121";

  /**
   * No definition found.
   */
  public static final String RC_LISTRUN_NULL = "160";

  /**
   * Server protocol error while creating the run file.
   */
  public static final String RC_CREATERUNFILE_SERVER_PROTOCOL_ERROR = "172";

  /**
   * Analysis is running and must be stopped
   <br>
   * before you can start a new one.
   */
  public static final String RC_STARTRUN_IN_PROGRESS = "230";

  /**
   * Task count exceeds max count.
   */
  public static final String RC_STARTRUN_EXCEED = "231";

  /**
   * Error starting the analysis.
   */
  public static final String RC_STARTRUN_ERROR = "233";

  /**
   * No definition found, therefore no analysis was found to stop.
   */
  public static final String RC_STOPRUN_NOT_FOUND = "250";

  /**
   * Analysis is still alive when stopping.
   */
  public static final String RC_STOPRUN_ALIVE = "251";

  /**
   * Server list NULL.
   */
  public static final String RC_LISTOLAPSERVERS_NULL = "270";

  /**
   * Analysis name already used.
   */
  public static final String RC_COPYRUN_ALREADY_EXISTS = "350";

  /**
   * Getting the result is still in progress.
   */
  public static final String RC_GETRES_INPROGRESS = "390";

  /**
   * Getting the result failed.
   */
  public static final String RC_GETRES_FAILED = "391";

  /**
   * Getting the result was interrupted.
   */
  public static final String RC_GETRES_INTERRUPTED = "392";

  /**
   * Internal error.
   */
  public static final int INTERNAL_ERROR = 500;

  /**
   * Number of dimensions increased.
   */
  public static final int NUM_DIM_INCREASED = 506;

  /**
   * Number of dimensions changed.
   */
  public static final int NUM_DIM_CHANGED = 507;

  /**
   * a dimension has expired.
   */
  public static final int DIMENSION_EXPIRED = 508;

  /**
   * a member has expired.
   */
  public static final int MEMBER_EXPIRED = 509;

  /**
   * a member has moved.
   */
  public static final int MEMBER_MOVED = 510;

  //IO Error
  public static final int IO_ERROR = 511;

  public static String getPanelText(String key) {
    if (key == null)
      return (null);
    if (panel_text == null) {
      if ((panel_text = getBundle("OMComPanelText")) == null)
        return (null);
    }

    try {
      // A missing key yields placeholder text naming the key, not null.
      return panel_text.getString(key);
    } catch (MissingResourceException ex) {
      return ("Unable to locate panel text for [" + key + "]");
    }
  }

  public static String getMessage(String messageid) {
    String retMessage = getMessageAndCheck(messageid);

    if (retMessage == null) {
      // The id is shown with an "OM" prefix. For example, id 511 is shown as "[OM511]  " followed
      // by the text.
      return ("Unable to locate message text for [OM" + messageid + "]");
    } else {
      return "[OM" + messageid + "]  " + retMessage;
    }
  }

  public static String getMessage(int messageid) {
    return getMessage(Integer.toString(messageid));
  }

  public static String getMessage(String messageid, Object arguments[]) {
    String msg = getMessage(messageid);
    if (msg == null)
      return (null);

    // MessageFormat fills {0}, {1} and so on from the arguments. It also treats single quotes in
    // the text as quoting.
    return insertTokens(msg, arguments);
  }

  public static String getMessage(int messageid, Object arguments[]) {
    return getMessage(Integer.toString(messageid), arguments);
  }

  public static String getMessage(OMComSvrClientException e) {
    String msg = getMessage(e.rc);
    if (msg == null)
      return (null);

    return insertTokens(msg, e.tokens);
  }

  public static String getMessageAndCheck(String messageid) {
    if (messageid == null)
      return (null);
    // Check if its from IDMF messages which start with a 8
    else if (messageid.substring(0,1).equals("8")) {
      if (idmf_message_text == null) {
        if ((idmf_message_text = getBundle("IDMFMessages")) == null) {
          return (null);
        }
      }

      try {
        return idmf_message_text.getString(messageid);
      } catch (MissingResourceException ex) {
        // A missing key returns null so that callers such as getMessage can supply their own
        // fallback.
        return null;
      }
    } else {
      if (message_text == null)
        if ((message_text = getBundle("OMComMessages")) == null)
          return (null);

      try {
        return message_text.getString(messageid);
      } catch (MissingResourceException ex) {
        return null;
      }
    }
  }

  public static String insertTokens(String msg, Object arguments[]) {
    return (MessageFormat.format(msg, arguments));
  }

  public static void omTrace(String txt) {
    System.out.println(txt);
  }

  public static String getSvrText(String key) {
    return (getSvrText(key, null));
  }

  public static String getSvrText(String key, Object[] parms) {
    String ret_txt = null;

    if (key == null)
      return (null);
    if (svr_text == null) {
      if ((svr_text = getBundle("OMSvrMessages")) == null)
        return (null);
    }

    try {
      ret_txt = svr_text.getString(key);
    } catch (MissingResourceException ex) {
      ret_txt = "Server message error: No message defined for ["+key+"]";
    }

    // MessageFormat runs only when parameters are given. Text without parameters keeps its
    // apostrophes and braces literally.
    if (parms != null && parms.length > 0)
      return (MessageFormat.format(ret_txt, parms));
    else
      return (ret_txt);
  }

  public static synchronized void printSvrText(String key) {
    printSvrText(key, null);
  }

  /**
   * Synchronised on the class, so text printed by concurrent callers does not interleave.
   */
  public static synchronized void printSvrText(String key, Object[] parms) {
    String[] out_data = new String[1];

    out_data[0] = getSvrText(key, parms);

    if (out_data[0] == null)
      out_data[0] = "Error: No text found for [" + key + "]";

    OMSvrDisplayOutput.PrintTextTable(out_data);
  }

  private static ResourceBundle getBundle(String baseName) {
    return ResourceBundle.getBundle(baseName, Locale.getDefault());
  }

  /**
   * Returns resource bundle used to determine screen orientation.
   *
   * @return         resource bundle used to determine screen orientation.
   */
  public static ResourceBundle getBundleForOrientation() {
    return ResourceBundle.getBundle("OMDummyText", Locale.getDefault());
  }

  /**
   * Returns the screen orientation of the specific locale
   *
   * @return          Screen Orientation
   */
  public static ComponentOrientation getCompOrientation() {
    return ComponentOrientation.getOrientation(Locale.getDefault());
  }
}
