/*
 * Builds the main window's menu bar and the right-click popup menus for a tree of server,
 * application, database, definition and result nodes, and carries out each menu command against
 * the shared server client held by OMWinConnection. Each handler reads the current tree node and
 * its ancestors from OMWinWindow.treePanel, calls the client, then rebuilds the affected tree
 * branch and table through the refresh methods. The set*MenuItems methods switch the static menu
 * items on or off to match the selected node type and the user's rights, which are checked on the
 * server. A failing client call shows an error dialog, and a return code of -999 ends the process.
 * Long operations show a wait cursor, which is reset on every path that set it.
 */
package com.ibm.olap.miner;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Menu bar for the main window. All command logic lives in private or package methods below, and
 * the anonymous listeners only choose which one to call. Most menu items and popups are static
 * fields, so building a second instance replaces the items that every other piece of code refers
 * to.
 */
public class OMWinActionBar extends JMenuBar {
	
	//file menu
	JMenu menuFile;
	
	//edit menu
	JMenu menuEdit;
	
	//view menu
	JMenu menuView;
	
	//actions menu
	JMenu menuActions;
	
	//help menu
	JMenu menuHelp;
	
	//menu items
	JMenuItem menuItem;
	
    //file menu
    static JMenuItem menuItemConnect;
    /**
     * Starts disabled, and no method in this class enables it, so only code outside this class can
     * make Disconnect usable.
     */
    static JMenuItem menuItemDisconnect; 
    static JMenuItem menuItemPrint;
    
    //edit and view menus
    static JMenuItem menuItemEditDef;
    static JMenuItem menuItemCopyDef;
    static JMenuItem menuItemRename;
    static JMenuItem menuItemDelete;
    static JMenuItem menuItemDisplay;
    static JMenuItem menuItemCopy;
    static JMenuItem menuItemFind;
    static JMenuItem menuItemFindNext;
    
    /**
     * Check box whose state is read by displayDev to decide whether deviations use aliases as
     * identifiers. Its state persists between results because nothing resets it.
     */
    static JCheckBoxMenuItem menuItemDisplayAliases;
    
    //actions menu
    static JMenuItem menuItemCreateDef;
    static JMenuItem menuItemRun;
    static JMenuItem menuItemShowProg;
    
    //actions menu
    static JMenuItem menuItemCreateLRO;
    static JMenuItem menuItemDeleteLRO;
    
    //popup menus
    static JPopupMenu popupServer;
    /**
     * Each popup is built once in the constructor and only ever appended to here, so the items a
     * user sees for a node type are fixed at construction time.
     */
    static JPopupMenu popupApp;
    static JPopupMenu popupDb;
    static JPopupMenu popupDDRun;
    static JPopupMenu popupDDRes;
    static JPopupMenu popupDisplay;
    static JPopupMenu popupRefresh;

    /**
     * Static owner frame used as the parent of every dialog and as the target of cursor changes.
     * It is set by the constructor, so no handler may run before an instance has been built.
     */
    static OMWinWindow olapMinerFrame = null;
    
    //dialogs
    OMWinCopyToDlg copyToDlg;

	/**
	 * Constructor.
	 * @param frame OLAP Miner main window.
	 */
	public OMWinActionBar(JFrame frame) {
		// The cast requires the frame to be an OMWinWindow, and passing any other JFrame throws
		// ClassCastException here, before any menu is created.
		olapMinerFrame = (OMWinWindow)frame;
	    
		// The bar, each menu, each item and each popup take the orientation from OMComResource, so
		// right-to-left locales mirror the whole menu structure consistently.
		setComponentOrientation(OMComResource.getCompOrientation());
		
		//File menu
		menuFile = new JMenu(OMComResource.getPanelText("OM_MEN_FILE"));
		menuFile.setComponentOrientation(OMComResource.getCompOrientation());
		// Mnemonics are set only when the default locale's ISO 639-2 language code equals
		// English's ("eng"), because the chosen letters match only the English labels. Under any
		// other language the items have no mnemonic, but the accelerators below still work.
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuFile.setMnemonic(KeyEvent.VK_F);
		add(menuFile);
		
		//Connect
		menuItemConnect = new JMenuItem(OMComResource.getPanelText("OM_MEN_CONNECT"));
		menuItemConnect.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemConnect.setMnemonic(KeyEvent.VK_C);
		// Drops any existing connection before showing the connect dialog, so connecting again
		// always starts from a disconnected state.
		menuItemConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OMWinWindow.resetConnection();
				OMWinWindow.showConnectDialog(olapMinerFrame);	
			}
		});
		menuFile.add(menuItemConnect);

		//Disconnect
		menuItemDisconnect = new JMenuItem(OMComResource.getPanelText("OM_MEN_DISCONNECT"));
		menuItemDisconnect.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemDisconnect.setMnemonic(KeyEvent.VK_D);
		menuItemDisconnect.setEnabled(false);
		menuItemDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only resets the connection. The tree, the table and the enabled menu items are
				// left for resetConnection to deal with.
				OMWinWindow.resetConnection();	
			}
		});
		menuFile.add(menuItemDisconnect);
		
		//separator
		menuFile.addSeparator();
		
		//Print
		menuItemPrint = new JMenuItem(OMComResource.getPanelText("OM_MEN_PRINT"));
		menuItemPrint.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemPrint.setMnemonic(KeyEvent.VK_P);
		// Ctrl+P fires the same action as clicking Print, but only while the item is enabled,
		// which is controlled by setDeviationMenuItems and setPrintMenuItemEnabled.
		menuItemPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
		menuItemPrint.setEnabled(false);
		menuItemPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The window is repainted before the wait cursor is set so that the area under the
				// closed menu is redrawn before the blocking print dialog appears. The same
				// repaint-then-cursor order recurs in the handlers below.
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printData();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}			
		});
		menuFile.add(menuItemPrint);
		
		//separator
		menuFile.addSeparator();
		
		//Exit
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_EXIT"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItem.setMnemonic(KeyEvent.VK_X);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
				// Disconnects and logs out before System.exit(0). The default cursor is restored
				// only so the window looks normal for the instant before the JVM terminates.
				OMWinWindow.disconnectAndLogout(); 
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				System.exit(0);
			}
		});
		menuFile.add(menuItem);
		// When this menu loses focus, the listener requests focus for the menu bar itself, and the
		// same listener type is attached to each of the five menus.
		menuFile.addFocusListener(new OMWinMenuFocusListener());
		
		//Edit menu
		menuEdit = new JMenu(OMComResource.getPanelText("OM_MEN_EDIT"));
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuEdit.setMnemonic(KeyEvent.VK_E);
		add(menuEdit);
		//Copy definition
		menuItemCopyDef = new JMenuItem(OMComResource.getPanelText("OM_MEN_COPY_DEF"));
		menuItemCopyDef.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))		
			menuItemCopyDef.setMnemonic(KeyEvent.VK_P);
		menuItemCopyDef.setEnabled(false);
		// The edit-menu items call the same private methods as the definition popup entries, so
		// changes to copyDef, editDef or deleteDef affect both entry points.
		menuItemCopyDef.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyDef();
			}
		});
		menuEdit.add(menuItemCopyDef);
		//Edit definition
		menuItemEditDef = new JMenuItem(OMComResource.getPanelText("OM_MEN_EDIT_DEF"));
		menuItemEditDef.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemEditDef.setMnemonic(KeyEvent.VK_T);
		menuItemEditDef.setEnabled(false);
		menuItemEditDef.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editDef();
			}
		});
		menuEdit.add(menuItemEditDef);
		//Rename definition
		menuItemRename = new JMenuItem(OMComResource.getPanelText("OM_MEN_RENAME_DEF"));
		menuItemRename.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemRename.setMnemonic(KeyEvent.VK_M);
		menuItemRename.setEnabled(false);
		menuItemRename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Renames whatever node the tree panel reports as current. setDefMenuItems enables
				// this item only when a definition is selected and the user has the required
				// rights.
				OMWinWindow.treePanel.renameddNode(OMWinWindow.treePanel.getCurNode());
			}
		});
		menuEdit.add(menuItemRename);
		menuEdit.addSeparator();
		//Copy
		menuItemCopy = new JMenuItem(OMComResource.getPanelText("OM_MEN_COPY"));
		menuItemCopy.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemCopy.setMnemonic(KeyEvent.VK_C);
		menuItemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
		menuItemCopy.setEnabled(false);
		menuItemCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				String lineSep;
				// The separator is read inside try so that a SecurityException from getProperty
				// falls back to "\n" instead of aborting the copy.
				try { lineSep = System.getProperty("line.separator");	}
				catch (Exception ex) { lineSep = "\n"; }
				// Serialises the shared table with tab-separated cells and platform line breaks,
				// the layout spreadsheet programs accept when pasting.
				String toCopy = OMComSvrToolbox.convertTable(OMWinWindow.table, "\t", lineSep, true, true, null);
				try {
					StringSelection contents = new StringSelection(toCopy);
					// The same StringSelection is passed as both contents and clipboard owner, so
					// losing ownership needs no extra handling.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
				} catch (Exception ex) {
					// Any clipboard failure, for example an IllegalStateException when the
					// clipboard is busy, is printed and shown to the user instead of being
					// propagated.
					ex.printStackTrace();
					OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.getLocalizedMessage(), 
						OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
					olapMinerFrame.repaintWindow();
				}
			}
		});
		menuEdit.add(menuItemCopy);
		//Delete
		menuItemDelete = new JMenuItem(OMComResource.getPanelText("OM_MEN_DELETE"));
		menuItemDelete.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemDelete.setMnemonic(KeyEvent.VK_D);
		menuItemDelete.setEnabled(false);
		menuItemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		menuItemDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The Delete key and this item act on the tree's current node, not on the table.
				// Definitions and results each have their own confirmation flow, and any other
				// node type gets an error message.
				DefaultMutableTreeNode node = OMWinWindow.treePanel.getCurNode();
				if (node.getUserObject() instanceof OMWinDDNode)
					deleteDef();
				else if (node.getUserObject() instanceof OMWinDDResultNode)
					deleteRes();
				else {
					OMComMessageDialog.showMessageDialog(olapMinerFrame, OMComResource.getMessage("1203"), 
						OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
					olapMinerFrame.repaintWindow();
				}
			}
		});
		menuEdit.add(menuItemDelete);
		menuEdit.addSeparator();
		//Find
		menuItemFind = new JMenuItem(OMComResource.getPanelText("OM_MEN_FIND"));
		menuItemFind.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemFind.setMnemonic(KeyEvent.VK_F);
		menuItemFind.setEnabled(false);
		menuItemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK));
		menuItemFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The find dialog is a single shared instance held by OMWinWindow. It is
				// repositioned and re-localised on every open, so it follows the main window and
				// the current resource bundle.
				OMWinWindow.findDlg.setLocationRelativeTo(olapMinerFrame);
				OMWinWindow.findDlg.applyResourceBundle(OMComResource.getBundleForOrientation());
				OMWinWindow.findDlg.setVisible(true);
			}
		});
		menuEdit.add(menuItemFind);
		//FindNext
		menuItemFindNext = new JMenuItem(OMComResource.getPanelText("OM_MEN_FIND_NEXT"));
		menuItemFindNext.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemFindNext.setMnemonic(KeyEvent.VK_N);
		menuItemFindNext.setEnabled(false);
		// F3 repeats the last search through findString without showing the dialog, relying on the
		// search state the find dialog kept from its previous use.
		menuItemFindNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		menuItemFindNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				OMWinWindow.findDlg.findString();		
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		menuEdit.add(menuItemFindNext);
		menuEdit.addFocusListener(new OMWinMenuFocusListener());
		
		//View menu
		menuView = new JMenu(OMComResource.getPanelText("OM_MEN_VIEW"));
		menuView.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuView.setMnemonic(KeyEvent.VK_V);
		add(menuView);
		//Display in developer mode
		menuItemDisplay = new JMenuItem(OMComResource.getPanelText("OM_MEN_DISPLAY_DEV"));
		menuItemDisplay.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemDisplay.setMnemonic(KeyEvent.VK_D);
		menuItemDisplay.setEnabled(false);
		menuItemDisplay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayDev();
			}
		});
		menuView.add(menuItemDisplay);
		//Show Aliases as Identifiers 
		menuItemDisplayAliases = new JCheckBoxMenuItem(OMComResource.getPanelText("OM_MEN_DISPLAY_ALIASES"), false);
		menuItemDisplayAliases.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemDisplayAliases.setMnemonic(KeyEvent.VK_A);
		menuItemDisplayAliases.setEnabled(false);
		menuItemDisplayAliases.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The deviation table is rebuilt first, and the table selection is restored
				// afterwards because rebuilding the model loses the selected row.
				displayAliases();
				OMWinWindow.table.selectRow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		menuView.add(menuItemDisplayAliases);
		
		//separator
		menuView.addSeparator();
		
		//Refresh
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_REFRESH"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItem.setMnemonic(KeyEvent.VK_R);
		// F5 refreshes the branch chosen from the tree's actual selection, which is why this
		// handler reads getLastSelectedPathComponent rather than treePanel.getCurNode.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)OMWinWindow.treePanel.tree.getLastSelectedPathComponent();
				// With nothing selected the whole server is refreshed, so F5 always does something
				// useful.
				if (node == null) {
					refreshServer();
					return;
				}
				// The user object's type selects how far up the tree the refresh starts. Result
				// nodes match no branch, so refreshing with a result selected does nothing.
				if (node.getUserObject() instanceof OMWinServerNode) 
					refreshServer();
				else if (node.getUserObject() instanceof OMWinAppNode) 
					refreshApp(node);
				else if (node.getUserObject() instanceof OMWinDbNode) {
					olapMinerFrame.repaintWindow(); 
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// A database node's parent is its application node. This is the same server >
					// application > database > definition > result nesting that every other
					// ancestor lookup in this class relies on.
					refreshDb((DefaultMutableTreeNode)node.getParent(), node);		
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				else if (node.getUserObject() instanceof OMWinDDNode) {
					olapMinerFrame.repaintWindow(); 
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// For a definition, the grandparent is the application and the parent is the
					// database, matching the three arguments refreshDDRun expects.
					refreshDDRun((DefaultMutableTreeNode)node.getParent().getParent(), (DefaultMutableTreeNode)node.getParent(), node);
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		menuView.add(menuItem);
		menuView.addFocusListener(new OMWinMenuFocusListener());
		
		//Actions menu
		menuActions = new JMenu(OMComResource.getPanelText("OM_MEN_ACTIONS"));
		menuActions.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuActions.setMnemonic(KeyEvent.VK_A);
		add(menuActions);
		//Create deviation definition
		menuItemCreateDef = new JMenuItem(OMComResource.getPanelText("OM_MEN_CREATE_DEF"));
		menuItemCreateDef.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemCreateDef.setMnemonic(KeyEvent.VK_C);
		menuItemCreateDef.setEnabled(false);
		menuItemCreateDef.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// createDef treats the current node as the database and its parent as the
				// application, so this item is meaningful only while a database is selected, which
				// is when setDbMenuItems enables it.
				createDef();
			}
		});
		menuActions.add(menuItemCreateDef);
		menuActions.addSeparator();
		//Run deviation definition
		menuItemRun = new JMenuItem(OMComResource.getPanelText("OM_MEN_RUN"));
		menuItemRun.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemRun.setMnemonic(KeyEvent.VK_R);
		menuItemRun.setEnabled(false);
		menuItemRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runDef();
			}
		});
		menuActions.add(menuItemRun);
		//Show progress
		menuItemShowProg = new JMenuItem(OMComResource.getPanelText("OM_MEN_SHOW_PROGRESS"));
		menuItemShowProg.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemShowProg.setMnemonic(KeyEvent.VK_S);
		menuItemShowProg.setEnabled(false);
		menuItemShowProg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The grandparent, parent and current node names are the application, database and
				// definition, passed in that order. The final true makes the progress monitor
				// visible.
				showProgress(OMWinWindow.treePanel.getCurNodeGrandParent().toString(), 
					OMWinWindow.treePanel.getCurNodeParent().toString(), OMWinWindow.treePanel.getCurNode().toString(), true);
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		menuActions.add(menuItemShowProg);
		menuActions.addSeparator();
		//Create large result object
		menuItemCreateLRO = new JMenuItem(OMComResource.getPanelText("OM_MEN_CREATE_LRO"));
		menuItemCreateLRO.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemCreateLRO.setMnemonic(KeyEvent.VK_L);
		menuItemCreateLRO.setEnabled(false);
		menuItemCreateLRO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// createLRO asks for confirmation itself, so this handler adds only the wait
				// cursor around it.
				createLRO();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		menuActions.add(menuItemCreateLRO);
		//Delete large result object
		menuItemDeleteLRO = new JMenuItem(OMComResource.getPanelText("OM_MEN_DELETE_LRO"));
		menuItemDeleteLRO.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItemDeleteLRO.setMnemonic(KeyEvent.VK_D);
		menuItemDeleteLRO.setEnabled(false);
		menuItemDeleteLRO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// One item serves two node types: a selected definition deletes only that
				// definition's large result objects, and a selected database deletes all of them
				// in the database. Any other node type does nothing.
				DefaultMutableTreeNode node = OMWinWindow.treePanel.getCurNode();
				if (node.getUserObject() instanceof OMWinDDNode)
					deleteDefLROs();
				else if (node.getUserObject() instanceof OMWinDbNode) 
					deleteDbLROs();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		menuActions.add(menuItemDeleteLRO);
		menuActions.addFocusListener(new OMWinMenuFocusListener());
		
		//Help menu
		menuHelp = new JMenu(OMComResource.getPanelText("OM_MEN_HELP"));
		menuHelp.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuHelp.setMnemonic(KeyEvent.VK_H);
		add(menuHelp);
		//HelpIndex
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_HELP_INDEX"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());				
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItem.setMnemonic(KeyEvent.VK_I);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each Help entry opens the topic under a fixed key in the shared help viewer
				// owned by OMWinWindow.
				OMWinWindow.help.dispalyHelp("OMWin_helpIndex");
			}
		});		
		menuHelp.add(menuItem);
		//General help
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_GENERAL_HELP"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItem.setMnemonic(KeyEvent.VK_G);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OMWinWindow.help.dispalyHelp("OMWin_generalHelp");
			}
		});
		menuHelp.add(menuItem);
		//Using help
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_USING_HELP"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItem.setMnemonic(KeyEvent.VK_U);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OMWinWindow.help.dispalyHelp("OMWin_usingHelp");
			}
		});
		menuHelp.add(menuItem);
		//separator
		menuHelp.addSeparator();
		//Product Info...
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_PRODUCT_INFO"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());
		if (Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language()))
			menuItem.setMnemonic(KeyEvent.VK_P);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The product information dialog is a shared instance, positioned and re-localised
				// on every open like the find dialog.
				OMWinWindow.prodInfoDlg.setLocationRelativeTo(olapMinerFrame);
				OMWinWindow.prodInfoDlg.applyResourceBundle(OMComResource.getBundleForOrientation());
				OMWinWindow.prodInfoDlg.setVisible(true);
			}
		});		
		menuHelp.add(menuItem);
		menuHelp.addFocusListener(new OMWinMenuFocusListener());

		//popup menu for server node
		popupServer = new JPopupMenu();
		popupServer.setComponentOrientation(OMComResource.getCompOrientation());
		//Refresh
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_REFRESH"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshServer();
			}
		});
		popupServer.add(menuItem);
		
		//popup menu for application node
		popupApp = new JPopupMenu();
		popupApp.setComponentOrientation(OMComResource.getCompOrientation());
		//Refresh
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_REFRESH"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The application popup refreshes the tree panel's current node, which is assumed
				// to be the application that was right-clicked.
				refreshApp(OMWinWindow.treePanel.getCurNode());
			}
		});
		popupApp.add(menuItem);
		
		//popup menu for database node
		popupDb = new JPopupMenu();
		popupDb.setComponentOrientation(OMComResource.getCompOrientation());
		//Create definition
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_CREATE_DEF"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createDef();
			}
		});
		popupDb.add(menuItem);
		//Delete large result objects
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_DELETE_LRO"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				deleteDbLROs();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		popupDb.add(menuItem);
		//separator
		popupDb.addSeparator();
		//Refresh
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_REFRESH"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The parent of the current database node is its application, as refreshDb
				// expects. Unlike refreshServer and refreshApp, refreshDb does not manage the
				// cursor, so the caller wraps it.
				refreshDb(OMWinWindow.treePanel.getCurNodeParent(), OMWinWindow.treePanel.getCurNode());
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		popupDb.add(menuItem);

		//popup menu for deviation definition node
		popupDDRun = new JPopupMenu();
		popupDDRun.setComponentOrientation(OMComResource.getCompOrientation());
		//Edit definition
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_EDIT_DEF"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editDef();
			}
		});
		popupDDRun.add(menuItem);
		//separator
		popupDDRun.addSeparator();
		//Run definition
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_RUN"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runDef();
			}
		});
		popupDDRun.add(menuItem);
		//Show progress
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_SHOW_PROGRESS"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Same call as the Actions menu's Show Progress, using the definition's ancestors
				// for the application and database names.
				showProgress(OMWinWindow.treePanel.getCurNodeGrandParent().toString(), 
					OMWinWindow.treePanel.getCurNodeParent().toString(), OMWinWindow.treePanel.getCurNode().toString(), true);
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		popupDDRun.add(menuItem);
		//Delete large result objects
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_DELETE_LRO"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				deleteDefLROs();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		popupDDRun.add(menuItem);
		//separator
		popupDDRun.addSeparator();	
		//Copy definition
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_COPY_DEF"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyDef();
			}
		});
		popupDDRun.add(menuItem);
		//Rename definition
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_RENAME_DEF"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OMWinWindow.treePanel.renameddNode(OMWinWindow.treePanel.getCurNode());
			}
		});
		popupDDRun.add(menuItem);
		//Delete definition
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_DELETE"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteDef();
			}
		});
		popupDDRun.add(menuItem);
		//separator
		popupDDRun.addSeparator();
		//Refresh
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_REFRESH"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// refreshDDRun reloads the results under the definition; the grandparent is the
				// application and the parent is the database.
				refreshDDRun(OMWinWindow.treePanel.getCurNodeGrandParent(), OMWinWindow.treePanel.getCurNodeParent(), OMWinWindow.treePanel.getCurNode());
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		popupDDRun.add(menuItem);

		//popup menu for result node
		popupDDRes = new JPopupMenu();
		popupDDRes.setComponentOrientation(OMComResource.getCompOrientation());
		//Delete result
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_DELETE"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteRes();
			}
		});
		popupDDRes.add(menuItem);
		//Create large result object
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_CREATE_LRO"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				olapMinerFrame.repaintWindow();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				createLRO();
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		popupDDRes.add(menuItem);
		
		//popup menu for displaying deviations
		popupDisplay = new JPopupMenu();
		popupDisplay.setComponentOrientation(OMComResource.getCompOrientation());
		//Display in developer mode
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_DISPLAY_DEV"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayDev();
			}
		});
		popupDisplay.add(menuItem);		
		
		//popup menu for refresh
		popupRefresh = new JPopupMenu();
		popupRefresh.setComponentOrientation(OMComResource.getCompOrientation());
		//Refresh
		menuItem = new JMenuItem(OMComResource.getPanelText("OM_MEN_REFRESH"));
		menuItem.setComponentOrientation(OMComResource.getCompOrientation());		
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (OMWinWindow.treePanel.getCurNode().getUserObject() instanceof OMWinServerNode) 
					refreshServer();
				else if (OMWinWindow.treePanel.getCurNode().getUserObject() instanceof OMWinAppNode) 
					refreshApp(OMWinWindow.treePanel.getCurNode());
				else if (OMWinWindow.treePanel.getCurNode().getUserObject() instanceof OMWinDbNode) {
					olapMinerFrame.repaintWindow();
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					refreshDb(OMWinWindow.treePanel.getCurNodeParent(), OMWinWindow.treePanel.getCurNode());	
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				else if (OMWinWindow.treePanel.getCurNode().getUserObject() instanceof OMWinDDNode) {
					olapMinerFrame.repaintWindow();
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					refreshDDRun(OMWinWindow.treePanel.getCurNodeGrandParent(), OMWinWindow.treePanel.getCurNodeParent(), OMWinWindow.treePanel.getCurNode());
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		popupRefresh.add(menuItem);
		
		// The accessible name and description are fixed English strings and do not come from the
		// resource bundle.
		getAccessibleContext().setAccessibleName("OMWinActionBar");
		getAccessibleContext().setAccessibleDescription("A menu for OLAP Miner Main Window");
	}
	
	/**
	 * Starts a wizard for setting mining parameters.
	 * @param applicationNode Application to which the definition belongs.
	 * @param databaseNode Database to which the definition belongs.
	 * @param ddName Deviation definition name.
	 * @param runFileContent Run parameter file content which should be edited in the wizard.
	 * @param prepareToEdit Indicates whether an existing definition is being edited. 
	 * 		If <code>false</code>, a new definition is being created. 
	 * @see OMWizard
	 */
	void startWizard(DefaultMutableTreeNode applicationNode, DefaultMutableTreeNode databaseNode, String ddName, 
					String[] runFileContent, boolean prepareToEdit) {
		// Runs the definition wizard and saves what it produces. When ddName is null a new
		// definition is created. Otherwise the existing one is replaced: its results are
		// optionally deleted, its xml run file is deleted, and a new file is created under the
		// wizard's file name. Wizard construction errors are shown as warnings and end the method
		// before any server change is made.
		OMWizard wizard = null;
		try {
			// The wizard receives the same client as the rest of the window, so it works on the
			// connection and server session currently in use.
			wizard = new OMWizard(applicationNode.toString(), databaseNode.toString(), ddName, runFileContent, olapMinerFrame, OMWinConnection.client);
		} catch (UnsupportedEncodingException uee) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, uee.toString(), 
				OMComResource.getPanelText("OM_TTL_WARNING"), JOptionPane.WARNING_MESSAGE, true);
			olapMinerFrame.repaintWindow();
			return;
		} catch (OMComSvrClientException dce) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
				OMComResource.getPanelText("OM_TTL_WARNING"), JOptionPane.WARNING_MESSAGE, true);
			olapMinerFrame.repaintWindow();
			return;
		}
		olapMinerFrame.repaintWindow();
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Cursor is already the wait cursor, so the user sees it for the whole of the wizard run.
		wizard.start();
		// A save option of -1 means the wizard produced nothing to save. The method then ends with
		// no server calls, so an edited definition is left untouched. A save option of 0 means
		// save and then run.
		int mode = wizard.getSaveOption();
		if (mode == -1) {
			olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		// Defaults to OK so that, when no confirmation is needed, later checks treat the user's
		// answer as yes. YES_OPTION and OK_OPTION are both 0 in JOptionPane.
		int ret = JOptionPane.OK_OPTION;
		
		//check if run is locked
		if (prepareToEdit) {
			try {
				if (OMWinConnection.client.IsLocked(applicationNode.toString(), databaseNode.toString(), ddName)) {
					Object params[] = new Object[1];
					params[0] = ddName;
					OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1215"));
					String msg = OMWinWindow.formatter.format(params);
					OMComMessageDialog.showMessageDialog(olapMinerFrame, msg,	OMComResource.getPanelText("OM_TTL_WARNING"), 
							JOptionPane.WARNING_MESSAGE, true);
					olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					olapMinerFrame.repaintWindow();
					return;
				}
			} catch (OMComSvrClientException dce) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
					OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
				// A client error whose return code is -999 terminates the application immediately,
				// here and in every handler that follows this pattern.
				if (dce.rc == -999)
					System.exit(0);
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				olapMinerFrame.repaintWindow();
				return;
			}	
		}
		// Editing path. The existing definition is removed before the new content is written,
		// since CreateRunFile below always creates a file rather than updating one.
		if (ddName != null) {	//editing definition
			boolean deleteDef = false;
			if (wizard.isDefinitionChanged()) {
				try {
					//check if the result set associated with the definition being edited is empty 
					String resIds[] = OMWinConnection.client.CListRunResFiles(applicationNode.toString(), databaseNode.toString(), ddName).message();				
					if (resIds.length != 0) {	//result set not empty
						//ask the user if corresponding results should be removed
						Object params[] = new Object[1];
						params[0] = ddName;
						OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1303"));
						String msg = OMWinWindow.formatter.format(params);
						// The user is asked only when the definition changed and results exist.
						// Answering No keeps the results but still replaces the definition below.
						ret = OMComMessageDialog.showConfirmDialog(olapMinerFrame, msg, OMComResource.getPanelText("OM_TTL_CONFIRMDELETE"), 
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						olapMinerFrame.repaintWindow();
						deleteDef = true;
					}
				} catch (OMComSvrClientException dce) {
				}
			}
			if (deleteDef) {
				// Example: a changed definition with two stored results and the answer Yes deletes
				// both result files, and the answer No leaves them in place.
				if (ret == JOptionPane.OK_OPTION) {
					try {
						OMWinConnection.client.DeleteRunResFiles(applicationNode.toString(), databaseNode.toString(), ddName);
					} catch (OMComSvrClientException dce) {
						OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
							OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
						if (dce.rc == -999)
							System.exit(0);
						olapMinerFrame.repaintWindow();
					}
				}
			}
			try {
				// The old xml run file is deleted whether or not the definition changed. A failure
				// is reported, but saving still goes ahead.
				OMWinConnection.client.DeleteRunFile(applicationNode.toString(), databaseNode.toString(), ddName, "xml");
			} catch (OMComSvrClientException dce) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
					OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
				if (dce.rc == -999)
					System.exit(0);
				olapMinerFrame.repaintWindow();
			}
		}
		//save definition
		String defName = wizard.getFileName();
		String[] contents = wizard.getXmlContent();
		
		try {
			OMWinConnection.client.CreateRunFile(applicationNode.toString(), databaseNode.toString(), defName, "xml", contents);	
			// After saving, the database branch is reloaded so the new definition appears, and all
			// items are disabled because the previous selection no longer refers to a current
			// node.
			refreshDb(applicationNode, databaseNode);
			setMenuItemsDisabled(); 
			// Save-and-run starts the run right after saving and opens a visible progress monitor.
			// A failure to start is reported without undoing the save.
			if (mode == 0) { //save and run
				try { 
					startKernel(applicationNode.toString(), databaseNode.toString(), defName); 
					showProgress(applicationNode.toString(), databaseNode.toString(), defName, true);
				} catch (OMComSvrClientException dce) {
					OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
						OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
					if (dce.rc == -999)
						System.exit(0);
					olapMinerFrame.repaintWindow();
				}
			}
		} catch (OMComSvrClientException dce) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (dce.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
		
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Starts a deviation detection process.
	 * @param applicationName Application of the run.
	 * @param databaseName Database of the run.
	 * @param ddName Name of deviation definition representing a single deviation detection process.
	 * @exception OMComSvrClientException if the run could not been started.
	 */
	void startKernel(String applicationName, String databaseName, String ddName) throws OMComSvrClientException {
		try {
			// Starts the run on the server. Any client exception reaches the caller unchanged, so
			// callers decide how to report it.
			OMWinConnection.client.StartRun(applicationName, databaseName, ddName);
		} catch (OMComSvrClientException e) {
			throw e;
		}
	}

	/**
	 * Refreshes tree display, with the server node as a root.
	 * Applications are read from the Mining Server and the tree display is refreshed.
	 */
	void refreshServer() {
		// Unlike refreshDb and refreshDDRun, this method sets and resets the wait cursor itself,
		// so callers must not wrap it again.
		try {
			olapMinerFrame.repaintWindow();
			olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The server-side refresh comes first so that populateAppNodes and populateAppTable
			// read up-to-date application lists. Clearing the tree after a failed refresh would
			// leave it empty, so a failure skips all tree work.
			OMWinConnection.client.Refresh();
			DefaultMutableTreeNode node = OMWinWindow.treePanel.getRootNode();
			// With no root node there is nothing to rebuild; the server refresh still runs, but
			// the tree and table are left as they are.
			if (node != null) {
				OMWinWindow.treePanel.clearAll(node);
				OMWinWindow.treePanel.populateAppNodes(node);
				OMWinWindow.tableModel.populateAppTable();
				OMWinWindow.treePanel.expandCurNode(node);
				// Selecting the root after rebuilding gives the tree a valid current node, because
				// clearAll removed the previous one.
				OMWinWindow.treePanel.selectRootNode();
			}
		} catch (OMComSvrClientException e) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (e.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Refreshes tree display, with an application node as a root.
	 * Databases are read from the Mining Server and the tree display is refreshed.
	 */
	void refreshApp(DefaultMutableTreeNode node) {
		try {
			olapMinerFrame.repaintWindow();
			olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Same order as refreshServer, one level down: refresh on the server, clear the node's
			// children, repopulate databases, refill the table with this application's databases,
			// then expand.
			OMWinConnection.client.Refresh(node.toString());
			OMWinWindow.treePanel.clearAll(node);
			OMWinWindow.treePanel.populateDbNodes(node);
			OMWinWindow.tableModel.populateDbTable(node.toString());	
			OMWinWindow.treePanel.expandCurNode(node);
		} catch (OMComSvrClientException e) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (e.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}	

	/**
	 * Refreshes tree display, with a database node as a root.
	 * Deviation definitions are read 
	 * from the Mining Server and the tree display is refreshed.
	 */
	void refreshDb(DefaultMutableTreeNode applicationNode, DefaultMutableTreeNode databaseNode) {
		try {
			// Does not touch the cursor, so callers wrap it with the wait cursor. A failure leaves
			// the old children in place, because the server refresh runs before clearAll.
			OMWinConnection.client.Refresh(applicationNode.toString(), databaseNode.toString());
			OMWinWindow.treePanel.clearAll(databaseNode);
			OMWinWindow.treePanel.populateDDNodes(applicationNode, databaseNode);
			OMWinWindow.tableModel.populateDDRunTable(applicationNode.toString(), databaseNode.toString());
			OMWinWindow.treePanel.expandCurNode(databaseNode);
		} catch (OMComSvrClientException e) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (e.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
	}	
	
	/**
	 * Refreshes tree display, with a deviation definition node as a root.
	 * Results are read 
	 * from the Mining Server and the tree display is refreshed.
	 */
	void refreshDDRun(DefaultMutableTreeNode applicationNode, DefaultMutableTreeNode databaseNode, DefaultMutableTreeNode ddNode) {
		try {
			// Reloads the results of one definition and shows them in the table. This is also how
			// runDef makes a newly started run's entry appear.
			OMWinConnection.client.Refresh(applicationNode.toString(), databaseNode.toString(), ddNode.toString());
			OMWinWindow.treePanel.clearAll(ddNode);
			OMWinWindow.treePanel.populateDDResultsNodes(applicationNode, databaseNode, ddNode);
			OMWinWindow.tableModel.populateDDResultTable(applicationNode.toString(), databaseNode.toString(), ddNode.toString());
			OMWinWindow.treePanel.expandCurNode(ddNode);

		} catch (OMComSvrClientException e) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (e.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
	}	

	/**
	 * Returns the lines of the named run file, with fileExt selecting which file, such as "xml"
	 * for a definition or "xml.vfy" in displayDev. After a reported error it returns null, and
	 * callers pass that value on without checking.
	 */
	public String[] getRunFileContent(String app, String db, String ddName, String fileExt) {
		try {
			return OMWinConnection.client.GetRunFileContent(app.toString(), db.toString(), ddName, fileExt).message();
		} catch (OMComSvrClientException e) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (e.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
		return null;
	}
	
	/**
	 * Disables all menu items.
	 */
	public void setMenuItemsDisabled() {
		// Disables all fifteen context-dependent items. Connect, Disconnect, Exit, Refresh and the
		// Help entries are not included and stay as they are.
		menuItemPrint.setEnabled(false);
		menuItemCopyDef.setEnabled(false);
		menuItemEditDef.setEnabled(false);
		menuItemRename.setEnabled(false);
		menuItemDelete.setEnabled(false);
		menuItemDisplay.setEnabled(false);
		menuItemCreateDef.setEnabled(false);
		menuItemRun.setEnabled(false);
		menuItemShowProg.setEnabled(false);
		menuItemDisplayAliases.setEnabled(false);
		menuItemCopy.setEnabled(false);
		menuItemFind.setEnabled(false);
		menuItemFindNext.setEnabled(false);
		menuItemCreateLRO.setEnabled(false);
		menuItemDeleteLRO.setEnabled(false);
	}

	/**
	 * Enables appropriate menu items when a database node has been selected.
	 * @param applicationName Application which contains currently selected database. 
	 * Used to determine if user who logged in has Power User rights in that application.
	 * @param databaseName Currently selected database. Used to determine if user who logged in 
	 * has Power User rights in application containing this database.
	 * @exception OMComSvrClientException if Power User rights could not been checked.
	 */
	public void setDbMenuItems(String applicationName, String databaseName) throws OMComSvrClientException {
		// The rights check runs before any item changes. If it fails, every item is disabled and
		// the exception is passed on, so no partly updated menu state remains.
		boolean pu = false;
		try {
			pu = isSuperUser(applicationName, databaseName);
		} catch (OMComSvrClientException e) {
			setMenuItemsDisabled();
			throw e;
		}
		// For a database, only Create Definition and Delete Large Result Objects depend on the
		// user's rights; every other item is forced off.
		if (pu) {
			menuItemCreateDef.setEnabled(true);
			menuItemDeleteLRO.setEnabled(true);
		}
		else {
			menuItemCreateDef.setEnabled(false);
			menuItemDeleteLRO.setEnabled(false);
		}
		menuItemPrint.setEnabled(false);
		menuItemCopyDef.setEnabled(false);
		menuItemEditDef.setEnabled(false);
		menuItemRename.setEnabled(false);
		menuItemDelete.setEnabled(false);
		menuItemDisplay.setEnabled(false);
		menuItemRun.setEnabled(false);
		menuItemShowProg.setEnabled(false);
		menuItemDisplayAliases.setEnabled(false);
		menuItemCopy.setEnabled(false);
		menuItemFind.setEnabled(false);
		menuItemFindNext.setEnabled(false);
		menuItemCreateLRO.setEnabled(false);
	}

	/**
	 * Enables appropriate menu items when a deviation definition node has been selected.
	 * @param applicationName Application which contains database of currently selected deviation run. 
	 * Used to determine if user who logged in has Power User rights in that application.
	 * @param databaseName Currently selected database. Used to determine if user who logged in 
	 * has Power User rights in application containing this database.
	 * @exception OMComSvrClientException if Power User rights could not been checked.
	 */
	public void setDefMenuItems(String applicationName, String databaseName) throws OMComSvrClientException {
		// Same pattern as setDbMenuItems. With rights, all definition commands are enabled,
		// including Show Progress and Delete Large Result Objects; without them, none of them are.
		boolean pu = false;
		try {
			pu = isSuperUser(applicationName, databaseName);
		} catch (OMComSvrClientException e) {
			setMenuItemsDisabled();
			throw e;
		}
		if (pu) {
			menuItemRun.setEnabled(true);
			menuItemShowProg.setEnabled(true);
			menuItemCopyDef.setEnabled(true);
			menuItemEditDef.setEnabled(true);
			menuItemRename.setEnabled(true);
			menuItemDelete.setEnabled(true);
			menuItemDeleteLRO.setEnabled(true);
		}
		else {
			menuItemRun.setEnabled(false);
			menuItemShowProg.setEnabled(false);
			menuItemCopyDef.setEnabled(false);
			menuItemEditDef.setEnabled(false);
			menuItemRename.setEnabled(false);
			menuItemDelete.setEnabled(false);
			menuItemDeleteLRO.setEnabled(false);
		}
		// Items that apply only to databases, results or displayed deviations are always disabled
		// while a definition is selected.
		menuItemPrint.setEnabled(false);
		menuItemDisplay.setEnabled(false);
		menuItemCreateDef.setEnabled(false);
		menuItemDisplayAliases.setEnabled(false);
		menuItemCopy.setEnabled(false);
		menuItemFind.setEnabled(false);
		menuItemFindNext.setEnabled(false);
		menuItemCreateLRO.setEnabled(false);
	}
	
	/**
	 * Enables appropriate menu items when a result node has been selected.
	 * @param appName Application which contains database of currently selected result. 
	 * Used to determine if user who logged in has Power User rights in that application.
	 * @param dbName Currently selected database. Used to determine if user who logged in 
	 * has Power User rights in application containing this database.
	 * @exception OMComSvrClientException if Power User rights could not been checked.
	 */
	public void setResMenuItems(String appName, String dbName) throws OMComSvrClientException {
		boolean pu = false;
		try {
			pu = isSuperUser(appName, dbName);
		} catch (OMComSvrClientException e) {
			// When the rights check fails, Display Aliases is turned back on before rethrowing, so
			// a result can still be shown with or without aliases while the other items stay
			// disabled.
			setMenuItemsDisabled();
			menuItemDisplayAliases.setEnabled(true);
			throw e;
		}
		// With rights, a result can be deleted and turned into a large result object. Print is not
		// changed by this method and keeps whatever state it had before.
		if (pu) {
			menuItemDelete.setEnabled(true);
			menuItemCreateLRO.setEnabled(true);
		}
		else {
			menuItemDelete.setEnabled(false);
			menuItemCreateLRO.setEnabled(false);
		}
		menuItemCopyDef.setEnabled(false);
		menuItemEditDef.setEnabled(false);
		menuItemRename.setEnabled(false);
		menuItemDisplay.setEnabled(false);
		menuItemCreateDef.setEnabled(false);
		menuItemRun.setEnabled(false);
		menuItemShowProg.setEnabled(false);
		// Display Aliases is enabled for results whatever the user's rights, matching the failure
		// path above.
		menuItemDisplayAliases.setEnabled(true);
		menuItemCopy.setEnabled(false);
		menuItemFind.setEnabled(false);
		menuItemFindNext.setEnabled(false);
		menuItemDeleteLRO.setEnabled(false);
	}
	
	/**
	 * Enables appropriate menu items when a deviation result is being displayed (in the developer mode).
	 */
	public void setDeviationMenuItems() {
		// Shown deviations enable viewing, printing, copying and searching, and every command that
		// changes server data is disabled.
		menuItemPrint.setEnabled(true);
		menuItemCopyDef.setEnabled(false);
		menuItemEditDef.setEnabled(false);
		menuItemRename.setEnabled(false);
		menuItemDelete.setEnabled(false);
		menuItemDisplay.setEnabled(true);
		menuItemCreateDef.setEnabled(false);
		menuItemRun.setEnabled(false);
		menuItemShowProg.setEnabled(false);
		menuItemDisplayAliases.setEnabled(true);
		menuItemCopy.setEnabled(true);
		menuItemFind.setEnabled(true);
		menuItemFindNext.setEnabled(true);
		menuItemCreateLRO.setEnabled(false);
		menuItemDeleteLRO.setEnabled(false);
	}
	
	/**
	 * Enables or disables Print menu item.
	 */
	public void setPrintMenuItemEnabled(boolean b) {
		menuItemPrint.setEnabled(b);
	}
	
	/**
	 * Performs a Copy menu item action.
	 * @see #menuItemCopyDef
	 */
	private void copyDef() {
		// A new copy dialog is built on every use and kept in copyToDlg. It receives the
		// application and database nodes as parents and the current definition's name as the
		// source.
		copyToDlg = new OMWinCopyToDlg(olapMinerFrame, 
			OMWinWindow.treePanel.getCurNodeGrandParent(), OMWinWindow.treePanel.getCurNodeParent(), 
			OMWinWindow.treePanel.getCurNode().toString());
		copyToDlg.pack();
		copyToDlg.setLocationRelativeTo(olapMinerFrame);
		copyToDlg.applyResourceBundle(OMComResource.getBundleForOrientation());		
		copyToDlg.setVisible(true);	
	}
	
	/**
	 * Performs an Edit menu item action.
	 * @see #menuItemEditDef
	 */
	private void editDef() {
		String defName = OMWinWindow.treePanel.getCurNode().toString();
		DefaultMutableTreeNode databaseNode = OMWinWindow.treePanel.getCurNodeParent();
		DefaultMutableTreeNode applicationNode = OMWinWindow.treePanel.getCurNodeGrandParent();
			
		// The content is read before the lock check, so the wizard always starts from the stored
		// file. It is null if the read failed.
		String[] runFileContent = getRunFileContent(applicationNode.toString(), databaseNode.toString(), defName, "xml");
			
		try {
			// A locked definition only triggers a warning here and the wizard still opens.
			// startWizard checks the lock again before saving and refuses to save while it is
			// locked.
			if (OMWinConnection.client.IsLocked(applicationNode.toString(), databaseNode.toString(), defName)) {
				Object params[] = new Object[1];
				params[0] = defName;
				OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1214"));
				String msg = OMWinWindow.formatter.format(params);
				OMComMessageDialog.showMessageDialog(olapMinerFrame, msg,	
					OMComResource.getPanelText("OM_TTL_WARNING"), JOptionPane.WARNING_MESSAGE, true);
				olapMinerFrame.repaintWindow();
			}
		} catch (OMComSvrClientException dce) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (dce.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
			return;
		}
		// Passing the name and true makes startWizard take the edit path: lock check, optional
		// deletion of results, replacement of the xml run file.
		startWizard(applicationNode, databaseNode, defName, runFileContent, true);
	}

	/**
	 * Performs a Delete menu item action for a definition node.
	 * @see #menuItemDelete
	 */
	private void deleteDef() {
		int ret = JOptionPane.OK_OPTION;	
		DefaultMutableTreeNode node = OMWinWindow.treePanel.getCurNode();
		Object params[] = new Object[1];
		// The definition name fills the message pattern's first placeholder through the shared
		// formatter. The pattern is applied again on each use because other methods change it.
		params[0] = node.toString();
		OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1300"));
		String msg = OMWinWindow.formatter.format(params);
		ret = OMComMessageDialog.showConfirmDialog(olapMinerFrame, msg,	
			OMComResource.getPanelText("OM_TTL_CONFIRMDELETE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		olapMinerFrame.repaintWindow();
		// A Yes answer equals OK_OPTION (both 0), so Yes deletes. No or closing the dialog returns
		// something else and nothing happens.
		if (ret == JOptionPane.OK_OPTION) {
			DefaultMutableTreeNode databaseNode = OMWinWindow.treePanel.getCurNodeParent();
			DefaultMutableTreeNode applicationNode = OMWinWindow.treePanel.getCurNodeGrandParent();
			try {
				olapMinerFrame.repaintWindow(); 
				olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Deletes the whole definition, then reloads the database branch so the node
				// disappears and disables the items that referred to it.
				OMWinConnection.client.DeleteRun(applicationNode.toString(), databaseNode.toString(), node.toString());
				refreshDb(applicationNode, databaseNode);
				setMenuItemsDisabled();
			} catch (OMComSvrClientException dce) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
					OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
				if (dce.rc == -999)
					System.exit(0);
				olapMinerFrame.repaintWindow();
			}
			olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Performs a Delete menu item action for a result node.
	 * @see #menuItemDelete
	 */
	private void deleteRes() {
		int ret = JOptionPane.OK_OPTION;	
		DefaultMutableTreeNode node = OMWinWindow.treePanel.getCurNode();
		Object params[] = new Object[1];
		params[0] = node.toString();
		OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1302"));
		String msg = OMWinWindow.formatter.format(params);
		ret = OMComMessageDialog.showConfirmDialog(olapMinerFrame, msg,	
			OMComResource.getPanelText("OM_TTL_CONFIRMDELETE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		olapMinerFrame.repaintWindow();
		// Only confirmed deletions reach deleteRunFile, which reads the current node again instead
		// of taking it as a parameter.
		if (ret == JOptionPane.OK_OPTION) 
			deleteRunFile();
	}
	
	/**
	 * Deletes the currently selected result file.
	 */
	protected void deleteRunFile() {
		DefaultMutableTreeNode node = OMWinWindow.treePanel.getCurNode();
		DefaultMutableTreeNode defNode = OMWinWindow.treePanel.getCurNodeParent();
		// A result sits four levels deep: result, definition, database, application, so the
		// grand-grandparent is the application.
		DefaultMutableTreeNode databaseNode = OMWinWindow.treePanel.getCurNodeGrandParent();
		DefaultMutableTreeNode applicationNode = OMWinWindow.treePanel.getCurNodeGrandGrandParent();
		try {
			olapMinerFrame.repaintWindow(); 
			olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The result node's name is passed where DeleteRunFile takes a file extension, so a
			// result is removed as a run file identified by its name.
			OMWinConnection.client.DeleteRunFile(applicationNode.toString(), databaseNode.toString(), defNode.toString(), node.toString());
			// The definition branch is reloaded so the deleted result disappears, and all items
			// are disabled since nothing valid is selected.
			refreshDDRun(applicationNode, databaseNode, defNode);
			setMenuItemsDisabled();
		} catch (OMComSvrClientException dce) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (dce.rc == -999)
				System.exit(0);
			olapMinerFrame.repaintWindow();
		}
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
	}
	
	/**
	 * Performs a Display menu item action.
	 */
	public void displayDev() {
		// The number of columns to copy comes from the deviation set's actual position, and each
		// cell is read through the sorter, so the row matches what the user sees after sorting.
		int cols = OMWinWindow.tableModel.devs.getActualPosition();
		String[] row = new String[cols];
		int selectedRow = OMWinWindow.table.getSelectedRow();
		for (int i = 0; i < cols; i++)
			row[i] = (String)OMWinWindow.sorter.getValueAt(selectedRow, i);
		// The run file with extension "xml.vfy" is read for the result currently shown. Its
		// definition, database and application are found by walking up from
		// OMWinTree.selectedResultNode.
		String[] runFileContent = 
		getRunFileContent(
			OMWinTree.selectedResultNode.getParent().getParent().getParent().toString(), 
			OMWinTree.selectedResultNode.getParent().getParent().toString(),
			OMWinTree.selectedResultNode.getParent().toString(),
			"xml.vfy");
		try {
			olapMinerFrame.repaintWindow();
			olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The visualiser receives the current host, user name and password, the table model's
			// application, database and deviation set, and the deviation built from the chosen
			// row. The alias check box decides whether identifiers are aliases.
			OMVisualizer visualizer = new OMVisualizer(
				OMWinConnection.client.GetOlapHostname(), 
				OMWinConnection.client.GetUsername(), 
				OMWinConnection.client.GetPassword(), 
				OMWinWindow.tableModel.app, OMWinWindow.tableModel.db, 
				OMWinWindow.tableModel.devs, OMWinWindow.tableModel.devs.getDeviation(row, menuItemDisplayAliases.getState()),
				runFileContent);
			visualizer.show();
		} catch (OMComSvrClientException e2) { 
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e2.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			olapMinerFrame.repaintWindow();
		}
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Performs a Create menu item action.
	 * @see #menuItemCreateDef
	 */
	private void createDef() {	
		// With a database selected, the parent is the application and the current node is the
		// database. A null name and content make startWizard take the create path.
		startWizard(OMWinWindow.treePanel.getCurNodeParent(), OMWinWindow.treePanel.getCurNode(), null, null, false);
	}
	
	/**
	 * Performs a Run menu item action.
	 * @see #menuItemRun
	 */
	private void runDef() {
		olapMinerFrame.repaintWindow(); 
		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		DefaultMutableTreeNode ddNode = OMWinWindow.treePanel.getCurNode(); 
		DefaultMutableTreeNode dbNode = OMWinWindow.treePanel.getCurNodeParent(); 
		DefaultMutableTreeNode appNode = OMWinWindow.treePanel.getCurNodeGrandParent(); 
		
		try {	
			// After the run starts, the definition branch is refreshed so the new result appears,
			// then a visible progress monitor is opened.
			startKernel(appNode.toString(), dbNode.toString(), ddNode.toString());
			refreshDDRun(appNode, dbNode, ddNode);
			showProgress(appNode.toString(), dbNode.toString(), ddNode.toString(), true);
		} catch (OMComSvrClientException dce) {
			OMComMessageDialog.showMessageDialog(olapMinerFrame, dce.toString(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			if (dce.rc == -999)
				System.exit(0);
			// The branch is refreshed even after a failed start, so the tree shows whatever state
			// the server reached.
			refreshDDRun(appNode, dbNode, ddNode);
			olapMinerFrame.repaintWindow();
		}

		olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Starts the progress monitor
	 * @param applicationName Application to which the currently executed definition belongs.
	 * @param databaseName Database to which the currently executed definition belongs.
	 * @param definitionName Deviation definition name.
	 * @param hideAllowed If true, the monitor is started; otherwise it is not shown.
	 */
	protected void showProgress(String applicationName, String databaseName, String definitionName, boolean hideAllowed) {
		// The monitor opens its own connection, using the server host, port and alias and the
		// user's credentials taken from the current client.
		OMPrgMonitorRunner pm = new OMPrgMonitorRunner(OMWinConnection.client.GetOMSvrHostname(), 
			OMWinConnection.client.GetOMSvrPort(), OMWinConnection.client.GetOlapAlias(), 
			OMWinConnection.client.GetUsername(), OMWinConnection.client.GetPassword(),
			applicationName, databaseName, definitionName);
		// The hideAllowed argument picks between start() and dontShow(); every caller in this
		// class passes true.
		if (hideAllowed) pm.start();
		else pm.dontShow();
	}
	
	/**
	 * Prints the table.
	 */
	final void printData() {
		try {
			PrinterJob pj = PrinterJob.getPrinterJob();
			// printDialog returns false when the user cancels, in which case nothing is printed
			// and no error is shown.
			if (pj.printDialog()) {
				// The shared table is the Printable, so the output comes from what the table
				// renders and not from the server data.
				pj.setPrintable(OMWinWindow.table);
				pj.print();
			}
		} catch (Exception e) {
			e.printStackTrace();
			OMComMessageDialog.showMessageDialog(olapMinerFrame, e.getLocalizedMessage(), 
				OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
			olapMinerFrame.repaintWindow();
		}
	}
	
	/**
	 * Performs a Display Aliases Identifiers menu item action.
	 * @see #menuItemDisplayAliases
	 */
	private void displayAliases() {
		// Acts only when a result node is current; for any other node the check box still toggles
		// but the table is not rebuilt.
		if (OMWinWindow.treePanel.getCurNode().getUserObject() instanceof OMWinDDResultNode)
		try {
			// The result's ancestors, in the order application, database, definition and result,
			// identify the deviation table to reload. Any exception is ignored and the table keeps
			// its previous content.
			OMWinWindow.tableModel.populateDeviationTable(
				OMWinWindow.treePanel.getCurNodeGrandGrandParent().toString(),
				OMWinWindow.treePanel.getCurNodeGrandParent().toString(),
				OMWinWindow.treePanel.getCurNodeParent().toString(), 
				OMWinWindow.treePanel.getCurNode().toString(), true);
			menuItemDisplayAliases.setState(menuItemDisplayAliases.getState());
		} catch (Exception ex) {}
	}
	
	/**
	 * Checks PowerUser rights for logged in user and passed application/database.
	 * @param appName Application to which current database belongs.
	 * @param dbName Currently selected database.
	 * @return True if logged in user has PowerUser rights; false otherwise.
	 * @exception OMComSvrClientException if PowerUser rights could not been checked.
	 */
	protected boolean isSuperUser(String appName, String dbName) throws OMComSvrClientException {
		try {
			// Rights are checked on the server for each call and never cached, so every change of
			// selection queries the server again.
			return OMWinConnection.client.IsPowerUser(appName, dbName);
		} catch (OMComSvrClientException e) {
			// Before rethrowing, focus is moved to the menu bar, as OMWinMenuFocusListener does
			// when a menu loses focus.
			requestFocus();
			throw e;
		}
	}
	
	/**
	 * Creates large result object for the currently selected result.
	 */
	protected void createLRO() {
		// Confirmation comes first, before any node is read, so a No answer makes no server call.
		int ret = OMComMessageDialog.showConfirmDialog(olapMinerFrame, OMComResource.getMessage("1306"), 
					OMComResource.getPanelText("OM_TTL_MESSAGE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		olapMinerFrame.repaintWindow();
		if (ret == JOptionPane.OK_OPTION)
			try {
				// The current node must be a result: its parent, grandparent and grand-grandparent
				// give the definition, database and application for CreateLRO.
				String resultName = OMWinWindow.treePanel.getCurNode().toString();
				String definitionName = OMWinWindow.treePanel.getCurNodeParent().toString();
				String databaseName = OMWinWindow.treePanel.getCurNodeGrandParent().toString();
				String applicationName = OMWinWindow.treePanel.getCurNodeGrandGrandParent().toString();
				OMWinConnection.client.CreateLRO(applicationName, databaseName, definitionName, resultName);
				OMComMessageDialog.showMessageDialog(olapMinerFrame, OMComResource.getMessage("1211"), 
					OMComResource.getPanelText("OM_TTL_MESSAGE"), JOptionPane.INFORMATION_MESSAGE, true);
				olapMinerFrame.repaintWindow();
			} catch (OMComJniOlapException ojoe) {
				// Errors of this exception type show the text of its ess_msg field, while other
				// client errors show toString.
				OMComMessageDialog.showMessageDialog(olapMinerFrame, ojoe.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), 
					JOptionPane.ERROR_MESSAGE, true);				
				olapMinerFrame.repaintWindow();
			} catch (OMComSvrClientException e) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), OMComResource.getPanelText("OM_TTL_ERROR"), 
					JOptionPane.ERROR_MESSAGE, true);				
				olapMinerFrame.repaintWindow();
			}
	}
	
	/**
	 * Deletes definition-related large result objects in currently selected database.
	 */
	protected void deleteDefLROs() {
		String defName = OMWinWindow.treePanel.getCurNode().toString();
		String databaseName = OMWinWindow.treePanel.getCurNodeParent().toString();
		String applicationName = OMWinWindow.treePanel.getCurNodeGrandParent().toString();
			
		// The confirmation pattern takes two placeholders, {0} for the database and {1} for the
		// definition.
		Object params[] = new Object[2];
		params[0] = databaseName;
		params[1] = defName;
		OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1307"));
		String msg = OMWinWindow.formatter.format(params);
		int ret = OMComMessageDialog.showConfirmDialog(olapMinerFrame, msg, 
					OMComResource.getPanelText("OM_TTL_MESSAGE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		olapMinerFrame.repaintWindow();
		if (ret == JOptionPane.OK_OPTION)
			try {
				// This DeleteLRO overload takes a definition name and is limited to that
				// definition's large result objects; deleteDbLROs uses the two-argument form for
				// the whole database.
				OMWinConnection.client.DeleteLRO(applicationName, databaseName, defName);
				OMComMessageDialog.showMessageDialog(olapMinerFrame, OMComResource.getMessage("1212"), 
					OMComResource.getPanelText("OM_TTL_MESSAGE"), JOptionPane.INFORMATION_MESSAGE, true);
				olapMinerFrame.repaintWindow();
			} catch (OMComJniOlapException ojoe) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, ojoe.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), 
					JOptionPane.ERROR_MESSAGE, true);				
				olapMinerFrame.repaintWindow();
			} catch (OMComSvrClientException e) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), OMComResource.getPanelText("OM_TTL_ERROR"), 
					JOptionPane.ERROR_MESSAGE, true);				
				olapMinerFrame.repaintWindow();
			}
	}

	/**
	 * Deletes all large result objects in currently selected database.
	 */
	protected void deleteDbLROs() {
		// Here the current node is a database, so its parent is the application, one level
		// shallower than in deleteDefLROs.
		String databaseName = OMWinWindow.treePanel.getCurNode().toString();
		String applicationName = OMWinWindow.treePanel.getCurNodeParent().toString();
			
		Object params[] = new Object[1];
		params[0] = databaseName;
		OMWinWindow.formatter.applyPattern(OMComResource.getMessage("1308"));
		String msg = OMWinWindow.formatter.format(params);
		int ret = OMComMessageDialog.showConfirmDialog(olapMinerFrame, msg, 
								OMComResource.getPanelText("OM_TTL_MESSAGE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		olapMinerFrame.repaintWindow();
		if (ret == JOptionPane.OK_OPTION)
			try {
				// Success is confirmed with the same message as deleteDefLROs, since both end in
				// removed large result objects.
				OMWinConnection.client.DeleteLRO(applicationName, databaseName);
				OMComMessageDialog.showMessageDialog(olapMinerFrame, OMComResource.getMessage("1212"), 
					OMComResource.getPanelText("OM_TTL_MESSAGE"), JOptionPane.INFORMATION_MESSAGE, true);
				olapMinerFrame.repaintWindow();
			} catch (OMComJniOlapException ojoe) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, ojoe.ess_msg, OMComResource.getPanelText("OM_TTL_ERROR"), 
					JOptionPane.ERROR_MESSAGE, true);				
				olapMinerFrame.repaintWindow();
			} catch (OMComSvrClientException e) {
				OMComMessageDialog.showMessageDialog(olapMinerFrame, e.toString(), OMComResource.getPanelText("OM_TTL_ERROR"), 
					JOptionPane.ERROR_MESSAGE, true);				
				olapMinerFrame.repaintWindow();
			}
	}
	
	/**
	 * Listens on focus lost events
	 */
	class OMWinMenuFocusListener implements FocusListener {
		public void focusGained(FocusEvent evt) {}
		/**
		 * requestFocus resolves to the enclosing menu bar, because this listener is not itself a
		 * component. Each menu that loses focus hands it back to the bar.
		 */
		public void focusLost(FocusEvent evt) {
			requestFocus();
		}
	}
}
