package com.ibm.olap.miner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Main Class of OlapMiner. It creates the Main application window.
 */  
public class OMWinWindow extends JFrame {

	// set the system look and feel before any other static member is created
	static {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}
	}
	
	static OMWinConnection    connection    = null;
	static OMComResource   comRes = new OMComResource();
	static MessageFormat formatter;

	static OMWinConnectDlg      connectDlg;
	static OMWinFindDlg         findDlg;
	static OMWinProductInfoDlg  prodInfoDlg;
	static OMWinTree            treePanel;
	static String               OlapMinerServerName;

	/**
	 * The tree renderer reads table and actionBar through these statics. They are null until the
	 * constructor assigns them.
	 */
	static OMWinTable            table;
	static OMWinTableModel       tableModel;
	static JTableHeader             tableHeader;

	static OMWinActionBar         actionBar;
	static OMWinTableSorter       sorter;

    static OMCltConfig client_cfg;
	
	//Icons definitions for the components
    public static ImageIcon serverIcon = OMComSvrToolbox.getImageIcon("images/server.gif");
    public static ImageIcon appIcon = OMComSvrToolbox.getImageIcon("images/appClosed.gif");
    public static ImageIcon appExpandedIcon = OMComSvrToolbox.getImageIcon("images/appOpen.gif");
    public static ImageIcon dbIcon = OMComSvrToolbox.getImageIcon("images/dbClosed.gif");
    public static ImageIcon ddIcon = OMComSvrToolbox.getImageIcon("images/ddClosed.gif");
    public static ImageIcon ddResultIcon = OMComSvrToolbox.getImageIcon("images/ddResults.gif");
	public static ImageIcon titleBarIcon = OMComSvrToolbox.getImageIcon("images/titleBar.gif");
	//tables columns headers
	public static ImageIcon sort_ascending = OMComSvrToolbox.getImageIcon("images/Sort_ascending.gif");
	public static ImageIcon sort_descending = OMComSvrToolbox.getImageIcon("images/Sort_descending.gif");
	public static ImageIcon miner_logo = OMComSvrToolbox.getImageIcon("images/miner_logo.gif");

    protected static OMWinHelp help;

	protected static int selectedRow = 0;

	/**
     *  OMWinWindow constructor.
     */
    public OMWinWindow() {

        Container contentPane = getContentPane();

        findDlg = new OMWinFindDlg(this);
        findDlg.pack();
        prodInfoDlg = new OMWinProductInfoDlg(this);
        prodInfoDlg.pack();

        actionBar = new OMWinActionBar(this);
        setJMenuBar(actionBar);

        // create Tree panel in order to show DD's structure of the database
        treePanel = new OMWinTree(this);
        JScrollPane treeScrollPane = new JScrollPane(treePanel);

        // create Table in order to show DD's details
        tableModel = new OMWinTableModel();
        // The table shows the sorter's view of the model, so table row indexes are sorter rows.
        sorter = new OMWinTableSorter(tableModel);
        table = new OMWinTable(sorter);
		
        OMWinTablePopupListener popupListener = new OMWinTablePopupListener();
        table.addMouseListener(popupListener);
		
		// This is the key to the fancy pants stuff that applies the table sorter
        sorter.addMouseListenerToHeaderInTable(table);
		
		table.setRowHeight(table.getRowHeight()+4); // make rows 4 pixels higher
		table.setGridColor(Color.white);
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.getViewport().setBackground(Color.white);

        // Remove ability to select rows
        table.setRowSelectionAllowed(false);

        // Turn off ability for user to reorder columns in the table and show images headers
        tableHeader = table.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        tableHeader.setDefaultRenderer(new OMWinDefaultTableHeaderRenderer());
        
        //create split pane in order to keep both Tree and Table panels in one window
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        if (OMComResource.getCompOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
            splitPane.setLeftComponent(tableScrollPane);
            splitPane.setRightComponent(treeScrollPane);
            // With the preferred width of 800, a divider at 540 leaves the tree about 260 pixels
            // on the right, mirroring the 230-pixel tree on the left.
            splitPane.setDividerLocation(540);
        }
        else {
            splitPane.setLeftComponent(treeScrollPane); // place tree in left portion
            splitPane.setRightComponent(tableScrollPane); // place table in right portion
            splitPane.setDividerLocation(230); // set a starting position
        }
        splitPane.setPreferredSize(new Dimension(800, 500));
        contentPane.add(splitPane, BorderLayout.CENTER); // allow it to take up rest of cp viewing area
		
        // Tab moves between the tree and the table in both directions.
        treePanel.requestFocus();
        treePanel.setNextFocusableComponent(table);
        table.setNextFocusableComponent(treePanel);
        
        // This anonymous class implements of WindowAdapter in order to catch the windowClosing
        // event and exit the application correctly.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
            	// set Wait cursor and logout
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
       		 	disconnectAndLogout();
       		 	// set default cursor
       		 	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Exit happens even when logout failed, since disconnectAndLogout swallows its
                // errors.
                System.exit(0);
            }
        });

        // initialize help engine and pass it arborpath/docs/omhelp filename
        String arborPath = OMJniOlapApi.GetEnv("ARBORPATH");
       	// If GetEnv returns null, string concatenation gives a path beginning with "null".
       	help = new OMWinHelp(this, "OMWinHelp", arborPath+File.separator+"docs"+File.separator+"omhelp");

    	// make sure Progress bar is not moving
        actionBar.showProgress(null, null, null, false);
    }

    /**
     * Forces an immediate repaint of the window's content pane.
     */
    public void repaintWindow() {
        // repaint the window
		JComponent comp = (JComponent)getContentPane();
		comp.paintImmediately(comp.getVisibleRect());
    }

    private void centerPosition() {

        // Leaves 22 pixels at the bottom of the screen. With a 1024x768 screen and an 800x500
        // frame, xx = 512-400 = 112 and yy = 746/2-250 = 123. A dimension not smaller than the
        // screen keeps 0.
        int xx = 0, yy = 0;
        Dimension screenDim = getToolkit().getScreenSize();
        int width = getWidth();
        int height = getHeight();

        if (width < screenDim.width) {
            xx = screenDim.width / 2 - width / 2;
        }
        if (height < screenDim.height - 22) {
            yy = (screenDim.height - 22) / 2 - height / 2;
        }
        setLocation(xx, yy);
    }

	public static void showSplash(int duration) {

		JWindow splash = new JWindow();
		JPanel mainPanel = (JPanel)splash.getContentPane();

		int xx, yy, width, height;
		width = miner_logo.getIconWidth();
		height = miner_logo.getIconHeight();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the logo. A 400-pixel-wide logo on a 1024-pixel screen gives xx = 312.
		xx = (screenSize.width-width)/2;
		yy = (screenSize.height-height)/2;

        splash.setBounds(xx, yy, width, height);
		mainPanel.add((new JLabel(miner_logo)), BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));

		splash.setVisible(true);
		try {
			// An interrupt just ends the wait early. This blocks the calling thread for the whole
			// duration in milliseconds.
			Thread.sleep(duration);
		} catch(Exception e){}
		
		splash.setVisible(false);
	}

    /**
     * Logs out only when a client exists. If a new connection cannot be created, the application
     * exits. Afterwards the tree, table and menus show the disconnected state.
     */
    protected static void resetConnection() {
    	//we have already existing connection so disconnect and logout
    	//and then reset connection object
        if (OMWinConnection.client != null) {
       		 disconnectAndLogout();
    	}
    	
    	try {
	        connection = new OMWinConnection();
        } catch (Exception e) {
			OMComMessageDialog.showMessageDialog(e.getLocalizedMessage(), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
        	System.exit(0);
        }

        treePanel.resetTree();
        tableModel.resetTable();
        actionBar.setMenuItemsDisabled();
        actionBar.menuItemDisconnect.setEnabled(false);
        actionBar.menuItemConnect.setEnabled(true);
        connection.setConnectionState(false);
    }

    /**
     * Disconnects only while connected, but always attempts logout. Both exceptions are swallowed,
     * so callers always go on.
     */
    protected static void disconnectAndLogout() {
		if (connection.getConnectionState()) {
			try {
	            connection.disconnect();
			} catch (OMComSvrClientException e) {}
        }

		try {
    		connection.logout();
		} catch (OMComSvrClientException ex) {}
	}

    protected static void showConnectDialog(Frame frame) {
       // A new dialog is built on every call.
       connectDlg = new OMWinConnectDlg(frame);
       connectDlg.pack();
       connectDlg.setLocationRelativeTo(frame);
       connectDlg.applyResourceBundle(OMComResource.getBundleForOrientation());
       connectDlg.setVisible(true);
    }

    /**
     * This is the main method for this class
     */
    public static void main(String[] args) {

        // create the message formatter for the default locale
        try {
        	// Empty pattern; the locale is set so later patterns format for the default locale.
        	formatter = new MessageFormat("");
        	formatter.setLocale(Locale.getDefault());
        } catch (Exception e) {
			OMComMessageDialog.showMessageDialog(e.getLocalizedMessage(), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
        	System.exit(0);
        }

        try {
	        connection = new OMWinConnection();
	        client_cfg = OMWinConnection.client_cfg;
        } catch (Exception e) {
			OMComMessageDialog.showMessageDialog(e.getLocalizedMessage(), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
        	System.exit(0);
        }
		// With "-enableDisplay" as the first argument, display output is enabled and the syslog
		// setup is skipped.
		if ((args != null) && (args.length > 0) && (args[0] != null) && (args[0].equals("-enableDisplay")))	{
			OMSvrDisplayOutput.enableDisplay = true;
		} else {
			if (client_cfg != null) {
				try {
					int port = 35622;
					OMComSyslog syslog = null;
					int argPort;
					// A positive numeric second argument overrides the default port. A non-numeric
					// or non-positive value keeps 35622.
					if ((args.length >= 2) && (args[1] != null)) {
						try {
							argPort = Integer.parseInt(args[1]);
							if (argPort > 0) {
								port = argPort;
							}
						} catch (NumberFormatException e) {}
					}
					String syslogPath = client_cfg.GetSyslogPath();
					int syslogFlags = client_cfg.GetSyslogSetting();
					// Any nonzero syslog setting turns display output on.
					if (syslogFlags != 0) {
						OMSvrDisplayOutput.enableDisplay = true;
					}
					syslog = OMComSyslog.createSyslog(syslogPath, port, syslogFlags);
					// Standard output and error are redirected only when a syslog was created.
					if (syslog != null) {
						System.setErr(syslog);
						System.setOut(syslog);
					}
				} catch (IOException e) {
					OMComMessageDialog.showMessageDialog(e.getLocalizedMessage(), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
					System.exit(0);
				}
			}
		}
        try {
            OMWinWindow frame = new OMWinWindow();
            OMWinActionBar.menuItemDisplayAliases.setState(client_cfg.GetDisplayAlias());
            frame.setTitle(OMComResource.getPanelText("OM_TTL_MAIN_WINDOW"));
            frame.setIconImage(titleBarIcon.getImage());
            // pack() must precede centerPosition(), which centers using the current frame size.
            frame.pack();
            frame.centerPosition();
            showSplash(2000);
            frame.applyResourceBundle(OMComResource.getBundleForOrientation());
            frame.setVisible(true);
			// The connect dialog opens only after the main frame is visible, and is placed
			// relative to it.
			showConnectDialog(frame);
        } catch (Exception e) {
			OMComMessageDialog.showMessageDialog(e.getLocalizedMessage(), OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
            System.exit(0);
        }
    }
}
