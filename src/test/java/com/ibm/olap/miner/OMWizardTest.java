/*
 * Drives the definition wizard end to end through its Swing components. Each test opens OMWizard
 * on the event thread, where it runs modal, then from the test thread presses buttons, sets tree
 * selections and answers message dialogs, and checks status-bar text, tree contents and the
 * definition the wizard hands back. All widget access goes through edt, which runs a callable with
 * invokeAndWait and rethrows its exception. Any click that opens a modal dialog goes through
 * later, so the test thread stays free to find and answer that dialog. The fields wiz, bottom and
 * step2 are refreshed by shown and next after each open, so the helpers always act on the wizard
 * that appeared most recently.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The definition wizard on the OLAP stand-in's Demo/Basic: OMWizard runs modal on the event thread
 * as OMWinActionBar.startWizard runs it; the test presses its buttons on the event thread and
 * answers each message dialog it shows by pressing that dialog's button.
 */
public class OMWizardTest {
  /**
   * client is the session every test uses. saved keeps the previous OMWinConnection.client so that
   * stop can put it back.
   */
  static OMCltApi client, saved;
  /**
   * The parent window passed to every wizard, built on the event thread in start.
   */
  static OMWinWindow frame;
  static File attr;   // a database with an attribute dimension, only while this class runs

  /**
   * Set by shown to the wizard that appeared last. Tests still read its results after it has
   * closed.
   */
  OMWizard wiz;
  OMWizBottomPanel bottom;
  /**
   * shown resets this to null, and next fills it the first time step 2 appears, so after each open
   * a test must call next before using any step-2 helper.
   */
  OMWizStep2MiddlePanel step2;

  @BeforeClass
  public static void start() throws Exception {
    MinerTestServer.mgr();
    // Placed under the directory named by the OLAP_STANDIN_HOME environment variable. mkdirs
    // leaves an existing directory as it is.
    attr = new File(System.getenv("OLAP_STANDIN_HOME"), "Demo/Attr");
    attr.mkdirs();
    // Gives Attr four top-level dimensions: Year, Region, Measures and Flavour. Later tests rely
    // on Region/South being label only and on Flavour ending up as an ignore slot.
    MinerTestServer.write(new File(attr, "outline"), "# OLAP stand-in test outline\n"
        + "0\tYear\t-\t+\tstored\t-\t2\tdense\n1\tQtr1\t-\t+\tstored\t-\n1\tQtr2\t-\t+\tstored\t-\n"
        + "0\tRegion\t-\t+\tstored\t-\t0\tsparse\n1\tNorth\t-\t+\tstored\t-\n1\tSouth\t-\t~\tlabel\t-\n1\tWest\t-\t+\tstored\t-\n"
        + "0\tMeasures\t-\t+\tstored\t-\t1\tdense\n1\tSales\t-\t+\tstored\t-\n"
        + "0\tFlavour\t-\t+\tstored\t-\t6\tsparse\n1\tSweet\t-\t+\tstored\t-\n");
    client = MinerTestServer.login();
    // Captured before the overwrite below so that stop can restore it.
    saved = OMWinConnection.client;
    OMWinConnection.client = client;   // the main window the wizard belongs to is logged in
    // The window is a Swing component, so it is built on the event thread; edt returns only once
    // the constructor has finished.
    frame = edt(OMWinWindow::new);
  }

  @AfterClass
  public static void stop() throws Exception {
    MinerTestServer.delete(attr.toPath());
    // frame is null if start failed before building it. It is disposed on the event thread, the
    // same thread it was built on.
    if (frame != null) edt(() -> { frame.dispose(); return null; });
    // The previous client is restored before logout, so OMWinConnection no longer refers to the
    // session that is about to close.
    OMWinConnection.client = saved;
    MinerTestServer.logout(client);
  }

  @Test
  public void createReturnsTheDefinitionAndEditReloadsItUnchanged() throws Exception {
    open("Demo", "Basic", null, null);
    name("wiz create", "made by the test");
    add(false, "Product", "Colas");
    add(false, "Market", "East");
    add(true, "Measures", "Profit", "Sales");
    step3();
    press(bottom.nextButton);
    assertFalse(edt(wiz::isShowing));
    // 0 after a successful finish, unlike the -1 the failing-finish test expects.
    assertEquals(0, wiz.getSaveOption());
    assertEquals("wiz create", wiz.getFileName());
    String[] xml = wiz.getXmlContent();
    // Year and Scenario were never picked, yet each appears as a select slot named after its own
    // dimension.
    assertEquals("Product include Colas|Market include East|Measures measure Sales|Year select Year|"
        + "Scenario select Scenario|", slots(wiz.outValues));
    assertTrue(xml[0], xml[0].contains("description=\"made by the test\"") && xml[0].contains("hierarchy=\"On\""));

    // Reopens with the saved name and the XML just returned, the way an edit would.
    open("Demo", "Basic", "wiz create", xml);
    assertEquals("made by the test", edt(() -> find(wiz, OMWizStep1MiddlePanel.class).descriptionArea.getText()));
    next();
    // On reload the definition tree starts with Year, whereas at creation Year was appended at the
    // end.
    assertEquals("Year,Sales,Colas,East,Scenario", edt(this::xmlTree));
    // A member that is already in the definition comes back greyed out in the outline tree.
    assertTrue(edt(() -> OMWizard.getMemberfromNode(node(step2.leftTree, "Product", "Colas")).disable));
    step3();
    press(bottom.nextButton);
    assertFalse(wiz.isDefinitionChanged());
    // isDefinitionChanged stays false even though this slot order differs from the first finish.
    assertEquals("Product include Colas|Market include East|Year select Year|Measures measure Sales|"
        + "Scenario select Scenario|", slots(wiz.outValues));

    open("Demo", "Basic", "wiz create", xml);
    next();
    // Selecting East in the definition tree and removing it is the only edit here, and it alone
    // makes the definition count as changed.
    select(step2.rightTree, false, "East");
    press(step2.removeButton);
    step3();
    press(bottom.nextButton);
    assertTrue(wiz.isDefinitionChanged());
  }

  @Test
  public void editReportsSavedMembersMissingFromTheOutline() throws Exception {
    // Lists Sodas, which the message below reports as missing from Basic, and a Planet dimension
    // that Basic does not have.
    String one = "<deviation-detection-interface subject-application=\"Demo\" subject-database=\"Basic\" "
        + "target-limit=\"5\" version=\"8.1\" description=\"\" debug=\"Off\" hierarchy=\"On\">"
        + "<dimension-table number-dimensions=\"2\">"
        + "<dimension name=\"Product\" type=\"include\" storage-type=\"sparse\" position=\"3\">"
        + "<member member-name=\"Colas\"></member><member member-name=\"Sodas\"></member></dimension>"
        + "<dimension name=\"Planet\" type=\"select\" storage-type=\"sparse\" position=\"6\">"
        + "<member member-name=\"Earth\"></member></dimension></dimension-table></deviation-detection-interface>";
    // Uses launch rather than open, because a message dialog appears before the wizard shows and
    // must be answered first.
    AtomicReference<OMWizard> w = launch("Demo", "Basic", "gone", new String[] {one});
    // Each missing entry is written as dimension/member; a whole missing dimension is reported as
    // Planet/Planet.
    assertEquals(OMComResource.getMessage("3002") + "\nProduct/Sodas\nPlanet/Planet", answer(OMComMessageDialog.ok));
    shown(w);
    next();
    // Only Colas survives into the definition tree.
    assertEquals("Colas", edt(this::xmlTree));
    press(bottom.cancelButton);
    assertFalse(edt(wiz::isShowing));
    assertNull(wiz.getXmlContent());

    // With Juices in place of Sodas, no member is reported, only the Planet entry remains, and the
    // message id becomes 3001.
    w = launch("Demo", "Basic", "gone", new String[] {one.replace("Sodas", "Juices")});
    assertEquals(OMComResource.getMessage("3001") + "\nPlanet/Planet", answer(OMComMessageDialog.ok));
    shown(w);
    press(bottom.cancelButton);

    try {   // a definition that does not parse is refused, not opened half read
      // The first 40 characters do not parse. The constructor's OMComSvrClientException reaches
      // the catch below because edt rethrows it.
      edt(() -> new OMWizard("Demo", "Basic", "broken", new String[] {one.substring(0, 40)}, frame, client));
      fail();
    } catch (OMComSvrClientException e) {
      assertEquals(500, e.rc);
    }
  }

  @Test
  public void nameIsRefusedWhenEmptyBadOrAlreadyUsed() throws Exception {
    // Creates an existing run file, so the upper-case name below collides with it.
    client.CreateRunFile("Demo", "Basic", "wiz taken", "xml", new String[] {"<x/>"});
    open("Demo", "Basic", null, null);
    OMWizStep1MiddlePanel step1 = edt(() -> find(wiz, OMWizStep1MiddlePanel.class));
    // Paired by index with ids: a blank name, a name containing a slash, and the taken name in a
    // different case.
    String[] names = {"  ", "a/b", "WIZ TAKEN"};
    String[] ids = {"3004", "3007", "3005"};
    for (int i = 0; i < names.length; i++) {
      String n = names[i];
      edt(() -> { step1.nameField.setText(n); return null; });
      // Goes through later, because the click opens a modal dialog that would otherwise block
      // invokeAndWait until it was answered.
      later(() -> bottom.nextButton.doClick());
      assertTrue(answer(OMComMessageDialog.ok).startsWith("[OM" + ids[i] + "]"));
    }
    // No refused name ever reaches step 2.
    assertNull(edt(() -> find(wiz, OMWizStep2MiddlePanel.class)));
    press(bottom.cancelButton);
    client.DeleteRun("Demo", "Basic", "wiz taken");
  }

  @Test
  public void selectionsGreyOutWhatMayNoLongerBeChosenAndNextNeedsBothKinds() throws Exception {
    open("Demo", "Basic", null, null);
    name("wiz rules", "");
    press(bottom.nextButton);
    assertEquals(OMComResource.getMessage(3507), status());
    select(step2.leftTree, false, "Measures");
    // Measures every line of the status text area against the area's width, using the area's own
    // font metrics.
    assertTrue(status(), status().startsWith("[OM3515]") && edt(() -> {   // each message fits the status bar's width
      JTextArea t = (JTextArea) step2.getStatusBar().getViewport().getView();
      for (String l : t.getText().split("\n")) if (t.getFontMetrics(t.getFont()).stringWidth(l) > t.getWidth()) return false;
      return true;
    }));

    select(step2.leftTree, false, "Year", "Qtr1");
    // Selecting Qtr1 together with its parent Year is what produces 3500.
    select(step2.leftTree, true, "Year");
    assertEquals(OMComResource.getMessageAndCheck("3500"), status());

    select(step2.leftTree, false, "Product", "Diet", "Diet Cola");
    // For Diet Cola, both add buttons are refused with the same message.
    press(step2.memberonlyButton);
    assertEquals(OMComResource.getMessageAndCheck("3503"), status());
    press(step2.memberdescButton);
    assertEquals(OMComResource.getMessageAndCheck("3503"), status());

    select(step2.leftTree, false, "Measures", "Ratios");
    // With Ratios selected, the member-and-descendants button is off.
    assertFalse(edt(step2.memberdescButton::isEnabled));   // label only
    add(false, "Measures", "Profit", "Sales");
    String note = status();
    assertTrue(note, note.startsWith("Sales (+)") && note.contains("Measures"));
    // After adding Sales with its descendants, Measures and Sales are greyed out but their sibling
    // COGS is not.
    assertEquals("true true false", edt(() -> disabled("Measures") + " " + disabled("Measures", "Profit", "Sales")
        + " " + disabled("Measures", "Profit", "COGS")));
    press(bottom.nextButton);
    assertEquals(OMComResource.getMessage(3508), status());

    // Nothing was selected in the definition tree, yet remove empties it, and the greyed flags are
    // cleared as well.
    press(step2.removeButton);
    assertEquals("", edt(this::xmlTree));
    assertEquals("false false", edt(() -> disabled("Measures") + " " + disabled("Measures", "Profit")));

    add(true, "Scenario", "Actual");
    // Adding Actual as member only greys out Scenario and also Actual's sibling Budget.
    assertEquals("true true", edt(() -> disabled("Scenario") + " " + disabled("Scenario", "Budget")));
    press(bottom.nextButton);
    assertEquals(OMComResource.getMessage(3509), status());

    add(true, "Measures");
    add(false, "Product", "Colas");
    later(() -> bottom.nextButton.doClick());
    // Answering no keeps the wizard on step 2; the yes below moves it on.
    assertTrue(answer(OMComMessageDialog.no).startsWith("[OM3514]"));   // Measures' descendants have formulas
    assertNull(edt(() -> find(wiz, OMWizStep3MiddlePanel.class)));
    later(() -> bottom.nextButton.doClick());
    assertTrue(answer(OMComMessageDialog.yes).startsWith("[OM3514]"));
    press(bottom.nextButton);
    // Accepting the 3514 question leads to a definition with hierarchy Off.
    assertTrue(wiz.getXmlContent()[0].contains("hierarchy=\"Off\""));
  }

  @Test
  public void deselectingAMemberKeepsMemberAndDescendantsOffWhileALabelOnlyMemberStaysSelected() throws Exception {
    open("Demo", "Attr", "wiz label", new String[] {"<deviation-detection-interface subject-application=\"Demo\" "
        + "subject-database=\"Attr\" target-limit=\"5\" version=\"8.1\" description=\"\" debug=\"Off\" hierarchy=\"On\">"
        + "<dimension-table number-dimensions=\"1\"><dimension name=\"Year\" type=\"select\" storage-type=\"dense\" "
        + "position=\"1\"><member member-name=\"Qtr1\"></member></dimension></dimension-table></deviation-detection-interface>"});
    next();
    // South is label only. The two additions keep the multi-selection containing South.
    select(step2.leftTree, false, "Region", "South");   // label only
    select(step2.leftTree, true, "Region", "North");
    select(step2.leftTree, true, "Region", "West");
    assertFalse(edt(step2.memberdescButton::isEnabled));
    // Dropping West still leaves South selected, so the button stays off.
    edt(() -> { step2.leftTree.removeSelectionPath(path(step2.leftTree, "Region", "West")); return null; });
    assertFalse(edt(step2.memberdescButton::isEnabled));
    press(bottom.cancelButton);
  }

  @Test
  public void finishShowsAFailingOlapCallAndReturnsNoDefinition() throws Exception {
    open("Demo", "Basic", null, null);
    name("wiz fails", "");
    add(false, "Product", "Colas");
    add(true, "Measures", "Profit", "Sales");
    step3();
    // Reflection reaches the wizard's private OLAP session so the test can break it before
    // finishing.
    java.lang.reflect.Field api = OMWizard.class.getDeclaredField("wizOlapApi");
    api.setAccessible(true);
    ((OMJniOlapApi) api.get(wiz)).CloseOutline();   // the OLAP session loses the outline
    // Goes through later because the failure opens a modal error dialog.
    later(() -> bottom.nextButton.doClick());
    answer(OMComMessageDialog.ok);
    assertFalse(edt(wiz::isShowing));
    // -1 and a null definition mark a finish that did not succeed.
    assertEquals(-1, wiz.getSaveOption());
    assertNull(wiz.getXmlContent());
  }

  @Test
  public void searchFindsByNameOrAliasWholeOrPartAndFindAgainMovesOnThenWraps() throws Exception {
    open("Demo", "Basic", null, null);
    name("wiz search", "");
    press(bottom.searchButton);
    OMWizSearchDialog d = step2.searchDialog;
    // Polls until the search dialog shows.
    waitFor(d::isShowing);
    String hits = "";
    // Six searches with type 1, option 2: Colas, Cola, Diet Cola twice, then 3512 once, after
    // which the search wraps back to Colas.
    for (int i = 0; i < 6; i++) hits += find(d, "cola", 1, 2) + ",";
    assertEquals("Colas,Cola,Diet Cola,Diet Cola,3512,Colas,", hits);
    assertEquals("Sales", find(d, "revenue", 2, 1));
    // With type 2 and option 1, "revenue" finds Sales but the part "reven" finds nothing.
    assertEquals("3512", find(d, "reven", 2, 1));
    assertEquals("New York", find(d, "nyc", 3, 2));
    assertEquals("3512", find(d, "nyc", 1, 2));
    // Each Return runs exactly one search, so a second Return moves on to the next hit.
    assertEquals("Colas", enter(d, "cola"));   // one Return, one search
    assertEquals("Cola", enter(d, "cola"));
    press(d.closeButton);
    assertFalse(edt(d::isShowing));
    press(bottom.cancelButton);
  }

  @Test
  public void step3PutsIncludesTogetherTheAccountsMemberAsMeasureTheRestAsSelectAndAttributesAsIgnore()
      throws Exception {
    // The target-limit of 7 must come back unchanged in outValues.target_limit.
    String def = "<deviation-detection-interface subject-application=\"Demo\" subject-database=\"Attr\" "
        + "target-limit=\"7\" version=\"8.1\" description=\"d\" debug=\"Off\" hierarchy=\"On\">"
        + "<dimension-table number-dimensions=\"1\">"
        + "<dimension name=\"Region\" type=\"select\" storage-type=\"sparse\" position=\"2\">"
        + "<member member-name=\"North\"></member></dimension></dimension-table></deviation-detection-interface>";
    open("Demo", "Attr", "wiz slots", new String[] {def});
    next();
    select(step2.leftTree, false, "Year", "Qtr1");
    // Qtr1 and Qtr2 are selected together and added with descendants, forming one include slot,
    // "Qtr1,Qtr2".
    select(step2.leftTree, true, "Year", "Qtr2");
    press(step2.memberdescButton);
    step3();
    press(bottom.nextButton);
    assertEquals("Year include Qtr1,Qtr2|Region select North|Measures measure Measures|Flavour ignore Flavour|",
        slots(wiz.outValues));
    assertEquals("7", wiz.outValues.target_limit);
  }

  // ---- driving the wizard

  /** Opens the wizard as startWizard does and waits until it shows step 1. */
  void open(String app, String db, String def, String[] xml) throws Exception {
    // shown must follow launch, because launch returns before the wizard exists.
    shown(launch(app, db, def, xml));
  }

  /** Builds and starts the wizard on the event thread, where it stays modal until it closes. */
  static AtomicReference<OMWizard> launch(String app, String db, String def, String[] xml) {
    // Filled on the event thread and read only after waitFor has seen it non-null.
    AtomicReference<OMWizard> w = new AtomicReference<>();
    // Not edt: start runs the modal wizard and does not return until the wizard closes, which
    // would block invokeAndWait.
    later(() -> {
      // Runnable cannot throw checked exceptions, so constructor failures are wrapped and raised
      // on the event thread, not the test thread.
      try { w.set(new OMWizard(app, db, def, xml, frame, client)); } catch (Exception e) { throw new RuntimeException(e); }
      w.get().start();
    });
    return w;
  }

  void shown(AtomicReference<OMWizard> w) throws Exception {
    // Polls up to 200 times at 50 ms intervals.
    waitFor(() -> w.get() != null && w.get().isShowing());
    wiz = w.get();
    // The component lookup runs on the event thread like every other widget access.
    bottom = edt(() -> find(wiz, OMWizBottomPanel.class));
    step2 = null;
  }

  /** Next, keeping step 2's panel once it shows. */
  void next() throws Exception {
    press(bottom.nextButton);
    // The panel is looked up only once; later calls keep that same panel.
    if (step2 == null) step2 = edt(() -> find(wiz, OMWizStep2MiddlePanel.class));
  }

  void name(String name, String desc) throws Exception {
    edt(() -> {
      OMWizStep1MiddlePanel p = find(wiz, OMWizStep1MiddlePanel.class);
      p.nameField.setText(name);
      p.descriptionArea.setText(desc);
      return null;
    });
    // Moves on to step 2, so step2 is set when name returns.
    next();
  }

  void step3() throws Exception {
    press(bottom.nextButton);
    // Fails the test if Next did not reach step 3.
    assertNotNull(edt(() -> find(wiz, OMWizStep3MiddlePanel.class)));
  }

  /** Selects the member in the outline and adds it as member only or member and descendants. */
  void add(boolean memberOnly, String... names) throws Exception {
    select(step2.leftTree, false, names);
    press(memberOnly ? step2.memberonlyButton : step2.memberdescButton);
  }

  void select(JTree tree, boolean addToSelection, String... names) throws Exception {
    edt(() -> {
      TreePath p = path(tree, names);
      // setSelectionPath replaces the selection; addSelectionPath extends it.
      if (addToSelection) tree.addSelectionPath(p); else tree.setSelectionPath(p);
      return null;
    });
  }

  /** The node named by the path of member names, expanding (and so loading) each level on the way. */
  static DefaultMutableTreeNode node(JTree tree, String... names) {
    // With no names given, the walk returns the root itself.
    DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getModel().getRoot();
    for (String name : names) {
      // Expands before scanning because children may only be loaded on expansion; without this,
      // getChildCount could be 0.
      tree.expandPath(new TreePath(n.getPath()));
      DefaultMutableTreeNode next = null;
      for (int i = 0; i < n.getChildCount() && next == null; i++) {
        DefaultMutableTreeNode c = (DefaultMutableTreeNode) n.getChildAt(i);
        OMJniOlapMember m = OMWizard.getMemberfromNode(c);
        // Nodes without a member are skipped. The first child whose member name matches is taken.
        if (m != null && m.getMemberName().equals(name)) next = c;
      }
      // Fails with the missing name as the message.
      assertNotNull(name, next);
      n = next;
    }
    return n;
  }

  static TreePath path(JTree tree, String... names) {
    return new TreePath(node(tree, names).getPath());
  }

  String status() throws Exception {
    return edt(step2::getStatus);
  }

  String disabled(String... names) {
    // Reads the tree, so callers wrap it in edt.
    return String.valueOf(OMWizard.getMemberfromNode(node(step2.leftTree, names)).disable);
  }

  /** The member names of the definition tree's entries. */
  String xmlTree() {
    // Lists only the root's direct children; nested entries are not included.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) step2.rightTree.getModel().getRoot();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < root.getChildCount(); i++)
      sb.append(i == 0 ? "" : ",").append(OMWizard.getMemberfromNode((DefaultMutableTreeNode) root.getChildAt(i)).getMemberName());
    return sb.toString();
  }

  /** Runs one search; answers the selected member's name (3513) or "3512". */
  String find(OMWizSearchDialog d, String text, int type, int option) throws Exception {
    edt(() -> {
      d.searchField.setText(text);
      // Picks buttons by their action command, compared with the number as text.
      select(d.typeGroup, type);
      select(d.optionsGroup, option);
      return null;
    });
    press(d.okButton);
    return found();
  }

  /** Types the text into the search field and presses Return there once. */
  String enter(OMWizSearchDialog d, String text) throws Exception {
    edt(() -> {
      d.searchField.setText(text);
      for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
        d.searchField.dispatchEvent(new KeyEvent(d.searchField, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      return null;
    });
    return found();
  }

  String found() throws Exception {
    return edt(() -> {
      // Status 3512 yields the marker. Any other status must be 3513, and then the last selected
      // outline node names the hit.
      if (step2.getStatus().equals(OMComResource.getMessageAndCheck("3512"))) return "3512";
      assertEquals(OMComResource.getMessageAndCheck("3513"), step2.getStatus());
      return OMWizard.getMemberfromNode((DefaultMutableTreeNode) step2.leftTree.getLastSelectedPathComponent()).getMemberName();
    });
  }

  static void select(javax.swing.ButtonGroup g, int command) {
    for (java.util.Enumeration<AbstractButton> e = g.getElements(); e.hasMoreElements();) {
      AbstractButton b = e.nextElement();
      // Selecting a button in a ButtonGroup deselects the group's other buttons.
      if (b.getActionCommand().equals(String.valueOf(command))) b.setSelected(true);
    }
  }

  /**
   * One entry per subject dimension, written as "name type m1,m2|", in outValues order.
   */
  static String slots(OMComOutXml x) {
    StringBuilder sb = new StringBuilder();
    for (OMComSubjectDimension d : x.subDimension) {
      sb.append(d.name).append(' ').append(d.type).append(' ');
      for (int i = 0; i < d.members.size(); i++) sb.append(i == 0 ? "" : ",").append(d.members.elementAt(i));
      sb.append('|');
    }
    return sb.toString();
  }

  // ---- event thread and dialogs

  static void press(AbstractButton b) throws Exception {
    edt(() -> { b.doClick(); return null; });
  }

  /** Waits for the showing message dialog, presses the button with the given text, returns its message. */
  static String answer(String button) throws Exception {
    AtomicReference<OMComMessageDialog> d = new AtomicReference<>();
    // Takes the first showing OMComMessageDialog found among all windows.
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof OMComMessageDialog && w.isShowing()) { d.set((OMComMessageDialog) w); return true; }
      return false;
    });
    return edt(() -> {
      for (AbstractButton b : all(d.get(), AbstractButton.class))
        if (button.equals(b.getText())) { String t = d.get().getText(); b.doClick(); return t; }
      throw new AssertionError("no button " + button);
    });
  }

  /**
   * Depth-first in component order; returns null when nothing matches.
   */
  static <T> T find(Container c, Class<T> k) {
    java.util.List<T> l = all(c, k);
    return l.isEmpty() ? null : l.get(0);
  }

  static <T> java.util.List<T> all(Container c, Class<T> k) {
    java.util.List<T> l = new java.util.ArrayList<>();
    for (Component x : c.getComponents()) {
      if (k.isInstance(x)) l.add(k.cast(x));
      // A matching component that is also a container is searched too.
      if (x instanceof Container) l.addAll(all((Container) x, k));
    }
    return l;
  }

  /**
   * Must not be called from the event thread, because invokeAndWait refuses that.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    AtomicReference<T> r = new AtomicReference<>();
    AtomicReference<Exception> e = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      // Only Exception subclasses are captured and rethrown. An AssertionError raised in c escapes
      // invokeAndWait wrapped in InvocationTargetException instead.
      try { r.set(c.call()); } catch (Exception x) { e.set(x); }
    });
    if (e.get() != null) throw e.get();
    return r.get();
  }

  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  static void waitFor(Callable<Boolean> c) {
    try {
      // About 10 seconds at most. Exceptions from the condition are wrapped as RuntimeException,
      // while the timeout failure below is raised as is.
      for (int i = 0; i < 200; i++) {
        if (edt(c)) return;
        Thread.sleep(50);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    fail("timed out");
  }
}
