package com.ibm.olap.miner;

import javax.swing.Icon;

/**
 * Tree user object: toString supplies the node label and getIcon supplies the node icon.
 */
public class OMWinServerNode {
  //
  // This class represents a server node object.
  // It contains server name and icon.
  //
  String serverName;
  Icon serverIcon;

  /**
   * Constructor
   */
  public OMWinServerNode(String serverName, Icon icon) {
    this.serverName = serverName;
    this.serverIcon = icon;
  }

  /**
   * This function is required for displaying the label value of the tree node
   */
  public String toString() {
    return serverName;
  }

  /**
   * This function is required for displaying the icon image for this server node in the tree
   */
  public Icon getIcon() {
    return serverIcon;
  }
}
