package com.ibm.olap.miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes out the XML document. First you have to instantiate OMComOutXml.
 * Then, connect the variables with other related objects together.
 * <pre>
 *    OMComOutXml  oxml = new OMComOutXml();
 * </pre>
 * <pre>
 *    oxml.version = new String("1.0");
 * </pre>
 * <pre>
 *    oxml.subject_application = new String("MyApplication");
 * </pre>
 * <pre>
 *    oxml.target_limit = new String("5");
 * </pre>
 *
 * <pre>
 *    oxml.subDimension = new OMComSubjectDimension[b.length];
 * </pre>
 * <pre>
 *    oxml.subDimension[<em>i</em>] = new OMComSubjectDimension();
 * </pre>
 * <pre>
 *    oxml.subDimension[<em>i</em>].type = new String(type[i]);
 * </pre>
 * <pre>
 *    oxml.subDimension[<em>i</em>].position = new String(position[i]);
 * </pre>
 * <pre>
 *    oxml.subDimension[<em>i</em>].members = new Vector();
 * </pre>
 * <pre>
 *    oxml.subDimension[<em>i</em>].members.addElement(new OMComSubjectMember(b[i][j]));
 * </pre>
 * Finally, to export the XML document
 * <pre>
 *    oxml.WriteToFile(false);
 * </pre>
 *
 */
public class OMComOutXml {

  // standard output parameters
  /**
   * The protected variables below are declared for the function-items in deviation-detection-interface.
   * Please fill the values before WriteToFile() to export the XML document.
   *
   * @see OMComSubjectDimension
   * @see OMComSubjectMember
   */
  protected String subject_application;

  /**
   * The attributes below are written as given, except description, which is escaped. A null value
   * appears as the text "null".
   */
  protected String subject_database;

  protected String target_limit;

  protected String version;

  protected String description;

  /**
   * Path of the file the XML document is written to.
   */
  protected String target_database;

  /**
   * Number of dimensions of type ignore.
   */
  protected int number_of_ignore;

  private boolean kernel_debug = false;

  private boolean kernel_hierarchy = true;

  /**
   * Contain subject-information in the dimension table.
   * Including type, position and members of every dimension.
   * To see all members of "dimension-table", take {@link OMComSubjectMember#OMComSubjectMember(OMComSubjectMember) } as your
   * reference.
   *
   * @see OMComSubjectMember#OMComSubjectMember(OMComSubjectMember) OMComSubjectMember
   */
  protected OMComSubjectDimension[] subDimension;

  /**
   * Creates object before passing variable.
   */
  public OMComOutXml() {
  }

  /**
   * Copy this object to another.
   * This copies every not-null value to destination OMComOutXml.
   *
   * @param s OMComOutXml to be copied.
   */
  public OMComOutXml(OMComOutXml s) {
    // A null source leaves every field at its default.
    if (s == null)
      return;
    if (s.subject_application != null)
      subject_application = new String(s.subject_application);
    if (s.subject_database != null)
      subject_database = new String(s.subject_database);
    if (s.target_limit != null)
      target_limit = new String(s.target_limit);
    if (s.version != null)
      version = new String(s.version);
    if (s.description != null)
      description = new String(s.description);
    if (s.target_database != null)
      target_database = new String(s.target_database);
    if (s.subDimension != null) {
      // Each dimension is copied through OMComSubjectDimension's copy constructor. That
      // constructor requires all of the dimension's fields to be non-null.
      subDimension = new OMComSubjectDimension[s.subDimension.length];
      for (int i = 0; i < s.subDimension.length; i++) {
        subDimension[i] = new OMComSubjectDimension(s.subDimension[i]);
      }
    }
    number_of_ignore = s.number_of_ignore;
    kernel_debug = s.kernel_debug;
    kernel_hierarchy = s.kernel_hierarchy;
  }

  /**
   * Mark if enable the function of debug information.
   *
   * @param v true indicates to export debug information
   */
  public void setDebug(boolean v) {
    kernel_debug = v;
  }

  /**
   * Return if enable the function of hierarchy information.
   *
   */
  public boolean getHierarchy() {
    return (kernel_hierarchy);
  }

  /**
   * Mark if enable the function of hierarchy information.
   *
   * @param v true indicates to export hierarchy information
   */
  public void setHierarchy(boolean v) {
    kernel_hierarchy = v;
  }

  /**
   * method to do replacement. It is provided for translating the confused
   * characters to XML readable format.
   *
   * @param s source string;
   */
  public static String replaceAll(String s) {
    StringBuffer sb = new StringBuffer(s);
    // "&" must be replaced first. Otherwise the ampersands introduced by "&lt;" and the others
    // would be escaped a second time.
    replace(sb, "&", "&amp;");
    replace(sb, "<", "&lt;");
    replace(sb, ">", "&gt;");
    replace(sb, "'", "&apos;");
    replace(sb, "\"", "&quot;");
    return sb.toString();
  }

  public static void replace(StringBuffer sb, String s1, String s2) {
    // sb is the source string & s1  and s2 target & replacement
    int targetLen = 0;
    int index = 0;
    // Each replacement grows the buffer by len. Positions come from the unchanged copy s, plus the
    // growth so far. For "&" to "&amp;" in "a&b&c", len is 4, so the second "&" at 3 is replaced
    // at 3 + 4 = 7.
    int len = s2.length() - s1.length();
    int shift = 0; // how far the buffer has grown so far
    targetLen = s1.length();
    String s = sb.toString();
    index = s.indexOf(s1);
    if (index == -1) {
      return;
    }
    while (index != -1) {
      sb.replace(index + shift, index + shift + targetLen, s2);
      // The search resumes after the matched text, so matches never overlap.
      index = s.indexOf(s1, index + targetLen);
      shift += len;
    }
  }

  /**
   * Do export the XML file to the file which has been set in <b>target_database</b>
   *
   * @param out_ignore whether to leave out the dimensions of type ignore
   * @throws IOException IO fails
   */
  protected void WriteToFile(boolean out_ignore) throws IOException {

    String charset = "UTF-8";
    try (FileOutputStream f = new FileOutputStream(new File(target_database))) {
      Writer out = new BufferedWriter(new OutputStreamWriter(f, charset));
      // The declared encoding must stay the same as the writer's charset.
      out.write("<?xml version=\"1.0\" encoding=\"" + charset + "\" ?>");
      out.write(System.getProperty("line.separator"));
      out.write(toXml(out_ignore));
      out.flush();
      out.close();

    } catch (IOException e) {
      // The error is printed and then rethrown, so callers still see the failure.
      System.out.println("File IO error: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Generates the XML document.
   * @param out_ignore whether to leave out the dimensions of type ignore
   */
  public String toXml(boolean out_ignore) {
    StringBuffer buff = new StringBuffer();

    String s = System.getProperty("line.separator");

    // subDimension must be non-null.
    int num_dim = subDimension.length;
    if (out_ignore) {
      // The count is reduced by number_of_ignore, but each dimension decides for itself whether to
      // skip. The two agree only if number_of_ignore equals the number of dimensions of type
      // ignore.
      num_dim -= number_of_ignore;
    }
    buff.append("<deviation-detection-interface");
    buff.append(s);
    buff.append("    subject-application=\"");
    buff.append(subject_application);
    buff.append("\"");
    buff.append(s);
    buff.append("    subject-database=\"");
    buff.append(subject_database);
    buff.append("\"");
    buff.append(s);

    // target-limit is the only attribute left out when null.
    if (target_limit != null) {
      buff.append("    target-limit=\"");
      buff.append(target_limit);
      buff.append("\"");
      buff.append(s);
    }
    buff.append("    version=\"");
    buff.append(version);
    buff.append("\"");
    buff.append(s);
    buff.append("    description=\"");
    // description must be non-null, because replaceAll builds a StringBuffer from it.
    buff.append(replaceAll(description));
    buff.append("\"");
    buff.append(s);
    buff.append("    debug=");
    buff.append('\"');
    buff.append(kernel_debug?"On":"Off");
    buff.append('\"');
    buff.append(s);
    buff.append("    hierarchy=");
    buff.append('\"');
    buff.append(kernel_hierarchy?"On":"Off");
    buff.append('\"');
    buff.append(s);
    buff.append("    >");
    buff.append(s);

    buff.append("  <dimension-table number-dimensions=\"");
    buff.append(String.valueOf(num_dim));
    buff.append("\">");
    buff.append(s);
    for (int i = 0; i < subDimension.length; i++) {
      buff.append(subDimension[i].toXml(out_ignore));
    }
    buff.append("  </dimension-table>");
    buff.append(s);
    buff.append("</deviation-detection-interface>");
    buff.append(s);

    return buff.toString();
  }
}
