/*
 * Holds one dimension's name, type, storage type, position and member list, and renders it as a
 * dimension element of the XML document. OMComOutXml.toXml calls toXml on each dimension, which
 * calls toXml on each member in the Vector. With out_ignore set, a dimension of type "ignore"
 * yields an empty string, so it is left out.
 */
package com.ibm.olap.miner;

import java.util.Vector;

/**
 * contains the information of every dimension in dimension table.
 *
 * @see OMComSubjectMember#OMComSubjectMember(OMComSubjectMember) OMComSubjectMember
 */
public class OMComSubjectDimension {
  protected String name;

  protected String type;

  protected String storage_type;

  protected String position;

  protected Vector members;

  public final static String type_select = "select";
  public final static String type_measure = "measure";
  public final static String type_include = "include";
  public final static String type_ignore = "ignore";


  public final static String type_dense = "dense";
  public final static String type_sparse = "sparse";

  public OMComSubjectDimension() {
  }

  /**
   * Every field of s must be non-null, or this throws NullPointerException. The Vector clone is
   * shallow, so both dimensions share the same member objects.
   */
  public OMComSubjectDimension(OMComSubjectDimension s) {
    name = new String(s.name);
    type = new String(s.type);
    storage_type = new String(s.storage_type);
    position = new String(s.position);
    members = (Vector) s.members.clone();
  }

  public String toString() {
    return name;

  }

  public String toXml(boolean out_ignore) {
    if(out_ignore && type.equals(type_ignore)) {
      return "";
    }
    StringBuffer buff = new StringBuffer();
    String s = System.getProperty("line.separator");
    buff.append("    ");
    buff.append("<dimension name=\"");
    // Only the name is escaped; type, storage type and position are written as they are.
    buff.append(OMComOutXml.replaceAll(name));
    buff.append("\" type=\"");
    buff.append(type);
    buff.append("\" storage-type=\"");
    buff.append(storage_type);
    buff.append("\" position=\"");
    buff.append(position);
    buff.append("\">");
    buff.append(s);

    // Every element must be an OMComSubjectMember, or the cast throws ClassCastException.
    for (int i = 0; i < members.size(); i++) {
      buff.append(((OMComSubjectMember) members.elementAt(i)).toXml());
    }

    buff.append("    ");
    buff.append("</dimension>");
    buff.append(s);


    return buff.toString();

  }

}
