/*
 * Runs a three-step modal dialog that builds or edits a mining definition for one OLAP database.
 * The constructor calls init, which parses any given XML into outValues, opens an outline session
 * through the native API, builds an outline tree that loads its children on expansion and an empty
 * selection tree, and replays saved selections; start then shows the dialog only if init got to
 * its end. Next and Back swap panels in contentPanel while wizStep tracks the page, and Finish
 * fills outValues.subDimension and calls cleanup. Each outline node holds an OMJniOlapMember whose
 * disable and memberOnly flags are shared by the selection, expansion and summary code.
 */
package com.ibm.olap.miner;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is an wizard class used to set up a mining view for a Hyperion Essbase database 
 * based on what the user chooses. It extends JDialog which enables it to show as a dialog.
 */
public class OMWizard extends javax.swing.JDialog {

	/**
	 * An object to receive client's input values and then to transfer output values
	 * to the parser.
	 */
    OMComOutXml outValues;		// Class for Xml values
	
	/**
	 * This object is used throughout the wizard for accessing the OLAP server.
	 */
	private OMJniOlapApi wizOlapApi = new OMJniOlapApi();

	/**
	 * Locale within which the wizard is running.  This is cached here 
	 * (instead of being determined locally in each method)
	 */
	public static final java.util.Locale wizLocale = java.util.Locale.getDefault();
	
	private javax.swing.JPanel contentPanel;	// the whole panel
	
	private OMWizBottomPanel bottomPanel;			// bottom panel containing navigational buttons

	private OMWizTopPanel topPanel;					// top panel of Step1
	private OMWizTopPanel topPanel2;					// top panel of Step2
	private OMWizTopPanel topPanel3;					// top panel of Step3
	private OMWizStep1MiddlePanel step1MiddlePanel;	// middle panel of Step1
	private OMWizStep2MiddlePanel step2MiddlePanel;	// middle panel of Step2
	private OMWizStep3MiddlePanel step3MiddlePanel;	// middle panel of Step3
	
	/**
	 * Icons for the trees
	 */
	public static ImageIcon expandedIcon = OMComSvrToolbox.getImageIcon("images/no_selection.gif");
	public static ImageIcon unexpandedIcon = OMComSvrToolbox.getImageIcon("images/no_selection.gif");
	public static ImageIcon leafIcon = OMComSvrToolbox.getImageIcon("images/no_selection.gif");


	/**
	 * Root of the selection tree; it holds a label string rather than a member, and its direct
	 * children are the copies that the member-only and member-with-descendants handlers insert in
	 * handle order.
	 */
	private javax.swing.tree.DefaultMutableTreeNode wizXmlTreeNode;		// Xml values and related nodes in tree view

	/**
	 * Root of the outline tree; it holds the database name, its children are the dimension nodes,
	 * and deeper levels appear only as nodes are first expanded through addFirstNodes.
	 */
	private javax.swing.tree.DefaultMutableTreeNode wizOutlineTreeNode;	// nodes for Hyperion Essbase outline

	private javax.swing.tree.DefaultMutableTreeNode wizSavedSearchNode;	// saved search data

	/**
	 * Renderer for tree views
	 */
	protected final OMWizTreeNodeRenderer wizRenderer = new OMWizTreeNodeRenderer();
		
	private JTree wizOutlineTree;										// visual tree view for outline nodes
	private JTree wizXmlTree;											// visual tree view for Xml values
	
	/**
	 * FRAMEWIDTH and FRAMEHEIGHT also act as the smallest size resizePanels allows and are the
	 * sizes centerWizard and initSearchDialog place windows by.
	 */
	public static final int FRAMEWIDTH = 640;							// width of wizard
	public static final int FRAMEHEIGHT = 460;							// height of wizard
	public static final int PANEWIDTH = 600;							// width of panels
	public static final int TOPPANEHEIGHT = 120;						// height of heading components
	public static final int MIDDLEPANEHEIGHT = 300;						// height of middle panels
	public static final int BOTTOMPANEHEIGHT = 30;						// height of button panel

	/**
	 * Used for step2 to check if <member_desc> should be enabled.
	 */
	private int numOfNonAdd = 0;
	
	/**
	 * Used for step2 to check if <member_desc> should be enabled.
	 */
	private int numOfLabelOnly = 0;
	
	/**
	 * Used for step2 to show warning message.
	 */
	private String lastNonAdd = null;
	
	/**
	 * Used for step2 to show warning message.
	 */
	private String lastLabelOnly = null;

    /**
     * Used as a counter to keep track of the current step of the wizard.
     */
	private int wizStep = 0;           // step flag
	
	/**
	 * Remember the level of the last dimension/attribute dimension selected to 
	 * implement the function of checking consistency among brother nodes.
	 */
	private int lastLevel;
	
	/**
	 * Keeps track of whether the wizard was cancelled etc.
	 */
	private int finishedOption = -1;  
	
	/**
	 * Remember the current dimension selected to implement the function of 
	 * checking consistency between brother nodes.
	 */
	private javax.swing.tree.DefaultMutableTreeNode curDimension = null;
	
	/**
	 * Array of all definitions if the tags already exist in the storage.
	 */
	private String[] definitionsList = null;
	
	/**
	 * To track wizard's operation mode - new definition or edit definition.
	 */
	private boolean editMode = false;
	
	/**
	 * A flag to indicate whether the wizard is successfully initialized.
	 */
	private boolean initSuccess = false;
	
	/**
	 * A flag to indicate whether the definition is changed. 
	 */
	private boolean definitionChanged = false;	
	
	/**
	 * Used to turn off the hierarchy option for mining definition when selected members
	 * or their descendants have formulas and the user confirms the warning.
	 */
	private boolean turnOffHierarchy = false;
	
	/**
	 * Version written into the definition.
	 */
	public final String wizVersion = "8.1";

	static {
        // load the native OLAP API library
        System.loadLibrary("OMJniOlapApi");
    }


	/**
	 * Creates an instance of the Wizard via the Toolbox where the user passes in all the necessary 
	 * parameters.
	 */
	public OMWizard(String subject_application, String subject_database,
					String xml_source, String[] dir_list, javax.swing.JFrame parent, OMCltApi client)
		throws UnsupportedEncodingException, OMComSvrClientException {

		// create the dialog owned by the given frame
		super(parent);
		
		// The encoding is handed to the API object before init logs in; when the client reports
		// none, setServerEncoding is not called at all.
		String ess_coding = client.GetServerEncoding();
		if(ess_coding != null)
			wizOlapApi.setServerEncoding(ess_coding);
		
		// extract host name, user name, password from given application
        String host_name = client.GetOlapHostname();
        String user_name = client.GetUsername();
        String password = client.GetPassword();

		// get the definitions list.
		if(xml_source == null || xml_source.equals("")) {
			// Existing definition names are fetched only for a new definition (no XML source);
			// checkAndSaveStep1 uses them to reject duplicates, and in edit mode definitionsList
			// stays null so that check is skipped.
			definitionsList = client.CListRun(subject_application, subject_database).message();
		}
		else
			definitionsList = null;
	
		// initialize the UI and open the OLAP connection
		init(host_name, user_name, password, subject_application, subject_database, 
			 xml_source, dir_list);

	}

	/**
	 * Starts the wizard after it has been initialized.
	 */
	public void start() {
		// init can return early without throwing, for an empty outline or a failed outline build,
		// after it has already torn the dialog down; initSuccess then stays false and only the
		// error message is shown here.
		if( !initSuccess) {
			showMsgAccessibleDialog(this,
									OMComResource.getMessage("3000"), 
									OMComResource.getPanelText("OM_TTL_ERROR"),
									JOptionPane.ERROR_MESSAGE);
			OMComResource.omTrace(OMComResource.getMessage("3000"));
			return;
		}
		
		// The dialog is made modal before setVisible, so setVisible blocks until cleanup hides it,
		// and a caller reads getSaveOption and getXmlContent once start returns.
		pack();     
		setSize(FRAMEWIDTH,FRAMEHEIGHT);
		setModal(true);     
		
		applyResourceBundle(OMComResource.getBundleForOrientation());
		setVisible(true);
	}

	/**
	 * Returns the save option chosen on the last step of the wizard.
	 * 
	 * @return The integer value of the chosen option, or -1 if the wizard was not finished.
	 */
	public int getSaveOption() {
		// 0 or 1 comes from the save radio group on Finish; cancel, window close, an unmatched
		// radio value or a native failure in checkAndSaveStep3 leave or reset it to -1.
		return finishedOption;
	}
	
	/**
	 * Returns the file name  for the new definition.
	 * 
	 * @return A String value representing the file name saved in the storage.
	 */
	public String getFileName() {
		// The file name is the definition name typed on step 1, which checkAndSaveStep1 stores in
		// target_database.
		if(finishedOption == -1)
			return null;
		return outValues.target_database;
	}
	
	/**
	 * Returns the XML definition as String for the new definition.
	 * 
	 * @return A String value of the XML definition.
	 */
	public String[] getXmlContent() {
		if(finishedOption == -1)
			return null;
		// The whole definition is serialized into a single-element array, with toXml called with
		// false.
		String [] ret = new String[1];
		ret[0] = outValues.toXml(false);
		return ret;
	}

	/**
	 * Returns whether or not the definition was changed.
	 * 
	 * @return A Boolean value indicating whether definition was changed.
	 */
	public boolean isDefinitionChanged() {
		// Only checkAndSaveStep3 sets this, and only in edit mode, so a new definition reports
		// false.
		return definitionChanged;
	}
	
	/**
	 * Called internally to clean up these resources and close the session with the Essbase server.
	 */
	public void cleanup() {
		// Close OLAP session
		wizOlapApi.Terminate();
		// Called by Cancel, window closing and Finish, and by error paths in init,
		// buildOutlineTree, addFirstNodes and getEquivalentNodefromTree; the owning frame must be
		// an OMWinWindow for the repaint cast to succeed.
		setVisible(false);
		((OMWinWindow)getParent()).repaintWindow();
		dispose();
		System.gc();
	}
	
	/**
	 * To create the Wizard UI and populate the tree views.
	 * 
	 * @param			host			Hyperion Essbase host name.
	 * @param			username		Hyperion Essbase login user name.
	 * @param			password		Hyperion Essbase login password.
	 * @param			application		Hyperion Essbase application name.
	 * @param			database		Hyperion Essbase database name.
	 * @param			xmlValues		XML document as a String.
 	 */
	private final void init(String host, String username, 
										String password, String application, 
										String database, String xmlValues,
										String [] xml_list) throws OMComSvrClientException {
		// A non-blank XML string puts the wizard in edit mode; the directory list, when given, is
		// passed to the parser's two-argument constructor.
		if (xmlValues!=null && !xmlValues.trim().equals("")) {
			editMode = true;
			// Parse the xml data
			OMComXmlParser parser ;
			if (xml_list == null) 
				parser = new OMComXmlParser(xmlValues);
			else
				parser = new OMComXmlParser(xmlValues, xml_list);
			// parse must run before getXmlValues, which returns the values the parse produced.
			parser.parse();
			
			// Get the Hyperion Essbase output values from parser object
			outValues = parser.getXmlValues();
			// null when the definition could not be read or parsed
			if (outValues == null)
				throw new OMComSvrClientException(500, null);
		} else {
			// A new definition starts from a blank output object seeded with the subject names, so
			// OpenOutline below opens the same database in both modes.
			editMode = false;
			outValues = new OMComOutXml();
			outValues.subject_application = application;
			outValues.subject_database = database;
		}

		// Initialize the OLAP API and connect to Hyperion Essbase
		try {
			// The session steps run in order Init, Login, OpenOutline; any native failure is
			// traced, the dialog is torn down by cleanup, and the return code and message are
			// rethrown as client error 1.
			wizOlapApi.Init();
			wizOlapApi.Login(host, username, password);
			wizOlapApi.OpenOutline(outValues.subject_application, 
								outValues.subject_database);
		} catch(OMComJniOlapException e) {
			OMComResource.omTrace("ess_rc = "+ e.ess_rc);
			OMComResource.omTrace("ess_msg= "+ e.ess_msg);
			cleanup();
			Object[] objs = {String.valueOf(e.ess_rc), e.ess_msg};
			throw new OMComSvrClientException(1, objs);
		}

		// Initialize the main panel layout
		contentPanel = new javax.swing.JPanel();
		// The content panel stacks top, middle and bottom panes vertically; setTopPane,
		// setMiddlePane and setBottomPane insert at indexes 0, 1 and 2 to keep that order.
		contentPanel.setMinimumSize(new Dimension(FRAMEWIDTH,FRAMEHEIGHT));
		contentPanel.setLayout(new javax.swing.BoxLayout(contentPanel, 
										 javax.swing.BoxLayout.Y_AXIS));

		// Add a window closing event handler
		addWindowListener(new WindowAdapter() {
			// Closing the window acts like Cancel: finishedOption stays -1 unless Finish has
			// already set it.
			public void windowClosing(WindowEvent evt) {
				cleanup();              
			}
		});

		// Create and initialize Wizard's panels
		
		bottomPanel = new OMWizBottomPanel(this);
		
		// The panels for all three steps are built once here and only swapped later, so field
		// contents and tree selections survive Back and Next.
		topPanel = new OMWizTopPanel(1, this);
		topPanel2 = new OMWizTopPanel(2, this);
		topPanel3 = new OMWizTopPanel(3, this);

		// Construct/Populate the tree views/tables
		if (buildOutlineTree() == -1)
		{
			// buildOutlineTree has already shown its message and called cleanup; returning here
			// leaves initSuccess false so start reports message 3000.
			return;
		}
		// The selection tree must exist before the step-2 panel is built, since that panel
		// receives both trees.
		buildXmlTree();
		step1MiddlePanel = new OMWizStep1MiddlePanel(outValues, this);
		step2MiddlePanel = new OMWizStep2MiddlePanel(wizOutlineTree, wizXmlTree, this);
		step3MiddlePanel = new OMWizStep3MiddlePanel(wizRenderer, this);
		
		// Accessibility text for each middle panel is taken from its heading panel, so the heading
		// panels must exist first.
		initAccessibility();
    	
		// Add listeners for the buttons
		initBottomPanel();
		// Button listeners are attached before initTrees because initTrees replays saved
		// selections by calling doClick on the step-2 buttons.
		initStep2MiddlePanel();
		// A saved deviation limit is restored into the step-3 field; a new definition leaves the
		// field as the panel built it.
		if(outValues.target_limit != null)
			step3MiddlePanel.deviationsField.setText(outValues.target_limit);
		initSearchDialog();		

		// In edit mode this selects and re-adds the saved members; the listeners wired above must
		// already be in place.
		initTrees(xmlValues);

		// Add listeners for ourselves
		initWizardEvents();

		// Fill the Horizontal panels with panels
		wizStep = 1;
		// The step counter is set to 1 before the first panes are placed, since the navigation
		// handlers switch on it.
		setTitle(OMComResource.getPanelText("OM_TTL_PANEL_1"));
		setTopPane(topPanel);
		setMiddlePane(step1MiddlePanel);
		setBottomPane(bottomPanel);
		setContentPane(contentPanel);

		// Setup initial focus
		setFocus(wizStep);
		// Centering uses the fixed frame size, not the packed size, because start applies
		// FRAMEWIDTH by FRAMEHEIGHT afterwards.
		centerWizard();
		// Reached only when every step above has finished without an early return or exception.
		initSuccess = true;
	}
	
	private final void initTrees(String xmlValues) throws OMComSvrClientException {
		// Each entry is a two-string pair, dimension then member, so every unmatched saved item
		// can be reported together in one warning at the end.
		Vector notexistList = new Vector();		// dimension name/member name
	
		if (editMode) {
			// Populate and adjust Xml Tree View
			int dimensionIndex;   //dimension index
			long h_member;	
			
			if (outValues == null) {
				Object[] objs = {xmlValues};
				throw new OMComSvrClientException(3006, objs);
			}
			// Saved dimensions are matched to outline dimension nodes by name ignoring case; a
			// missing dimension is recorded with its own name in both halves of the pair.
			for (dimensionIndex=0; 
				outValues.subDimension!=null && dimensionIndex<outValues.subDimension.length;
				dimensionIndex++) {
				OMComSubjectDimension dimension = outValues.subDimension[dimensionIndex];		
				String dimensionName = dimension.name;

				DefaultMutableTreeNode dimNode = GetDimensionNode(dimensionName);
				if(dimNode == null) {
					// toolbox return error message if member does not exist
					String[] one_pair = new String[2];
					one_pair[0] = dimensionName;
					one_pair[1] = dimensionName;	
					notexistList.add(one_pair);
				} else {					
					OMJniOlapMember dimObj = getMemberfromNode(dimNode);
					// The search for each saved member starts from h_member; after a match it
					// moves to the node after that member, so saved members of one dimension are
					// looked up in sequence.
					h_member = dimObj.get_h_member();

				// Adjust Scroll Path and Make selection 
					long[] pathList;
					for (int memberIndex=0; memberIndex<dimension.members.size(); 
						 memberIndex++) {  
						try {
							// pathList holds handles from the dimension down to the found member,
							// the order getNodefromPath consumes; null means no match.
							pathList = wizOlapApi.SearchAndGetPath(h_member, dimension.members.elementAt(memberIndex).toString(), 1);
							if(pathList == null) // toolbox return error message if member does not exist
							{
								// add to unexist list for respond
								String[] one_pair = new String[2];
								one_pair[0] = dimensionName;
								one_pair[1] = dimension.members.elementAt(memberIndex).toString();
								notexistList.add(one_pair);
								continue;
							}
							String name = wizOlapApi.GetMemberNamefromHandle(pathList[0]);
							// A match whose first handle names another dimension counts as not
							// found here; for example a saved Market member Jan found only under
							// Year is reported as Market/Jan.
							if(!dimensionName.equalsIgnoreCase(name))
							{
								String[] one_pair = new String[2];
								one_pair[0] = dimensionName;
								one_pair[1] = dimension.members.elementAt(memberIndex).toString();
								notexistList.add(one_pair);
								continue;
							}
							 											
							// Passing true makes getNodefromPath expand and collapse each
							// ancestor, which triggers outlineTreeWillExpand to load the next
							// level before descending.
							DefaultMutableTreeNode node = getNodefromPath(wizOutlineTree, 
																pathList, true);
							TreePath path = new TreePath(node.getPath());
							// Selecting the node fires outlineTreeValueChanged, which enables or
							// disables the step-2 buttons; doClick does nothing on a disabled
							// button, so the replay depends on that enabling. Types select and
							// measure replay as member-only, include as member-with-descendants,
							// and any other type adds nothing.
							wizOutlineTree.setSelectionPath(path);
							h_member = wizOlapApi.GetNextNode(getMemberfromNode(node).get_h_member());

							//Make selection
							if (dimension.type.equals("select"))	      // member_only
								step2MiddlePanel.memberonlyButton.doClick();
							else if (dimension.type.equals("include")) // member_desc
								step2MiddlePanel.memberdescButton.doClick();
							else if (dimension.type.equals("measure"))
								step2MiddlePanel.memberonlyButton.doClick();
						} catch (OMComJniOlapException e) {
							// A native error on one saved member is printed and the loop moves on
							// to the next member.
							e.printStackTrace();
						}
					}
				}
			}
			if(notexistList.size() > 0) {
				StringBuffer msg = null;
				// Message 3002 is used for several missing items and 3001 for one; each pair is
				// appended on its own line as dimension/member.
				if(notexistList.size() > 1)				// more than 1 not found member
					msg = new StringBuffer(OMComResource.getMessage("3002"));
				else
					msg = new StringBuffer(OMComResource.getMessage("3001"));
				for(int i=0; i<notexistList.size(); i++) 
				{
					String[] one_pair = (String[])notexistList.elementAt(i);
					msg.append("\n");							
					msg.append(one_pair[0]);
					msg.append("/");								
					msg.append(one_pair[1]);
				} 
				showMsgAccessibleDialog(this, msg.toString(), 
											  OMComResource.getPanelText("OM_TTL_ERROR"),
											  JOptionPane.WARNING_MESSAGE);
				msg.delete(0, msg.length());
				msg = null;
			}
		}
	}
	
	/**
	 * Every top pane takes topPanel's current sizes, with the maximum equal to the minimum so the
	 * vertical box cannot stretch it; the previous top pane must already be removed, since this
	 * inserts at index 0.
	 */
	private void setTopPane(javax.swing.JComponent pane) {
		pane.setPreferredSize(topPanel.getPreferredSize());
		pane.setMinimumSize(topPanel.getMinimumSize());
		pane.setMaximumSize(topPanel.getMinimumSize());
		contentPanel.add(pane, 0);
		pane.paintImmediately(pane.getVisibleRect());
	}
	
	/**
	 * Middle panes take step1MiddlePanel's sizes, which resizePanels keeps current; no maximum is
	 * set here, unlike the top pane.
	 */
	private void setMiddlePane(javax.swing.JComponent pane) {
		pane.setPreferredSize(step1MiddlePanel.getPreferredSize());
		pane.setMinimumSize(step1MiddlePanel.getMinimumSize());
		contentPanel.add(pane, 1);
		pane.paintImmediately(pane.getVisibleRect());
	}
	
	/**
	 * The bottom pane is added once during init and stays in place while the other two panes are
	 * swapped.
	 */
	private void setBottomPane(javax.swing.JComponent pane) {
		contentPanel.add(pane, 2);
	}
	
	/**
	 * Called on every resize; sizes below the frame minimum are raised to it, panels get the width
	 * minus 30, and middle panels get height minus bottom height minus 45 minus their top height.
	 * For 800 by 600 with a 30-high bottom and 120-high top: rest is 525 and the middle pane is
	 * 770 by 405.
	 */
	private void resizePanels(Dimension new_size) {
				
		int width = (int)new_size.getWidth();
		int height = (int)new_size.getHeight();
		
		if(width < FRAMEWIDTH)
			width = FRAMEWIDTH;
		if(height < FRAMEHEIGHT)
			height = FRAMEHEIGHT;
		
		// The clamped size is applied back to the dialog, so a drag below 640 by 460 snaps back to
		// it.
		setSize(width, height);
		int bottomPaneHeight = bottomPanel.getHeight();
		Dimension newsize = new Dimension(width-30, bottomPaneHeight);
		int restHeight = height-bottomPaneHeight-45;
		
		int paneHeight = topPanel.getHeight();
		newsize = new Dimension(width-30, paneHeight);
		topPanel.setMinimumSize(newsize);
		topPanel.setMaximumSize(newsize);
		topPanel.setPreferredSize(newsize);

		newsize = new Dimension(width-30, restHeight-paneHeight);
		step1MiddlePanel.setPreferredSize(newsize);

		paneHeight = topPanel2.getHeight();
		newsize = new Dimension(width-30, paneHeight);
		topPanel2.setMinimumSize(newsize);
		topPanel2.setMaximumSize(newsize);
		topPanel2.setPreferredSize(newsize);

		newsize = new Dimension(width-30, restHeight-paneHeight);
		step2MiddlePanel.setPreferredSize(newsize);

		paneHeight = topPanel3.getHeight();
		newsize = new Dimension(width-30, paneHeight);
		topPanel3.setMinimumSize(newsize);
		topPanel3.setMaximumSize(newsize);
		topPanel3.setPreferredSize(newsize);

		newsize = new Dimension(width-30, restHeight-paneHeight);
		step3MiddlePanel.setPreferredSize(newsize);
		
		newsize = new Dimension(width-30, bottomPaneHeight);
		bottomPanel.setMinimumSize(newsize);
		bottomPanel.setMaximumSize(newsize);
		bottomPanel.setPreferredSize(newsize);
		contentPanel.invalidate();
        contentPanel.validate();
	}
    /**
     * Dialog owners, this wizard included, go through OMComMessageDialog; any other component gets
     * a JOptionPane dialog whose accessible description is the message and whose accessible name
     * is the title followed by the message.
     */
    protected void showMsgAccessibleDialog(final Component comp, final Object message, final String title, final int messageType) {
    	if(comp instanceof JDialog) {
	    	OMComMessageDialog.showMessageDialog((JDialog)comp, message.toString(), title, messageType, true);    		 
	    	return;
    	} 
        JOptionPane pane = new JOptionPane(message, messageType);
        JDialog dlg = pane.createDialog(comp, title);        
        pane.getAccessibleContext().setAccessibleDescription(message.toString());        
        dlg.getAccessibleContext().setAccessibleDescription(message.toString());        
        dlg.getAccessibleContext().setAccessibleName(title + message.toString());        
        dlg.show();
    }

	/**
 	 * Adds the first child of each child of the given node, and the following
 	 * siblings of those children, from the outline.
 	 * 
 	 * @param			node            
 	 * @param			levelTag		level that stays enabled, or -1 to enable all
 	 */ 
	private synchronized void addFirstNodes(javax.swing.tree.DefaultMutableTreeNode node, int levelTag) {
		// Fills one level below node: for the first child and each next sibling it loads, every
		// child gets at most one child of its own, which gives it an expand handle, and that
		// grandchild's siblings load only when the child is expanded. With levelTag 2, children at
		// level 2 are enabled and their level-3 children disabled; -1 enables all.
		boolean moreWidth = true;
		if(node.isLeaf())
			return;
		try {
			// The first child already exists, added earlier as a placeholder or by
			// buildOutlineTree, and its member object is reused rather than recreated, with only
			// its disable flag reset.
			javax.swing.tree.DefaultMutableTreeNode parent = (javax.swing.tree.DefaultMutableTreeNode)node.getFirstChild();
			OMJniOlapMember data = (OMJniOlapMember)((OMWizIconData)parent.getUserObject()).getObject();
			while(moreWidth) {
				if(levelTag == -1 || levelTag == parent.getLevel())
					data.disable = false;
				else
					data.disable = true;
			// Get First Child for current Member and populate nodes
				try {
					long h_member = wizOlapApi.GetFirstChild(data.get_h_member());
			
					if(h_member != 0) {	   // if child exists 
						OMJniOlapMember newdata = new OMJniOlapMember(wizOlapApi, h_member);
						if(levelTag == -1 || levelTag == parent.getLevel() + 1)
							newdata.disable = false;
						else
							newdata.disable = true;
						parent.add(new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData(unexpandedIcon, leafIcon, expandedIcon, newdata)));
					}
				} catch(OMComJniOlapException e) {
					showMsgAccessibleDialog(this, e.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
					System.out.println("ess_rc = " + e.ess_rc);
					System.out.println("ess_msg= " + e.ess_msg);
					// A native failure while reading children shows the message and tears the
					// dialog down; nodes added before the failure stay in the tree.
					cleanup();
					return;
				}
			// Get Next Sibling for current Member and populate nodes; stop at a type 7 dimension
				long h_sibling = wizOlapApi.GetNextSibling(data.get_h_member());
		    
				if(h_sibling == 0 || wizOlapApi.GetDimensionType(h_sibling) == OMJniOlapMember.ESS_CAT_ATTRCALC) 
					moreWidth = false;
				else {
					OMJniOlapMember newdata = new OMJniOlapMember(wizOlapApi, h_sibling);
					parent = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData(unexpandedIcon, leafIcon, expandedIcon, newdata));
					data = newdata;
					node.add(parent);
				}
			} 
	    } catch(OMComJniOlapException e) {
			showMsgAccessibleDialog(this, e.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
			System.out.println("ess_rc = " + e.ess_rc);
			System.out.println("ess_msg= " + e.ess_msg);
			cleanup();
		}
    }

    //--- builds the blank tree ----------------------------------------------------------
	private final int buildOutlineTree() {
		// Populate topmost nodes
		wizOutlineTreeNode = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData(unexpandedIcon, leafIcon, expandedIcon, outValues.subject_database));
	
		new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData(unexpandedIcon, leafIcon, expandedIcon, "curnode"));
	
		// populate all the dimensions
		long h_member = 0;
		int levelTag = 1;
		try {
			// The first member handle is the first dimension; 0 means the outline is empty.
			// addFirstNodes with -1 then adds the remaining dimensions as siblings, each with one
			// child, all enabled.
			h_member = wizOlapApi.GetFirstMember();
			if(h_member == 0)  {  // empty outline
				cleanup();
				return -1;
			}
			OMJniOlapMember data = new OMJniOlapMember(wizOlapApi, h_member);
			javax.swing.tree.DefaultMutableTreeNode node = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData(unexpandedIcon, leafIcon, expandedIcon, data));
			wizOutlineTreeNode.add(node);
			addFirstNodes(wizOutlineTreeNode, -1);
		} catch(OMComJniOlapException e) {
			switch(e.ess_rc) {
				// Return code 1060001 is shown as message 3003 with a warning icon; every other
				// code shows the server's own text. Each path tears the dialog down and returns -1
				// so init stops.
				case 1060001:
					showMsgAccessibleDialog(this, OMComResource.getMessage("3003"), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.WARNING_MESSAGE);
					cleanup();
					return -1;
				default: 
					showMsgAccessibleDialog(this, e.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
					System.out.println("ess_rc = " + e.ess_rc);
					System.out.println("ess_msg= " + e.ess_msg);
					cleanup();
					return -1;
      			}
		}  
		    
		// The root is hidden, so dimensions appear as the top-level rows with their own expand
		// handles.
		wizOutlineTree = new JTree(wizOutlineTreeNode);
		wizOutlineTree.setRootVisible(false);
		wizOutlineTree.setShowsRootHandles(true);

		// set the selection mode
		wizOutlineTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      
		// render the nodes with their icons
		wizOutlineTree.setCellRenderer(wizRenderer);
      
		// Expansion loads children on demand; collapsing does nothing, so loaded nodes stay and
		// hasBeenExpanded stops a second load.
		wizOutlineTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
			public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws ExpandVetoException {
				outlineTreeWillExpand(evt);
			}
	
			public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws ExpandVetoException {
			}
		});
		wizOutlineTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				outlineTreeValueChanged(evt);
			}
		});
		return 0;
	}
	
	private final void buildXmlTree() {
		// Because the root's user object is a string, getMemberfromNode returns null for it; only
		// its member children are read by the wizard.
		wizXmlTreeNode = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData(unexpandedIcon, leafIcon, expandedIcon, "XmlTreeNode"));
		wizXmlTree = new JTree(wizXmlTreeNode);
		wizXmlTree.setRootVisible(false);
		wizXmlTree.setShowsRootHandles(true);
      
		wizXmlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		wizXmlTree.setCellRenderer(wizRenderer);
		wizXmlTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
			public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws ExpandVetoException {
				xmlTreeWillExpand(evt);
			}
      
			public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws ExpandVetoException {
			}
		});
		wizXmlTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				xmlTreeValueChanged(evt);
			}
		});
	}


	private void initAccessibility() {
		contentPanel.getAccessibleContext().setAccessibleName(OMComResource.getPanelText("OM_ACC_NAME_CONTENT_PANEL"));
		contentPanel.getAccessibleContext().setAccessibleDescription(OMComResource.getPanelText("OM_ACC_DESC_CONTENT_PANEL"));
		step1MiddlePanel.getAccessibleContext().setAccessibleDescription(topPanel.getText());
		step2MiddlePanel.getAccessibleContext().setAccessibleDescription(topPanel2.getText());
		step3MiddlePanel.getAccessibleContext().setAccessibleDescription(topPanel3.getText());
	}
	
	/**
	 * The name is trimmed and written back into the field; empty names fail with 3004, names with
	 * any of the listed characters fail with 3007, and for new definitions a name equal to an
	 * existing one ignoring case fails with 3005, for example Sales against SALES.
	 */
	private boolean checkAndSaveStep1() {
		String tag = step1MiddlePanel.nameField.getText().trim();
		step1MiddlePanel.nameField.setText(tag);
		if (tag.equalsIgnoreCase("") ) {
			showMsgAccessibleDialog(this, OMComResource.getMessage("3004"), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
			step1MiddlePanel.nameField.requestFocus();
				return false;							
		} 		
		// The key filter in initWizardEvents stops these characters only when typed, so text
		// pasted into the field is checked again here.
		if(tag.indexOf('\\') != -1 ||
		   tag.indexOf('/') != -1 ||
		   tag.indexOf(':') != -1 ||
		   tag.indexOf('*') != -1 ||
		   tag.indexOf('?') != -1 ||
		   tag.indexOf('"') != -1 ||
		   tag.indexOf('<') != -1 ||
		   tag.indexOf('>') != -1 ||
		   tag.indexOf('|') != -1  ) {
			String[] msg_array = new String[1];
			msg_array[0] = tag;
			showMsgAccessibleDialog(this, MessageFormat.format(OMComResource.getMessage("3007"), msg_array), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
			step1MiddlePanel.nameField.requestFocus();
			step1MiddlePanel.nameField.selectAll();
			return false;
		} else if(definitionsList != null && doesNameExist(tag)) {
			String[] msg_array = new String[1];
			msg_array[0] = tag;
			showMsgAccessibleDialog(this, MessageFormat.format(OMComResource.getMessage("3005"), msg_array), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
			step1MiddlePanel.nameField.requestFocus();
			step1MiddlePanel.nameField.selectAll();
			return false;
		}
		// check finished, then save values
		outValues.target_database = tag;
		// Only after all checks pass are the name and trimmed description stored, so a failed
		// check leaves outValues unchanged.
		outValues.description = step1MiddlePanel.descriptionArea.getText().trim();
		
		return true;
	}
	
	/**
	 * turnOffHierarchy is reset on every attempt, so going back and removing the formula member
	 * clears an earlier choice. If the user confirms the formula warning the flag is set for
	 * checkAndSaveStep3; either way doesMemberOnlyDescendantExist decides whether step 3 may open.
	 */
	private boolean checkAndSaveStep2 () {
		// check Member and its descendent as Label Only
		String fml_mem = getSelectionWithFormula();
		turnOffHierarchy = false;
		if(fml_mem != null) {		// selection with Formula
			// prompt dialog
			Object[] objs = {fml_mem};
			int value = OMComMessageDialog.showConfirmDialog(this, 
					OMComResource.getMessage(3514, objs), 
					OMComResource.getPanelText("OM_TTL_WARNING"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE);
		
			if(value == JOptionPane.YES_OPTION) {								// ok
				turnOffHierarchy = true;					// to turn off hierarchy
				return doesMemberOnlyDescendantExist();
			}
			else  {			// cancel
				return false;
			}
		}
		else
			return doesMemberOnlyDescendantExist();
	}
	
	// if a selection or one of its descendants has a formula, return the first member name
	private String getSelectionWithFormula() {
		// Only the top-level members of the selection tree are checked, each for its own formula
		// or a descendant's; the first one in tree order, which is handle order, is named in the
		// warning.
		Enumeration eNode = wizXmlTreeNode.children();
		OMJniOlapMember dimension = null;
		while(eNode.hasMoreElements()) {
			dimension = getMemberfromNode((DefaultMutableTreeNode)eNode.nextElement());			
			if(dimension.getFormula() != null || dimension.hasFormulaDescendant())
				return dimension.getMemberName();
		}	
		
		return null;
	}
	
	/**
	 * definitionsList must be non-null; the caller checks that before calling, and names compare
	 * ignoring case.
	 */
	private boolean doesNameExist(String nameToCheck) {
		int i=0;
		if(nameToCheck == null)
			return false;
		for(i=0; i<definitionsList.length; i++) {
			if(definitionsList[i].equalsIgnoreCase(nameToCheck))
				return true;
		}
		return false;
	}
	
	/**
	 * Enter released on a focused button clicks it, giving Enter the same effect as Space on these
	 * buttons.
	 */
	protected void addEnterCapable(final javax.swing.JButton button) {
		button.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent evt) {
			}

			public void keyReleased(KeyEvent evt) {
				switch(evt.getKeyCode()){
					case KeyEvent.VK_ENTER:
						button.doClick();	
						break;
				}
			}

			public void keyTyped(KeyEvent evt) {
			}   	
		});
	}
	
	/**
	 * Rebuilt on each entry to step 3: copies of the selected top-level members without children,
	 * then a labelled group for untouched non-attribute dimensions and a labelled group for
	 * untouched attribute dimensions. A dimension with any selection has its dimension node
	 * disabled by the step-2 handlers, so the enabled dimension nodes are the untouched ones.
	 */
	private void copyNodes () {
		// copy data from wizXmlTree to step3MiddlePanel.summaryTree
		javax.swing.tree.DefaultMutableTreeNode root_s3Node = step3MiddlePanel.summaryRoot;
		javax.swing.tree.DefaultMutableTreeNode tmp = null;
		javax.swing.tree.DefaultMutableTreeNode newNode = null;
		int i=0;
		root_s3Node.removeAllChildren();
		Enumeration eNode = wizXmlTreeNode.children();
		while(eNode.hasMoreElements()) {
			tmp = (javax.swing.tree.DefaultMutableTreeNode)eNode.nextElement();
			newNode = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData((OMWizIconData)tmp.getUserObject()));
			root_s3Node.add(newNode);
		}
		
		Vector exclusiveNodes = getNotSelectedDim();
		if(exclusiveNodes != null) {
			javax.swing.tree.DefaultMutableTreeNode[] member_only_ary = 
							(javax.swing.tree.DefaultMutableTreeNode[])exclusiveNodes.elementAt(0);
			javax.swing.tree.DefaultMutableTreeNode[] ignore_ary = 
							(javax.swing.tree.DefaultMutableTreeNode[])exclusiveNodes.elementAt(1);
			
			if(member_only_ary != null && member_only_ary.length > 0) {
				// Group labels hold plain strings, which filterSelection tells apart from member
				// entries by user object type and by label text.
				newNode = new javax.swing.tree.DefaultMutableTreeNode(OMComResource.getPanelText("OM_LBL_DEF_MEMBER_ONLY"));						
				root_s3Node.add(newNode);			
				for(i=0; i<member_only_ary.length; i++) {
					tmp = member_only_ary[i];
					OMJniOlapMember member = getMemberfromNode(tmp);
					// memberOnly is set on the outline dimension's member before it is copied into
					// the summary.
					member.memberOnly = true;
					newNode = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData((OMWizIconData)tmp.getUserObject(),
													OMWizStep2MiddlePanel.leafIcon,
													OMWizStep2MiddlePanel.leafIcon,
													OMWizStep2MiddlePanel.leafIcon));
					root_s3Node.add(newNode);
				}
			}
			if(ignore_ary != null && ignore_ary.length > 0) {
				// The plural label is used when two or more attribute dimensions are untouched,
				// the singular one for exactly one.
				if(ignore_ary.length > 1)
					newNode = new javax.swing.tree.DefaultMutableTreeNode(OMComResource.getPanelText("OM_LBL_ATTR_DIMS_IGNORE"));
				else
					newNode = new javax.swing.tree.DefaultMutableTreeNode(OMComResource.getPanelText("OM_LBL_ATTR_DIM_IGNORE"));
				root_s3Node.add(newNode);			
				for(i=0; i<ignore_ary.length; i++) {
					tmp = ignore_ary[i];
					OMJniOlapMember member = getMemberfromNode(tmp);
					member.memberOnly = true;
					// Ignored dimensions are copied with null icons, unlike the leaf icons used
					// for the member-only group above.
					newNode = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData((OMWizIconData)tmp.getUserObject(),
													null,
													null,
													null));						
					root_s3Node.add(newNode);
				}
			}
		}

		// Signalling a structure change on the root makes the summary tree redraw all children
		// just replaced.
		DefaultTreeModel model = (DefaultTreeModel)(step3MiddlePanel.summaryTree.getModel());
        model.nodeStructureChanged((javax.swing.tree.TreeNode)model.getRoot());		
	}
	
	// return Vector { member_only nodes[], ignore nodes[]}
	private Vector getNotSelectedDim() {
		Vector unselected_attr = new Vector();
		Vector unselected_dim = new Vector();
		Vector ret = new Vector(2);
	
		javax.swing.tree.DefaultMutableTreeNode dimNode = null;	
	
		Enumeration eOutNode = wizOutlineTreeNode.children();
		OMJniOlapMember dimension = null;
		while(eOutNode.hasMoreElements()) {
			dimNode = (DefaultMutableTreeNode)eOutNode.nextElement();
			dimension = getMemberfromNode(dimNode);
			if(dimension.disable == false) {
				if(dimension.getDimensionType() == OMJniOlapMember.ESS_CAT_ATTRIBUTE)
					unselected_attr.add(dimNode);
				else 
					unselected_dim.add(dimNode);
			}
		}
		
		javax.swing.tree.DefaultMutableTreeNode[] unselected_attr_ary = new javax.swing.tree.DefaultMutableTreeNode[unselected_attr.size()];
		javax.swing.tree.DefaultMutableTreeNode[] unselected_dim_ary = new javax.swing.tree.DefaultMutableTreeNode[unselected_dim.size()];
		System.arraycopy(unselected_dim.toArray(), 0, unselected_dim_ary, 0, unselected_dim.size());
		System.arraycopy(unselected_attr.toArray(), 0, unselected_attr_ary, 0, unselected_attr.size());
		ret.add(0, unselected_dim_ary);
		ret.add(1, unselected_attr_ary);
		return ret;
	}
	
	/**
	 * Output has one slot per outline dimension: member-with-descendants entries first, grouped
	 * into one slot per run of nodes from the same dimension, then one slot per member-only entry,
	 * then one per ignored dimension, with k counting slots used. For example Jan and Feb of Year
	 * and East of Market fill slots 0 and 1, and member-only entries start at slot 2.
	 */
	private void checkAndSaveStep3() {
		int j=0, k=0, x=0;
		long h_dimension=-1;
			
		Vector[] member_lists = filterSelection();
		Vector member_desc_list = member_lists[0];
		Vector measure_list = member_lists[1];
		Vector exclusive_list = member_lists[2];
		
		if(editMode) {
			// The change check must run before subDimension is replaced below, because it compares
			// against the saved definition's old entries.
			definitionChanged = checkDefinitionChanged(member_lists, outValues);
		}
		
		// Fill output values variable
		outValues.subDimension = new OMComSubjectDimension[wizOutlineTreeNode.getChildCount()];
		for(int x0=0; x0<wizOutlineTreeNode.getChildCount(); x0++) {
			outValues.subDimension[x0] = new OMComSubjectDimension();
		}
		// A native failure part-way leaves the slots filled so far and the rest blank, so the
		// error is shown and nothing is returned to be saved.
		try {
			outValues.target_limit = step3MiddlePanel.deviationsField.getText();
			outValues.version = wizVersion;
			// get combination dimensions info
			if(member_desc_list.size() > 0) {
				// k starts at -1 so the first change of dimension moves it to slot 0; a new slot
				// starts whenever a node's dimension handle differs from the previous node's.
				k=-1;	// member number of current dimension
				for(j=0; j<member_desc_list.size(); j++) {
					javax.swing.tree.DefaultMutableTreeNode node = 
									(javax.swing.tree.DefaultMutableTreeNode)member_desc_list.elementAt(j);
					long h_dim = wizOlapApi.GetMemberDimensionfromHandle(
							getMemberfromNode(node).get_h_member());
							
					if(h_dim != h_dimension) {
						// prepare to collect the information for a dimension
						k++;
						h_dimension = h_dim;
						// get name from h_dimension
						String tmp = wizOlapApi.GetMemberNamefromHandle(h_dimension);
						outValues.subDimension[k].name = tmp;
						outValues.subDimension[k].type = "include";
						// get storage_type from h_dimension					
						if(wizOlapApi.GetDimensionStorageType(h_dimension) == 0)
							tmp = "dense";
						else
							tmp = "sparse";
						outValues.subDimension[k].storage_type = tmp;
						// get position from h_dimension
						outValues.subDimension[k].position = String.valueOf(
									getPosition(h_dimension));
						// restart a member node
						outValues.subDimension[k].members = new Vector();
					}
					// dimension is selected
					String member_name = getMemberfromNode(node).getMemberName();
					OMComSubjectMember mem = new OMComSubjectMember(member_name);
					outValues.subDimension[k].members.add(mem);
				}
				// collecting information for the last dimension
				k++;
			} else
				k=0;
	    
			// Exactly one member-only entry is written as measure: the first whose dimension is of
			// ESS_CAT_ACCOUNTS type, or entry 0 when none is; all others are written as select.
			x = getMeasureIndex(measure_list);
		
			// get measure and non-member only dimension info		
			for(j=0; j<measure_list.size(); j++) {
				javax.swing.tree.DefaultMutableTreeNode node = 
								(javax.swing.tree.DefaultMutableTreeNode)measure_list.elementAt(j);
				long h_dim = wizOlapApi.GetMemberDimensionfromHandle(
						getMemberfromNode(node).get_h_member());
						
				// get name from h_dimension
				String tmp = wizOlapApi.GetMemberNamefromHandle(h_dim);
				outValues.subDimension[k].name = tmp;
			// get type from h_dimension
				if(j == x)
					tmp = "measure";
				else
					tmp = "select";
				outValues.subDimension[k].type = tmp;
			// get storage_type from h_dimension
				if(wizOlapApi.GetDimensionStorageType(h_dim) == 0)
					tmp = "dense";
				else
					tmp = "sparse";
				outValues.subDimension[k].storage_type = tmp;
			// get position from h_dimension
				outValues.subDimension[k].position = String.valueOf(
							getPosition(h_dim));
			// restart a member node
				outValues.subDimension[k].members = new Vector(1);
				// dimension is selected
				String member_name = getMemberfromNode(node).getMemberName();
				OMComSubjectMember mem = new OMComSubjectMember(member_name);
				outValues.subDimension[k].members.add(mem);
				k++;
			} 
			// The ignore list is null when the summary has no ignore label, and then no ignore
			// slots are written.
			if(exclusive_list != null) {
				for(j=0; j<exclusive_list.size(); j++) {
					javax.swing.tree.DefaultMutableTreeNode node = 
									(javax.swing.tree.DefaultMutableTreeNode)exclusive_list.elementAt(j);
					long h_dim = wizOlapApi.GetMemberDimensionfromHandle(
							getMemberfromNode(node).get_h_member());
							
					// get name from h_dimension
					String tmp = wizOlapApi.GetMemberNamefromHandle(h_dim);
					outValues.subDimension[k].name = tmp;
					outValues.subDimension[k].type = "ignore";
					// get storage_type from h_dimension
					if(wizOlapApi.GetDimensionStorageType(h_dim) == 0)
						tmp = "dense";
					else
						tmp = "sparse";
					outValues.subDimension[k].storage_type = tmp;
					// get position from h_dimension
					outValues.subDimension[k].position = String.valueOf(
								getPosition(h_dim));
					// restart a member node
					outValues.subDimension[k].members = new Vector(1);
					// dimension is selected
					tmp = getMemberfromNode(node).getMemberName();
					OMComSubjectMember mem = new OMComSubjectMember(tmp);
					outValues.subDimension[k].members.add(mem);
					
					k++;
				}
			}//end if exclusive_list != null
			// The hierarchy option is only switched off here; this never switches it back on.
			if(turnOffHierarchy)
				outValues.setHierarchy(false);
		}//end try
		catch(OMComJniOlapException e) {
			showMsgAccessibleDialog(this, e.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE);
			// Resetting the option makes getFileName and getXmlContent return null, so the partly
			// filled definition is not handed out; the Finish handler still calls cleanup
			// afterwards.
			finishedOption = -1;
		}
	}

	/**
	 * Returns the 1-based position of the dimension node with this handle, or -1 when no top-level
	 * outline node has it.
	 */
	private int getPosition(long h_dimension) {
		int i = 1;
				
		Enumeration eOutNode = wizOutlineTreeNode.children();
		while(eOutNode.hasMoreElements()) {
			javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)eOutNode.nextElement();
			if(equalNodeValue(node, h_dimension))
				return i;
			i++;
		}
		
		return -1;
	}
	
	/**
	 * Member entries are split by their memberOnly flag; the member-only label is a string and is
	 * passed over. On reaching an ignore label, all remaining entries go into element 2 and the
	 * outer loop ends because the shared enumeration is used up. Element 2 is null when no ignore
	 * label exists.
	 */
	private Vector [] filterSelection()  {
		
		// return { member_desc list, member_only list, ignore list }
		Vector[] ret = new Vector[3];
		Vector member_desc_list = new Vector();
		Vector measure_list = new Vector();

		javax.swing.tree.DefaultMutableTreeNode trn_node = step3MiddlePanel.summaryRoot;
		
		Enumeration eNode = trn_node.children();
		while(eNode.hasMoreElements()) {
			javax.swing.tree.DefaultMutableTreeNode node = 
						(javax.swing.tree.DefaultMutableTreeNode)eNode.nextElement();					
			if(node.getUserObject() instanceof OMWizIconData) {
				if(getMemberfromNode(node).memberOnly)
					measure_list.add(node);
				else 
					member_desc_list.add(node);
			}
			else if(node.toString().equalsIgnoreCase(OMComResource.getPanelText("OM_LBL_ATTR_DIM_IGNORE")) ||
					node.toString().equalsIgnoreCase(OMComResource.getPanelText("OM_LBL_ATTR_DIMS_IGNORE"))) {
				ret[2] = new Vector();
				while(eNode.hasMoreElements()) {
					ret[2].add(eNode.nextElement());
				}
			}
		}
		ret[0] = member_desc_list;
		ret[1] = measure_list;
		return ret;
	}
	
	/**
	 * Names are read from the saved definition: include members go to element 0, measure and
	 * select members to element 1, and members of any other type are dropped.
	 */
	private Vector [] filterOutValues(OMComOutXml xml_value) {
		Vector ret[]= new Vector[2];
		ret[0] = new Vector();	// for member_desc list
		ret[1] = new Vector();	// for measure list
		
		for(int j=0; j<xml_value.subDimension.length; j++) {
			OMComSubjectDimension dim = xml_value.subDimension[j];
			for(int k=0;k<dim.members.size();k++) {
				OMComSubjectMember mem = (OMComSubjectMember)dim.members.elementAt(k);
				if(dim.type.equals("include"))
					ret[0].add(new String(mem.name));
				else if(dim.type.equals("measure") || dim.type.equals("select"))
					ret[1].add(new String(mem.name));
			}
		}
		return ret;
	}
	
	/**
	 * Compares old and new selections as lists of names where order does not matter: counts must
	 * match, then each new name removes one equal old name, and any unmatched new name or leftover
	 * old name means changed. Old Jan, Feb against new Feb, Jan is unchanged; against Jan, Mar it
	 * is changed. Names compare case-sensitively.
	 */
	private boolean checkDefinitionChanged(Vector[] member_list, OMComOutXml xml_value) {
		if(!editMode) {
			return false;
		}
		Vector newmemlist = member_list[0];
		Vector newmeslist = member_list[1];
		Vector[] oldmemlist_results = filterOutValues(xml_value);
		
		if(newmemlist.size() != oldmemlist_results[0].size())
			return true;
		if(newmeslist.size() != oldmemlist_results[1].size())
			return true;

		// check the <include> dimensions
		int i=0,j=0;
		for(i=0; i<newmemlist.size(); i++) {
			OMJniOlapMember tmp = getMemberfromNode((DefaultMutableTreeNode)newmemlist.elementAt(i));
			int len = oldmemlist_results[0].size();
			for(j=0; j<len; j++) {
				if(tmp.getMemberName().equals(oldmemlist_results[0].elementAt(j))) {
					oldmemlist_results[0].remove(j);
					break;
				}
			}
			if(len > 0 && j>=len) {
				return true;		// the name can not be found in corresponding position
			}
		}
		if(oldmemlist_results[0].size() != 0) {
			return true;
		}
		
		// check the <measure> dimensions
		for(i=0; i<newmeslist.size(); i++) {
			OMJniOlapMember tmp = getMemberfromNode((DefaultMutableTreeNode)newmeslist.elementAt(i));
			int len = oldmemlist_results[1].size();
			for(j=0; j<len; j++) {
				if(tmp.getMemberName().equals(oldmemlist_results[1].elementAt(j))) {
					oldmemlist_results[1].remove(j);
					break;
				}
			}
			if(len > 0 && j>=len)
				return true;		// the name can not be found in corresponding position
		}
		if(oldmemlist_results[1].size() != 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the index of the first node whose dimension is of ESS_CAT_ACCOUNTS type; with none,
	 * or on a native error, 0 is returned.
	 */
	private int getMeasureIndex(Vector m_list) {
		try {
			long h_dimension = 0;	
			
			for(int j=0; j<m_list.size(); j++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_list.elementAt(j);
				h_dimension = wizOlapApi.GetMemberDimensionfromHandle(
					getMemberfromNode(node).get_h_member());
				if (wizOlapApi.GetDimensionType(h_dimension) == OMJniOlapMember.ESS_CAT_ACCOUNTS) return j;
			}
			return 0;
		}
		catch(OMComJniOlapException e) {
			//ignore it
		}
		return 0;
	}
	
	/**
	 * Only nodes that both carry members can be equal, and only handles are compared, so a
	 * selection-tree copy equals its outline original.
	 */
	private boolean equalNodeValue (javax.swing.tree.DefaultMutableTreeNode node1,
                                    javax.swing.tree.DefaultMutableTreeNode node2) {
		Object value1 = node1.getUserObject();	
		Object value2 = node2.getUserObject();	
		if(value1 instanceof OMWizIconData &&
		   value2 instanceof OMWizIconData &&
		   ((OMWizIconData)value1).getObject() instanceof OMJniOlapMember &&
		   ((OMWizIconData)value2).getObject() instanceof OMJniOlapMember) {
			if(getMemberfromNode(node1).get_h_member() ==
			   getMemberfromNode(node2).get_h_member())
				return true;
		}
		return false;
	}
	
	/**
	 * String nodes such as roots and summary labels never match a handle.
	 */
	protected boolean equalNodeValue (javax.swing.tree.DefaultMutableTreeNode node1,
									long h_member) {
		Object value1 = node1.getUserObject();	
		if(value1 instanceof OMWizIconData &&
		   ((OMWizIconData)value1).getObject() instanceof OMJniOlapMember) {
			if(getMemberfromNode(node1).get_h_member() ==
			   h_member)
				return true;
		}
		return false;
	}
	
	/**
	 * Walks only nodes already loaded; descendants loaded later take their disable flag from
	 * addFirstNodes through locateDisableLevel instead.
	 */
	private void setIDescendants(javax.swing.tree.DefaultMutableTreeNode node, boolean disable) {
		if(node == null)	return;
		SetDisableNode(node, disable);
		if (!node.isLeaf())	{
			javax.swing.tree.DefaultMutableTreeNode child = 
				(javax.swing.tree.DefaultMutableTreeNode) node.getFirstChild();
			setIDescendants(child, disable);
			child = (javax.swing.tree.DefaultMutableTreeNode) child.getNextSibling();
			while(child != null) {
				setIDescendants(child, disable);
				child = (javax.swing.tree.DefaultMutableTreeNode) child.getNextSibling();
			}
		}
	}
	
	/**
	 * level is an absolute depth, with the root at 0 and dimensions at 1. For a member at level 3,
	 * the dimension and every loaded node at levels 2 and 4 or deeper get the flag, while nodes at
	 * level 3 keep theirs.
	 */
	private void setIDescendantsExceptLevel(javax.swing.tree.DefaultMutableTreeNode node, 
									int level, boolean disable) {
		if(node == null)	return;
		if(node.getLevel() != level)
			SetDisableNode(node, disable);
		if (!node.isLeaf())	{
			Enumeration eNode = node.children();
			while(eNode.hasMoreElements()) {
				javax.swing.tree.DefaultMutableTreeNode tmp = 
					(javax.swing.tree.DefaultMutableTreeNode)eNode.nextElement();			
				setIDescendantsExceptLevel(tmp, level, disable);
			}
		}
	}
	
	/**
	 * nodeChanged is sent on the outline tree's model so its renderer redraws the node; callers
	 * pass outline nodes.
	 */
	private void SetDisableNode(javax.swing.tree.DefaultMutableTreeNode node, boolean disable) {
		Object value = node.getUserObject();	
		if(value instanceof OMWizIconData &&
		   ((OMWizIconData)value).getObject() instanceof OMJniOlapMember) {
			 ((OMJniOlapMember)((OMWizIconData)value).getObject()).disable = disable;
			 ((DefaultTreeModel)wizOutlineTree.getModel()).nodeChanged(node);
		}
	}
	
	/**
	 * Returns null for string user objects such as roots and summary labels, so callers that read
	 * fields from the result must pass member nodes.
	 */
	protected static OMJniOlapMember getMemberfromNode(javax.swing.tree.DefaultMutableTreeNode node) {
		Object value = node.getUserObject();	
		if(value instanceof OMWizIconData &&
		   ((OMWizIconData)value).getObject() instanceof OMJniOlapMember) {
			return (OMJniOlapMember)((OMWizIconData)value).getObject();
		}
		
		return null;
	}
	
	/**
	 * memberList runs from dimension handle to target handle; each level's children are scanned
	 * for the next handle and the node for the last one is returned. For a path of dimension,
	 * parent and member the descent is three levels. With doExpand, each matched ancestor is
	 * expanded and collapsed so its children load before the scan moves down.
	 */
	protected javax.swing.tree.DefaultMutableTreeNode getNodefromPath(JTree tree,
										long[] memberList, boolean doExpand) {
		javax.swing.tree.TreeModel mod = tree.getModel();
		javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode)mod.getRoot();
		javax.swing.tree.DefaultMutableTreeNode cur=(javax.swing.tree.DefaultMutableTreeNode)root.getFirstChild();
		Enumeration children = root.children();
		int i = 0;
		int len = memberList.length-1;
		while (children.hasMoreElements()) {
			cur = (javax.swing.tree.DefaultMutableTreeNode)children.nextElement();
			boolean equal = equalNodeValue(cur, memberList[i]);
			if(equal) {
				if(i == len)
					return cur;
				else {
					if(doExpand) {
						TreePath path = new TreePath(cur.getPath());
						tree.expandPath(path);
						tree.collapsePath(path);
					}
					children = cur.children();
					i++;
				}
			}
		}
		return null;
	}
	
	/**
	 * The path is rebuilt by searching from the node's own handle for its own name with flag 4; a
	 * native error tears the dialog down and returns null, and so does a failed search.
	 */
	private javax.swing.tree.DefaultMutableTreeNode getEquivalentNodefromTree(JTree tree, 
										javax.swing.tree.DefaultMutableTreeNode srcNode, 
										boolean doExpand) {
		long[] memberList = null;

		try { 
			OMJniOlapMember data = getMemberfromNode(srcNode);
			memberList = wizOlapApi.SearchAndGetPath(
						data.get_h_member(), data.getMemberName(), 4);
		}
		catch(OMComJniOlapException e) {
			cleanup();
			return null;
		}
		if(memberList == null)
			return null;

		return getNodefromPath(tree, memberList, doExpand);
	}
	
	/**
	* check if this dimension has been selected and added into <Xml Tree> or not.
	* h_dimension = member handle of the dimension
	*/
	private boolean isDimensionInXmlTtree(long h_dimension) {
		// Each selected member's dimension handle is compared with the one given; a native error
		// on a node skips that node rather than stopping the scan.
		Enumeration children = wizXmlTreeNode.children();
		javax.swing.tree.DefaultMutableTreeNode node;
		while(children.hasMoreElements()) {
			node = (javax.swing.tree.DefaultMutableTreeNode)children.nextElement();
			try {
				if(wizOlapApi.GetMemberDimensionfromHandle(
						getMemberfromNode(node).get_h_member()) == h_dimension)
					return true;
			}
			catch(OMComJniOlapException e) {
				//ignore it
			}
		}
		return false;
	}
	
	/**
	 * retrieve dimension node from root node
	 */
	private javax.swing.tree.DefaultMutableTreeNode GetDimensionNode(String dimension_name)	{
		// Dimension names compare ignoring case and the first match is returned.
		javax.swing.tree.DefaultMutableTreeNode dimNode = null;
		
		Enumeration eOutNode = wizOutlineTreeNode.children();
		while(eOutNode.hasMoreElements()) {
			dimNode = (javax.swing.tree.DefaultMutableTreeNode)eOutNode.nextElement();
			String name = getMemberfromNode(dimNode).getMemberName();
			if(name.equalsIgnoreCase(dimension_name))
				return dimNode;
		}
     return null;

	}
	
	/**
	 * insert (and show) new node into <Xml Tree> by dimension info order.
	 */
	private void insertIntoXml(javax.swing.tree.DefaultMutableTreeNode newNode) {
		// Keeps the selection tree sorted by member handle value: the new node goes before the
		// first child with a larger handle, or at the end. With children 5 and 9, a new handle 7
		// lands at index 1; the model is told of the insert so the tree repaints.
		int count = wizXmlTreeNode.getChildCount();
		int[] changed_index = {0};
		if(count == 0) {
			wizXmlTreeNode.add(newNode);
			((DefaultTreeModel)wizXmlTree.getModel()).nodeStructureChanged(newNode);
		}
		for(int i=0; i<count; i++) {
			javax.swing.tree.DefaultMutableTreeNode node = 
							(javax.swing.tree.DefaultMutableTreeNode)wizXmlTreeNode.getChildAt(i);
		// get dimension member handle and sort
			if(getMemberfromNode(newNode).get_h_member() < 
				getMemberfromNode(node).get_h_member()) {
				wizXmlTreeNode.insert(newNode, i);
				changed_index[0] = i;
				((DefaultTreeModel)wizXmlTree.getModel()).nodesWereInserted(wizXmlTreeNode, changed_index);
				return;
			}
		}

		wizXmlTreeNode.add(newNode);
		changed_index[0] = count;
		((DefaultTreeModel)wizXmlTree.getModel()).nodesWereInserted(wizXmlTreeNode, changed_index);
	}
	
	/**
	 * Finds the first selected member in the same dimension as selectedNode and returns its
	 * outline level. With member_only, a member-only selection gives -2, which no node level
	 * equals, so addFirstNodes disables everything it loads; -1 means the dimension has no
	 * selection and everything loaded stays enabled.
	 */
	private int locateDisableLevel(javax.swing.tree.DefaultMutableTreeNode selectedNode, 
										boolean member_only) {
		for(int i=0; i<wizXmlTreeNode.getChildCount(); i++) {
			javax.swing.tree.DefaultMutableTreeNode xmlNode = 
						(javax.swing.tree.DefaultMutableTreeNode)wizXmlTreeNode.getChildAt(i);
			javax.swing.tree.DefaultMutableTreeNode outNode = 
							getEquivalentNodefromTree(wizOutlineTree, xmlNode, false);
			// Element 1 of the outline path is the dimension ancestor, which is compared with the
			// given dimension node.
			if(equalNodeValue(selectedNode, (javax.swing.tree.DefaultMutableTreeNode)outNode.getPath()[1])) {
				if(!member_only)
					return outNode.getLevel();
				else {
					if(getMemberfromNode(xmlNode).memberOnly) {
						return -2;	//means the dim exist and the mem only node exist
					}
					else {
						return outNode.getLevel();
					}
				}
			}
		}
		return -1;
	}
	
	private void outlineTreeWillExpand(javax.swing.event.TreeExpansionEvent evt)     {
		// Get expanding node
		javax.swing.tree.TreePath path = evt.getPath();
		javax.swing.tree.DefaultMutableTreeNode expendingNode = (javax.swing.tree.DefaultMutableTreeNode) path.getLastPathComponent();
		
		// Only the first expansion of a non-root node loads children; later expansions reuse what
		// is already loaded.
		if(!wizOutlineTree.hasBeenExpanded(path) && !expendingNode.isRoot())	{
			// 2nd parameter: to check if <member_only> exists in this dimension or not
			int disableLevel = locateDisableLevel((javax.swing.tree.DefaultMutableTreeNode)path.getPathComponent(1), true);
			// Expand all descendants of expending node
			addFirstNodes(expendingNode, disableLevel);
		} 
	}
	
	/**
	 * True when any given path ends at an enabled member; a null array gives false.
	 */
	private boolean isOneNotDisabled(javax.swing.tree.TreePath[] paths) {
		OMJniOlapMember data;
		javax.swing.tree.TreePath path;
		if(paths == null)
			return false;
		for(int i=paths.length-1; i>=0; i--) {
			path = paths[i];
			javax.swing.tree.DefaultMutableTreeNode node = 
				(javax.swing.tree.DefaultMutableTreeNode)path.getLastPathComponent();
			data = getMemberfromNode(node);
			if(data.disable == false)
				return true;
		}	
		return false;
	}
	
	/**
	 * With one node selected, the counters restart, curDimension and lastLevel are recorded and
	 * both buttons are set for that member. With several, member-only is disabled and each changed
	 * path is checked: another dimension narrows the selection to that path, another level drops
	 * the changed paths with status 3500, otherwise the counters move up or down.
	 * Member-with-descendants stays off while either counter is above zero.
	 */
	private void outlineTreeValueChanged(javax.swing.event.TreeSelectionEvent evt)   {
		int j;
		OMJniOlapMember mem, data;
		javax.swing.tree.TreePath[] paths = null;

		// Check if valid selection was made
		javax.swing.tree.TreePath[] selectedPaths = wizOutlineTree.getSelectionPaths();

		step2MiddlePanel.setStatus("");
		if(selectedPaths == null)
			return;
		else if(selectedPaths.length > 1) {
			step2MiddlePanel.memberonlyButton.setEnabled(false);
			paths = evt.getPaths();
		}
		else if(selectedPaths.length == 1) {
			numOfNonAdd = 0;
			numOfLabelOnly = 0;
			curDimension =
				(javax.swing.tree.DefaultMutableTreeNode)selectedPaths[0].getPathComponent(1);
			javax.swing.tree.DefaultMutableTreeNode node = 
				(javax.swing.tree.DefaultMutableTreeNode)selectedPaths[0].getLastPathComponent();
			mem = getMemberfromNode(node);
			lastLevel = node.getLevel();
			
			// A disabled member cannot be added, so both buttons turn off and no status is shown.
			if(mem.disable) {
				step2MiddlePanel.memberonlyButton.setEnabled(false);
				step2MiddlePanel.memberdescButton.setEnabled(false);
				return;
			}
			mem.getDataStorage();
			mem.getDimensionType();
			
			long h_dimension = getMemberfromNode(curDimension).get_h_member();
			
			// Member-only is offered only while nothing from this dimension is in the selection
			// tree.
			if(isDimensionInXmlTtree(h_dimension) == false)
				step2MiddlePanel.memberonlyButton.setEnabled(true);
			else
				step2MiddlePanel.memberonlyButton.setEnabled(false);
			// The name of the member that triggers a counter is kept so the status message can
			// show it.
			if(mem.hasNonAddNoConDescendant()) {
				numOfNonAdd = 1;
				lastNonAdd = mem.getMemberName();
			}

			if(mem.getDataStorage() == OMJniOlapMember.ESS_SHARE_LABEL ||
				mem.hasLabelOnlyDescendant()) {
				numOfLabelOnly = 1;
				lastLabelOnly = mem.getMemberName();
			}
			
			// When both conditions hold, both messages 3515 and 3516 are shown on two lines;
			// otherwise only the matching one.
			if(numOfNonAdd > 0 || numOfLabelOnly > 0) {
				step2MiddlePanel.memberdescButton.setEnabled(false);
				if(numOfNonAdd > 0 && numOfLabelOnly > 0) {
					String[] msgArgs = new String[1];
					msgArgs[0] = lastNonAdd;
					StringBuffer msg = new StringBuffer(OMComResource.getMessage(3515, msgArgs));
					msgArgs = new String[1];
					msgArgs[0] = lastLabelOnly;
					msg.append("\n");
					msg.append(OMComResource.getMessage(3516, msgArgs));
					step2MiddlePanel.setStatus(msg.toString());
					msg.delete(0,msg.length());
					msg = null;
				}	
				else if(numOfNonAdd > 0) {
					Object[] obj = {mem.getMemberName()};
					step2MiddlePanel.setStatus(OMComResource.getMessage(3515, obj));
				}
				else if(numOfLabelOnly > 0) {
					Object[] obj = {mem.getMemberName()};
					step2MiddlePanel.setStatus(OMComResource.getMessage(3516, obj));
				}
			} 
			else
				step2MiddlePanel.memberdescButton.setEnabled(true);		// also means numOfLabelOnly == 0
			
			return;
		} 
		else {	// selectedPaths.length = 0, disable both of buttons
			numOfNonAdd = 0;
			numOfLabelOnly = 0;
			step2MiddlePanel.memberonlyButton.setEnabled(false);
			step2MiddlePanel.memberdescButton.setEnabled(false);
			return;
		}

		// Only the paths changed by this event are walked, not the whole selection, so the
		// counters reflect additions and removals in turn.
		for(j=paths.length-1; j>=0; j--) {
			javax.swing.tree.TreePath path = paths[j];
			javax.swing.tree.DefaultMutableTreeNode node = 
				(javax.swing.tree.DefaultMutableTreeNode)path.getLastPathComponent();
			data = getMemberfromNode(node);
			if(evt.isAddedPath(path)) {   // Added: path is now selected
				if(!equalNodeValue(curDimension,
								   (javax.swing.tree.DefaultMutableTreeNode)paths[j].getPathComponent(1))) {
					// Replacing the selection with this single path fires this handler again with
					// one path, which takes the single-selection branch and makes that dimension
					// current.
					wizOutlineTree.setSelectionPath(paths[j]);	// select correct nodes
					return;
				}
				else {
					// Members at a level different from the first one selected are refused, which
					// keeps each multiple selection on one level.
					if(node.getLevel() != lastLevel) {
						wizOutlineTree.removeSelectionPaths(paths);
						step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3500"));	//keep legal.
						return;
					}
					else {
						if(data.hasNonAddNoConDescendant()) {
							numOfNonAdd++;
							lastNonAdd = data.getMemberName();
						}

						if(data.getDataStorage() == OMJniOlapMember.ESS_SHARE_LABEL ||
						   data.hasLabelOnlyDescendant()) {
							numOfLabelOnly++;
							lastLabelOnly = data.getMemberName();
						}
						
						// Member-with-descendants also stays off when every selected member is
						// disabled.
						if(numOfLabelOnly > 0 || numOfNonAdd > 0 || !isOneNotDisabled(selectedPaths)) {
							step2MiddlePanel.memberdescButton.setEnabled(false);
							if(numOfNonAdd > 0 && numOfLabelOnly > 0) {
								Object[] obj = new Object[1];
								obj[0] = lastNonAdd;
								StringBuffer msg = new StringBuffer(OMComResource.getMessage(3515, obj));
								obj = new Object[1];
								obj[0] = lastLabelOnly;
								msg.append("\n");
								msg.append(OMComResource.getMessage(3516, obj));
								step2MiddlePanel.setStatus(msg.toString());
								msg.delete(0,msg.length());
								msg = null;
							}	
							else if(numOfNonAdd > 0) {
								Object[] objs = {data.getMemberName()};
								step2MiddlePanel.setStatus(OMComResource.getMessage(3515, objs));
							}
							else if(numOfLabelOnly > 0) {
								Object[] objs = {data.getMemberName()};
								step2MiddlePanel.setStatus(OMComResource.getMessage(3516, objs));
							}
						} 
						else
							step2MiddlePanel.memberdescButton.setEnabled(true);		// also means numOfLabelOnly == 0
					}
				}
			}
			else {						// Removed: path is not selected
				// A deselected member reverses its earlier contribution to each counter.
				if(data.hasNonAddNoConDescendant()) {
					numOfNonAdd--;
				}	

				if(data.getDataStorage() == OMJniOlapMember.ESS_SHARE_LABEL ||
				    data.hasLabelOnlyDescendant()) {
					numOfLabelOnly--;
				}
				
				// The button is re-enabled only when both counters are back to zero and some
				// selected member is enabled; otherwise it turns off only when none is enabled.
				boolean oneNotDisabled = isOneNotDisabled(selectedPaths);
				if(numOfNonAdd == 0 && numOfLabelOnly == 0 && oneNotDisabled)
						step2MiddlePanel.memberdescButton.setEnabled(true);
				else if(!oneNotDisabled) {
						step2MiddlePanel.memberdescButton.setEnabled(false);
				}
			}
		}	
	}
	
	private void xmlTreeWillExpand(javax.swing.event.TreeExpansionEvent evt)     {
		// Get expanding node
		javax.swing.tree.TreePath path = evt.getPath();
		javax.swing.tree.DefaultMutableTreeNode expendingNode = (javax.swing.tree.DefaultMutableTreeNode) path.getLastPathComponent();
	
		// Expanding a copied member in the selection tree loads its children from the outline with
		// every node enabled; the placeholder child added by memberdescButtonActionPerformed is
		// what makes it expandable.
		if(!wizXmlTree.hasBeenExpanded(path) && !expendingNode.isRoot()) {
            // Expand all descendants of expending node
				addFirstNodes(expendingNode, -1);
			} 
	}
 
 	private void xmlTreeValueChanged(javax.swing.event.TreeSelectionEvent evt)   {
		javax.swing.tree.TreePath[] paths;
		javax.swing.tree.TreePath path;  
     
		paths = evt.getPaths();
		for (int j = 0; j < paths.length; j++)
		{
		    path = paths[j];      
		    // Added: path is now selected
		    if (evt.isAddedPath(path))
		    {
			// Only top-level entries may stay selected, since removal works on whole entries;
			// deeper nodes are deselected at once.
			if (((javax.swing.tree.DefaultMutableTreeNode)path.getLastPathComponent()).getLevel() != 1)  //not a top-level node
			{    
			    // deselect the node
			    wizXmlTree.removeSelectionPath(path);
			}
		    }
		}
		// Enable: Can only remove if one or more nodes are selected
		if ((wizXmlTree.getSelectionCount() > 0)) 
		    step2MiddlePanel.removeButton.setEnabled(true);
		else
		    step2MiddlePanel.removeButton.setEnabled(false);
	}
	
	private void initWizardEvents() {
		// Each resize recomputes panel sizes through resizePanels, which also enforces the minimum
		// frame size.
		addComponentListener(new ComponentListener() {
			public void componentHidden(java.awt.event.ComponentEvent e) {
			}

			public void componentMoved(java.awt.event.ComponentEvent e) {
			}

			public void componentResized(java.awt.event.ComponentEvent e) {
				resizePanels(e.getComponent().getSize());
			}
			    
			public void componentShown(java.awt.event.ComponentEvent e) {
			}
		});
		addKeyListener(new KeyListener() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
			}

			// Escape and F1 released while the dialog itself has focus act as the Cancel and Help
			// buttons.
			public void keyReleased(java.awt.event.KeyEvent evt) {
				switch(evt.getKeyCode()){
					case java.awt.event.KeyEvent.VK_ESCAPE:
						bottomPanel.cancelButton.doClick();
						break;
					case java.awt.event.KeyEvent.VK_F1:
						bottomPanel.helpButton.doClick();
						break;
				}
			}
			    
			public void keyTyped(java.awt.event.KeyEvent e) {
			}
		});
		step1MiddlePanel.nameField.addKeyListener(new KeyListener() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
			}

			public void keyReleased(java.awt.event.KeyEvent evt) {
				switch(evt.getKeyCode()){
					case java.awt.event.KeyEvent.VK_ENTER:
						// Enter in the name field acts as Next, which validates the name; the
						// event is consumed after the click.
						bottomPanel.nextButton.doClick();
						evt.consume();
						break;
				}
			}
			    
			public void keyTyped(java.awt.event.KeyEvent e) {
				// The same characters checkAndSaveStep1 rejects are blocked as they are typed,
				// with a beep.
				switch(e.getKeyChar()){
					case '\\':
					case '/':
					case ':':
					case '*':
					case '?':
					case '"':
					case '<':
					case '>':
					case '|':
						java.awt.Toolkit.getDefaultToolkit().beep();
						e.consume();
						break;
				}
			}
		});
	}
	
	private void initStep2MiddlePanel() {
		step2MiddlePanel.memberonlyButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				memberonlyButtonActionPerformed(evt);
			}
		});
		step2MiddlePanel.memberdescButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				memberdescButtonActionPerformed(evt);
			}
		});
		step2MiddlePanel.removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});
	}
	
	/*
	 * description: while in select option	
	 */
	private void memberonlyButtonActionPerformed(java.awt.event.ActionEvent evt)   {
		// Only the last selected outline node is used; shared members with storage type
		// ESS_SHARE_SHARE are refused with message 3503.
		javax.swing.tree.DefaultMutableTreeNode node = 
			(javax.swing.tree.DefaultMutableTreeNode) wizOutlineTree.getLastSelectedPathComponent();
		// Check if a member is selected or not.
		if (node == null)
		{ 
			step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3502"));  
			return;
		}
		else  step2MiddlePanel.setStatus("");  
		
		OMJniOlapMember rootMember = getMemberfromNode(node);
		if(rootMember.disable)
				return;
		// check the storage type
		if(rootMember.getDataStorage() == OMJniOlapMember.ESS_SHARE_SHARE)
		{
		    step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3503"));
		    return;
		}
		
		javax.swing.tree.DefaultMutableTreeNode dimNode =   //Get dimension node to which this member belongs to
			(javax.swing.tree.DefaultMutableTreeNode)node.getPath()[1];

		((OMWizIconData)node.getUserObject()).setIcons(OMWizStep2MiddlePanel.leafIcon,
												OMWizStep2MiddlePanel.leafIcon,
												OMWizStep2MiddlePanel.leafIcon);
		// Disabling the whole loaded dimension stops further selections from it; members loaded
		// later stay disabled because locateDisableLevel returns -2 for it.
		setIDescendants(dimNode, true);
		javax.swing.tree.DefaultMutableTreeNode newNode = 
			new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData((OMWizIconData)node.getUserObject(),
												OMWizStep2MiddlePanel.unexpandedIcon, 
												OMWizStep2MiddlePanel.expandedIcon, 
												OMWizStep2MiddlePanel.leafIcon));
		insertIntoXml(newNode);
		// The member-only flag is set on the copy's member after insertion; filterSelection and
		// doesMemberOnlyDescendantExist read it later.
		getMemberfromNode(newNode).memberOnly = true;
		
		TreePath selectPath = new TreePath(newNode.getPath());
		wizXmlTree.setSelectionPath(selectPath);
		
		step2MiddlePanel.memberdescButton.setEnabled(false);  
		step2MiddlePanel.memberonlyButton.setEnabled(false);  
	}

    /**
     * Each enabled selected node is copied into the selection tree; disabled ones are skipped. A
     * shared member stops the loop with 3503, and nodes already copied stay. A member of an
     * ESS_CAT_ACCOUNTS dimension sets status 3504 naming it and its dimension, shown after the
     * loop; otherwise the status becomes a single space.
     */
    private void memberdescButtonActionPerformed(ActionEvent evt) {
	    javax.swing.tree.DefaultMutableTreeNode newNode = null;
        
        OMJniOlapMember rootMember = null;
        OMJniOlapMember dimMember = null;
        String attr_mem = " ";
        
        javax.swing.tree.TreePath[] selectedPaths = wizOutlineTree.getSelectionPaths();
		if(selectedPaths == null)
		{ 
			step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3502"));  
			return;
		}
		for (int j=0; j<selectedPaths.length; j++)
		{
			javax.swing.tree.DefaultMutableTreeNode node = 
			(javax.swing.tree.DefaultMutableTreeNode) selectedPaths[j].getLastPathComponent();
			
			rootMember = getMemberfromNode(node);
			if(rootMember.disable)
					continue;
	
			javax.swing.tree.DefaultMutableTreeNode dimNode =   //Get the dimension node for current member
				(javax.swing.tree.DefaultMutableTreeNode)node.getPath()[1];
			dimMember = getMemberfromNode(dimNode);
	
			// check storage type
			if(rootMember.getDataStorage() == OMJniOlapMember.ESS_SHARE_SHARE)
			{
				step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3503"));
				return;
			}
			// dimension type 1 gets an informational status message
		if(dimMember.getDimensionType() == OMJniOlapMember.ESS_CAT_ACCOUNTS)
		{
			Object[] objs = {node.toString(), dimNode
				.toString()};
			attr_mem = MessageFormat.format(OMComResource.getMessageAndCheck("3504"), objs);
		}
		((OMWizIconData)node.getUserObject()).setIcons(OMWizStep2MiddlePanel.unexpandedIcon,
												OMWizStep2MiddlePanel.unexpandedIcon, 
												OMWizStep2MiddlePanel.unexpandedIcon);
		// disable the other levels of the member's dimension
		if(!dimMember.disable)
			setIDescendantsExceptLevel(dimNode, node.getLevel(), true);
		SetDisableNode(node, true);
		newNode = new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData((OMWizIconData)node.getUserObject(),
												OMWizStep2MiddlePanel.unexpandedIcon, 
												OMWizStep2MiddlePanel.expandedIcon, 
												OMWizStep2MiddlePanel.unexpandedIcon));
		getMemberfromNode(newNode).memberOnly = false;
		
		// if it is not a leaf node, add a child to show the "+" icon
		if(!node.isLeaf()) {
			javax.swing.tree.DefaultMutableTreeNode newChild = 
				new javax.swing.tree.DefaultMutableTreeNode(new OMWizIconData((OMWizIconData)(
					(javax.swing.tree.DefaultMutableTreeNode)node.getFirstChild()).getUserObject()));
			newNode.add(newChild);
		}
		insertIntoXml(newNode);
		}
		
		// newNode stays null when every selected member was disabled, and then nothing changes.
		if(newNode != null) {
			TreePath selectPath = new TreePath(newNode.getPath());
			wizXmlTree.setSelectionPath(selectPath);
			wizXmlTree.scrollPathToVisible(selectPath);
			step2MiddlePanel.memberdescButton.setEnabled(false);  
			step2MiddlePanel.memberonlyButton.setEnabled(false);  
			step2MiddlePanel.setStatus(attr_mem);
		}
	}
	
	/*
	 * description: while in select option
	 */
	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// For each selected entry the outline original gets its icons back; if a neighbouring
		// entry belongs to the same dimension only that outline node is re-enabled, otherwise the
		// whole loaded dimension is. The check looks only at adjacent entries, which
		// insertIntoXml's handle order supplies.
		javax.swing.tree.DefaultMutableTreeNode xmlNode = null, outlineNode = null, previousSibling = null, nextSibling = null;
	
		// Get multiple selection paths.
		javax.swing.tree.TreePath[] selectedPaths = wizXmlTree.getSelectionPaths();
		if(selectedPaths == null)
		{ 
			step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3506"));  
			return; 
		}
		step2MiddlePanel.setStatus("");
		
		for (int j=0; j<selectedPaths.length; j++) { 
			// Get the last component in path which will return the tree node.
			xmlNode = (javax.swing.tree.DefaultMutableTreeNode) selectedPaths[j].getLastPathComponent();
			outlineNode = getEquivalentNodefromTree(wizOutlineTree, xmlNode, false);
			
			// Without an outline match the handler stops; entries already removed stay removed.
			if(outlineNode == null) { return; }
			((OMWizIconData)outlineNode.getUserObject()).setIcons(unexpandedIcon, expandedIcon, leafIcon);
			// Check whether sibling nodes belong to the same dimension
			nextSibling = (javax.swing.tree.DefaultMutableTreeNode)xmlNode.getNextSibling();
			previousSibling = (javax.swing.tree.DefaultMutableTreeNode)xmlNode.getPreviousSibling();
			OMJniOlapMember mem = getMemberfromNode(xmlNode);
			try {
				long h_dimension = wizOlapApi.GetMemberDimensionfromHandle(mem.get_h_member());
				if( (nextSibling != null && 
						wizOlapApi.GetMemberDimensionfromHandle(getMemberfromNode(nextSibling).get_h_member()) == h_dimension )
					|| (previousSibling != null &&
						wizOlapApi.GetMemberDimensionfromHandle(getMemberfromNode(previousSibling).get_h_member()) == h_dimension) ) {
					SetDisableNode(outlineNode, false);		// Enable the node in the outline tree
				}
				else {
					long [] dimensionPath = new long[1];
					dimensionPath[0] = h_dimension;
					// A one-handle path resolves to the dimension node itself, whose loaded
					// subtree is re-enabled.
					setIDescendants(getNodefromPath(wizOutlineTree, dimensionPath, false), false);
				}
			}
			catch(OMComJniOlapException e) {
				//ignore it
				return;
			}
			// Remove node from model
			((DefaultTreeModel)wizXmlTree.getModel()).removeNodeFromParent(xmlNode);
		}
		// Clear current selections in the outline tree
		wizOutlineTree.clearSelection();
		
		// Adjust selection in the outline tree
		javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(outlineNode.getPath());
		// The outline selection moves to the last removed member's original, and the selection
		// tree moves to the neighbour of the last removed entry.
		wizOutlineTree.setSelectionPath(path);
		wizOutlineTree.scrollPathToVisible(path);
		
		if(nextSibling != null) {
			TreePath selectPath = new TreePath(nextSibling.getPath());
			wizXmlTree.setSelectionPath(selectPath);
		}
		else if(previousSibling != null) {
			TreePath selectPath = new TreePath(previousSibling.getPath());
			wizXmlTree.setSelectionPath(selectPath);
		}
	}
	

    
	private boolean doesMemberOnlyDescendantExist() {
		// Step 3 needs at least one member-only entry and one member-with-descendants entry; the
		// loop returns as soon as both are seen. Otherwise status 3507 means nothing was selected,
		// 3508 only member-with-descendants entries, 3509 only member-only entries.
		boolean hasMemOnly = false;
		boolean hasMemDesc = false;
    
		Enumeration children = wizXmlTreeNode.children();
		while(children.hasMoreElements()) {
			if(hasMemOnly && hasMemDesc)
				return true;
			if(getMemberfromNode((javax.swing.tree.DefaultMutableTreeNode)children.nextElement()).memberOnly)
				hasMemOnly = true;
			else 
				hasMemDesc = true;
		}
		if(hasMemOnly && hasMemDesc)
			return true;
		
		if(!hasMemOnly && !hasMemDesc)
			step2MiddlePanel.setStatus(OMComResource.getMessage(3507));			// empty tree
		else if(hasMemDesc)
			step2MiddlePanel.setStatus(OMComResource.getMessage(3508));
		else {
			step2MiddlePanel.setStatus(OMComResource.getMessage(3509));
		}
    
		return false;
	}
	
	private void initSearchDialog() {
	
		// The search dialog is placed at fixed coordinates, 320 by 227 from the frame constants,
		// not relative to the wizard.
		step2MiddlePanel.searchDialog.setLocation(FRAMEWIDTH/2, 
		FRAMEHEIGHT-233);    
		step2MiddlePanel.searchDialog.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent evt) {
			}
		
			public void keyReleased(KeyEvent evt) {
				searchDialogKeyReleased(evt);
			}
		
			public void keyTyped(KeyEvent evt) {
			}
		});
		step2MiddlePanel.searchDialog.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		step2MiddlePanel.searchDialog.closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});
	}
	
	private void searchDialogKeyReleased(KeyEvent evt) {
		int modifiers = evt.getModifiers();
		int keyCode = evt.getKeyCode();
		
		// Alt with O, D or R acts as the step-2 buttons; Enter and Escape act as OK and Close with
		// or without modifiers.
		if(modifiers == KeyEvent.ALT_MASK) {
			switch(keyCode){
				case KeyEvent.VK_O:
					step2MiddlePanel.memberonlyButton.doClick();
					break;
				case KeyEvent.VK_D:
					step2MiddlePanel.memberdescButton.doClick();
					break;
				case KeyEvent.VK_R:
					step2MiddlePanel.removeButton.doClick();
					break;
			}
		}
		switch(keyCode) {
			case KeyEvent.VK_ENTER:
				step2MiddlePanel.searchDialog.okButton.doClick();
				break;
			case KeyEvent.VK_ESCAPE:
				step2MiddlePanel.searchDialog.closeButton.doClick();
				break;
		}
	}
	
	/**
	 * Closing the search dialog turns the wizard's Search button back on.
	 */
	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		bottomPanel.searchButton.setEnabled(true);
		step2MiddlePanel.searchDialog.dialog_exit();
	}
    
	/**
	 * Repeating the same text, ignoring case, resumes after saved_hmember and wraps to the first
	 * member at the end; new text starts from the first member. The flag is the type radio value
	 * when option 1 is selected, that value plus 3 for option 2, else 4: type 2 with option 2
	 * gives 5.
	 */
	private synchronized void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		javax.swing.tree.DefaultMutableTreeNode outlineNode = null;
		long[] memList = null;
		
		String toSearch =
			step2MiddlePanel.searchDialog.searchField.getText().trim();
		if (toSearch.equalsIgnoreCase("") )
		{
			step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3511")); 
			return;
		}

		try { 
			step2MiddlePanel.setStatus("");   
			long next_member = 0;
			if(toSearch.equalsIgnoreCase(step2MiddlePanel.searchDialog.previousSearch)) {
				next_member = wizOlapApi.GetNextNode(step2MiddlePanel.searchDialog.saved_hmember);
				if(next_member == 0)	  // search till the end and begin again
					next_member = wizOlapApi.GetFirstMember();
				step2MiddlePanel.searchDialog.saved_hmember = next_member;
			}
			else
				next_member = wizOlapApi.GetFirstMember();
			Integer index = new Integer( step2MiddlePanel.searchDialog.typeGroup.getSelection().getActionCommand() );

			int flag = 4;
			if(step2MiddlePanel.searchDialog.optionsGroup.getSelection().getActionCommand().
				equalsIgnoreCase("1"))
				flag = index.intValue() ;
			else if(step2MiddlePanel.searchDialog.optionsGroup.getSelection().getActionCommand().
				equalsIgnoreCase("2"))
				flag = index.intValue() + 3;
			memList = wizOlapApi.SearchAndGetPath(next_member, toSearch, flag);
			}
		catch(OMComJniOlapException e) {
			// A native error during the search ends the handler without a status message.
			return;
		}
	
		// Nothing found: the saved position goes back to the first member and previousSearch is
		// cleared, so the next OK starts a fresh search.
		if(memList == null) {
			try {
				step2MiddlePanel.searchDialog.saved_hmember = wizOlapApi.GetFirstMember();
			}
			catch(OMComJniOlapException e) {
			
				return;
			}
			
			step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3512")); 
			step2MiddlePanel.searchDialog.previousSearch = "";
		}
		else {
			// The found path is opened level by level so its node exists before it is selected.
			outlineNode = getNodefromPath(wizOutlineTree, memList, true);
			if(outlineNode == null) {
				step2MiddlePanel.setStatus(""); 
				return; 
			}
			
			TreePath path = new TreePath(outlineNode.getPath());
			
			// The found member's handle, the last in the path, is kept so a repeated search
			// continues after it.
			step2MiddlePanel.searchDialog.saved_hmember = memList[memList.length-1];
			wizOutlineTree.scrollPathToVisible(path);
			wizOutlineTree.setSelectionPath(path);
			step2MiddlePanel.setStatus(OMComResource.getMessageAndCheck("3513")); 
			step2MiddlePanel.searchDialog.previousSearch = toSearch;
		}
		step2MiddlePanel.searchDialog.searchField.selectAll();
	}
	
	/**
	 * Every bottom button also responds to Enter; Cancel goes straight to cleanup, leaving
	 * finishedOption at -1.
	 */
	private void initBottomPanel() {
		addEnterCapable(bottomPanel.searchButton);
		bottomPanel.searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchButtonActionPerformed(evt);
			}
		});
		addEnterCapable(bottomPanel.backButton);
		bottomPanel.backButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				backButtonActionPerformed(evt);
			}
		});
		addEnterCapable(bottomPanel.nextButton);
		bottomPanel.nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				nextButtonActionPerformed(evt);
			}
		});
		addEnterCapable(bottomPanel.cancelButton);
		bottomPanel.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cleanup();
			}
		});
		addEnterCapable(bottomPanel.helpButton);
		bottomPanel.helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});
	}

	/**
	 *Setup initial focus
	 */
	private void setFocus (int wizStep) {
		// Each step sets its own focus chain and start focus; wizStep is passed explicitly because
		// navigation calls this before updating the counter.
		switch(wizStep) {
			case 1:
				topPanel.setNextFocusableComponent(step1MiddlePanel.nameField);
				step1MiddlePanel.nameField.setNextFocusableComponent(step1MiddlePanel.descriptionArea);
				step1MiddlePanel.descriptionArea.setNextFocusableComponent(bottomPanel.nextButton);
				bottomPanel.helpButton.setNextFocusableComponent(step1MiddlePanel.nameField);
				step1MiddlePanel.nameField.requestFocus();
				break;
			case 2:
				step2MiddlePanel.leftTree.setNextFocusableComponent(step2MiddlePanel.memberonlyButton);
				step2MiddlePanel.removeButton.setNextFocusableComponent(step2MiddlePanel.rightTree);
				step2MiddlePanel.rightTree.setNextFocusableComponent(step2MiddlePanel.getStatusBar());
				step2MiddlePanel.getStatusBar().setNextFocusableComponent(bottomPanel.searchButton);
				bottomPanel.searchButton.setNextFocusableComponent(bottomPanel.backButton);
				bottomPanel.helpButton.setNextFocusableComponent(step2MiddlePanel.leftTree);
				bottomPanel.nextButton.requestFocus();
				break;
			case 3:
				step3MiddlePanel.saveOnlyButton.setNextFocusableComponent(bottomPanel.backButton);
				bottomPanel.helpButton.setNextFocusableComponent(step3MiddlePanel.jTreeScrollPane);
				bottomPanel.nextButton.requestFocus();
				break;
		}
	}
	
	private void centerWizard() {
		java.awt.Toolkit toolKit = getToolkit();
		Dimension dim = toolKit.getScreenSize();
		// 22 pixels are kept free at the screen bottom; on 1024 by 768 the wizard goes to x 192
		// and y 143, and an axis the frame does not fit on uses 0.
		final int INSTALLER_HEIGHT = 22;
		int x = 0, y = 0;
		if( FRAMEWIDTH < dim.width)
			x = dim.width / 2 - FRAMEWIDTH/2;
		if(FRAMEHEIGHT < (dim.height-INSTALLER_HEIGHT) )
			y = (dim.height-INSTALLER_HEIGHT) / 2 - FRAMEHEIGHT/2;
		setLocation(x, y);
	}
	
	/**
	 * Step 1 validates the name before moving on; step 2 validates the selection, then rebuilds
	 * the summary tree; step 3 records the save option, fills outValues and tears the dialog down,
	 * which lets start return to its caller.
	 */
	private void nextButtonActionPerformed(ActionEvent evt) {
		switch(wizStep) {
			case 1:							// check the definition name
				if(!checkAndSaveStep1())
				{
					return;
				}
				setTitle(OMComResource.getPanelText("OM_TTL_PANEL_2"));
				contentPanel.remove(topPanel);
				contentPanel.remove(step1MiddlePanel);
				setTopPane(topPanel2);
				setMiddlePane(step2MiddlePanel);
				// The search dialog is closed on every page change so it never stays open over
				// another step.
				step2MiddlePanel.searchDialog.dialog_exit();
				bottomPanel.searchButton.setVisible(true);
				bottomPanel.backButton.setVisible(true);
				setFocus(wizStep+1);
				wizStep += 1;
				break;
			case 2:		// check if they are member only nodes
				if(!checkAndSaveStep2())
				{
					return;
				}
				setTitle(OMComResource.getPanelText("OM_TTL_PANEL_3"));
				contentPanel.remove(topPanel2);
				contentPanel.remove(step2MiddlePanel);
				setTopPane(topPanel3);
				setMiddlePane(step3MiddlePanel);
				bottomPanel.searchButton.setVisible(false);
				bottomPanel.nextButton.setText(OMComResource.getPanelText("OM_BTN_FINISH"));
				bottomPanel.nextButton.setToolTipText(OMComResource.getPanelText("OM_TTP_FINISH"));
				step2MiddlePanel.searchDialog.dialog_exit();
				setFocus(wizStep+1);
				
			// copy XML tree to third panel tree
				copyNodes();
				
				wizStep += 1;
				break;
			case 3:
				{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Save values 0 and 1 map to finishedOption; any other value leaves it at -1, so
				// getFileName returns null.
				String saveGroup = step3MiddlePanel.saveGroup.getSelection().getActionCommand();
				if(saveGroup.equalsIgnoreCase("0")) {
					finishedOption = 0;
				}
				else if(saveGroup.equalsIgnoreCase("1")) {
					finishedOption = 1;
				}
			
					// collect and save user selection
				checkAndSaveStep3();   				
				cleanup();
				}
				break;
		}
	}
	
	private void backButtonActionPerformed(ActionEvent evt) {
		// Step 1 has no Back, since its Back and Search buttons are hidden; going back from step 3
		// keeps the selection tree as it was, and the summary is rebuilt on the next Next.
		switch(wizStep) {
			case 2:				// back to Step1
				setTitle(OMComResource.getPanelText("OM_TTL_PANEL_1"));
				contentPanel.remove(topPanel2);
				contentPanel.remove(step2MiddlePanel);
				setTopPane(topPanel);
				setMiddlePane(step1MiddlePanel);
				bottomPanel.searchButton.setVisible(false);
				bottomPanel.backButton.setVisible(false);
				step2MiddlePanel.searchDialog.dialog_exit();
				setFocus(wizStep-1);
				wizStep -=1;
				break;
			case 3:
				setTitle(OMComResource.getPanelText("OM_TTL_PANEL_2"));
				contentPanel.remove(topPanel3);
				contentPanel.remove(step3MiddlePanel);
				setTopPane(topPanel2);
				setMiddlePane(step2MiddlePanel);
				bottomPanel.searchButton.setVisible(true);
				bottomPanel.nextButton.setText(OMComResource.getPanelText("OM_BTN_NEXT"));
				bottomPanel.nextButton.setToolTipText(OMComResource.getPanelText("OM_TTP_NEXT"));
				setFocus(wizStep-1);
				wizStep -=1;
				break;
		}
	}
	
	private void helpButtonActionPerformed(ActionEvent evt) {
		// Each step opens its own help topic through the main window's help object.
		switch(wizStep) {
			case 1:
				OMWinWindow.help.dispalyHelp("OMWiz_Step1HelpBtn");
				break;
			case 2:
				OMWinWindow.help.dispalyHelp("OMWiz_Step2HelpBtn");
				break;
			case 3:
				OMWinWindow.help.dispalyHelp("OMWiz_Step3HelpBtn");
				break;
		}
	}

	private void searchButtonActionPerformed(ActionEvent evt) {
		// The orientation bundle is reapplied each time before the search dialog is shown.
		step2MiddlePanel.searchDialog.applyResourceBundle(OMComResource.getBundleForOrientation());
		step2MiddlePanel.searchDialog.setVisible(true);
	}
}
