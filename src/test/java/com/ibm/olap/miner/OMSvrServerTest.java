/*
 * Checks the mining server in two ways: protocol commands sent through OMCltApi to the shared
 * MinerTestServer, whose return codes rc reads, and the console of separate OMSvrServer processes
 * built by Proc, each with its own ARBORPATH, port and OMServer.cfg. def builds definition XML
 * from compact dimension strings. runDir points into the harness's run folders so tests can change
 * files behind the server. withConfig reloads the shared server's settings for one body and
 * restores them afterwards.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.UnaryOperator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The mining server: protocol commands through OMCltApi against MinerTestServer, the console
 * through a server process fed on standard input.
 */
public class OMSvrServerTest {
  /**
   * RO_DB is the database where the test user is not a power user, so defining and running there
   * is refused.
   */
  static final String APP = "Demo", DB = "Basic", RO_DB = "Basic2";
  /**
   * A five-dimension definition of Demo/Basic that verifies and runs; tests swap single entries of
   * it to provoke errors.
   */
  static final String[] GOOD = {"Year,include,Year", "Measures,measure,Sales", "Product,include,Product",
      "Market,include,Market", "Scenario,select,Actual"};

  @Rule public Timeout timeout = Timeout.seconds(60);   // a lost reply hangs the client

  interface Call { Object run() throws Exception; }

  /** 0 when the call returns, else the rc of the OMComSvrClientException it throws. */
  static int rc(Call c) throws Exception {
    try { c.run(); return 0; } catch (OMComSvrClientException e) { return e.rc; }
  }

  static OMComSvrClientRC exec(OMCltApi api, String... cmd) throws Exception {
    return api.ExecCommand(cmd);
  }

  static List<Object> list(OMComSvrClientRC r) { return Arrays.asList(r.message); }

  /** A definition of Demo/Basic as the wizard saves it; each dimension is "name,type,member...". */
  static String[] def(String... dims) {
    List<String> l = new ArrayList<>();
    l.add("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    l.add("<deviation-detection-interface subject-application=\"Demo\" subject-database=\"Basic\" "
        + "target-limit=\"5\" version=\"1.0\" description=\"test\" debug=\"Off\" hierarchy=\"On\" >");
    l.add("<dimension-table number-dimensions=\"" + dims.length + "\">");
    for (String d : dims) {
      // Names, types and members cannot hold commas, since split separates them; for example
      // "Scenario,select,Actual" gives a select dimension Scenario with the single member Actual.
      String[] t = d.split(",");
      l.add("<dimension name=\"" + t[0] + "\" type=\"" + t[1] + "\" storage-type=\"dense\" position=\"0\">");
      for (int i = 2; i < t.length; i++) l.add("<member member-name=\"" + t[i] + "\"/>");
      l.add("</dimension>");
    }
    l.add("</dimension-table></deviation-detection-interface>");
    return l.toArray(new String[0]);
  }

  static File runDir(String run) throws IOException {
    // The run's folder as the harness server stores it under its data directory, for Local-Host,
    // Demo and Basic.
    return new File(MinerTestServer.mgr().config.GetOMDataDir(), "om_data/Local-Host/Demo/Basic/" + run);
  }

  @Test
  public void sessionCommands() throws Exception {
    OMCltApi api = MinerTestServer.client();
    // printlogininfo before any login is refused with 1, and a login to an unknown alias with 100.
    assertEquals(1, rc(() -> exec(api, "printlogininfo")));
    assertEquals(100, rc(() -> api.Login("Nowhere", "sample_user", "password")));
    assertEquals(Arrays.asList("Local-Host"), list(api.ListOlapServers()));
    String host = (String) api.Login("Local-Host", "sample_user", "password").message[0];
    // Login returns the host the alias stands for as its first message, and resolvealias must give
    // the same.
    assertEquals(host, exec(api, "resolvealias", "Local-Host").message[0]);
    assertEquals(100, rc(() -> exec(api, "resolvealias", "Nowhere")));
    // The harness server runs in this JVM, so its encoding is this JVM's file.encoding.
    assertEquals(System.getProperty("file.encoding"), api.GetServerEncoding());
    assertTrue(list(exec(api, "printlogininfo")).toString().contains("sample_user"));
    // The login info names the user but must not show the password.
    assertFalse(list(exec(api, "printlogininfo")).toString().contains("= password"));
    api.Connect();
    assertTrue(list(exec(api, "printserverinfo")).toString().contains("USER = sample_user"));
    api.Disconnect();
    assertEquals(2, rc(api::Disconnect));
    assertEquals(-999, rc(api::Logout));
  }

  @Test
  public void olapCommands() throws Exception {
    OMCltApi api = MinerTestServer.login();
    assertEquals(Arrays.asList("Demo"), list(api.ListOlapApp()));
    assertEquals(Arrays.asList("Basic", "Basic2"), list(api.ListOlapDb(APP)));
    // An unknown application or database answers 1 for each query.
    assertEquals(1, rc(() -> api.ListOlapDb("Nope")));
    assertTrue(api.GetAppInfo(APP).message[0].toString().length() > 0);
    assertEquals(1, rc(() -> api.GetAppInfo("Nope")));
    assertTrue(api.GetDbInfo(APP, DB).message[0].toString().length() > 0);
    assertEquals(1, rc(() -> api.GetDbInfo(APP, "Nope")));
    assertTrue(api.IsPowerUser(APP, DB));
    assertFalse(api.IsPowerUser(APP, RO_DB));
    assertEquals(1, rc(() -> api.IsPowerUser(APP, "Nope")));
    MinerTestServer.logout(api);
  }

  @Test
  public void definitionCommands() throws Exception {
    OMCltApi api = MinerTestServer.login();
    api.CreateRun(APP, DB, "f1", "xml");
    // Creating a definition that exists answers 350; storing a file that exists answers 3.
    assertEquals(350, rc(() -> api.CreateRun(APP, DB, "f1", "xml")));
    File local = File.createTempFile("notes", ".txt"), copy = File.createTempFile("copy", ".txt");
    Files.write(local.toPath(), Arrays.asList("a", "b"));
    api.CreateRunFile(APP, DB, "f1", "notes", local.getPath());
    assertEquals(3, rc(() -> api.CreateRunFile(APP, DB, "f1", "notes", local.getPath())));
    // This overload stores the given lines as the file instead of reading a local path.
    api.CreateRunFile(APP, DB, "f1", "xml", def(GOOD));
    assertEquals(Arrays.asList("a", "b"), list(api.GetRunFileContent(APP, DB, "f1", "notes")));
    assertEquals(3, rc(() -> api.GetRunFileContent(APP, DB, "f1", "none")));
    api.GetRunFile(APP, DB, "f1", "notes", copy.getPath());
    assertEquals(Arrays.asList("a", "b"), Files.readAllLines(copy.toPath()));
    assertTrue(list(api.ListRun(APP, DB)).contains("f1"));
    assertTrue(list(api.ListRunFiles(APP, DB, "f1")).containsAll(Arrays.asList("notes", "xml")));
    assertEquals(3, rc(() -> api.ListRunFiles(APP, DB, "none")));
    // GetRunInfo's first field is expected to differ from "0" for an existing definition, and a
    // missing one answers 3.
    assertNotEquals("0", api.GetRunInfo(APP, DB, "f1").message[0]);
    assertEquals(3, rc(() -> api.GetRunInfo(APP, DB, "none")));
    api.CopyRun(APP, DB, "f1", "f2");
    // Copy refuses an existing target with 350; rename of a source that no longer exists answers
    // 3.
    assertEquals(350, rc(() -> api.CopyRun(APP, DB, "f1", "f2")));
    api.RenameRun(APP, DB, "f2", "f3");
    assertEquals(3, rc(() -> api.RenameRun(APP, DB, "f2", "f4")));
    assertTrue(list(api.ListRun(APP, DB)).contains("f3"));
    assertFalse(list(api.ListRun(APP, DB)).contains("f2"));
    api.DeleteRunFile(APP, DB, "f1", "notes");
    assertEquals(3, rc(() -> api.DeleteRunFile(APP, DB, "f1", "notes")));
    api.DeleteRun(APP, DB, "f3");
    assertEquals(3, rc(() -> api.DeleteRun(APP, DB, "f3")));
    // A file written straight into the run folder must appear in the listing once SyncData rescans
    // that definition.
    Files.write(new File(runDir("f1"), "added").toPath(), Arrays.asList("x"));
    api.SyncData(APP, DB, "f1");
    assertTrue(list(api.ListRunFiles(APP, DB, "f1")).contains("added"));
    api.SyncData();
    MinerTestServer.logout(api);
  }

  @Test
  public void miningRun() throws Exception {
    OMCltApi api = MinerTestServer.login();
    api.CreateRunFile(APP, DB, "m1", "xml", def(GOOD));
    // This StartRun must return once the run has ended, since its result file is read right after.
    api.StartRun(APP, DB, "m1", true, true);
    String res = (String) api.ListRunResFiles(APP, DB, "m1").message[0];
    // The result info's second field is expected to be 5, and the table holds a header row plus
    // five rows.
    assertEquals("5", api.GetResInfo(APP, DB, "m1", res).message[1]);
    assertEquals(3, rc(() -> api.GetResInfo(APP, DB, "m1", "none.res")));
    Object[][] table = api.GetResultContentTable(APP, DB, "m1", res);
    assertEquals(6, table.length);
    assertEquals("Sales", table[0][4]);
    // Without a client config the expected value is labelled against the cell's value.
    assertEquals("Qtr3 2912.0 Lower than the cell's value|Qtr4 60.0 Higher than the cell's value",
        table[1][0] + " " + table[1][4] + " " + table[1][5] + "|" + table[3][0] + " " + table[3][4] + " " + table[3][5]);
    assertEquals(3, rc(() -> api.GetResultContentTable(APP, DB, "m1", "none.res")));
    assertFalse(api.IsLocked(APP, DB, "m1"));
    assertFalse(api.IsLocked(APP, DB, "m1", res));
    assertEquals(3, rc(() -> api.IsLocked(APP, DB, "none")));
    // A first deletelro succeeds and a second answers 1213; a run that ended cleanly has no error
    // file and answers 3.
    exec(api, "deletelro", APP, DB, "m1");
    assertEquals(1213, rc(() -> exec(api, "deletelro", APP, DB, "m1")));
    assertEquals(3, rc(() -> api.GetErrorFile(APP, DB, "m1")));
    api.DeleteRunResFiles(APP, DB, "m1");
    assertEquals(0, api.ListRunResFiles(APP, DB, "m1").message.length);
    // StopRun on a run that is not running answers 250, and starting an unknown definition answers
    // 3.
    assertEquals(250, rc(() -> api.StopRun(APP, DB, "m1")));
    assertEquals(3, rc(() -> api.StartRun(APP, DB, "none", true, false)));
    // The three-argument StartRun returns while the run goes on, so the test polls ListKernelRuns
    // for up to 60 s before counting results; StartRunBlock returns only after a result exists.
    api.StartRun(APP, DB, "m1");
    for (int i = 0; i < 600 && api.ListKernelRuns().message.length > 0; i++) Thread.sleep(100);
    assertEquals(1, api.ListRunResFiles(APP, DB, "m1").message.length);
    api.DeleteRunResFiles(APP, DB, "m1");
    api.StartRunBlock(APP, DB, "m1");
    assertEquals(1, api.ListRunResFiles(APP, DB, "m1").message.length);
    // a run the kernel fails: its error file names the message and its parameters
    api.CreateRunFile(APP, DB, "m2", "xml", def(GOOD[0], "Measures,measure,Margin %", GOOD[2], GOOD[3], GOOD[4]));
    api.StartRun(APP, DB, "m2", true, false);
    assertEquals(Arrays.asList("8203", "Demo", "Basic"), list(api.GetErrorFile(APP, DB, "m2")));
    MinerTestServer.logout(api);
  }

  @Test
  public void commandsAnswer2BeforeLoginOrConnect() throws Exception {
    OMCltApi api = MinerTestServer.client();
    // Every command in both lists answers 2 before login; needConnect commands still answer 2
    // after login until Connect.
    String[][] needLogin = {{"connect"}, {"disconnect"}, {"getserverinfo"}, {"resolvealias", "Local-Host"},
        {"listkernelruns"}, {"syncdata"}, {"geterrorfile", APP, DB, "r"}};
    String[][] needConnect = {{"listolapapp"}, {"getdbinfo", APP, DB}, {"ispoweruser", APP, DB},
        {"createrun", APP, DB, "r", "xml"}, {"createrunfilecontent", APP, DB, "r", "xml", "x"},
        {"listrun", APP, DB}, {"islocked", APP, DB, "r"}, {"copyrun", APP, DB, "r", "s"},
        {"startrun", APP, DB, "r", "wait", "nolro"}, {"stoprun", APP, DB, "r"}, {"deletelro", APP, DB, "r"},
        {"printserverinfo"}};
    for (String[] c : needLogin) assertEquals(c[0], 2, rc(() -> exec(api, c)));
    for (String[] c : needConnect) assertEquals(c[0], 2, rc(() -> exec(api, c)));
    api.Login("Local-Host", "sample_user", "password");
    for (String[] c : needConnect) assertEquals(c[0], 2, rc(() -> exec(api, c)));
    // Disconnect without a connection, Connect twice and Login while connected all answer 2.
    assertEquals(2, rc(api::Disconnect));
    api.Connect();
    assertEquals(2, rc(api::Connect));
    assertEquals(2, rc(() -> api.Login("Local-Host", "sample_user", "password")));
    MinerTestServer.logout(api);
  }

  @Test
  public void powerUserAccessIsNeededToDefineAndRun() throws Exception {
    OMCltApi api = MinerTestServer.login();
    // On Basic2, creating, storing, starting and stopping answer 7, while listing is allowed.
    assertEquals(7, rc(() -> api.CreateRun(APP, RO_DB, "p", "xml")));
    assertEquals(7, rc(() -> api.CreateRunFile(APP, RO_DB, "p", "xml", def(GOOD))));
    assertEquals(7, rc(() -> api.StartRun(APP, RO_DB, "p", true, false)));
    assertEquals(7, rc(() -> api.StopRun(APP, RO_DB, "p")));
    assertEquals(0, rc(() -> api.ListRun(APP, RO_DB)));
    // A Basic2 folder mirroring p's path (/Basic/ replaced by /Basic2/) is made on disk and
    // synced, so RenameRun on Basic2 has a definition p to act on and is expected to answer 7.
    api.CreateRun(APP, DB, "p", "xml");   // the server's tree gets its Local-Host folder
    new File(runDir("p").getPath().replace("/Basic/", "/Basic2/")).mkdirs();
    api.SyncData();
    assertEquals(7, rc(() -> api.RenameRun(APP, RO_DB, "p", "q")));
    MinerTestServer.logout(api);
  }

  @Test
  public void twoClientsStartingTheSameRunStartItOnce() throws Exception {
    OMCltApi api = MinerTestServer.login(), other = MinerTestServer.login();
    api.CreateRunFile(APP, DB, "t1", "xml", def(GOOD));
    List<Integer> rcs = new ArrayList<>();
    // The other client starts the same run from a second thread; its code is added before join
    // returns, so the sorted list holds both codes, one start getting 0 and the other 230. An
    // exception in that thread leaves a single code and fails the comparison.
    Thread t = new Thread(() -> { try { rcs.add(rc(() -> other.StartRun(APP, DB, "t1"))); } catch (Exception e) { } });
    t.start();
    int mine = rc(() -> api.StartRun(APP, DB, "t1"));
    t.join();
    rcs.add(mine);
    rcs.sort(null);
    assertEquals(Arrays.asList(0, 230), rcs);
    // Waits for the run to end so later tests do not meet it in ListKernelRuns.
    for (int i = 0; i < 600 && api.ListKernelRuns().message.length > 0; i++) Thread.sleep(100);
    MinerTestServer.logout(api);
    MinerTestServer.logout(other);
  }

  @Test
  public void endedConnectionsAreReleased() throws Exception {
    OMSvrConnMgr mgr = MinerTestServer.mgr();
    // A raw socket opened and closed before any handshake must not stop the server from accepting
    // the next client.
    new Socket("localhost", mgr.config.GetPort()).close();   // a client that leaves before the handshake
    // Diffing the connection list before and after client() isolates this client's own entries.
    List<Object> before = new ArrayList<>(mgr.connections);
    OMCltApi api = MinerTestServer.client();
    List<Object> mine = new ArrayList<>(mgr.connections);
    mine.removeAll(before);
    api.sock.close();
    // Closing the client's socket must remove those entries within about 5 s.
    for (int i = 0; i < 50 && mgr.connections.containsAll(mine); i++) Thread.sleep(100);
    assertFalse(mgr.connections.containsAll(mine));
    // a request holding a class the protocol never sends ends the connection unread
    OMCltApi other = MinerTestServer.client();
    try {
      // fail throws AssertionError, not IOException, so a reply to the Date still fails the test.
      other.comm.SendVector(new Vector<>(Arrays.asList("listolapservers", new java.util.Date())));
      other.comm.RecvVector(new Vector<>());
      fail("the server read a Date");
    } catch (IOException e) { }
  }

  @Test
  public void startrunVerifiesTheDefinitionAgainstTheOutline() throws Exception {
    OMCltApi api = MinerTestServer.login();
    // Each definition breaks one check; run vNNN is expected to fail with code NNN, from 506 to
    // 511.
    String[][] defs = {
        {GOOD[0], GOOD[1], GOOD[2], GOOD[3]},                             // 506 the outline has more
        {GOOD[0], GOOD[1], GOOD[2], GOOD[3], GOOD[4], "Extra,select,X"},  // 507 count differs
        {"Years,include,Year", GOOD[1], GOOD[2], GOOD[3], GOOD[4]},      // 508 no such dimension
        {"Year,include,Qtr9", GOOD[1], GOOD[2], GOOD[3], GOOD[4]},       // 509 no such member
        {"Year,include,Boston", GOOD[1], GOOD[2], GOOD[3], GOOD[4]},     // 510 member of another one
        GOOD};                                                            // 511 xml.vfy not writable
    for (int i = 0; i < defs.length; i++) {
      String run = "v" + (506 + i);
      api.CreateRunFile(APP, DB, run, "xml", def(defs[i]));
      // A directory takes the file's name so the server cannot write it there.
      if (i == 5) new File(runDir(run), "xml.vfy").mkdir();
      assertEquals(506 + i, rc(() -> api.StartRun(APP, DB, run, true, false)));
    }
    // the server's kernel_hierarchy off switches the definition's hierarchy off
    api.CreateRunFile(APP, DB, "v0", "xml", def(GOOD));
    // The setting lasts only for this StartRun; the check reads the verified copy, because the
    // stored definition keeps hierarchy On.
    withConfig(" <kernel_hierarchy value=\"off\"/>\n", () -> api.StartRun(APP, DB, "v0", true, false));
    assertTrue(list(api.GetRunFileContent(APP, DB, "v0", "xml.vfy")).toString().contains("hierarchy=\"Off\""));
    MinerTestServer.logout(api);
  }

  @Test
  public void startrunRefusesADefinitionThatDoesNotParse() throws Exception {
    OMCltApi api = MinerTestServer.login();
    String[] d = def(GOOD);
    api.CreateRunFile(APP, DB, "x500", "xml", Arrays.copyOf(d, d.length - 1));   // no closing tags
    assertEquals(500, rc(() -> api.StartRun(APP, DB, "x500", true, false)));
    MinerTestServer.logout(api);
  }

  @Test
  public void maxConnectionsRefusesAClientWith51() throws Exception {
    // max_connections 0 leaves no room for any client, so the constructor's IOException must carry
    // the server's OMCLT_INIT_ERR_FAILED text.
    withConfig(" <max_connections value=\"0\"/>\n", () -> {
      try {
        MinerTestServer.client();
        fail("connected past max_connections");
      } catch (IOException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(OMComResource.getSvrText("OMCLT_INIT_ERR_FAILED")));
      }
      return null;
    });
  }

  /** Runs body with the harness server's settings reloaded from its OMServer.cfg plus extra. */
  static void withConfig(String extra, Call body) throws Exception {
    OMSvrConfig cfg = MinerTestServer.mgr().config;
    // The harness's OMServer.cfg is rebuilt for the same port and ARBORPATH with extra added, then
    // loaded into the running config.
    File f = File.createTempFile("OMServer", ".cfg");
    MinerTestServer.write(f, MinerTestServer.serverCfg(cfg.GetPort(), new File(System.getenv("ARBORPATH")), extra));
    cfg.LoadXML(f.getPath());
    // Reloading from config_path in finally restores the harness settings even when body fails, so
    // later tests see the normal server.
    try { body.run(); } finally { cfg.LoadXML(MinerTestServer.mgr().config_path); }
  }

  /** A server process started as the README starts it, with its own ARBORPATH and port. */
  static class Proc {
    /**
     * Everything the process prints on stdout and stderr, appended by a reader thread;
     * StringBuffer is synchronized, so cmd can read it from the test thread.
     */
    final StringBuffer out = new StringBuffer();
    final File arbor;
    final int port;
    final Process p;
    final Writer in;

    Proc(String delay, String... args) throws Exception {
      this(c -> c, delay, args);
    }

    /** The same with its OMServer.cfg passed through cfg first. */
    Proc(UnaryOperator<String> cfg, String delay, String... args) throws Exception {
      // Each process gets a fresh ARBORPATH holding bin/OMServer.cfg and an empty data folder, so
      // it shares no data with the harness server.
      arbor = Files.createTempDirectory("omsvr").toFile();
      new File(arbor, "bin").mkdirs();
      new File(arbor, "data").mkdirs();
      // Binding port 0 lets the system pick a free port, which is released at once and written
      // into the config.
      try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
      MinerTestServer.write(new File(arbor, "bin/OMServer.cfg"), cfg.apply(MinerTestServer.serverCfg(port, arbor, "")));
      List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
          "-Djava.library.path=" + System.getProperty("java.library.path"),
          "-cp", System.getProperty("java.class.path"), "com.ibm.olap.miner.OMSvrServer"));
      cmd.addAll(Arrays.asList(args));
      ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
      pb.environment().put("ARBORPATH", arbor.getPath());
      // IDMFDEV_DELAY goes into the server's environment; the console test passes 60 to keep a run
      // going long enough to be seen running.
      pb.environment().put("IDMFDEV_DELAY", delay);
      p = pb.start();
      in = new OutputStreamWriter(p.getOutputStream());
      Thread t = new Thread(() -> {
        try (InputStream s = p.getInputStream()) {
          // Each byte is appended as one char, and the loop ends when the process closes its
          // output.
          for (int c; (c = s.read()) >= 0; ) out.append((char) c);
        } catch (IOException e) { }
      });
      // As a daemon, the reader does not keep the test JVM alive.
      t.setDaemon(true);
      t.start();
    }

    OMCltApi client() throws Exception {
      // Retries every 100 ms until the server listens, rethrowing the last IOException after about
      // 30 s.
      for (int i = 0; ; i++) {
        try {
          return new OMCltApi("localhost", port);
        } catch (IOException e) {
          if (i > 300) throw e;
          Thread.sleep(100);
        }
      }
    }

    /** Types a console line and returns what the server printed up to its next prompt. */
    String cmd(String line) throws Exception {
      // Waits up to 30 s for the first prompt; later calls pass at once because an earlier prompt
      // is already in out.
      for (int i = 0; i < 300 && p.isAlive() && out.indexOf("CONSOLE COMMAND>") < 0; i++) Thread.sleep(100);
      // Only text after from counts, so the wait below ends at the prompt printed after this line,
      // and the result includes that prompt.
      int from = out.length();
      in.write(line + "\n");
      in.flush();
      for (int i = 0; i < 300 && p.isAlive() && out.indexOf("CONSOLE COMMAND>", from) < 0; i++) Thread.sleep(100);
      return out.substring(from);
    }
  }

  @Test
  public void consoleCommandsAndARunningRun() throws Exception {
    // A delay of 60 keeps r1 running while its locks and the console lists are checked.
    Proc s = new Proc("60");
    OMCltApi api = s.client();
    api.Login("Local-Host", "sample_user", "password");
    api.Connect();
    api.CreateRunFile(APP, DB, "r1", "xml", def(GOOD));
    api.StartRun(APP, DB, "r1");
    // While r1 runs, a second start answers 230, and deleting the definition, its files or its
    // results answers 5.
    assertEquals(230, rc(() -> api.StartRun(APP, DB, "r1", true, false)));
    assertTrue(api.IsLocked(APP, DB, "r1"));
    assertEquals(5, rc(() -> api.DeleteRun(APP, DB, "r1")));
    assertEquals(5, rc(() -> api.DeleteRunFile(APP, DB, "r1", "xml")));
    assertEquals(5, rc(() -> api.DeleteRunResFiles(APP, DB, "r1")));
    assertTrue(api.ListKernelRuns().message[0].toString().endsWith("r1"));
    assertTrue(s.cmd("list runs").contains("r1"));
    assertTrue(s.cmd("list connections").contains("Local-Host"));
    s.cmd("sync disk");   // reloading the data tree keeps the running run's locks
    assertEquals(5, rc(() -> api.DeleteRun(APP, DB, "r1")));
    for (int i = 0; i < 300 && !list(api.GetRunFileContent(APP, DB, "r1", "sts")).contains("8103"); i++)
      Thread.sleep(100);   // the kernel has read its parameters and waits (IDMFDEV_DELAY)
    // After StopRun the lock is gone and the definition can be deleted.
    api.StopRun(APP, DB, "r1");
    assertFalse(api.IsLocked(APP, DB, "r1"));
    api.DeleteRun(APP, DB, "r1");

    assertTrue(s.cmd("help").contains("close connection <connection id>"));
    assertTrue(s.cmd("").contains("list config"));
    assertTrue(s.cmd("list config").contains("Network port                       : " + s.port));
    // An unknown connection id is reported out of range, and a non-numeric id is echoed back.
    assertTrue(s.cmd("close connection 7").contains("range: 7"));
    assertTrue(s.cmd("close connection x").contains(" x "));
    // sync olap needs an alias, a user and a password, and the user must be a supervisor.
    assertTrue(s.cmd("sync olap Local-Host admin").contains("Requires parameters"));
    assertTrue(s.cmd("sync olap Local-Host sample_user password").contains("requires a supervisor"));
    // Gone is an application folder with no OLAP application behind it; after sync disk loads it,
    // sync olap is expected to name it and remove it from disk.
    File gone = new File(s.arbor, "data/om_data/Local-Host/Demo/Gone");
    gone.mkdirs();
    s.cmd("sync disk");
    assertTrue(s.cmd("sync olap Local-Host admin password").contains("Gone"));
    assertFalse(gone.exists());
    // Closing connection 0 makes the test client's next call answer -999.
    s.cmd("close connection 0");
    assertEquals(-999, rc(api::ListOlapApp));
    s.cmd("shutdown");
    assertEquals(0, s.p.waitFor());
  }

  @Test
  public void serverEndsOnEndOfInputAndInBackgroundOnSigterm() throws Exception {
    Proc s = new Proc("0");
    MinerTestServer.logout(s.client());
    s.in.close();
    assertEquals(0, s.p.waitFor());

    File log = new File(s.arbor, "bg.out");
    // -b sends the server's output to log.
    Proc b = new Proc("0", "-b", log.getPath());
    MinerTestServer.logout(b.client());
    MinerTestServer.mgr();   // fills OLAP_STANDIN_HOME
    OMCltApi api = b.client();
    api.Login("Local-Host", "sample_user", "password");
    api.Connect();
    api.CreateRunFile(APP, DB, "bad", "xml", new String[] {"<deviation-detection-interface"});
    assertEquals(500, rc(() -> api.StartRun(APP, DB, "bad", true, false)));   // its parser writes to stderr
    // destroy sends SIGTERM on Unix-like systems; the server must still exit 0 and log Process
    // exiting.
    b.p.destroy();
    assertEquals(0, b.p.waitFor());
    String text = new String(Files.readAllBytes(log.toPath()));
    assertTrue(text, text.contains("Process exiting"));
    // stderr goes on after what stdout wrote before it, not over it
    int conn = text.indexOf("New client connection");
    assertTrue(text, conn >= 0 && conn < text.indexOf("[Fatal Error]"));
  }

  @Test
  public void serverWithoutServerlogLogsAtLow() throws Exception {
    // The regex removes the whole serverlog line from the generated config; the server is then
    // expected to write OMServer.log in its ARBORPATH anyway.
    Proc s = new Proc(c -> c.replaceFirst(" <serverlog[^\n]*\n", ""), "0");
    MinerTestServer.logout(s.client());
    s.in.close();
    assertEquals(0, s.p.waitFor());
    String log = new String(Files.readAllBytes(new File(s.arbor, "OMServer.log").toPath()));
    assertTrue(log, log.contains("Connection manager is started."));
  }
}
