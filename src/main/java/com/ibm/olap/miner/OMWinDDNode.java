/*
 * Holds a name and an icon for one tree entry, together with the application and database tree
 * nodes above it, so code acting on this entry can reach its context; toString gives the node
 * text.
 */
package com.ibm.olap.miner;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class OMWinDDNode
{
   String ddName;
   DefaultMutableTreeNode appNode;
   DefaultMutableTreeNode dbNode;
   Icon ddIcon;

   public OMWinDDNode(String ddName, DefaultMutableTreeNode appNode, 
                      DefaultMutableTreeNode dbNode, Icon ddIcon)
   {
      this.ddName = ddName;
      this.appNode = appNode;
      this.dbNode = dbNode;
      this.ddIcon = ddIcon;
   }
   
   public DefaultMutableTreeNode getAppNode()
   {
      return appNode;
   }
   
   public DefaultMutableTreeNode getDbNode()
   {
      return dbNode;
   }
   
   public String toString()
   {
      return ddName;
   }
   
   public Icon getIcon()
   {
      return ddIcon;
   }
}
