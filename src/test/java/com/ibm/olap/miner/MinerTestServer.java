package com.ibm.olap.miner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test harness: the real mining server (OMSvrConnMgr) in the test process, started once per JVM
 * on first use, on a free port.
 *
 * The pom's surefire section sets ARBORPATH (${buildDir}/test-arbor) and OLAP_STANDIN_HOME
 * (${buildDir}/standin-home), the stand-ins on java.library.path and PATH. On first use both
 * folders are emptied, stubs/olap/data is copied to OLAP_STANDIN_HOME, and $ARBORPATH/bin gets an
 * OMServer.cfg (alias Local-Host, power_user CALC, data in $ARBORPATH/data) and an OMClient.cfg
 * naming the server's port, so clients that read OMClient.cfg find it too.
 *
 *   OMCltApi api = MinerTestServer.login();   // logged in and connected as sample_user
 *   OMCltApi raw = MinerTestServer.client();  // handshake done, not logged in
 *   MinerTestServer.mgr()                     // the running server: config, om_data, kernel_runs
 *   MinerTestServer.logout(api);              // when done (ends the server's session)
 */
class MinerTestServer {
  static final String ALIAS = "Local-Host", USER = "sample_user", PASSWORD = "password";

  private static OMSvrConnMgr mgr;

  static synchronized OMSvrConnMgr mgr() throws IOException {
    if (mgr != null) return mgr;
    File arbor = new File(System.getenv("ARBORPATH"));
    File home = new File(System.getenv("OLAP_STANDIN_HOME"));
    copy(new File("stubs/olap/data").toPath(), home.toPath());
    delete(arbor.toPath());
    new File(arbor, "bin").mkdirs();
    new File(arbor, "data").mkdirs();
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    write(new File(arbor, "bin/OMServer.cfg"), serverCfg(port, arbor, ""));
    write(new File(arbor, "bin/OMClient.cfg"), "<?xml version=\"1.0\"?>\n<client>\n"
        + " <olap_miner_server value=\"localhost\"/>\n <port value=\"" + port + "\"/>\n</client>\n");
    mgr = new OMSvrConnMgr();
    mgr.start();
    OMSvrServer.conn_mgr = mgr;
    return mgr;
  }

  /** An OMServer.cfg for the given port and ARBORPATH; settings in extra win over the ones here. */
  static String serverCfg(int port, File arbor, String extra) {
    return "<?xml version=\"1.0\"?>\n<server>\n" + extra + " <port value=\"" + port + "\"/>\n"
        + " <olap_server alias=\"" + ALIAS + "\" address=\"localhost\"/>\n"
        + " <serverlog path=\"" + new File(arbor, "OMServer.log") + "\" verbose=\"LOW\"/>\n"
        + " <data_dir path=\"" + new File(arbor, "data") + "\"/>\n"
        + " <power_user value=\"CALC\"/>\n <kernel_debug value=\"off\"/>\n"
        + " <kernel_hierarchy value=\"on\"/>\n</server>\n";
  }

  static OMCltApi client() throws IOException {
    return new OMCltApi("localhost", mgr().config.GetPort());
  }

  static OMCltApi login() throws Exception {
    OMCltApi api = client();
    api.Login(ALIAS, USER, PASSWORD);
    api.Connect();
    return api;
  }

  /** Logout ends the session; the server answers it with -999, which OMCltApi throws. */
  static void logout(OMCltApi api) {
    try { api.Logout(); } catch (OMComSvrClientException e) { }
  }

  static void write(File f, String text) throws IOException {
    try (FileWriter w = new FileWriter(f)) { w.write(text); }
  }

  static void delete(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
    }
  }

  static void copy(Path from, Path to) throws IOException {
    delete(to);
    try (Stream<Path> s = Files.walk(from)) {
      for (Path q : (Iterable<Path>) s::iterator) Files.copy(q, to.resolve(from.relativize(q)));
    }
  }
}
