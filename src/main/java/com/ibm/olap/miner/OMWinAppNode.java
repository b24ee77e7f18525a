/*
 * Holds the display name and the collapsed and expanded icons of one application entry in the
 * tree; toString returns the name, so the name is the node's text.
 */
package com.ibm.olap.miner;

import javax.swing.Icon;

public class OMWinAppNode
{
   String appName;
   Icon appIcon;
   Icon appExpandedIcon;

   public OMWinAppNode(String appName, Icon appIcon, Icon appExpandedIcon)
   {
      this.appName = appName;
      this.appIcon = appIcon;
      this.appExpandedIcon = appExpandedIcon;
   }

   public String toString()
   {
      return appName;
   }

   public Icon getIcon()
   {
      return appIcon;
   }

   public Icon getExpandedIcon()
   {
      return appExpandedIcon;
   }
}
