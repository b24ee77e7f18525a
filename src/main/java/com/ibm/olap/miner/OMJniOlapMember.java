package com.ibm.olap.miner;

/**
 * Holds one outline member as a native handle plus the name, alias, formula, level, generation and
 * storage codes that initMember reads for that handle.
 */
public class OMJniOlapMember {

  private long h_member;
  private String member_name;
  private String alias;
  private String formula;
  private int level;
  private int generation;

  /* ESS_SHARE_ defines shared status of a member */
  public static final short Error               = -1;
  public static final short ESS_SHARE_DATA      = 0;
  public static final short ESS_SHARE_NEVER     = 1;
  public static final short ESS_SHARE_LABEL     = 2;
  public static final short ESS_SHARE_SHARE     = 3;
  public static final short ESS_SHARE_DYNCALCSTORE   = 4;
  public static final short ESS_SHARE_DYNCALCNOSTORE = 5;
  private int data_storage;

  /* ESS_CAT_ defines the category of a dimension */
  public static final short ESS_CAT_NONE        = 0;
  public static final short ESS_CAT_ACCOUNTS    = 1;
  public static final short ESS_CAT_TIME        = 2;
  public static final short ESS_CAT_COUNTRY     = 3;
  public static final short ESS_CAT_TYPE        = 4;
  public static final short ESS_CAT_CURPARTITION= 5;
  public static final short ESS_CAT_ATTRIBUTE   = 6;
  public static final short ESS_CAT_ATTRCALC    = 7;
  private int dimension_storage;

  /* ESS_UCALC_ defines the consolidation annotations */
  public static final short ESS_UCALC_ADD       = 0;
  public static final short ESS_UCALC_SUB       = 1;
  public static final short ESS_UCALC_MULT      = 2;
  public static final short ESS_UCALC_DIV       = 3;
  public static final short ESS_UCALC_PERCENT   = 4;
  public static final short ESS_UCALC_NOOP      = 5;
  private int consolidation;

 /* ESS_ATTRMBRDT_ defines the Essbase data types of an attribute dimension member */
  public static final short ESS_ATTRMBRDT_DOUBLE   = 8;
  public static final short ESS_ATTRMBRDT_BOOL     = 9;
  public static final short ESS_ATTRMBRDT_STRING   = 10;
  public static final short ESS_ATTRMBRDT_DATETIME = 11;
  public static final short ESS_ATTRMBRDT_NONE     = 0;
  public static final short ESS_ATTRMBRDT_AUTO     = 255;
  private int attribute_data_type;

  /**
   * Indexed by the ESS_UCALC_ codes, so ADD (0) maps to '+' and NOOP (5) maps to '~'; the order
   * must match those constants.
   */
  public static final char[] consolidationChars = { '+', '-', '*', '/', '%', '~' } ;

  // members with a hierarchy to the top of the dimension that is not (+) nor (~)
  private boolean hasNonAddNoConDescendant;

  // members with a hierarchy to the top of the dimension that is label only
  private boolean hasLabelOnlyDescendant;

  // members with a formula in the dimension
  private boolean hasFormulaDescendant;

  // indicates whether to display the alias if present
  private boolean showAlias;

  // indicates whether to display the member in the tree but not accept it as a valid member
  public boolean disable;

  // indicates whether to display the member but not accept it as a valid member
  public boolean memberOnly;

  /**
   * Native; apart from h_member, the member fields are assigned nowhere else in this class's Java
   * code.
   */
  private native void initMember( OMJniOlapApi api, long hMember )
    throws OMComJniOlapException;

 public OMJniOlapMember( OMJniOlapApi api, long hMember )
  throws OMComJniOlapException
 {
    super();
    h_member = hMember;
    initMember( api, hMember );

    // Assigned after initMember, so these values hold whatever the native call stored in them.
    showAlias = true;

    // memberOnly defaults to false
    memberOnly = false;
    disable = false;
  }

  // copy constructor
  public OMJniOlapMember( OMJniOlapMember aMember) {
    // alias and formula may be null and stay null in the copy; member_name is copied without a
    // check, so it must be non-null.
    h_member = aMember.h_member;
    member_name = new String( aMember.member_name);
    if ( aMember.alias != null) {
      alias = new String( aMember.alias);
    }
    if ( aMember.formula != null) {
      formula = new String( aMember.formula);
    }
    level = aMember.level;
    generation = aMember.generation;
    data_storage = aMember.data_storage;
    attribute_data_type = aMember.attribute_data_type;
    dimension_storage = aMember.dimension_storage;
    consolidation = aMember.consolidation;
    hasNonAddNoConDescendant = aMember.hasNonAddNoConDescendant;
    hasLabelOnlyDescendant = aMember.hasLabelOnlyDescendant;
    hasFormulaDescendant = aMember.hasFormulaDescendant;

    // The copy always starts with the alias shown and enabled, whatever the source had; memberOnly
    // is kept.
    showAlias = true;
    
    disable = false; // by default enable
    memberOnly = aMember.memberOnly;
  }
  
 public long get_h_member()     { return h_member; }
 public String getMemberName()  { return member_name; }
 public String getAlias()       { return alias; }
 public String getFormula()     { return formula; }
 public int getLevel()          { return level; }
 public int getDataStorage()    { return data_storage; }
 public int getDimensionType()  { return dimension_storage; }
 /**
  * consolidation must be 0..5; any other value throws ArrayIndexOutOfBoundsException.
  */
 public char getConsolidationChar() { return consolidationChars[ consolidation ]; }
 public int getGeneration()     { return generation; }
 // members with a hierarchy to the top of the dimension that is not (+) nor (~)
 public boolean hasNonAddNoConDescendant() { return hasNonAddNoConDescendant; }

 // members with a hierarchy to the top of the dimension that is label only
 public boolean hasLabelOnlyDescendant() { return hasLabelOnlyDescendant; }

 // members with a formula in the dimension
 public boolean hasFormulaDescendant() { return hasFormulaDescendant; }

 /**
  * Example: name Sales, generation 2, consolidation 0, accounts dimension, alias Rev gives "Sales
  * (+)  (<alias label> Rev) {<accounts label>}", with two spaces after "(+)".
  */
 public String toString()    { 
   StringBuffer sb = new StringBuffer(member_name);
   
   // generation 1 is the dimension
   if ( (this.generation != 1) && (dimension_storage != ESS_CAT_ATTRIBUTE) ) {
      sb.append(" ("); 
      sb.append(consolidationChars[consolidation]);
      sb.append(") ");
   }

   if ( showAlias && (this.alias != null) ) {
      sb.append(" (");  // Alias:
      sb.append( OMComResource.getPanelText("OM_LBL_ALIAS"));
      sb.append(" ");
      sb.append(this.alias);
      sb.append(")");
   }

   // The accounts tag and the attribute tag never both appear.
   if ( dimension_storage == ESS_CAT_ACCOUNTS ) {
      sb.append(" {");
      sb.append(OMComResource.getPanelText("OM_LBL_ACCOUNTS")).append("}");
   }
   // generation 1 is the dimension name
   else if ( (dimension_storage == ESS_CAT_ATTRIBUTE)  && (this.generation == 1) )
   {
     sb.append(" {").append(OMComResource.getPanelText("OM_LBL_ATTRIBUTE")).append("}");
     sb.append(" (").append( OMComResource.getPanelText("OM_LBL_TYPE") ).append(": ");
     // ESS_ATTRMBRDT_NONE, ESS_ATTRMBRDT_AUTO and any other value add no type text, leaving an
     // empty type in the parentheses.
     switch ( attribute_data_type ) {
       case ESS_ATTRMBRDT_STRING:
        sb.append(OMComResource.getPanelText("OM_LBL_TEXT"));  // Text
         break;
       case ESS_ATTRMBRDT_DOUBLE :
        sb.append(OMComResource.getPanelText("OM_LBL_NUMERIC"));  // Numeric
         break;
       case ESS_ATTRMBRDT_DATETIME :
        sb.append(OMComResource.getPanelText("OM_LBL_DATE"));  // Date
         break;
       case ESS_ATTRMBRDT_BOOL :
        sb.append(OMComResource.getPanelText("OM_LBL_BOOLEAN"));  // Boolean
         break;
     }
     sb.append(")");
   }
   if ( data_storage == ESS_SHARE_LABEL )
    {
     sb.append(" (");
     sb.append(OMComResource.getPanelText("OM_LBL_LABEL_ONLY"));  // Label Only
     sb.append(")");
    }

   if ( formula != null ) 
    {
     sb.append(" ").append(formula);
    }
    return sb.toString();
   }
}
