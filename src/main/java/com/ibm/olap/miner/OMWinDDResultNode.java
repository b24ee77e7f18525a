/*
 * Holds a name and an icon for one tree entry, together with references to the application,
 * database and parent DD tree nodes above it, so code acting on this entry can reach every level
 * of its context without walking the tree; toString gives the node text.
 */
package com.ibm.olap.miner;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class OMWinDDResultNode
{
   String ddResultName;
   DefaultMutableTreeNode appNode;
   DefaultMutableTreeNode dbNode;
   /**
    * The DD node this entry sits under; the getter below returns it as given.
    */
   DefaultMutableTreeNode ddNode;
   Icon ddResultIcon;

   public OMWinDDResultNode(String ddResultName, DefaultMutableTreeNode appNode, DefaultMutableTreeNode dbNode, 
                            DefaultMutableTreeNode ddNode, Icon ddResultIcon)
   {
      this.ddResultName = ddResultName;
      this.appNode = appNode;
      this.dbNode = dbNode;
      this.ddNode = ddNode;
      this.ddResultIcon = ddResultIcon;
   }

   public DefaultMutableTreeNode getAppNode()
   {
      return appNode;
   }
   
   public DefaultMutableTreeNode getDbNode()
   {
      return dbNode;
   }
   
   public DefaultMutableTreeNode getDDNode()
   {
      return ddNode;
   }
   
   public String toString()
   {
      return ddResultName;
   }
   
   public Icon getIcon()
   {
      return ddResultIcon;
   }
}
