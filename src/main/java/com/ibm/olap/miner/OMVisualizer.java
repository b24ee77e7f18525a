/*
 * Builds and runs a window that shows one sortable tab of deviation report tables per report
 * definition, and also provides static helpers that turn subject-dimension XML into a report
 * script. The constructors log into the OLAP server through OMJniOlapApi, build one
 * OMVisTableModel and OMVisTable per report definition, and order the tabs by visual appeal. The
 * last model built is then checked against the main deviation's expected value. That session stays
 * open until cleanup, which terminates it; any failure during setup after login also terminates it
 * before rethrowing. The static numOfVis count is shared by all instances and drives the cascading
 * window position.
 */
package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

/**
 * Frame of OLAP Miner that shows the deviation report tables, one per tab.
 */
public class OMVisualizer
    extends JFrame
    implements WindowListener, ActionListener, MouseListener,
               MouseMotionListener
{
  private static OMVisualizer omviz;

  /**
   * Count of frames built and not yet cleaned up; init raises it only after setup succeeds and
   * cleanup lowers it, and centerPosition reads it to cascade new windows.
   */
  private static int numOfVis = 0;
  private static final int numOfCascade = 8;
  private boolean startedFromMain = false;

  /**
   * Added to windowHeight when sizing the frame so the content area keeps its intended height.
   */
  private int titleBarHt = 23;
  private int xOffset = 4;
  private int borderSize = 10;

  private int windowWidth = 600;
  private int windowHeight = 400;

  private OMVisTableModel myModel;
  private OMJniOlapApi myOlapApi;

  private JTabbedPane tabbedPane;
  private JButton cancelButton;
  private JButton helpButton;
  private JButton spreadsheetButton;

  private OMComStatusBar textArea;
  private OMComStatusBar statusArea;

  /**
   * Font from the current look and feel's table settings; it sets the table row height and the
   * font of both status bars.
   */
  private final Font visFont = UIManager.getFont("Table.font");

  /**
   * Stand-alone entry: applies the system look and feel, builds six comma-separated rows with the
   * first one as the header, and asks the results object for deviation 2; no frame is constructed
   * here.
   */
  public static void main(String[] args) {

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {}

    String[] rows = new String[6];
    rows[0] = new String("Year, Scenario, Product, Market, Sales,  @Expected, @Magnitude, @Bitmap ");
    rows[1] = new String("Qtr4, Actual,   VCR,     East,   34000,  36000,     10,         1000    ");
    rows[2] = new String("Year, Actual,   VCR,     East,   34000,  36000,     10,         1010    ");
    rows[3] = new String("Qtr2, Actual,   Audio,   West,   38000,  24000,      5,         1110    ");
    rows[4] = new String("Qtr3, Actual,   Audio,   West,   38000,  24000,      5,         1110    ");
    rows[5] = new String("Qtr4, Variance, Audio,   West,   38000,  24000,      5,         1110    ");

    OMSvrResults result = new OMSvrResults(rows);

    result.getDeviation(2);
  }

  public OMVisualizer(String user, String pswd, String server, String app, String dbName,
                      OMSvrResults results, OMSvrDeviation devs, String[] staticMems)
                      throws OMComSvrClientException {

    super(OMComResource.getPanelText("OM_TTL_FRAME_TITLE"));
    myOlapApi = new OMJniOlapApi();
    init(user,pswd,server,app,dbName,results,devs, staticMems);
  }

  /**
   * Same as the other constructor, but when encode is non-null the server encoding is set on the
   * API before init logs in, so every call made during setup uses it.
   */
  public OMVisualizer(String user, String pswd, String server, String app, String dbName,
                      OMSvrResults results, OMSvrDeviation devs, String[] staticMems, String encode)
                      throws OMComSvrClientException, UnsupportedEncodingException {

    super(OMComResource.getPanelText("OM_TTL_FRAME_TITLE"));
    myOlapApi = new OMJniOlapApi();
    if (encode != null) {
      myOlapApi.setServerEncoding(encode);
    }
    init(user,pswd,server,app,dbName,results,devs, staticMems);
  }

  /**
   * Shared setup for both constructors: registers this frame as its own window and mouse listener,
   * opens the OLAP session, builds the tabs and the status and button areas, then wires listeners;
   * numOfVis rises only if every step succeeds.
   */
  private void init(String user, String pswd, String server, String app, String dbName,
                      OMSvrResults results, OMSvrDeviation devs, String[] staticMems)
                      throws OMComSvrClientException {

    addWindowListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);

    //set the window size and location.   
    setSize(windowWidth, windowHeight + titleBarHt);
    // Runs before numOfVis is raised, so the cascade step is based on the number of frames already
    // open.
    centerPosition();

    //set the icon
    setIconImage(
      OMComSvrToolbox.getImageIcon("images/ddResults.gif").getImage());

    //set the layout manager
    getContentPane().setLayout(new GridLayout(1, 1));

    // Init, Login, SetActive and OpenOutline must run in this order; a failure here is rethrown
    // with the server's return code and message as the client exception.
    try {
      myOlapApi.Init();
      myOlapApi.Login(user, pswd, server);
      myOlapApi.SetActive(app, dbName);
      myOlapApi.OpenOutline(app, dbName);
    } 
    catch (OMComJniOlapException olapEx) {
      Object[] msgArgs = {olapEx.ess_msg};
      throw new OMComSvrClientException(olapEx.ess_rc, msgArgs);
    }

    // Unlike the failure above, the session is open at this point, so it is terminated before
    // throwing.
    if (devs == null) {
      myOlapApi.Terminate();
      throw new OMComSvrClientException(2003, null);
    }

    OMSvrReportDef[] defs;

    try {
      defs = devs.getReportDefs();
    }
    catch (OMComJniOlapException olapEx) {
      myOlapApi.Terminate();
      Object[] msgArgs = {olapEx.ess_msg};
      throw new OMComSvrClientException(olapEx.ess_rc, msgArgs);
    }
    
    // Preferred and minimum size for the tab pane and for each table's scrollable viewport.
    Dimension d = new Dimension(500, 70);
    Dimension maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

    Color myColor = getBackground();

    // Row height is the font's line height plus 4 pixels of padding, for example 16 becomes 20; it
    // is also the height used for the button row dimensions.
    int rowHeight = getFontMetrics(visFont).getHeight() + 4;

    textArea = new OMComStatusBar(null);
    textArea.setStatusFont(visFont);
    textArea.setStatusBackground(myColor);

    statusArea = new OMComStatusBar(null);
    statusArea.setStatusFont(visFont);
    statusArea.setStatusBackground(myColor);
    
    tabbedPane = new JTabbedPane();
    tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
    tabbedPane.setPreferredSize(d);
    tabbedPane.setMinimumSize(d);
    tabbedPane.setMaximumSize(maxSize);
    // Follows the component orientation the resource layer supplies, so tab order matches the
    // locale's reading direction.
    tabbedPane.setComponentOrientation(OMComResource.getCompOrientation());

    // Create the tabbed pane and starting tab position
    OMVisTableModel model = null;
    JScrollPane scroll;
    int startingTabPosition = 0;
    // After this loop, model holds the model of the last report definition, which the value check
    // below uses.
    for (int i = 0; i < defs.length; i++) {

      try {
        //for each report definition, create a model and a table...
        model = new OMVisTableModel(myOlapApi, defs[i], results, devs, staticMems);
      }
      catch (OMComSvrClientException ej) {
        myOlapApi.Terminate();
        throw ej;
      }
      catch (Exception ee) {
        myOlapApi.Terminate();
        Object[] msgArgs = {ee.getMessage()};
        System.out.print(ee.getMessage());
        throw new OMComSvrClientException(2000, msgArgs);
      }

      OMVisTable tblMain = new OMVisTable(model);
      tblMain.setRowSelectionAllowed(true);
      tblMain.setPreferredScrollableViewportSize(d);
      tblMain.setRowHeight(rowHeight);
      
      OMVisRowHeader vrh = new OMVisRowHeader(tblMain);

      scroll = new JScrollPane(tblMain);
      // Paints the viewport area below the last row with the table's background so short tables do
      // not show a different color.
      scroll.getViewport().setBackground(tblMain.getBackground());

      scroll.setRowHeaderView(vrh);

      // Insert the tab in front of the first earlier tab (in tab
      // order) whose visual appeal is lower; otherwise append it
      int sort = i;
      // Search from the newest tab back to the first for the tabs whose visual appeal is strictly
      // lower, and take the smallest such index. For example, with existing appeals 5, 3, 2 and a
      // new table of appeal 4, sort becomes 1, so the result is 5, 4, 3, 2. If no lower
      // tab is found, sort stays at i and the tab is appended. A tab whose model cannot be read is
      // logged and passed over.
      for (int temp = sort - 1; temp >= 0; --temp) { 
        java.awt.Component comp = tabbedPane.getComponentAt(temp);

        if (comp instanceof JScrollPane) { 
          try {
            OMVisTableModel otherModel = getModel((JScrollPane)comp);
            if (model.getVisualAppeal() > otherModel.getVisualAppeal()) {
              sort = temp;
            }
          } catch (Exception e) {
            System.out.println(e.getMessage());
          }
        }
      }            

      // Output the debug message
      StringBuffer sb = new StringBuffer("Table ");
      sb.append(model.GetTabText());
      sb.append(" Visual Appeal ");
      sb.append(model.getVisualAppeal());
      System.out.println(sb.toString());

      // insertTab shifts the tabs at and after sort one position to the right.
      tabbedPane.insertTab(model.GetTabText(), null, scroll, null, sort);

      sb.delete(0, sb.length());
    }

    // Skipped when there are no report definitions; otherwise it compares the main deviation's
    // actual value with the value the last table shows at mainDevCoords (y is the row, x the
    // column).
    if (model != null) {
    
      double csvValue = 0.0;
      double repValue = 0.0;
 
      try {

        String value = model.getMainDevActual();
        csvValue = Double.parseDouble(value);
        // If there are no coordinates or the cell is null, the report value equals the stored one
        // and no warning can follow.
        repValue = csvValue;

        if (model.mainDevCoords != null) {
          Object obj = model.getValueAt(model.mainDevCoords.y, model.mainDevCoords.x);
          if (obj != null) {
            repValue = Double.parseDouble(obj.toString());
          }
        }

        double percentageOffset = OMWinConnection.client_cfg.GetReportValueOffset();

        // Relative difference, divided by the report value, or by the stored value when the report
        // value is zero; for example a stored 34000 against a shown 36000 gives 2000 / 36000,
        // about 0.056.
        double diff = repValue - csvValue;
        diff = (diff < 0) ? -diff : diff;

        double ratio = 0.0;
        if (repValue != 0.0) {
          ratio = diff / (repValue < 0.0 ? -repValue : repValue);
        } else if (csvValue != 0.0) {
          ratio = diff / (csvValue < 0.0 ? -csvValue : csvValue);
        }

        StringBuffer sb = new StringBuffer("Percentage offset: ");
        sb.append(ratio);
        sb.append(" Config offset: ");
        sb.append(percentageOffset);
        System.out.println(sb.toString());
        sb.delete(0, sb.length());
        
        // Comparing the formatted strings hides differences smaller than the formatter's
        // precision, so the warning requires both a visible difference and a ratio above the
        // configured offset.
        boolean equal = (OMComSvrToolbox.decimalFormatter.format(csvValue).
                         equals(OMComSvrToolbox.decimalFormatter.format(repValue)));
        
        if (!equal && (ratio > percentageOffset)) {    
          sb.append("csvValue ");
          sb.append(csvValue);                   
          sb.append(" != reportValue ");
          sb.append(repValue);
          System.out.println(sb.toString());
          sb.delete(0, sb.length());
          
          OMComMessageDialog.showMessageDialog(this, OMComResource.getMessage("2004"), 
                OMComResource.getPanelText("OM_TTL_WARNING"), JOptionPane.WARNING_MESSAGE, 
                false);
        }

        value = null; 
      } 
      catch (NumberFormatException nfe) {
        //Skip
        System.out.println(nfe.getMessage());
      } 
   }

    //get the main panel and assign BoxLayout as the layout manager
    JPanel mainPannel = (JPanel)getContentPane();
    // Replaces the one-cell grid set earlier with a vertical stack: static member text, tabs,
    // status, buttons, then a 5-pixel strut.
    mainPannel.setLayout(new BoxLayout(mainPannel, BoxLayout.Y_AXIS));

    //create and arrange controls
    JPanel buttonPanel = new JPanel();

    cancelButton = new JButton(OMComResource.getPanelText("OM_BTN_CLOSE"));
    helpButton = new JButton(OMComResource.getPanelText("OM_BTN_HELP"));
    spreadsheetButton = new JButton(OMComResource.getPanelText("OM_BTN_SPREAD_SHEET"));

    Dimension dim = new Dimension(Integer.MAX_VALUE, rowHeight);
    Dimension dimSeparator = new Dimension(10, rowHeight);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, helpButton.getHeight()));    

    buttonPanel.add(Box.createHorizontalStrut(5));
    // Glue before the buttons pushes them to the trailing edge of the row.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(spreadsheetButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);
    buttonPanel.add(Box.createHorizontalStrut(5));

    textArea.setAlignmentX(LEFT_ALIGNMENT);
    tabbedPane.setAlignmentX(LEFT_ALIGNMENT);
    statusArea.setAlignmentX(LEFT_ALIGNMENT);
    buttonPanel.setAlignmentX(LEFT_ALIGNMENT);    

    mainPannel.add(textArea);    
    mainPannel.add(tabbedPane);
    mainPannel.add(statusArea);
    mainPannel.add(buttonPanel);    
    mainPannel.add(Box.createVerticalStrut(5));    

    // Listens changes in tab state 
    tabbedPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent changeEvent) {
        tabbedPaneStateChanged();
      }
    });
    // Selecting the first tab does not fire a change event when it is already selected, which is
    // the case after tabs are inserted, so the handler is also called directly below to fill the
    // text and status areas.
    tabbedPane.setSelectedIndex(startingTabPosition);

    tabbedPaneStateChanged();      

    // Listens to Button Pressed
    cancelButton.addActionListener(new ActionListener() {
      // Closing runs cleanup, which disposes the frame and terminates the session.
      public void actionPerformed(ActionEvent e) {
        System.out.println("Cancel button clicked");

        cleanup();
      }
    });

    // Listens to Spread sheet Button Pressed
    spreadsheetButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            spreadsheetButtonActionPerformed(e);
          }
    });

    // Listens to Help Button Pressed
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        helpButtonActionPerformed(e);
      }
    });

    // Add Keyboard listener
    KeyListener keyListener = new KeyListener() {
      @Override
      public void keyPressed(KeyEvent event) {
      }

      @Override
      public void keyTyped(KeyEvent event) {
      }

      @Override
      public void keyReleased(KeyEvent event) {

        switch(event.getKeyCode()) {
          case KeyEvent.VK_ESCAPE:
            // Escape acts exactly like pressing the Close button.
            cancelButton.doClick();
            break;

          case KeyEvent.VK_C:
            // The equality test means Ctrl+C copies only when Ctrl is the sole modifier;
            // Ctrl+Shift+C does nothing.
            if (event.getModifiers() == KeyEvent.CTRL_MASK) {
              copyToClipboard();
            }
            break;
        }
      }

    };
    // Key events reach only the focused component, so the buttons, the tab pane and the tables
    // get the listener as well as the frame.
    addKeyListener(keyListener);
    cancelButton.addKeyListener(keyListener);
    helpButton.addKeyListener(keyListener);
    spreadsheetButton.addKeyListener(keyListener);
    tabbedPane.addKeyListener(keyListener);
    // Each tab was inserted as a JScrollPane, so this cast holds for every tab; the listener goes
    // on the table inside it.
    for (int t = 0; t < tabbedPane.getTabCount(); t++) {
      ((JScrollPane)tabbedPane.getComponentAt(t)).getViewport().getView().addKeyListener(keyListener);
    }

    // Setup button initial focus
    initFocus();

    //increase the number of visualizing instances
    numOfVis++;

  }

  /**
   * Copies the selected tab's table as tab-separated columns and newline-separated rows to the
   * system clipboard; failures are printed and leave the clipboard unchanged.
   */
  private void copyToClipboard() {
      
    java.awt.Component selectedTab = tabbedPane.getSelectedComponent(); 
    String clipboardContent = "";
                   
    if (selectedTab instanceof JScrollPane) {
      try{
        String DATA_TO_SPREADSHEET = "\t";
        String RECORD_TO_SPREADSHEET = "\n";
        clipboardContent = OMComSvrToolbox.convertTable(getTable((JScrollPane) selectedTab), 
                 DATA_TO_SPREADSHEET, RECORD_TO_SPREADSHEET, true, true, null);          
                   
        StringSelection stringSelection = new StringSelection(clipboardContent);
        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.getSystemClipboard().setContents(stringSelection, stringSelection);   
      }
      catch (Exception ee) {
        System.out.println(ee.getMessage());
      }        
    }    
  }
    
  private void initFocus() {    
    // Makes Tab from the Help button move focus into the tab pane instead of the default next
    // component.
    helpButton.setNextFocusableComponent(tabbedPane);
  }  

  /**
   * Refreshes the static member line and the status message for the selected tab; when the model
   * cannot be read, both areas keep their previous text.
   */
  private void tabbedPaneStateChanged() {
    java.awt.Component selectedTab = tabbedPane.getSelectedComponent(); 

    if (selectedTab instanceof JScrollPane) {
      try{
        OMVisTableModel model = getModel((JScrollPane)selectedTab);
        setTextArea(model.getFormattedStaticMems());

        // Show the status message that matches the report status
        int currentStatus = model.getReportStatus();
        // Report status 1, 2 and 3 each show their own resource message; any other value clears
        // the status line.
        switch (currentStatus) {
          case 1:
            setStatus(OMComResource.getMessage("2005"));
            break;
          case 2:
            setStatus(OMComResource.getMessage("2006"));
            break;
          case 3:
            setStatus(OMComResource.getMessage("2007"));
            break;
          default:
            setStatus("");
            break;
        }

      } catch (Exception ee) {
        return; 
      }
    }
  }

  /**
   * Walks from the scroll pane to its viewport, to the viewport's view, and checks that the view
   * is an OMVisTable, throwing at the first missing link, then takes the model from that table.
   */
  public static OMVisTableModel getModel(JScrollPane scroll)
                           throws Exception { 
    if (scroll == null) {
      throw new Exception("OMVisTableExport.getModel(JScrollPane): JScrollPane parameter is null");
    }      
        
    JViewport viewport = scroll.getViewport(); 
    if (viewport == null) {
      throw new Exception("OMVisTableExport.getModel(JScrollPane): JScrollPane has no viewport");
    }

    java.awt.Component comp = viewport.getView();
    if (comp == null) {
     throw new Exception("OMVisTableExport.getModel(JScrollPane): Viewport has no view");
    }

    if (!(comp instanceof OMVisTable)) {
      throw new Exception("OMVisTableExport.getModel(JScrollPane): View is not an instance of OMVisTable"); 
    }
   
    return getModel((OMVisTable)comp);
  }

  /**
   * Same checks as getModel(JScrollPane), but returns the table itself; the messages are identical
   * to getModel's.
   */
  public static OMVisTable getTable(JScrollPane scroll)
                           throws Exception { 
    if (scroll == null) {
      throw new Exception("OMVisTableExport.getModel(JScrollPane): JScrollPane parameter is null");
    }      
        
    JViewport viewport = scroll.getViewport(); 
    if (viewport == null) {
      throw new Exception("OMVisTableExport.getModel(JScrollPane): JScrollPane has no viewport");
    }

    java.awt.Component comp = viewport.getView();
    if (comp == null) {
     throw new Exception("OMVisTableExport.getModel(JScrollPane): Viewport has no view");
    }

    if (!(comp instanceof OMVisTable)) {
      throw new Exception("OMVisTableExport.getModel(JScrollPane): View is not an instance of OMVisTable"); 
    }
       
    return (OMVisTable)comp;
  }

  /**
   * Throws unless the table's model is an OMVisTableModel, so callers can use report-specific
   * methods on the result.
   */
  public static OMVisTableModel getModel(OMVisTable table)
                 throws Exception {
    if (table == null) {
      throw new Exception("OMVisTableExport.getModel(OMVisTable): parameter is null");
    }

    TableModel tableModel = table.getModel();
    if (!(tableModel instanceof OMVisTableModel)) {
      throw new Exception("OMVisTableExport.getModel(OMVisTable): Table model is not instance of OMVisTableModel");            
    }

    return (OMVisTableModel)tableModel;
  }
 
  /**
   * A null message is ignored, leaving the previous status text in place.
   */
  public void setStatus(String statusmsg) {
    if (statusmsg == null) {
      return;
    }
    statusArea.setStatus(statusmsg);
  }

  private void setTextArea(String textmsg) {
    if (textmsg == null) {
      return;
    }
    // The leading space keeps the text off the left border of the bar.
    textArea.setStatus(" " + textmsg);    
  }

  /**
   * Centers the frame on the screen, using a height reduced by 22 pixels, then shifts it by a
   * cascade offset; an axis larger than the screen stays at 0 before the shift.
   */
  private void centerPosition(){

    //get the dimension of the screen
    Dimension scr_size = getToolkit().getScreenSize();
    int x = 0;
    int y = 0;
    int w = getWidth();
    int h = getHeight();

    //Center the frame to the screen
    if (w < scr_size.width) x = (scr_size.width / 2) - (w / 2);

    if (h < scr_size.height - 22) y = ((scr_size.height - 22) / 2) - (h / 2);

    //cascade the windows: numOfVis modulo numOfCascade is the number of the
    //instance being displayed, each one is shifted by 20 pixels.

    int cascadeOffset = (4 - (numOfVis % numOfCascade)) * 20;
    setLocation(x - cascadeOffset, y - cascadeOffset);

  }

  /**
   * When true, cleanup also ends the Java process.
   */
  public void setStartedFromMain(boolean startedFromMain) {
      this.startedFromMain = startedFromMain;   
  }
    
  //---------------------------------------------------------
  //mouse events hanlder
  //---------------------------------------------------------

  public void mouseClicked(MouseEvent e) {        

    System.out.println("Mouse clicked in OLAP Miner window.");
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  //---------------------------------------------------------
  //mouse motion event hanlder
  //---------------------------------------------------------
  
  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void actionPerformed(ActionEvent e) {
  }

  //---------------------------------------------------------
  //window events hanlder
  //---------------------------------------------------------

  public void windowActivated(WindowEvent e) {
    // Repainting the content pane on activation redraws the tables with their current data.
    System.out.println("Window activated");

    //get main panel and repaint so we get the most recent image
    getContentPane().repaint();
  }
  
  public void windowDeactivated(WindowEvent e) {
    System.out.println("Window deactivated");
  }

  public void windowOpened(WindowEvent e) {
    System.out.println("Window opened");

    // give the close button the initial focus
    cancelButton.requestFocus();
  }

  public void windowClosed(WindowEvent e) {
    System.out.println("Window closed");
  }
  
  public void windowIconified(WindowEvent e) {
    System.out.println("Window iconified");
  }
  
  public void windowDeiconified(WindowEvent e) {
    System.out.println("Window deiconified");
  }
    
  /**
   * Reached from the window's close control; runs the same path as the Close button and Escape.
   */
  public void windowClosing(WindowEvent e) {
    cleanup();
  }

  /**
   * Hides the frame, asks the main miner frame to repaint, disposes this frame, lowers the
   * instance count, and only then terminates the OLAP session.
   */
  public void cleanup() {

    System.out.println("Window closing");

    setVisible(false);
    OMWinActionBar.olapMinerFrame.repaintWindow();
    dispose();

    numOfVis--;
    System.out.println("After window disposal");

    myOlapApi.Terminate();
    //if started from main terminate the application
    if (this.startedFromMain) {      
      System.exit(0);
    }     
        
  }

  
  /**
   * Shows the wait cursor while the selected tab is exported and opened in the CSV viewer; any
   * exception is printed and shown in an error dialog, and the default cursor is restored after
   * either path.
   */
  public void spreadsheetButtonActionPerformed(ActionEvent e) { 
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      OMVisTableExport visExport = new OMVisTableExport(tabbedPane.getSelectedComponent());
      visExport.openCSVViewer();
    }
    catch (OMComSvrClientException clientEx) {
      clientEx.printStackTrace();
      OMComMessageDialog.showMessageDialog(this, clientEx.getMessage(), 
          OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      OMComMessageDialog.showMessageDialog(this, ex.getMessage(), 
          OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true);
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  
  public void helpButtonActionPerformed(ActionEvent e) {
    OMWinWindow.help.dispalyHelp("OMVis_HelpBtn");
  }
  
  //----------------------------------------------------------

  public static String generateExclude(String[] staticMems, String[] reportMems, String[] reportMemsDims,
                                       String xmlFilePath, String[] xmlContents, OMJniOlapApi jniolap) 
                                       throws Exception {
    // Variant for XML already held in memory: xmlContents is parsed under the name xmlFilePath,
    // then the script is built from the parsed values.
    if (xmlFilePath == null) {
      throw new Exception("Input xmlFileName parameter is null.");
    }

    if(xmlContents == null) {
      throw new Exception("Input xmlFileData parameter is null.");
    }

    OMComXmlParser xmlParser = new OMComXmlParser(xmlFilePath, xmlContents);
    xmlParser.parse();

    return coreGenerateScript(staticMems, reportMems, reportMemsDims, 
                              xmlParser.getXmlValues(), jniolap); 
  }

  /**
   * Variant that reads and parses the XML from xmlFilePath before building the script.
   */
  public static String generateExclude(String[] staticMems, String[] reportMems, String[] reportMemsDims,
                                       String xmlFilePath, OMJniOlapApi jniolap) throws Exception {
    if (xmlFilePath == null) {
      throw new Exception("Input xmlFileName parameter is null.");
    }

    OMComXmlParser xmlParser = new OMComXmlParser(xmlFilePath);
    xmlParser.parse();

    return coreGenerateScript(staticMems, reportMems, reportMemsDims,
                       xmlParser.getXmlValues(), jniolap); 
  }

  /**
   * Builds a tab-delimited report script: formatting commands from the client configuration, one
   * quoted line per static member, then one LINK line per subject member of each report dimension,
   * ending with an exclamation mark.
   */
  public static String coreGenerateScript(String[] staticMems, String[] reportMems, String[] reportMemsDims, 
                       OMComOutXml xmlValues, OMJniOlapApi jniolap) throws Exception {

    int numOfXMLRepDims = 0;
    int i = 0;
    int j = 0;
    int k = 0;
    long memberHandle = 0;
    String rep_dimension = null;
    String sub_dimension = null;
    String parentName = null;

    OMComSubjectDimension subDim[] = null;
    OMComSubjectDimension subDimItem = null;

    String lineSeparator = System.getProperty("line.separator");

/***************************************************************/
/*   Start on main algorithm procedure                         */
/***************************************************************/

    if (staticMems == null) {
      throw new Exception("static members parameter is null.");
    }

    if (reportMems == null) {
      throw new Exception("report members parameter is null.");
    }

    if (reportMemsDims == null) {
      throw new Exception("report members dimensions parameter is null.");
    }

    // reportMems[i] is the member chosen in dimension reportMemsDims[i], so both arrays must line
    // up one to one.
    if (reportMems.length != reportMemsDims.length) {
      StringBuffer sb = new StringBuffer("The reportMems{");
      sb.append(reportMems.length);
      sb.append("} and reportMemsDims{");
      sb.append(reportMemsDims.length);
      sb.append("} must have same size.");
      throw new Exception(sb.toString());
    }

    if (xmlValues == null) {
      throw new Exception("XML parser function getXmlValues returned null.");
    }
    
    StringBuffer sb = new StringBuffer();

    //Get ready for Tab Delimited output
    sb.append("{TABDELIMIT}{SUPBRACKETS}{SUPCOMMAS}{DECIMAL VARIABLE}");

    OMCltConfig clientCfg = OMWinConnection.client_cfg;

    // The client configuration is reloaded from its file on every call, so missing-row and
    // missing-text settings reflect the file at that moment.
    clientCfg.LoadXML("OMClient.cfg");
    
    // Suppress Missing Rows
    if (clientCfg.GetSupMissingRows())
      sb.append("{SUPMISSINGROWS}");

    // Missing Text
    String missingTxt = clientCfg.GetMissingText();
    if (missingTxt != null && missingTxt.length() > 0) {
      sb.append("{MISSINGTEXT \"");
      sb.append(missingTxt);
      sb.append("\"}");
    }
  
    // Aliases Setting
    if (OMWinActionBar.menuItemDisplayAliases.getState()) {
      sb.append("{OUTALTNAMES}");
    }

    // Line Separator
    sb.append(lineSeparator);    

    subDim = new OMComSubjectDimension[reportMems.length];

    // Static Members List
    for (i = 0; i < staticMems.length; i++) {
      sb.append("\"");
      sb.append(staticMems[i]);
      sb.append("\"");
      sb.append(lineSeparator);
    }

    // Each report dimension takes the first XML subject dimension whose text equals its name;
    // matches are stored compactly in report order.
    for (i = 0; i < reportMemsDims.length; i++) {

      rep_dimension = reportMemsDims[i];

      for (j = 0; j < xmlValues.subDimension.length; j++) {

        subDimItem = xmlValues.subDimension[j];
        sub_dimension = subDimItem.toString();

        if (sub_dimension.equals(rep_dimension)) {
          subDim[numOfXMLRepDims++] = subDimItem;
          break;
        } 
      }
    }

    // If every dimension matched, the match count equals the array length, so subDim[i] lines up
    // with reportMems[i] in the loop below.
    if (numOfXMLRepDims < reportMemsDims.length) {
      System.out.println("some report dimensions are not in the XML " + 
                          numOfXMLRepDims  + " " + reportMemsDims .length );
      throw new Exception("some report dimensions are not in the XML");   
    }

    parentName = null;
    OMComSubjectMember subItem = null;
    OMComSubjectDimension reportSubDim = null;
    String reportMember = null;
    String nonAddMem = null;   

    // Loop backwards, so the last report dimension is the outermost one

    for (i = subDim.length - 1; i >= 0; --i) { 

      reportSubDim = subDim[i];
      reportMember = reportMems[i];
      
      // For subject member A and a report member M that is not shared, with no non-additive
      // members, the line is <LINK (<IDESCENDANTS("A") AND <ALLSIBLINGS("M") AND
      // <ONSAMELEVELAS("M") ).
      for (j = 0; j < reportSubDim.members.size(); ++j) {      
       
        // LINK (IDESCENDANTS("MemberName") AND <ALLSIBLINGS("RepDimName") AND <ONSAMELEVELAS("RepDimName")  AND NOT IDESCENDANT(NonAddit)) 
        sb.append("<LINK (");

        subItem = (OMComSubjectMember)reportSubDim.members.elementAt(j);

        sb.append("<IDESCENDANTS(\"");

        // FirstLevelMemberName (Reports)
        sb.append(subItem.name);

        sb.append("\") ");
        
        //if dim is shared members
        memberHandle = jniolap.GetMemberHandlefromName(reportMember);
        // A non-zero handle with a next shared member means M has shared copies, so the link
        // restricts to the children of A's parent under M; if no unique parent is returned, M
        // itself is used.
        if ((memberHandle != 0) && 
            (jniolap.GetNextSharedMember(memberHandle) != 0)) {
            
          parentName = jniolap.GetUniqueParent(subItem.name, reportMember);
          if (parentName == null) {
            parentName = reportMember;
          }
                
          sb.append("AND <CHILDREN(\"");
          sb.append(parentName);  
          sb.append("\") ");              
        }
        else {
          sb.append("AND <ALLSIBLINGS(\"");
          sb.append(reportMember);

          sb.append("\") ");

          sb.append("AND <ONSAMELEVELAS(\"");
          sb.append(reportMember);
          sb.append("\") ");
        }

        // Exclude the non additive members that are not shared
        for (k = 0; k < subItem.non_additive_member.size(); k++) {
          nonAddMem = (String)subItem.non_additive_member.elementAt(k);
          memberHandle = jniolap.GetMemberHandlefromName(nonAddMem);
          if (memberHandle != 0) {
            if (jniolap.GetNextSharedMember(memberHandle) == 0) {
              
              sb.append("AND NOT <IDESCENDANT(\"");
              sb.append(nonAddMem);
              sb.append("\") ");
            }
          }
        }

        sb.append(")");
        sb.append(lineSeparator);
      }
    }

    // The exclamation mark closes the script; with no report members the script is just the
    // header, the static member lines and this terminator.
    sb.append("!"); 

    System.out.println(sb);

    return sb.toString();
  }

}
