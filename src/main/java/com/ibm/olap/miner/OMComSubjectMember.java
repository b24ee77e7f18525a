package com.ibm.olap.miner;

import java.util.Vector;

/**
* In xml-document, every member has a name for output.
* Please fill this value before WriteToFile() to output the names of all members.
* non_additive_member holds the non-additive members of this member.
* If nothing in non_additive_member table at all, keep it null.
*/
  public class OMComSubjectMember
  {

    protected String name;

    protected Vector non_additive_member;

    public OMComSubjectMember(String s)
    {
      // A null name throws here.
      name = new String(s);
    }

    public OMComSubjectMember(OMComSubjectMember s)
    {
      name = new String(s.name);

      // A null list stays null, and toXml then writes no non-additive entries. A copied list
      // shares its elements.
      if (s.non_additive_member != null)
        non_additive_member = (Vector)s.non_additive_member.clone();
    }

    public String toString()
    {
      return name;
    }

    public String toXml()
    {

      String s = System.getProperty("line.separator");
      StringBuffer buff = new StringBuffer();
      buff.append("      ");
      buff.append("<member member-name =\"");
      buff.append(OMComOutXml.replaceAll(toString()));
      buff.append("\">");
      buff.append(s);
      if(non_additive_member != null)
        for(int i=0; i<non_additive_member.size(); i++) {
          buff.append("        ");
          buff.append("<non-additive-member nonadd-member-name =\"");
          // Every element of non_additive_member must be a String.
          buff.append(OMComOutXml.replaceAll((String)non_additive_member.elementAt(i)));
          buff.append("\"/>");
          buff.append(s);

       }
       buff.append("      ");
       buff.append("</member>");
      buff.append(s);
      return buff.toString();
    }
  }
