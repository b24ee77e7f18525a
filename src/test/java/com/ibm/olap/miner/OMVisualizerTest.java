/*
 * Checks the deviation visualizer and the OLAP calls beneath it against a file-backed test server.
 * setUp generates a Demo/Wide database of 50 Time by 15 Item Sales cells with a single outlier. It
 * also writes a client config holding only sup_missing_rows and swaps in a fresh alias menu item
 * and client config; tearDown deletes the database and puts all three back. Each visualizer test
 * builds OMSvrResults from a header and rows, opens an OMVisualizer on the first deviation and
 * reads the table model behind each tab. The last tests check the report definitions a bitmap
 * yields and the windows GetSubData cuts from a report.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The visualizer on the OLAP stand-in (surefire's OLAP_STANDIN_HOME and ARBORPATH, display from
 * xvfb-run): the reports it builds for a deviation, the cut window, the export; then the rules
 * they rest on. A wide database Demo/Wide (50 x 15 cells) is added for the cut window and removed
 * at the end.
 */
public class OMVisualizerTest {
  /**
   * Four dimension names and the measure come first, then the expected value, magnitude and bitmap
   * columns that OMSvrResults reads for each row; the bitmap has one digit per dimension in this
   * order, marking which dimensions a report spans.
   */
  static final String HEAD = "Year Product Market Scenario Sales @Expected @Magnitude @Bitmap";
  /**
   * The data root comes from the environment; if the variable is unset, new File(null) throws
   * while the class loads and every test fails.
   */
  static File home = new File(System.getenv("OLAP_STANDIN_HOME")), wide = new File(home, "Demo/Wide");
  static File cfg = new File(System.getenv("ARBORPATH"), "bin/OMClient.cfg");
  /**
   * Holds the client config's bytes as found before the run, or null when there was none, so
   * tearDown can restore the file or delete it.
   */
  static byte[] savedCfg;
  static OMCltConfig savedClientCfg;
  static JCheckBoxMenuItem savedAliases;

  @BeforeClass public static void setUp() throws Exception {
    // The sample databases are copied only when Basic's outline is missing, so a data root that is
    // already prepared is reused as it is.
    if (!new File(home, "Demo/Basic/outline").exists()) MinerTestServer.copy(new File("stubs/olap/data").toPath(), home.toPath());
    // Outline rows are tab-separated: a level-0 row opens a dimension and the level-1 rows after
    // it list its members, giving Time with M1..M50, Item with I1..I15 and Measures with Sales.
    StringBuilder o = new StringBuilder("0\tTime\t-\t+\tstored\t-\t2\tdense\n"), d = new StringBuilder();
    for (int r = 1; r <= 50; r++) o.append("1\tM" + r + "\t-\t+\tstored\t-\n");
    o.append("0\tItem\t-\t+\tstored\t-\t0\tsparse\n");
    for (int c = 1; c <= 15; c++) o.append("1\tI" + c + "\t-\t+\tstored\t-\n");
    o.append("0\tMeasures\t-\t+\tstored\t-\t1\tdense\n1\tSales\t-\t+\tstored\t-\n");
    // Each cell holds r * 100 + c, so M3/I7 is 307 and M25/I8 would be 2508; that one cell is set
    // to 9999 instead, the only outlier the wide tests centre on.
    for (int r = 1; r <= 50; r++)
      for (int c = 1; c <= 15; c++) d.append("M" + r + "\tI" + c + "\tSales\t" + (r == 25 && c == 8 ? 9999 : r * 100 + c) + "\n");
    wide.mkdirs();
    MinerTestServer.write(new File(wide, "outline"), o.toString());
    MinerTestServer.write(new File(wide, "data"), d.toString());
    MinerTestServer.write(new File(wide, "description"), "test cube\n");
    // Read before writeCfg overwrites the file, so the old contents survive for tearDown.
    savedCfg = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
    writeCfg("");
    // The visualizer reads these two statics. A new JCheckBoxMenuItem starts unticked, so member
    // names rather than aliases are shown, and the previous objects are kept for tearDown.
    savedAliases = OMWinActionBar.menuItemDisplayAliases;
    savedClientCfg = OMWinConnection.client_cfg;
    OMWinActionBar.menuItemDisplayAliases = new JCheckBoxMenuItem();
    OMWinConnection.client_cfg = new OMCltConfig();
  }

  @AfterClass public static void tearDown() throws Exception {
    MinerTestServer.delete(wide.toPath());
    // Restores the earlier bytes, or removes the file when there was none before the run.
    if (savedCfg != null) Files.write(cfg.toPath(), savedCfg); else cfg.delete();
    OMWinActionBar.menuItemDisplayAliases = savedAliases;
    OMWinConnection.client_cfg = savedClientCfg;
  }

  /**
   * extra is raw XML placed inside the omclient element after sup_missing_rows; an empty string
   * leaves only that element.
   */
  static void writeCfg(String extra) throws Exception {
    cfg.getParentFile().mkdirs();
    MinerTestServer.write(cfg, "<omclient>\n <sup_missing_rows value=\"true\"/>\n" + extra + "</omclient>\n");
  }

  /** A run definition as the server keeps it (xml.vfy): name, type and member of each dimension. */
  static String[] xml(String db, String... dims) {
    // dims is read in triples of name, type and member, so its length must be a multiple of three;
    // position is the triple's index counted from 0. The one-element array is the form in which
    // OMVisualizer takes the definition.
    StringBuilder b = new StringBuilder("<deviation-detection-interface subject-application=\"Demo\" subject-database=\""
        + db + "\" version=\"1.0\" description=\"\" debug=\"Off\" hierarchy=\"On\"><dimension-table number-dimensions=\""
        + dims.length / 3 + "\">");
    for (int i = 0; i < dims.length; i += 3)
      b.append("<dimension name=\"" + dims[i] + "\" type=\"" + dims[i + 1] + "\" storage-type=\"sparse\" position=\""
          + i / 3 + "\"><member member-name =\"" + dims[i + 2] + "\"></member></dimension>");
    return new String[] {b.append("</dimension-table></deviation-detection-interface>").toString()};
  }

  /**
   * Year and Scenario are fixed to Qtr3 and Actual and Sales is the measure, which leaves Product
   * and Market as the included dimensions a report can lay out.
   */
  static final String[] BASIC = xml("Basic", "Year", "select", "Qtr3", "Measures", "measure", "Sales",
      "Product", "include", "Product", "Market", "include", "Market", "Scenario", "select", "Actual");

  /**
   * The first row after the header is deviation 0, the one the window opens on; any later rows
   * become the result's other deviations.
   */
  static OMVisualizer open(String db, String[] xml, String... rows) throws Exception {
    OMSvrResults results = new OMSvrResults(rows);
    return new OMVisualizer("Local-Host", "sample_user", "password", "Demo", db, results, results.getDeviation(0), xml);
  }

  /**
   * Looks only at the direct children of c, not deeper. nth counts matches from 0, so nth 1 skips
   * the first instance of type and returns the second; null comes back when there are fewer
   * matches.
   */
  static <T> T find(Container c, Class<T> type, int nth) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && nth-- == 0) return type.cast(k);
    }
    return null;
  }

  /**
   * Tab i of the first tabbed pane in the content pane; each tab holds a scroll pane, from which
   * getModel and getTable fetch the report.
   */
  static JScrollPane tab(OMVisualizer v, int i) {
    return (JScrollPane) find(v.getContentPane(), JTabbedPane.class, 0).getComponentAt(i);
  }

  static String rowNames(OMVisTableModel m) {
    StringBuilder b = new StringBuilder();
    for (int r = 0; r < m.getRowCount(); r++) b.append(m.getRowName(r)).append(' ');
    return b.toString().trim();
  }

  /**
   * Bitmap 0110 marks Product and Market, giving one Product x Market report with the other
   * members fixed. mainDevCoords is a (column, row) point: (0, 1) is Orange by Seattle, holding
   * 2912, and the Apple row's deviation sits at (0, 0).
   */
  @Test public void twoDimensionReportShowsTheCubeAroundTheDeviation() throws Exception {
    OMVisualizer v = open("Basic", BASIC, HEAD, "Qtr3 Orange Seattle Actual 2912 1544.5857 6.3426 0110",
        "Qtr3 Apple Seattle Actual 624 982.9857 1.6651 0110");
    OMVisTableModel m = OMVisualizer.getModel(tab(v, 0));
    assertEquals("Product x Market", m.GetTabText());
    assertEquals("Sales, Qtr3, Actual", m.getFormattedStaticMems());
    assertEquals("Apple Orange", rowNames(m));
    assertEquals(Arrays.asList("Seattle", "Denver"), Arrays.asList(m.getColumnName(0), m.getColumnName(1)));
    assertEquals(Arrays.asList("624", "468", "2912", "546"),
        Arrays.asList(m.getValueAt(0, 0), m.getValueAt(0, 1), m.getValueAt(1, 0), m.getValueAt(1, 1)));
    assertEquals(new Point(0, 1), m.mainDevCoords);
    assertEquals(new Point(0, 0), m.extraDevCoords[0]);
    OMVisTable t = OMVisualizer.getTable(tab(v, 0));
    // Renders the main deviation's cell to check that its tooltip carries the expected value from
    // the row.
    JComponent cell = (JComponent) t.getCellRenderer(1, 0).getTableCellRendererComponent(t, "2912", false, false, 1, 0);
    assertTrue(cell.getToolTipText(), cell.getToolTipText().contains("1544.5857"));
    v.dispose();
  }

  /**
   * Product is fixed to Orange and bitmap 0011 marks Market and Scenario, so the report has Dallas
   * as its single row and is still built.
   */
  @Test public void reportWithOneRowKeepsIt() throws Exception {
    OMVisualizer v = open("Basic", xml("Basic", "Year", "select", "Qtr3", "Measures", "measure", "Sales", "Product", "select",
        "Orange", "Market", "include", "Market", "Scenario", "include", "Scenario"), HEAD, "Qtr3 Orange Dallas Actual 819 1157 1.5 0011");
    OMVisTableModel m = OMVisualizer.getModel(tab(v, 0));
    assertEquals("Dallas", rowNames(m));
    assertEquals(Arrays.asList("819", "860"), Arrays.asList(m.getValueAt(0, 0), m.getValueAt(0, 1)));
    v.dispose();
  }

  /**
   * Only Market is marked, so the report is a single column of Sales by market; the two rows put
   * the main deviation at (0, 0) and the Denver one at (0, 1).
   */
  @Test public void singleDimensionReportListsTheRowMembers() throws Exception {
    OMVisualizer v = open("Basic", BASIC, HEAD, "Qtr3 Orange Seattle Actual 2912 700 5 0010",
        "Qtr3 Orange Denver Actual 546 600 1.2 0010");
    OMVisTableModel m = OMVisualizer.getModel(tab(v, 0));
    assertEquals("Market", m.GetTabText());
    assertEquals("Seattle Denver", rowNames(m));
    assertEquals(1, m.getColumnCount());
    assertEquals(Arrays.asList("2912", "546"), Arrays.asList(m.getValueAt(0, 0), m.getValueAt(1, 0)));
    assertEquals(new Point(0, 0), m.mainDevCoords);
    assertEquals(new Point(0, 1), m.extraDevCoords[0]);
    v.dispose();
  }

  /**
   * Bitmap 1110 marks three dimensions, which gives three reports, one per pair, each on its own
   * tab.
   */
  @Test public void reportTabsAreInOrderOfVisualAppeal() throws Exception {
    OMVisualizer v = open("Basic", xml("Basic", "Year", "include", "Year", "Measures", "measure", "Sales", "Product", "include",
        "Product", "Market", "include", "Market", "Scenario", "select", "Actual"), HEAD, "Qtr1 Orange Seattle Actual 504 300 5 1110");
    double[] appeal = new double[3];
    for (int i = 0; i < 3; i++) appeal[i] = OMVisualizer.getModel(tab(v, i)).getVisualAppeal();
    assertTrue(Arrays.toString(appeal), appeal[0] >= appeal[1] && appeal[1] >= appeal[2]);
    v.dispose();
  }

  /**
   * Bitmap 11 marks Time and Item, a 50 x 15 report. Status 3, the code GetSubData below returns
   * when both rows and columns are cut, comes with message 2007 on the second status bar. The cut
   * still holds the 9999 cell at the main deviation's coordinates.
   */
  @Test public void wideReportIsCutAroundTheDeviation() throws Exception {
    OMVisualizer v = open("Wide", xml("Wide", "Time", "include", "Time", "Item", "include", "Item", "Measures", "measure", "Sales"),
        "Time Item Sales @Expected @Magnitude @Bitmap", "M25 I8 9999 2508 9 11");
    OMVisTableModel m = OMVisualizer.getModel(tab(v, 0));
    assertEquals(3, m.getReportStatus());
    assertEquals(OMComResource.getMessage("2007"), find(v.getContentPane(), OMComStatusBar.class, 1).getStatus());
    assertEquals(38, m.getRowCount());
    assertEquals(12, m.getColumnCount());
    assertEquals("9999", m.getValueAt(m.mainDevCoords.y, m.mainDevCoords.x));
    v.dispose();
  }

  /**
   * With no spreadsheet element in the config, openCSVViewer fails with code 2001. The test then
   * names pom.xml as the spreadsheet program, so a command line is built and printed after
   * "executing: " on System.out, which is captured here. Splitting that command on quotes, index 3
   * is the second quoted token, the exported file that is read back below.
   */
  @Test public void spreadsheetExportWritesTheShownTable() throws Exception {
    OMVisualizer v = open("Basic", BASIC, HEAD, "Qtr3 Orange Seattle Actual 2912 1544.5857 6.3426 0110");
    OMVisTableExport export = new OMVisTableExport(tab(v, 0));
    try {
      export.openCSVViewer();
      fail("no spreadsheet set");
    } catch (OMComSvrClientException e) {
      assertEquals(2001, e.rc);
    }
    writeCfg(" <spreadsheet value=\"" + new File("pom.xml").getAbsolutePath() + "\"/>\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      export.openCSVViewer();
    } catch (Exception e) {
      // the quoted command line starts the program on Windows only
    } finally {
      // Output is restored and the config reset even when starting the program fails, so later
      // tests again see no spreadsheet.
      System.setOut(stdout);
      writeCfg("");
    }
    String line = out.toString().split("executing: ")[1];
    List<String> lines = Files.readAllLines(new File(line.split("\"")[3]).toPath());
    // The export is tab-separated, with names quoted after a leading space and numbers only
    // prefixed by a space. The fixed members come first, then the column headers behind an empty
    // corner cell, then one line per row.
    assertEquals(Arrays.asList("\" Qtr3\"\t\" Sales\"\t\" Actual\"", " \t\" Seattle\"\t\" Denver\"",
        "\" Apple\"\t 624\t 468", "\" Orange\"\t 2912\t 546"), lines);
    v.dispose();
  }

  /**
   * Builds one deviation over HEAD with the given bitmap, every other field fixed.
   */
  static OMSvrDeviation dev(String bitmap) {
    return new OMSvrResults(new String[] {HEAD, "Qtr3 Orange Seattle Actual 2912 700 5 " + bitmap}).getDeviation(0);
  }

  /**
   * For each definition, prints its report dimensions, report members and fixed members as lists
   * run together, with definitions separated by a space.
   */
  static String describe(OMSvrReportDef[] defs) {
    StringBuilder b = new StringBuilder();
    for (OMSvrReportDef d : defs) b.append(d.reportDims).append(d.reportMems).append(d.staticMems).append(' ');
    return b.toString().trim();
  }

  /**
   * Bits follow HEAD's dimensions in order. One bit gives a one-dimension report, two bits give
   * one pair, and three bits give every pair in bit order. Each member not on a report's
   * dimensions moves to the fixed list, behind Sales.
   */
  @Test public void getReportDefsMakesOneReportPerPairOfSetBits() throws Exception {
    assertEquals("[Market][Seattle][Sales, Qtr3, Orange, Actual]", describe(dev("0010").getReportDefs()));
    assertEquals("[Product, Market][Orange, Seattle][Sales, Qtr3, Actual]", describe(dev("0110").getReportDefs()));
    assertEquals("[Year, Product][Qtr3, Orange][Sales, Seattle, Actual] [Year, Market][Qtr3, Seattle][Sales, Orange, Actual] "
        + "[Product, Market][Orange, Seattle][Sales, Qtr3, Actual]", describe(dev("1110").getReportDefs()));
  }

  /**
   * Runs a report script for Sales over the children of Item and Time, then asks GetSubData for at
   * most rows by columns around the given row and column members. Row labels start at index 2 of
   * column 0, and row 1 carries the column labels from index 1. The summary is the status, the
   * first and last row label, and the first and last column label.
   */
  static String window(OMJniOlapApi api, String row, String column, int rows, int columns) throws Exception {
    api.BeginReport(true, false);
    api.SendFullString("{TABDELIMIT}\n\"Sales\"\n<LINK (<CHILDREN(\"Item\"))\n<LINK (<CHILDREN(\"Time\"))\n!");
    api.EndReport();
    int[] status = new int[1];
    String[][] d = api.GetSubData(row, column, rows, columns, status);
    return status[0] + " " + d[2][0] + ".." + d[d.length - 1][0] + " " + d[1][1] + ".." + d[1][d[1].length - 1];
  }

  /**
   * The requested size counts the two header rows and the label column: 8 by 5 gives 6 rows and 4
   * columns, M23..M28 by I6..I9 around M25/I8. Near an edge the window shifts to stay inside, as
   * at M1/I1 and M50/I15. A request of 60 by 20 fits the whole 52 by 16 answer with status 0,
   * while 8 by 20 cuts only the rows and returns 2.
   */
  @Test public void getSubDataDeliversAWindowAroundTheTarget() throws Exception {
    OMJniOlapApi api = new OMJniOlapApi();
    // Init, Login and SetActive come in this order before any report, and Terminate ends the
    // session.
    api.Init();
    api.Login("Local-Host", "sample_user", "password");
    api.SetActive("Demo", "Wide");
    assertEquals("0 M1..M50 I1..I15", window(api, "M25", "I8", 60, 20));
    assertEquals("3 M23..M28 I6..I9", window(api, "M25", "I8", 8, 5));
    assertEquals("3 M1..M6 I1..I4", window(api, "M1", "I1", 8, 5));
    assertEquals("3 M45..M50 I12..I15", window(api, "M50", "I15", 8, 5));
    assertEquals("2 M23..M28 I1..I15", window(api, "M25", "I8", 8, 20));
    api.Terminate();
  }
}
