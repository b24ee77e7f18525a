/*
 * Holds a database name and icon, together with the application tree node that owns the database;
 * toString gives the node text shown in the tree.
 */
package com.ibm.olap.miner;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class OMWinDbNode
{
   String dbName;
   DefaultMutableTreeNode appNode;
   Icon dbIcon;

   public OMWinDbNode(String dbName, DefaultMutableTreeNode appNode, Icon dbIcon)
   {
      this.dbName = dbName;
      this.appNode = appNode;
      this.dbIcon = dbIcon;
   }

   public DefaultMutableTreeNode getAppNode()
   {
      return appNode;
   }
   
   public String toString()
   {
      return dbName;
   }
   
   public Icon getIcon()
   {
      return dbIcon;
   }
}
