/*
 * Looks up a help key in a resource bundle to get a help file name, then launches the browser at
 * the path returned by OMJniOlapApi on that file inside helpDir. Only Windows is handled. Other
 * systems, a null browser path or a missing browser file raise an IOException. That exception,
 * like any other failure, is shown in an error dialog and not propagated.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class OMWinHelp {
  private String helpResourceFile = new String("OMWinHelp");
  private ResourceBundle helpResMessage;

  private JFrame window;
  private String helpDir;

  public OMWinHelp(JFrame window, String helpBundleName, String helpDir) {
    this.window = window;
    this.helpDir = helpDir;
    helpResourceFile = new String(helpBundleName);

    try {
      // If loading fails, the error is shown and helpResMessage stays null, so later dispalyHelp
      // calls fail inside their try block and are reported there.
      helpResMessage = ResourceBundle.getBundle(helpResourceFile, Locale.getDefault());
    }
    catch (Exception e) {
      OMComMessageDialog.showMessageDialog(this.window, e.getLocalizedMessage(), null,
          JOptionPane.ERROR_MESSAGE, true);
    }
  }

  public void dispalyHelp(String key) {
    String helpFile;
    try {
      helpFile = new String(helpResMessage.getString(key));
      // The path ends with the separator, so "C:\help" becomes "C:\help\" and the help file name
      // is appended directly.
      String helpFilePath = new StringBuffer().append(helpDir).append(File.separator).toString();
      String browserName = null;
      String osName = new String(System.getProperty("os.name")).toLowerCase();
      if (osName.indexOf("windows") != -1) // process for windows platform
      {
        browserName = OMJniOlapApi.GetDefaultBrowserPath();
        if (browserName == null)
          throw new IOException(OMComResource.getMessage("1500"));
        File browser = new File(browserName);
        Object[] args = new Object[1];
        args[0] = browserName;
        if (browser.exists() == false)
          throw new IOException(OMComResource.insertTokens(OMComResource.getMessage("1502"), args));
        String url;
        // A browser path containing "netscape" gets a frame page with the file as its query, as in
        // "C:\help\omhptfrm.htm?page.htm". Other browsers open the file itself.
        if (browserName.toLowerCase().indexOf("netscape") != -1) {
          url = new StringBuffer().append(helpFilePath).append("omhptfrm.htm?").append(
              helpFile).toString();
          String cmdarray[] = new String[2];
          cmdarray[0] = browserName;
          cmdarray[1] = url;
          // Passing an array keeps the URL as one argument even if the path holds spaces.
          Runtime.getRuntime().exec(cmdarray);
        } else {
          url = new StringBuffer().append(helpFilePath).append(helpFile).toString();
          String cmdarray[] = new String[2];
          cmdarray[0] = browserName;
          cmdarray[1] = url;
          Runtime.getRuntime().exec(cmdarray);
        }
      } else
        throw new IOException(new StringBuffer()
            .append("Browser cannot load for '")
            .append(osName)
            .append(
                "' which doesn't contain 'Windows'")
            .toString());
    }
    catch (Exception e) {
      OMComMessageDialog.showMessageDialog(window, e.getLocalizedMessage(), null,
          JOptionPane.ERROR_MESSAGE, true);
    }
  }
}
