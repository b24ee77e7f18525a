package com.ibm.olap.miner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;

/**
 *  A simple log class for the OLAP Mining Server.
 *
 */
class OMSvrSyslog {
  /**
   *  Log setting, no log at all.
   */
  public static final int SYSLOG_NONE = 0;
  
  /**
   *  Log setting, log user actions, and log error messages.
   */
  public static final int SYSLOG_LOW = 1;
  
  /**
   *  Log setting, log request and reply messages.
   */
  public static final int SYSLOG_MED = 2;
  
  /**
   *  Log setting, log every thing.
   */
  public static final int SYSLOG_HI  = 3;
  
  // main log file
  //
  static String fname = "OMServer.log";

  // reference to the system log file

  static File syslog = null;

  // legal log size

  static int max_size = OMSvrConnMgr.DEFAULT_SYSLOG_SIZE;

  // default to minimum logging

  static int setting = SYSLOG_LOW;
  
  
  /**
   * A null name keeps the current file name. The file is created if missing, and an existing file
   * is appended to.
   */
  static void Init(String log_file_name) 
    throws IOException {
    if (log_file_name != null)
      fname = log_file_name;
  
    try {
      Create();
     }
    catch (IOException e) {
      throw e;
     }
   }
  
  static void Create()
    throws IOException {
    try {
      syslog = new File(fname);
      
      if (!syslog.exists()) syslog.createNewFile();
     }
    catch (IOException e) {
      throw e;
     }
   }

  /**
   * Keeps a single backup: an older .bak is removed first. If the rename fails the current log is
   * deleted, so logging restarts empty either way. A failed re-create is ignored here.
   */
  static void Reset() {
    if (syslog == null) return;

    File old_file = new File(fname+".bak");

    if (old_file.exists()) old_file.delete();

    if (!syslog.renameTo(old_file)) syslog.delete();

    // try to re-create
    try {
      Create();
     }
    catch (IOException e1) {  }
   }

  /**
   *  Set the log size 
   *  @param size the maximum allowable log size.
   */
  public static void SetSize(int size) {
    // Checked before every write. With 0 or less, any non-empty log is rotated before each line.
    max_size = size;
   }

  /**
   *  Set the log setting, also called log level.
   *  Use one of these:
   *  <UL>
   *  <LI><CODE>OMSvrSyslog.SYSLOG_NONE</CODE>
   *  <LI><CODE>OMSvrSyslog.SYSLOG_LOW</CODE>
   *  <LI><CODE>OMSvrSyslog.SYSLOG_MED</CODE>
   *  <LI><CODE>OMSvrSyslog.SYSLOG_HI</CODE>
   *  </UL>
   *  @param set log setting, see the class description.
   */
  public static void SetSetting(int set) {
    // Any value of 0 or less silences all logging. Values above SYSLOG_HI behave like it.
    setting = set;
   }

  /**
   * Until Init has run, lines go to standard out. The size test comes before the write, so the
   * file can pass max_size by one line. With max_size 1000000, a file at 999990 bytes takes a
   * 50-byte line to 1000040 and rotates on the next write.
   */
  static void Write(String line) {
    // don't do anything if required
    //
    if (setting <= 0) return;

    // if log isn't initialized, write to standard out
    //
    if (syslog == null) {
      System.out.print(line);
      return;
     }

    if (IsTooBig()) Reset();

    PrintStream ps;
    try {
      // The file is opened and closed per line. An open failure drops the line silently.
      ps = new PrintStream(new FileOutputStream(fname, true));
     }
    catch (IOException e) { return; }

    ps.print(line);
    ps.flush();
    ps.close();
   }

  static boolean IsTooBig() {
    if (syslog == null) return false;

    // Strictly greater: a file exactly at max_size is not rotated.
    return (syslog.length() > max_size);
   }

  static void Log(OMSvrConnHandler conn_handler, String text) {
    LogChar(conn_handler, text + System.getProperty("line.separator"));
   }

  static void LogChar(OMSvrConnHandler conn_handler, String text) {
    // Lines without a connection get seven spaces as the user field, as "[user][timestamp]text".
    String user_name = "       ";
    if (conn_handler != null) user_name = conn_handler.olap_user;
    Write("[" + user_name + "]"+"[" + OMComSvrToolbox.Mk_Timestamp() + "]" + text);
   }

  static void LogRequest(OMSvrConnHandler conn_handler, OMSvrCommand command) {
    // Below SYSLOG_MED no requests are logged. If the command or its request is null, only
    // "REQUEST " is written.
    if (setting < SYSLOG_MED) return;

    String request_messg = "REQUEST ";
    if (command != null && command.request != null) {
      request_messg += "["+command.command+"]:";

      if (setting >= SYSLOG_HI) {
        // For login the last parameter is left out, so one more value than the others is skipped.
        if (command.command.equals("login")) {
          // the last login parameter is not logged
          for (int i=0; i<command.request.size()-1; i++)
            request_messg += "\'" + command.request.get(i) + "\'" + " ";
         }
        else {
          for (int i=0; i<command.request.size(); i++) 
            request_messg += "\'" + command.request.get(i) + "\'" + " ";
         }
       }
     }

    Log(conn_handler, request_messg);
   }

  static void LogReply(OMSvrConnHandler conn_handler, OMSvrCommand command) {
    if (setting < SYSLOG_MED) return;

    String reply_messg = "REPLY ";
    if (command != null && command.reply != null) {
      reply_messg += "["+command.command+"]:";

      // Reply values are written only at SYSLOG_HI. At SYSLOG_MED only the command name appears.
      if (setting >= SYSLOG_HI) {
        for (int i=0; i<command.reply.size(); i++) 
          reply_messg += "\'" + command.reply.get(i) + "\'" + " ";
       }
     }

    Log(conn_handler, reply_messg);
   }
   /**
    *  Log activity/error messages, this method saves calls by setting 
    *  the <code>conn_handler</code> parameter to <code>null</code>.
    *  Message is written when current log setting is at least 
    *  <code>OMSvrSyslog.SYSLOG_LOW</code>.
    *  @param text text message to be written into log file.
    */
   public static void LogActivity(String text) {
    LogActivity(null, text);
   }
    
   /**
    *  Log activity/error messages.
    *  Message is written when current log setting is at least 
    *  <code>OMSvrSyslog.SYSLOG_LOW</code>.
    *  @param conn_handler the connection handler associated with this
    *                      log file operation, can be <code>null</code>.
    *  @param text text message to be written into log file.
    */
  public static void LogActivity(OMSvrConnHandler conn_handler, String text) {
   if (setting < SYSLOG_LOW) return;
   Log(conn_handler, text);
   }

   /**
    *  Log activity/error messages with parameters.
    *  Message is written when current log setting is at least 
    *  <code>OMSvrSyslog.SYSLOG_LOW</code>.
    *  @param conn_handler the connection handler associated with this
    *                      log file operation, can be <code>null</code>.
    *  @param text text message to be written into log file.
    *  @param messg_params parameters to be inserted into the log message,
    *                      placeholders of the form <code>{n}</code> 
    *                      will be replaced with 
    *                      <code>messg_params[n]</code>.
    */

   public static void LogActivity(OMSvrConnHandler conn_handler, 
                                  String text, Object[] messg_params) {
   if (setting < SYSLOG_LOW) return;
   // MessageFormat treats single quotes as escapes and braces as placeholders. An apostrophe or
   // stray brace in text changes or breaks the output.
   MessageFormat mf = new MessageFormat(text);
   Log(conn_handler, mf.format(messg_params));
   }


   /**
    *  Log deubg messages without a line break. Message is written when
    *  current log setting is at least <code>OMSvrSyslog.SYSLOG_HI</code>.
    *  @param text text message to be written into log file.
    */
  public static void LogDebugChar(String text) {
   if (setting < SYSLOG_HI) return;
   LogChar(null, text);
  }

   /**
    *  Log deubg messages. Message is written when current log setting is
    *  at least <code>OMSvrSyslog.SYSLOG_HI</code>.
    *  @param conn_handler the connection handler associated with this
    *                      log file operation, can be <code>null</code>.
    *  @param text text message to be written into log file.
    */
  public static void LogDebug(OMSvrConnHandler conn_handler, String text) {
   if (setting < SYSLOG_HI) return;
   Log(conn_handler, text);
  }

  /**
   *  Log detailed debug messages.
   *  Message is written when current log setting is
   *  at least <code>OMSvrSyslog.SYSLOG_HI</code>.
   *  @param conn_handler the connection handler associated with this
   *                      log file operation, can be <code>null</code>.
   *  @param text text message to be written into log file.
   *  @param messg_params parameters to be inserted into the log message,
   *                      placeholders of the form <code>{n}</code> 
   *                      will be replaced with 
   *                      <code>messg_params[n]</code>.
   */
  public static void LogDebug(OMSvrConnHandler conn_handler,
                              String text, Object[] messg_params) {
   if (setting < SYSLOG_HI) return;
   MessageFormat mf = new MessageFormat(text);
   Log(conn_handler, mf.format(messg_params));
   }

  /**
   * Writes 1000 numbered lines to the file "abc" with a 10000000-byte cap.
   */
  public static void main(String[] args) {
    try {
      Init("abc");
     }
    catch (IOException ioe) { return; }
    
    SetSize(10000000);

    for (int i=0; i<1000; i++)
      Log(null, i+"");
   }
 }
