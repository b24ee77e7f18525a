package com.ibm.olap.miner;

import javax.swing.Icon;

/**
 * User object of every node in the wizard's trees: a payload (an OMJniOlapMember, or a String for
 * the tree roots and labels) with the three icons OMWizTreeNodeRenderer picks from.
 */
public class OMWizIconData {
  protected Icon unexpandedIcon;
  protected Icon expandedIcon;
  protected Icon leafIcon;
  protected Object object;

  public OMWizIconData(Icon unexpandedIcon, Icon leafIcon, Icon expandedIcon, Object object) {
    this.unexpandedIcon = unexpandedIcon;
    this.leafIcon = leafIcon;
    this.expandedIcon = expandedIcon;
    this.object = object;
  }

  /**
   * Copies the data with its icons.
   */
  public OMWizIconData(OMWizIconData other) {
    this(other, other.unexpandedIcon, other.expandedIcon, other.leafIcon);
  }

  /**
   * Copies the data with other icons. A member is copied, so the copy's disable flag is its own;
   * a String is shared.
   */
  public OMWizIconData(OMWizIconData other, Icon collapsedIcon, Icon expandedIcon, Icon leafIcon) {
    this.unexpandedIcon = collapsedIcon;
    this.expandedIcon = expandedIcon;
    this.leafIcon = leafIcon;
    if (other.object instanceof OMJniOlapMember)
      this.object = new OMJniOlapMember((OMJniOlapMember) other.object);
    else
      this.object = other.object;
  }

  public Object getObject() {
    return object;
  }

  public void setIcons(Icon collapsedIcon, Icon expandedIcon, Icon leafIcon) {
    this.unexpandedIcon = collapsedIcon;
    this.expandedIcon = expandedIcon;
    this.leafIcon = leafIcon;
  }

  public Icon getUnexpandedIcon() {
    return unexpandedIcon;
  }

  public Icon getExpandedIcon() {
    return expandedIcon;
  }

  public Icon getLeafIcon() {
    return leafIcon;
  }

  /**
   * The payload's text: the member as OMJniOlapMember.toString shows it, or the label.
   */
  public String toString() {
    return object.toString();
  }
}
