/*
 * Runs OMCmdLine scripts and OMRunDef child processes against MinerTestServer and checks their
 * output and effects. cmdLine writes a script, runs OMCmdLine.main on it and returns the output
 * file, and after cuts one command's reply out of that file. The def.xml written in setUp feeds
 * every definition and run. Results are cross-checked through the class's logged-in api, and LROs
 * through a direct OLAP session in lros.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of OMCmdLine (script in, output file out) and OMRunDef (child process) against the test server. */
public class OMCmdLineTest {
    static final String LOGIN = "login Local-Host sample_user password";
    static File dir, defFile;
    static OMCltApi api;

    /**
     * One dimension element with a single member; setUp chains five of them to match
     * number-dimensions.
     */
    static String dim(String name, String type, String member) {
        return "<dimension name=\"" + name + "\" type=\"" + type + "\"><member member-name=\"" + member + "\"/></dimension>\n";
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // One login for the whole class, used to prepare runs and to check what the scripts did.
        api = MinerTestServer.login();
        dir = Files.createTempDirectory("cmdline").toFile();
        defFile = new File(dir, "def.xml");
        MinerTestServer.write(defFile, "<?xml version=\"1.0\"?>\n<deviation-detection-interface subject-application=\"Demo\""
            + " subject-database=\"Basic\" target-limit=\"5\" version=\"1.0\" description=\"d\" hierarchy=\"On\">\n"
            + "<dimension-table number-dimensions=\"5\">\n" + dim("Year", "include", "Year") + dim("Measures", "measure", "Sales")
            + dim("Product", "include", "Product") + dim("Market", "include", "Market") + dim("Scenario", "select", "Actual")
            + "</dimension-table>\n</deviation-detection-interface>\n");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        try {
            api.Logout();
        } catch (OMComSvrClientException e) {
        }
        MinerTestServer.delete(dir.toPath());
    }

    /** Runs OMCmdLine.main on a script of these lines and returns its output file. */
    static String cmdLine(String... lines) throws Exception {
        File in = new File(dir, "script.txt"), out = new File(dir, "out.txt");
        // quit is appended so OMCmdLine.main reaches the end of the script and returns.
        Files.write(in.toPath(), Arrays.asList(cat(lines, "quit")));
        // The standard streams and SILENT are saved so that, whatever main leaves in place, the
        // finally block puts them back for later tests.
        InputStream sin = System.in;
        PrintStream sout = System.out;
        boolean silent = OMSvrDisplayOutput.SILENT;
        try {
            OMCmdLine.main(new String[] { in.getPath(), out.getPath() });
        } finally {
            // The streams in place after main are closed before the saved ones return, so the
            // output file is read only after they are closed.
            System.in.close();
            System.out.close();
            System.setIn(sin);
            System.setOut(sout);
            OMSvrDisplayOutput.SILENT = silent;
        }
        return new String(Files.readAllBytes(out.toPath()));
    }

    /** What the command printed: the text after its echo up to the next prompt. */
    static String after(String out, String cmd) {
        int i = out.indexOf("[execute] " + cmd + "\n");
        assertTrue(cmd + " not run:\n" + out, i >= 0);
        // Matches the first echo of cmd; 11 is the length of "[execute] " plus the newline, so i
        // lands on the first character the command printed.
        i += cmd.length() + 11;
        // If the next prompt follows at once, the command printed nothing and j = i - 1 yields an
        // empty string; otherwise the text runs to the newline before the next "> ", or to the
        // end. Example: the echo of quit now is followed by quit/exit, a newline and "> ", so
        // quit/exit with its newline is returned.
        int j = out.startsWith("> ", i) ? i - 1 : out.indexOf("\n> ", i);
        return out.substring(i, j < 0 ? out.length() : j + 1);
    }

    static String runToEnd(String def) throws Exception {
        // Stores def.xml as def's definition and starts it; the result file is listed straight
        // after StartRun, so the call with these flags is relied on to return once the run has
        // ended.
        api.CreateRunFile("Demo", "Basic", def, "xml", defFile.getPath());
        api.StartRun("Demo", "Basic", def, true, false);
        return (String) api.ListRunResFiles("Demo", "Basic", def).message[0];
    }

    static int lros(String def) throws Exception {
        // Opens a separate OLAP session to count, on Demo/Basic, the LRO cells whose last field
        // names def as Source.
        OMJniOlapApi olap = new OMJniOlapApi();
        olap.Init();
        olap.Login("localhost", MinerTestServer.USER, MinerTestServer.PASSWORD);
        olap.SetActive("Demo", "Basic");
        int n = 0;
        for (String[] cell : olap.ListAllLROCells())
            if (cell[cell.length - 1].contains("Source: " + def + "***")) n++;
        olap.Terminate();
        return n;
    }

    static int runDef(String[] out, String... args) throws Exception {
        return OMCmdLineParsingTest.runMain(dir, null, out, "OMRunDef", args);
    }

    @Test
    public void sessionAndListings() throws Exception {
        // after matches the first listapps, the one sent before login, and so expects OM2.
        String out = cmdLine("listapps", LOGIN, "listapps", "listdbs Demo", "listolapservers", "logout", "listdbs Demo", "exit", "listapps");
        assertTrue(out, after(out, "listapps").contains("[OM2]"));
        assertTrue(out, after(out, LOGIN).startsWith("RC = 0"));
        assertTrue(out, out.contains("[execute] listapps\nRC = 0\nMSG= \n     Demo\n"));
        assertTrue(out, out.contains("[execute] listdbs Demo\nRC = 0\nMSG= \n     Basic\n     Basic2\n"));
        assertTrue(out, after(out, "listolapservers").contains("Local-Host"));
        assertTrue(out, after(out, "logout").startsWith("RC = 0"));
        // indexOf alone would find the first listdbs Demo, so contains checks the second one, sent
        // after logout.
        assertTrue(out, out.contains("[execute] listdbs Demo\nEXCEPTION RC      = 2"));
    }

    @Test
    public void definitionJobs() throws Exception {
        File got = new File(dir, "got.xml");
        // createdef uploads defFile, getdef downloads it to got, and the copy is renamed before
        // listdefs, so only cl_def and cl_ren should be listed; deletedef then removes cl_ren.
        String out = cmdLine(LOGIN, "createdef Demo Basic cl_def " + defFile, "getdef Demo Basic cl_def " + got,
            "copydef Demo Basic cl_def cl_copy", "renamedef Demo Basic cl_copy cl_ren", "listdefs Demo Basic",
            "deletedef Demo Basic cl_ren");
        assertTrue(out, after(out, "createdef Demo Basic cl_def " + defFile).startsWith("RC = 0"));
        assertEquals(Files.readAllLines(defFile.toPath()), Files.readAllLines(got.toPath()));
        String defs = after(out, "listdefs Demo Basic");
        assertTrue(out, defs.contains(" cl_def\n") && defs.contains(" cl_ren\n") && !defs.contains("cl_copy"));
        List<Object> left = Arrays.asList(api.ListRun("Demo", "Basic").message);
        assertTrue(left.toString(), left.contains("cl_def") && !left.contains("cl_ren"));
    }

    @Test
    public void runJobs() throws Exception {
        api.CreateRunFile("Demo", "Basic", "cl_run", "xml", defFile.getPath());
        String out = cmdLine(LOGIN, "startrun Demo Basic cl_run", "listruns");
        assertEquals("RC = 0\nMSG= \n", after(out, "startrun Demo Basic cl_run"));
        assertTrue(out, after(out, "listruns").contains("cl_run, started at "));
        // Waits up to 30 s (300 x 100 ms) for the server's kernel_runs to empty before reading
        // results.
        for (int i = 0; i < 300 && !MinerTestServer.mgr().kernel_runs.isEmpty(); i++) Thread.sleep(100);
        String res = (String) api.ListRunResFiles("Demo", "Basic", "cl_run").message[0];
        File got = new File(dir, "res.txt");
        out = cmdLine(LOGIN, "getrunstatus Demo Basic cl_run", "listdefs Demo Basic", "getresult Demo Basic cl_run " + res + " " + got,
            "stoprun Demo Basic cl_run", "deleteresult Demo Basic cl_run " + res, "listresults Demo Basic cl_run");
        String sts = after(out, "getrunstatus Demo Basic cl_run");
        // The status is expected to open with message 4008, include 8150 and close with the 4009
        // end line.
        assertTrue(out, sts.startsWith("4008: [OM4008]") && sts.contains("\n8150: [OM8150]") && sts.endsWith("\n4009: [OM4009]  The analysis has ended.\n"));
        assertTrue(out, after(out, "listdefs Demo Basic").contains(" cl_run\n"));
        List<String> lines = Files.readAllLines(got.toPath());
        // The downloaded result has seven lines: the first holds 3 and the second the column
        // header.
        assertEquals(7, lines.size());
        assertEquals("3", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("Year Product Market Scenario Sales @Expected"));
        assertTrue(out, after(out, "stoprun Demo Basic cl_run").contains("[OM250]"));
        assertTrue(out, after(out, "deleteresult Demo Basic cl_run " + res).startsWith("RC = 0"));
        assertEquals("RC = 0\nMSG= \n", after(out, "listresults Demo Basic cl_run"));
    }

    @Test
    public void lroJobs() throws Exception {
        // Each step is checked by counting LRO cells directly in OLAP: 5 after creating, 0 after
        // deleting by result file, still 5 after creating twice, 0 after deleting all of the
        // definition's, and 0 after deleting by application and database.
        String res = runToEnd("cl_lro");
        String create = "createlro Demo Basic cl_lro " + res;
        cmdLine(LOGIN, create);
        assertEquals(5, lros("cl_lro"));
        cmdLine(LOGIN, "deletelro Demo Basic cl_lro " + res);
        assertEquals(0, lros("cl_lro"));
        cmdLine(LOGIN, create, create);
        assertEquals(5, lros("cl_lro"));
        cmdLine(LOGIN, "deletelro Demo Basic cl_lro");
        assertEquals(0, lros("cl_lro"));
        cmdLine(LOGIN, create);
        String out = cmdLine(LOGIN, "deletelro Demo Basic", "deletelro Demo");
        assertEquals(0, lros("cl_lro"));
        assertEquals(OMCmdLine._CLP_HELP_MSG_DELETELRO + "\n", after(out, "deletelro Demo"));
    }

    @Test
    public void usageAndUnknownCommand() throws Exception {
        // None of these lines logs in; each has a wrong argument count, and too many (listresults
        // with a file, quit now) is refused just like too few.
        String out = cmdLine("getdef Demo Basic d", "listresults Demo Basic d out.txt", "getrunstatus", "quit now", "frobnicate");
        assertEquals("getdef <app> <db> <mining def> <local file>\n", after(out, "getdef Demo Basic d"));
        assertEquals("listresults <app> <db> <mining def>\n", after(out, "listresults Demo Basic d out.txt"));
        assertEquals("getrunstatus <app> <db> <mining def>\n", after(out, "getrunstatus"));
        assertEquals("quit/exit\n", after(out, "quit now"));
        String help = after(out, "frobnicate");
        assertTrue(help, help.startsWith("Unknown command: frobnicate\n") && help.contains("\ncreatedef <app> <db>")
            && help.endsWith("\nquit/exit\n"));
    }

    @Test
    public void runDefStartsAndStops() throws Exception {
        String[] out = new String[1];
        String[] login = { "-login", "Local-Host", "sample_user", "password" };
        api.CreateRunFile("Demo", "Basic", "rd_run", "xml", defFile.getPath());
        File log = new File(dir, "rundef.out");
        // With -createlro and -output the child writes its messages to log; exit 0, OM5018 and
        // OM5021 there, one result file and 5 LROs are expected.
        assertEquals(0, runDef(out, cat(login, "-start", "Demo", "Basic", "rd_run", "-createlro", "-output", log.getPath())));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("[OM5018]") && text.contains("[OM5021]"));
        assertEquals(1, api.ListRunResFiles("Demo", "Basic", "rd_run").message.length);
        assertEquals(5, lros("rd_run"));
        String port = Integer.toString(MinerTestServer.mgr().config.GetPort());
        // The harness port is passed with -use; -mode background is expected to print OM5017 and
        // exit 0.
        assertEquals(0, runDef(out, cat(login, "-use", "localhost", port, "-start", "Demo", "Basic", "rd_run", "-mode", "background")));
        assertTrue(out[0], out[0].contains("[OM5017]"));
        assertEquals(0, runDef(out, cat(login, "-stop", "Demo", "Basic", "rd_run")));
        assertTrue(out[0], out[0].contains("[OM5019]") && !out[0].contains("[OM5020]"));
    }

    @Test
    public void runDefErrorExits() throws Exception {
        String[] out = new String[1];
        String[] stop = { "-stop", "Demo", "Basic", "rd_none" };
        // Exit codes by failure: no server on port 1 gives 2 with OM5016, a wrong password 3,
        // stopping the unknown rd_none 4 with OM3 in the detail, and an -output file in a missing
        // directory 5 with OM5023.
        assertEquals(2, runDef(out, cat(new String[] { "-login", "Local-Host", "sample_user", "password", "-use", "localhost", "1" }, stop)));
        assertTrue(out[0], out[0].contains("[OM5016]"));
        assertEquals(3, runDef(out, cat(new String[] { "-login", "Local-Host", "sample_user", "wrong" }, stop)));
        assertTrue(out[0], out[0].contains("[OM5020]") && out[0].contains("1051005"));
        assertEquals(4, runDef(out, cat(new String[] { "-login", "Local-Host", "sample_user", "password" }, stop)));
        assertTrue(out[0], out[0].contains("[OM5020]") && out[0].contains("[OM3]"));
        File bad = new File(dir, "no/such/dir");
        assertEquals(5, runDef(out, cat(new String[] { "-login", "Local-Host", "sample_user", "password", "-output", bad.getPath() }, stop)));
        assertTrue(out[0], out[0].contains("[OM5023]"));
    }

    static String[] cat(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
