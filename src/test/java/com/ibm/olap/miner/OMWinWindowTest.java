/*
 * Drives the whole client window end to end against MinerTestServer. start rewrites the client
 * config to add a client log and alias display, runs OMWinWindow.main while a helper thread
 * answers the splash screen and connect dialog, then restores the output streams and the config.
 * Every test shares that one window and the statics of OMWinWindow and OMWinActionBar, so each
 * test calls connect and select rather than relying on an earlier test's state. UI actions run on
 * the event thread through edt; a modal dialog blocks that thread, so answer starts a thread that
 * finds the dialog with await and presses a button, and join rethrows anything that thread failed
 * with.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.print.StreamPrintService;
import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window end to end: OMWinWindow.main starts it against the harness server, the tests drive
 * its menus, tree, table and dialogs on the event thread, and every modal dialog is answered from a
 * second thread that finds it on screen and presses its button.
 */
public class OMWinWindowTest {
  static final String APP = "Demo", DB = "Basic";
  /**
   * Written by the answer thread during start and read later by a test, hence a thread-safe list.
   */
  static final List<String> seenAtStart = new CopyOnWriteArrayList<>();
  /**
   * Records System.out as main left it, before start puts the original stream back.
   */
  static PrintStream outDuringMain;
  static boolean aliasesAtStart;
  static File clientLog;

  @BeforeClass
  public static void start() throws Throwable {
    MinerTestServer.mgr();
    File cfg = new File(System.getenv("ARBORPATH"), "bin/OMClient.cfg");
    // The original config text is kept so the finally block can write it back; the file must
    // already exist, or readAllBytes throws.
    String saved = new String(Files.readAllBytes(cfg.toPath()));
    clientLog = new File(System.getenv("ARBORPATH"), "clientlog");
    clientLog.mkdirs();
    // Inserts the clientlog and display_alias elements just before the closing client tag; without
    // that tag, replace leaves the text unchanged.
    MinerTestServer.write(cfg, saved.replace("</client>", " <clientlog path=\"" + clientLog + "\" verbose=\"HIGH\"/>\n"
        + " <display_alias value=\"true\"/>\n</client>"));
    // main replaces System.out, as a later test checks, so the original streams are saved here and
    // restored afterwards.
    PrintStream out = System.out, err = System.err;
    // The splash screen comes before the connect dialog. The answer records whether the splash
    // shows the logo and every alias the server list offers, then logs in.
    Thread a = answer(() -> {
      JWindow splash = await(JWindow.class);
      seenAtStart.add("splash " + (find(splash, JLabel.class, l -> l.getIcon() == OMWinWindow.miner_logo) != null));
      OMWinConnectDlg d = await(OMWinConnectDlg.class);
      JComboBox<?> servers = find(d, JComboBox.class, c -> true);
      for (int i = 0; i < servers.getItemCount(); i++) seenAtStart.add("alias " + servers.getItemAt(i));
      login(d, MinerTestServer.USER, MinerTestServer.PASSWORD);
    });
    try {
      OMWinWindow.main(new String[0]);
      outDuringMain = System.out;
      aliasesAtStart = OMWinActionBar.menuItemDisplayAliases.getState();
      OMWinActionBar.menuItemDisplayAliases.setState(false);   // the other tests start from names
    } finally {
      System.setOut(out);
      System.setErr(err);
      OMSvrDisplayOutput.enableDisplay = false;
      // Restoring the config right after main means later connects run without the log and alias
      // settings, which main has already read.
      MinerTestServer.write(cfg, saved);
    }
    // Joined only after main returns, so a failure on the answer thread is raised here.
    join(a);
  }

  @AfterClass
  public static void stop() throws Exception {
    // Disconnects first, then disposes the frame, both on the event thread.
    edt(() -> { OMWinWindow.disconnectAndLogout(); OMWinActionBar.olapMinerFrame.dispose(); });
  }

  @Test
  public void startShowsSplashMainWindowMenusAndConnectDialogWithTheServersAliases() throws Exception {
    assertEquals(Arrays.asList("splash true", "alias " + MinerTestServer.ALIAS), seenAtStart);
    OMWinWindow frame = OMWinActionBar.olapMinerFrame;
    assertTrue(frame.isShowing());
    assertEquals(OMComResource.getPanelText("OM_TTL_MAIN_WINDOW"), frame.getTitle());
    assertSame(OMWinWindow.actionBar, frame.getJMenuBar());
    assertEquals(5, OMWinWindow.actionBar.getMenuCount());
    // An ImageIcon that failed to load reports a width of -1, so a positive width shows that each
    // image loaded.
    for (ImageIcon i : new ImageIcon[] {OMWinWindow.serverIcon, OMWinWindow.appIcon, OMWinWindow.dbIcon,
        OMWinWindow.ddIcon, OMWinWindow.ddResultIcon, OMWinWindow.titleBarIcon, OMWinWindow.miner_logo})
      assertTrue(i.getIconWidth() > 0);
    assertTrue("tree rows are high enough to show a node", OMWinWindow.treePanel.tree.getRowBounds(0).height >= 16);
    assertTrue("display_alias true in OMClient.cfg ticks Display Aliases", aliasesAtStart);
  }

  @Test
  public void clientLogIsSetUpFromTheClientlogElementOfOMClientCfg() throws Exception {
    // main routed standard output into an OMComSyslog, which writes the log file checked below.
    assertTrue(outDuringMain instanceof OMComSyslog);
    String log = new String(Files.readAllBytes(new File(clientLog, "OMClient.log").toPath()));
    assertTrue(log, log.contains(MinerTestServer.ALIAS));   // the reply listing the aliases, logged at HIGH
  }

  @Test
  public void connectRefusesEmptyUserOrPasswordAndAWrongPasswordThenDisconnects() throws Throwable {
    List<String> said = new ArrayList<>();
    // Disconnecting first ensures that Connect opens the dialog.
    edt(() -> OMWinActionBar.menuItemDisconnect.doClick());
    Thread a = answer(() -> {
      OMWinConnectDlg d = await(OMWinConnectDlg.class);
      click(d, OMComResource.getPanelText("OM_BTN_HELP"));
      said.add(reply(OMComMessageDialog.ok));
      fill(d, "", "password");
      said.add(reply(OMComMessageDialog.ok));
      fill(d, MinerTestServer.USER, " ");
      said.add(reply(OMComMessageDialog.ok));
      fill(d, MinerTestServer.USER, "wrong");
      said.add(reply(OMComMessageDialog.ok));
      login(d, MinerTestServer.USER, MinerTestServer.PASSWORD);
    });
    // doClick shows the modal dialog, so this edt call returns only once the answer thread has
    // logged in.
    edt(() -> OMWinActionBar.menuItemConnect.doClick());
    join(a);
    assertTrue(said.get(0), said.get(0).contains("Windows"));
    assertEquals(Arrays.asList(OMComResource.getMessage("1204"), OMComResource.getMessage("1205"),
        OMComResource.getMessageAndCheck("1051005")), said.subList(1, 4));
    assertTrue(OMWinWindow.connection.getConnectionState());
    // While connected, the tree root shows the server alias; after a disconnect it shows an empty
    // string and the table has no columns.
    assertEquals(MinerTestServer.ALIAS, OMWinWindow.treePanel.getRootNode().toString());
    assertFalse(OMWinActionBar.menuItemConnect.isEnabled());

    edt(() -> OMWinActionBar.menuItemDisconnect.doClick());
    assertFalse(OMWinWindow.connection.getConnectionState());
    assertEquals("", OMWinWindow.treePanel.getRootNode().toString());
    assertEquals(0, OMWinWindow.table.getColumnCount());
    assertTrue(OMWinActionBar.menuItemConnect.isEnabled());
    assertFalse(OMWinActionBar.menuItemDisconnect.isEnabled());
    // Reconnects so that later tests start connected.
    connect(MinerTestServer.USER);
  }

  @Test
  public void connectDialogOpensWithAnEmptyServerListWhenListingTheServersFails() throws Throwable {
    OMCltApi saved = OMWinConnection.client;
    // Replaces the shared client with one whose ListOlapServers always throws code 270, so opening
    // the dialog first shows an error message.
    OMWinConnection.client = new OMCltApi("localhost", MinerTestServer.mgr().config.GetPort()) {
      public OMComSvrClientRC ListOlapServers() throws OMComSvrClientException {
        throw new OMComSvrClientException(270, new Object[0]);   // the server's reply without aliases
      }
    };
    List<Integer> servers = new ArrayList<>();
    Thread a = answer(() -> {
      reply(OMComMessageDialog.ok);
      OMWinConnectDlg d = await(OMWinConnectDlg.class);
      servers.add(find(d, JComboBox.class, c -> true).getItemCount());
      click(d, OMComResource.getPanelText("OM_BTN_CANCEL"));
    });
    try {
      // The real client is put back before the join, so later tests use it even if this one fails.
      edt(() -> OMWinWindow.showConnectDialog(OMWinActionBar.olapMinerFrame));
    } finally {
      OMWinConnection.client = saved;
      join(a);
    }
    assertEquals(Arrays.asList(0), servers);
  }

  @Test
  public void browseFillsTheTableAtEachLevelAndRefreshShowsWhatChanged() throws Throwable {
    // Running Browse1 first gives the database row a modified and a last-run date and gives the
    // definition one result.
    connect(MinerTestServer.USER);
    OMCltApi api = MinerTestServer.login();
    String res = run(api, "Browse1");
    select(APP, DB, "Browse1");
    select();
    assertEquals(Arrays.asList(APP, "Demo application of the OLAP server stand-in"), row("Demo"));
    select(APP);
    assertEquals(new HashSet<>(Arrays.asList("Basic", "Basic2")), new HashSet<>(column(0)));
    assertTrue(row("Basic").get(1).length() > 0);
    select(APP, DB);
    List<String> r = row("Browse1");
    assertTrue(r.get(1).trim().length() > 0 && r.get(2).trim().length() > 0);   // modified, last run
    select(APP, DB, "Browse1");
    assertTrue(row(res).get(1).trim().length() > 0);                             // created
    assertEquals("5", row(res).get(2));                                         // deviations

    // Browse2 is created through the API, outside the window, and stays unseen until Refresh
    // reloads the table and tree.
    api.CreateRunFile(APP, DB, "Browse2", "xml", new String[] {definition()});
    JMenuItem refresh = item(OMWinWindow.actionBar.menuView, "OM_MEN_REFRESH");
    assertEquals(KeyStroke.getKeyStroke("F5"), refresh.getAccelerator());
    // The table type names what the rows list, one level below the selected node: root lists apps,
    // an app lists dbs, a database lists definitions ("dd"), and a definition lists results
    // ("res"). The database node comes last, so the table then shows Browse2.
    for (String[] path : new String[][] {{}, {APP}, {APP, DB, "Browse1"}, {APP, DB}}) {
      select(path);
      edt(refresh::doClick);
      assertEquals(path.length == 0 ? "app" : path.length == 1 ? "db" : path.length == 2 ? "dd" : "res", OMWinTableModel.tableType);
    }
    // Column 2 is the last run, blank because Browse2 never ran.
    assertEquals(" ", row("Browse2").get(2));                                    // never run
    assertNotNull(child(OMWinWindow.treePanel.getCurNode(), "Browse2"));
  }

  @Test
  public void resultShowsDeviationsThatSortFindCopyPrintAndSwitchToAliases() throws Throwable {
    connect(MinerTestServer.USER);
    String res = run(MinerTestServer.login(), "Result1");
    select(APP, DB, "Result1", res);
    assertEquals("dev", OMWinTableModel.tableType);
    OMWinTable t = OMWinWindow.table;
    assertEquals(5, t.getRowCount());
    List<String> cols = new ArrayList<>();
    for (int i = 0; i < t.getColumnCount(); i++) cols.add(t.getColumnName(i));
    assertEquals(Arrays.asList("Year", "Product", "Market", "Scenario", "Sales", OMComResource.getPanelText("OM_LBL_COL_EXPECTED"),
        OMComResource.getPanelText("OM_LBL_COL_MAGNITUDE")), cols);

    // A click on the Sales header sorts ascending; the loop checks that each value is at most the
    // next one.
    Rectangle h = t.getTableHeader().getHeaderRect(4);                               // sort by Sales
    edt(() -> t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
        h.x + 5, h.y + 5, 1, false, MouseEvent.BUTTON1)));
    for (int i = 1; i < 5; i++)
      assertTrue(((Number) t.getValueAt(i - 1, 4)).floatValue() <= ((Number) t.getValueAt(i, 4)).floatValue());

    Rectangle c = t.getCellRect(0, 0, true);                                        // the user clicks row 0
    JFrame w = OMWinActionBar.olapMinerFrame;                                       // of the window in use
    // A synthetic click is only acted on in the focused window, so the frame is raised and the
    // test polls up to 40 times 50 ms for focus before pausing.
    edt(() -> { w.toFront(); w.requestFocus(); });
    for (int i = 0; i < 40 && !w.isFocused(); i++) Thread.sleep(50);
    Thread.sleep(300);
    edt(() -> {
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
        t.dispatchEvent(new MouseEvent(t, id, 0, InputEvent.BUTTON1_DOWN_MASK, c.x + 5, c.y + 5, 1, false, MouseEvent.BUTTON1));
      t.requestFocusInWindow();                                                     // as a real click does
    });
    Thread.sleep(300);
    assertEquals(0, t.getSelectedRow());
    assertTrue(OMWinActionBar.menuItemFind.isEnabled());
    // The search starts after the selected row 0, so the first match of "actual" is row 1, and
    // Find Next moves on to row 2.
    Thread a = answer(() -> {
      OMWinFindDlg d = await(OMWinFindDlg.class);
      edt(() -> find(d, JTextField.class, f -> true).setText("actual"));
      click(d, OMComMessageDialog.ok);
    });
    edt(() -> OMWinActionBar.menuItemFind.doClick());
    join(a);
    assertEquals(1, t.getSelectedRow());
    Thread.sleep(300);
    assertTrue(OMWinActionBar.menuItemFindNext.isEnabled());
    edt(() -> OMWinActionBar.menuItemFindNext.doClick());
    assertEquals(2, t.getSelectedRow());

    edt(() -> OMWinActionBar.menuItemCopy.doClick());
    String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    String[] lines = copied.split(System.getProperty("line.separator"));
    // Copy puts the column names on the first line, tab-separated, then the selected row, here row
    // 2.
    assertEquals(String.join("\t", cols), lines[0]);
    assertTrue(lines[1], lines[1].startsWith(t.getValueAt(2, 0) + "\t" + t.getValueAt(2, 1) + "\t"));

    // Answers the print dialog with Cancel, or with OK when only a message saying there is no
    // print service appears.
    a = answer(() -> {                                     // the print dialog (or "no print service") is cancelled
      JDialog d = await(JDialog.class);
      JButton b = find(d, JButton.class, x -> x.getText().equals("Cancel"));
      click(d, b != null ? "Cancel" : "OK");
    });
    edt(() -> OMWinActionBar.menuItemPrint.doClick());
    join(a);
    // Prints the table straight into an in-memory PostScript stream; it needs at least one stream
    // print service for that type, and the page marker proves a page was written.
    StreamPrintService ps = PrinterJob.lookupStreamPrintServices("application/postscript")[0]
        .getPrintService(new ByteArrayOutputStream());
    PrinterJob pj = PrinterJob.getPrinterJob();
    pj.setPrintService(ps);
    pj.setPrintable(t);
    pj.print();
    assertTrue(ps.getOutputStream().toString().contains("%%Page: 1"));
    PageFormat pf = pj.defaultPage();                                         // a column wider than the page
    edt(() -> { t.getColumnModel().getColumn(0).setPreferredWidth((int) pf.getImageableWidth() + 50); t.doLayout(); });
    Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    int pages = 0;                                                            // as the job asks: probe, then draw
    while (pages < 20 && t.print(g, pf, pages) == Printable.PAGE_EXISTS) t.print(g, pf, pages++);
    // Widening column 0 to the page's imageable width plus 50 makes the table print two pages.
    assertEquals(2, pages);                                                   // it alone, then the other columns

    Map<String, String> alias = new HashMap<>();                                // from the stand-in's outline
    for (String l : Files.readAllLines(new File("stubs/olap/data/Demo/Basic/outline").toPath()))
      if (!l.startsWith("#")) alias.put(l.split("\t")[1], l.split("\t")[2].equals("-") ? l.split("\t")[1] : l.split("\t")[2]);
    List<String> names = members(), aliases = new ArrayList<>();
    for (String n : names) aliases.add(alias.get(n));
    // At least one member must differ from its alias, or the toggle below would prove nothing;
    // ticking shows aliases and unticking shows names again.
    assertNotEquals(names, aliases);
    edt(() -> OMWinActionBar.menuItemDisplayAliases.doClick());
    assertEquals(aliases, members());
    edt(() -> OMWinActionBar.menuItemDisplayAliases.doClick());
    assertEquals(names, members());
  }

  @Test
  public void definitionCopiesRenamesRunsShowsProgressMakesAndDeletesLrosAndIsDeleted() throws Throwable {
    connect(MinerTestServer.USER);
    OMCltApi api = MinerTestServer.login();
    String res = run(api, "Def1");
    select(APP, DB, "Def1");
    Thread a = answer(() -> {
      OMWinCopyToDlg d = await(OMWinCopyToDlg.class);
      // In the Copy To dialog, the only editable text field takes the new name.
      edt(() -> find(d, JTextField.class, JTextField::isEditable).setText("Def2"));
      click(d, OMComMessageDialog.ok);
    });
    edt(() -> OMWinActionBar.menuItemCopyDef.doClick());
    join(a);
    assertTrue(Arrays.asList(api.ListRun(APP, DB).message()).contains("Def2"));

    select(APP, DB, "Def2");
    JTree tree = OMWinWindow.treePanel.tree;
    edt(() -> {
      // Rename starts editing the tree cell; setting the editor's text and calling stopEditing
      // commits it, and the server then lists Def3 but not Def2.
      OMWinActionBar.menuItemRename.doClick();
      find(tree, JTextField.class, f -> true).setText("Def3");
      tree.stopEditing();
    });
    List<String> defs = Arrays.asList(api.ListRun(APP, DB).message());
    assertTrue(defs.toString(), defs.contains("Def3") && !defs.contains("Def2"));
    assertEquals("Def3", OMWinWindow.treePanel.getCurNode().toString());

    select(APP, DB, "Def3");
    edt(() -> OMWinActionBar.menuItemRun.doClick());
    OMPrgMonitor m = await(OMPrgMonitor.class);
    // Interrupting the run shows message 4005. After the monitor closes, Show Progress opens a new
    // one that reaches 4008.
    edt(() -> m.interrupt_button.doClick());
    waitFor(() -> m.text.getText().contains(OMComResource.getMessage("4005")));
    edt(() -> m.close_button.doClick());
    waitFor(() -> !m.isShowing());
    edt(() -> OMWinActionBar.menuItemShowProg.doClick());
    OMPrgMonitor m2 = await(OMPrgMonitor.class);
    waitFor(() -> m2.text.getText().contains(OMComResource.getMessage("4008")));
    edt(() -> m2.close_button.doClick());
    waitFor(() -> !m2.isShowing());

    File lro = new File(System.getenv("OLAP_STANDIN_HOME"), APP + "/" + DB + "/lro");
    List<String> said = new ArrayList<>();
    // Each step selects the result node, the definition node or, for null, the database node. It
    // then answers a Yes confirmation and an OK notice, and counts the lines naming Def1 in the
    // lro file: 5 after each create and 0 after each delete.
    for (String[] step : new String[][] {{res, "Create"}, {"Def1", "Delete"}, {res, "Create"}, {null, "Delete"}}) {
      if (step[0] == null) select(APP, DB); else if (step[0].equals(res)) select(APP, DB, "Def1", res); else select(APP, DB, "Def1");
      a = answer(() -> { said.add(reply(OMComMessageDialog.yes)); said.add(reply(OMComMessageDialog.ok)); });
      edt((step[1].equals("Create") ? OMWinActionBar.menuItemCreateLRO : OMWinActionBar.menuItemDeleteLRO)::doClick);
      join(a);
      // When the file does not exist, the count is 0.
      long notes = lro.exists() ? Files.readAllLines(lro.toPath()).stream().filter(l -> l.contains("Def1")).count() : 0;
      assertEquals(step[1].equals("Create") ? 5 : 0, notes);
    }
    // said holds two texts per step, so indices 0 to 3 come from the first create and delete, and
    // index 6 is the confirmation of the delete from the database node.
    assertEquals(Arrays.asList(OMComResource.getMessage("1306"), OMComResource.getMessage("1211"),
        MessageFormat.format(OMComResource.getMessage("1307"), DB, "Def1"), OMComResource.getMessage("1212")), said.subList(0, 4));
    assertEquals(MessageFormat.format(OMComResource.getMessage("1308"), DB), said.get(6));

    select(APP, DB, "Def1", res);
    a = answer(() -> said.add(reply(OMComMessageDialog.yes)));
    edt(() -> OMWinActionBar.menuItemDelete.doClick());
    join(a);
    // The result's delete confirmation lands at index 8 and the definition's at index 9, after the
    // eight texts of the LRO steps.
    assertEquals(MessageFormat.format(OMComResource.getMessage("1302"), res), said.get(8));
    assertEquals(0, api.ListRunResFiles(APP, DB, "Def1").message().length);
    select(APP, DB, "Def3");
    a = answer(() -> said.add(reply(OMComMessageDialog.yes)));
    edt(() -> OMWinActionBar.menuItemDelete.doClick());
    join(a);
    assertEquals(MessageFormat.format(OMComResource.getMessage("1300"), "Def3"), said.get(9));
    assertFalse(Arrays.asList(api.ListRun(APP, DB).message()).contains("Def3"));
    assertNull(child(OMWinWindow.treePanel.getRootNode().getChildAt(0).getChildAt(0), "Def3"));
  }

  @Test
  public void progressOfAnAbortWhoseErrorFileHasNoEntriesShowsTheAbortAndCloses() throws Throwable {
    connect(MinerTestServer.USER);
    OMCltApi api = MinerTestServer.login();
    api.CreateRunFile(APP, DB, "Abort1", "xml", new String[] {definition()});
    // The status file ends with 4009 and the error file has an empty root element, so the monitor
    // must still show message 8114 and the final status.
    api.CreateRunFile(APP, DB, "Abort1", "sts", new String[] {"4008", "8101", "8114", "4009"});
    api.CreateRunFile(APP, DB, "Abort1", "err", new String[] {"<?xml version=\"1.0\"?>", "<deviation-detection-errors/>"});
    select(APP, DB, "Abort1");
    edt(() -> OMWinActionBar.menuItemShowProg.doClick());
    OMPrgMonitor m = await(OMPrgMonitor.class);
    waitFor(() -> m.text.getText().contains(OMComResource.getMessage("4009")));
    assertTrue(m.text.getText(), m.text.getText().contains(OMComResource.getMessage("8114")));
    edt(() -> m.close_button.doClick());
    waitFor(() -> !m.isShowing());
  }

  @Test
  public void aUserWithoutCalcAccessGetsOnlyRefreshOnDatabaseAndDefinitionNodes() throws Throwable {
    // Created as the main user, since read_user is then shown the definition without being able to
    // change it.
    MinerTestServer.login().CreateRunFile(APP, DB, "Read1", "xml", new String[] {definition()});
    connect("read_user");
    try {
      for (String[] path : new String[][] {{APP, DB}, {APP, DB, "Read1"}}) {
        select(path);
        assertFalse(OMWinActionBar.menuItemCreateDef.isEnabled() || OMWinActionBar.menuItemRun.isEnabled()
            || OMWinActionBar.menuItemDeleteLRO.isEnabled() || OMWinActionBar.menuItemDelete.isEnabled());
        JTree tree = OMWinWindow.treePanel.tree;
        Rectangle r = tree.getPathBounds(tree.getSelectionPath());
        // The popup-trigger flag is set on this right-button press, so the tree shows its context
        // menu as it would for a real right click.
        edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
            r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3)));
        assertTrue(OMWinActionBar.popupRefresh.isVisible());
        assertFalse(OMWinActionBar.popupDb.isVisible() || OMWinActionBar.popupDDRun.isVisible());
        edt(() -> OMWinActionBar.popupRefresh.setVisible(false));
      }
    } finally {
      // Reconnects as the main user even if a check failed, so later tests do not run as
      // read_user.
      connect(MinerTestServer.USER);
    }
  }

  @Test
  public void helpItemsShowOMWinHelpsErrorOffWindowsAndProductInfoCloses() throws Throwable {
    JMenu help = OMWinWindow.actionBar.menuHelp;
    // The first three Help items each end in a message saying the path has no 'Windows' in it,
    // answered with OK.
    for (int i = 0; i < 3; i++) {
      List<String> said = new ArrayList<>();
      Thread a = answer(() -> said.add(reply(OMComMessageDialog.ok)));
      JMenuItem it = help.getItem(i);
      edt(it::doClick);
      join(a);
      assertTrue(said.get(0), said.get(0).contains("doesn't contain 'Windows'"));
    }
    Thread a = answer(() -> {
      OMWinProductInfoDlg d = await(OMWinProductInfoDlg.class);
      assertNotNull(find(d, JLabel.class, l -> l.getIcon() == OMWinWindow.miner_logo));
      click(d, OMComResource.getPanelText("OM_BTN_CLOSE"));
    });
    edt(item(help, "OM_MEN_PRODUCT_INFO")::doClick);
    join(a);
    // Close hides the product information dialog, which OMWinWindow keeps in a static field.
    assertFalse(OMWinWindow.prodInfoDlg.isShowing());
  }

  // ---- rules ----

  @Test
  public void menuItemsFollowTheNodeKindAndThePowerUserAccess() throws Throwable {
    connect(MinerTestServer.USER);
    OMWinActionBar bar = OMWinWindow.actionBar;
    // Each setter enables items for a node kind. Basic2 is given to show that the same node kind
    // on that database leaves the items off, except Display Aliases.
    edt(() -> bar.setDbMenuItems(APP, DB));
    assertEquals("CreateDef DeleteLRO", enabled());
    edt(() -> bar.setDbMenuItems(APP, "Basic2"));
    assertEquals("", enabled());
    edt(() -> bar.setDefMenuItems(APP, DB));
    assertEquals("EditDef CopyDef Rename Delete Run ShowProg DeleteLRO", enabled());
    edt(() -> bar.setDefMenuItems(APP, "Basic2"));
    assertEquals("", enabled());
    edt(() -> bar.setResMenuItems(APP, DB));
    assertEquals("Delete DisplayAliases CreateLRO", enabled());
    edt(() -> bar.setResMenuItems(APP, "Basic2"));
    assertEquals("DisplayAliases", enabled());
    edt(bar::setDeviationMenuItems);
    // The deviation table enables the table actions, and setMenuItemsDisabled turns every listed
    // item off.
    assertEquals("Print Display Copy Find FindNext DisplayAliases", enabled());
    edt(bar::setMenuItemsDisabled);
    assertEquals("", enabled());
  }

  @Test
  public void tableModelTypesSetRowSelectionRendererAndFocus() throws Throwable {
    connect(MinerTestServer.USER);
    String res = run(MinerTestServer.login(), "Types1");
    String[][] paths = {{}, {APP}, {APP, DB}, {APP, DB, "Types1"}, {APP, DB, "Types1", res}};
    String[] types = {"app", "db", "dd", "res", "dev"};
    for (int i = 0; i < paths.length; i++) {
      select(paths[i]);
      boolean dev = i == 4;
      // Only the deviation table allows row selection and focus, and only it drops
      // OMWinTableRenderer; the database and definition tables show the fixed column names checked
      // below.
      assertEquals(types[i], OMWinTableModel.tableType);
      assertEquals(dev, OMWinWindow.tableModel.isDeviationTable);
      assertEquals(dev, OMWinWindow.table.getRowSelectionAllowed());
      assertEquals(dev, OMWinWindow.table.isFocusTraversable());
      assertEquals(!dev, OMWinWindow.table.getCellRenderer(0, 0) instanceof OMWinTableRenderer);
      if (i == 2 || i == 3)
        assertEquals(i == 2 ? "[Name, Modified, Last Run]" : "[Name, Created, Deviations]",
            Arrays.asList(OMWinWindow.tableModel.columnNames).toString());
    }
    // The error for a missing result is a message dialog whose button label is not fixed, so
    // reply(null) presses its last button.
    Thread a = answer(() -> reply(null));                        // a result that is not there: its error is shown
    try {
      edt(() -> OMWinWindow.tableModel.populateDeviationTable(APP, DB, "Types1", "none.res", false));
      fail();
    } catch (OMComSvrClientException expected) { }
    join(a);
    // After the failure the model is left with no columns.
    assertEquals(0, OMWinWindow.tableModel.getColumnCount());
  }

  // ---- helpers ----

  interface Step { void run() throws Exception; }
  /**
   * Set by an answer thread and read and cleared by join, so each test sees only its own failure;
   * a second failure before the join replaces the first.
   */
  static volatile Throwable failure;
  /**
   * The weak keys let closed dialogs be collected. Only reply adds to the set, so await never
   * returns the same message dialog twice, while other windows may be found again.
   */
  static final Set<Window> answered = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  static void edt(Step s) throws Exception {
    Exception[] e = {null};
    // invokeAndWait blocks the caller until the step finishes on the event thread; an exception is
    // caught there and rethrown on the calling thread. It must not be called from the event thread
    // itself.
    SwingUtilities.invokeAndWait(() -> { try { s.run(); } catch (Exception x) { e[0] = x; } });
    if (e[0] != null) throw e[0];
  }

  /** Runs the answers on their own thread while the test drives the window; join() waits for them. */
  static Thread answer(Step s) {
    // Catching Throwable also catches failed assertions, which join then raises in the test. The
    // thread is a daemon, so one stuck on a dialog does not keep the JVM alive.
    Thread t = new Thread(() -> { try { s.run(); } catch (Throwable x) { failure = x; } });
    t.setDaemon(true);
    t.start();
    return t;
  }

  static void join(Thread t) throws Throwable {
    // Waits up to 30 seconds. A recorded failure is thrown before the alive check, so its own
    // message is the one reported.
    t.join(30000);
    Throwable f = failure;
    failure = null;
    if (f != null) throw f;
    assertFalse("a dialog was not answered", t.isAlive());
  }

  static void waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
    // Polls up to 400 times 50 ms, about 20 seconds, and then asserts the condition once more so a
    // timeout fails.
    for (int i = 0; i < 400 && !c.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(c.getAsBoolean());
  }

  /** The next showing window of the class (modal for message dialogs, each answered once). */
  static <T extends Window> T await(Class<T> c) throws InterruptedException {
    // Polls up to 400 times; a dialog counts only while it is modal, but any showing window of
    // another kind counts. It waits 100 ms after finding the window before returning it.
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows())
        if (c.isInstance(w) && w.isShowing() && !answered.contains(w) && (!(w instanceof Dialog) || ((Dialog) w).isModal())) {
          Thread.sleep(100);
          return c.cast(w);
        }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + c.getSimpleName() + " showed");
  }

  /** Answers the next message dialog with the button (null: its last one) and returns its text. */
  static String reply(String button) throws Exception {
    OMComMessageDialog d = await(OMComMessageDialog.class);
    // Marked before the click, so a later await skips this dialog even while it is still closing.
    answered.add(d);
    if (button == null) {
      List<JButton> all = new ArrayList<>();
      // add always returns true, so the negated predicate never matches; find walks every button
      // and collects them in component order, and the last one's text is used.
      find(d, JButton.class, b -> !all.add(b));
      button = all.get(all.size() - 1).getText();
    }
    click(d, button);
    return d.getText();
  }

  static void click(Container c, String text) {
    // Takes the first button whose text matches exactly. invokeLater keeps the caller from
    // blocking when the press opens a modal dialog or closes this one.
    JButton b = find(c, JButton.class, x -> text.equals(x.getText()));
    assertNotNull(text, b);
    SwingUtilities.invokeLater(b::doClick);
  }

  static void fill(OMWinConnectDlg d, String user, String password) throws Exception {
    edt(() -> {
      // JPasswordField extends JTextField, so the user field is the first text field that is not a
      // password field.
      find(d, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
      find(d, JPasswordField.class, f -> true).setText(password);
    });
    click(d, OMComMessageDialog.ok);
  }

  static void login(OMWinConnectDlg d, String user, String password) throws Exception {
    fill(d, user, password);
    // The dialog closes only once the login is accepted, so this waits for the connection.
    waitFor(() -> !d.isShowing());
  }

  static void connect(String user) throws Throwable {
    // Does nothing when already connected as the same user; otherwise it disconnects and logs in
    // again through the dialog.
    if (OMWinWindow.connection.getConnectionState() && user.equals(OMWinConnection.client.GetUsername())) return;
    edt(() -> OMWinActionBar.menuItemDisconnect.doClick());
    Thread a = answer(() -> login(await(OMWinConnectDlg.class), user, MinerTestServer.PASSWORD));
    edt(() -> OMWinActionBar.menuItemConnect.doClick());
    join(a);
    assertTrue(OMWinWindow.connection.getConnectionState());
  }

  @SuppressWarnings("unchecked")
  static <T extends Component> T find(Container c, Class<T> k, Predicate<T> p) {
    // Depth-first in component order: each child is tested before its descendants, and the first
    // match wins.
    for (Component x : c.getComponents()) {
      if (k.isInstance(x) && p.test((T) x)) return (T) x;
      if (x instanceof Container) {
        T t = find((Container) x, k, p);
        if (t != null) return t;
      }
    }
    return null;
  }

  static JMenuItem item(JMenu m, String key) {
    for (int i = 0; i < m.getItemCount(); i++)
      if (m.getItem(i) != null && m.getItem(i).getText().equals(OMComResource.getPanelText(key))) return m.getItem(i);
    throw new AssertionError(key);
  }

  static DefaultMutableTreeNode child(javax.swing.tree.TreeNode n, String name) {
    for (int i = 0; i < n.getChildCount(); i++)
      if (n.getChildAt(i).toString().equals(name)) return (DefaultMutableTreeNode) n.getChildAt(i);
    return null;
  }

  /** Selects the node at the path of names below the server node, expanding (and reading) as the user does. */
  static void select(String... names) throws Exception {
    edt(() -> {
      OMWinTree t = OMWinWindow.treePanel;
      DefaultMutableTreeNode n = t.getRootNode();
      for (String name : names) {
        // Expanding a node makes the tree read its children. A name that is still missing belongs
        // to something created elsewhere, so its parent is selected and refreshed first.
        t.tree.expandPath(new TreePath(n.getPath()));
        if (child(n, name) == null) {                                   // made by another client: the user refreshes
          t.tree.setSelectionPath(new TreePath(n.getPath()));
          item(OMWinWindow.actionBar.menuView, "OM_MEN_REFRESH").doClick();
        }
        n = child(n, name);
        assertNotNull(name, n);
      }
      // Clearing first makes selecting the same path again still fire a selection change, so the
      // table is reloaded.
      t.tree.clearSelection();
      t.tree.setSelectionPath(new TreePath(n.getPath()));
    });
    Thread.sleep(300);                                                  // focus events of closed dialogs
    // An empty step on the event thread returns only after the events queued before it have run.
    edt(() -> { });
  }

  static List<String> column(int col) {
    List<String> l = new ArrayList<>();
    // Returns the column's cells as strings, in view order.
    for (int i = 0; i < OMWinWindow.table.getRowCount(); i++) l.add(String.valueOf(OMWinWindow.table.getValueAt(i, col)));
    return l;
  }

  static List<String> row(String name) {
    // Looks the row up by its first-column text and fails with the column's contents when it is
    // absent.
    int i = column(0).indexOf(name);
    assertTrue(name + " in " + column(0), i >= 0);
    List<String> l = new ArrayList<>();
    for (int c = 0; c < OMWinWindow.table.getColumnCount(); c++) l.add(String.valueOf(OMWinWindow.table.getValueAt(i, c)));
    return l;
  }

  /** The member cells (the four dimensions) of the deviation table, in model order. */
  static List<String> members() {
    List<String> l = new ArrayList<>();
    // Reads the model rather than the table, so the rows stay in model order whatever the sorting;
    // columns 0 to 3 are the four dimensions.
    for (int i = 0; i < OMWinWindow.tableModel.getRowCount(); i++)
      for (int c = 0; c < 4; c++) l.add((String) OMWinWindow.tableModel.getValueAt(i, c));
    return l;
  }

  static String enabled() {
    StringBuilder sb = new StringBuilder();
    String[] names = {"Print", "EditDef", "CopyDef", "Rename", "Delete", "Display", "Copy", "Find", "FindNext",
        "DisplayAliases", "CreateDef", "Run", "ShowProg", "CreateLRO", "DeleteLRO"};
    JMenuItem[] items = {OMWinActionBar.menuItemPrint, OMWinActionBar.menuItemEditDef, OMWinActionBar.menuItemCopyDef,
        OMWinActionBar.menuItemRename, OMWinActionBar.menuItemDelete, OMWinActionBar.menuItemDisplay,
        OMWinActionBar.menuItemCopy, OMWinActionBar.menuItemFind, OMWinActionBar.menuItemFindNext,
        OMWinActionBar.menuItemDisplayAliases, OMWinActionBar.menuItemCreateDef, OMWinActionBar.menuItemRun,
        OMWinActionBar.menuItemShowProg, OMWinActionBar.menuItemCreateLRO, OMWinActionBar.menuItemDeleteLRO};
    // names and items pair up by index; only enabled items are listed, space-separated, in this
    // fixed order, and an empty string means none are enabled.
    for (int i = 0; i < items.length; i++) if (items[i].isEnabled()) sb.append(sb.length() > 0 ? " " : "").append(names[i]);
    return sb.toString();
  }

  /** A definition of Demo/Basic in the form the wizard saves: Sales of Actual by year, product and market. */
  static String definition() {
    // Unlike the visualizer test's xml, positions run from 1 here; target-limit is 5.
    StringBuilder sb = new StringBuilder("<deviation-detection-interface subject-application=\"Demo\" subject-database=\"Basic\""
        + " target-limit=\"5\" version=\"1.0\" description=\"test\" debug=\"Off\" hierarchy=\"On\" >\n"
        + "  <dimension-table number-dimensions=\"5\">\n");
    String[][] dims = {{"Year", "include", "Year"}, {"Measures", "measure", "Sales"}, {"Product", "include", "Product"},
        {"Market", "include", "Market"}, {"Scenario", "select", "Actual"}};
    for (int i = 0; i < dims.length; i++)
      sb.append("    <dimension name=\"").append(dims[i][0]).append("\" type=\"").append(dims[i][1])
        .append("\" storage-type=\"sparse\" position=\"").append(i + 1).append("\">\n      <member member-name =\"")
        .append(dims[i][2]).append("\">\n      </member>\n    </dimension>\n");
    return sb.append("  </dimension-table>\n</deviation-detection-interface>\n").toString();
  }

  /** Saves and runs a definition through the API, waits for the run to end and returns its result. */
  static String run(OMCltApi api, String def) throws Exception {
    api.CreateRunFile(APP, DB, def, "xml", new String[] {definition()});
    api.StartRun(APP, DB, def);
    List<String> sts = null;
    // Polls up to 1200 times 50 ms, about a minute, and returns the first result once one exists
    // and the status file lists 4009; otherwise it fails with the last status read.
    for (int i = 0; i < 1200; i++) {
      String[] res = api.ListRunResFiles(APP, DB, def).message();
      sts = Arrays.asList(api.GetRunFileContent(APP, DB, def, "sts").message());
      if (res.length > 0 && sts.contains("4009")) return res[0];
      Thread.sleep(50);
    }
    throw new AssertionError("no result of " + def + ", status " + sts);
  }
}
