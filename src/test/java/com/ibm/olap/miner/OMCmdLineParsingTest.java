/*
 * Checks command-line parsing with no server: OMComLineParser.ParseLine on script lines and
 * OMRunDef.ParseArg on switch lists, each judged by the [OMnnnn] code that opens its error
 * message. runMain, which OMCmdLineTest reuses, runs a main in a child JVM so exit codes and
 * console output can be checked.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Command-line parsing of OMCmdLine (OMComLineParser) and OMRunDef, no server needed. */
public class OMCmdLineParsingTest {

    /** Runs main of the class in a child JVM in dir; returns the exit code, out[0] = stdout and stderr. */
    static int runMain(File dir, Map<String, String> env, String[] out, String cls, String... args) throws Exception {
        // The child reuses this JVM's java binary, library path and class path, so it loads the
        // same classes and native code as the test.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), "com.ibm.olap.miner." + cls));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        if (env != null) pb.environment().putAll(env);
        // Output goes to a file rather than a pipe, so the child cannot stall on an unread pipe
        // while waitFor blocks.
        File log = File.createTempFile("child", ".out");
        pb.redirectOutput(log);
        Process p = pb.start();
        int rc = p.waitFor();
        out[0] = new String(Files.readAllBytes(log.toPath()));
        log.delete();
        return rc;
    }

    /**
     * Returns the message ParseArg throws, or null when the switches parse; a caller's startsWith
     * then fails with NullPointerException.
     */
    private static String parseError(String... args) {
        try {
            new OMRunDef().ParseArg(args);
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void lineParserSplitsOnBlanksAndCommasAndJoinsQuotes() throws Exception {
        OMComLineParser p = new OMComLineParser();
        assertEquals(Arrays.asList("login", "Local-Host", "u", "pw"), p.ParseLine("login  Local-Host,u , pw"));
        // Quotes of either kind keep blanks and commas inside one token and join with the text
        // around them, so a"b c"d gives ab cd.
        assertEquals(Arrays.asList("getdef", "My App", "a,b", "ab cd"), p.ParseLine("getdef \"My App\" 'a,b' a\"b c\"d"));
        // leading blanks and commas are skipped like any other separator
        assertEquals(Arrays.asList("listdbs", "Demo"), p.ParseLine(" , listdbs Demo"));
        // an unterminated quote keeps the tokens read before it
        assertEquals(Arrays.asList("listdbs"), p.ParseLine("listdbs \"Demo"));
        assertEquals(0, p.ParseLine("").size());
    }

    @Test
    public void lineParserTakesABackslashedCharacterAsItIs() throws Exception {
        OMComLineParser p = new OMComLineParser();
        // The literal holds my\ def a\,b \"q x; a backslash makes the next blank, comma or quote
        // an ordinary character, giving my def, a,b and "q.
        assertEquals(Arrays.asList("createdef", "my def", "a,b", "\"q", "x"), p.ParseLine("createdef my\\ def a\\,b \\\"q x"));
    }

    @Test
    public void runDefSwitchErrors() {
        // Expected codes: no switches OM5000, too few arguments OM5001, non-numeric port OM5004,
        // unknown -mode value OM5007, unknown switch OM5010, no -login OM5011, -start with -stop
        // OM5012, -mode or -createlro with -stop OM5013, no action OM5014, -login twice OM5024.
        String[] login = { "-login", "Local-Host", "u", "p" };
        assertTrue(parseError().startsWith("[OM5000]"));
        assertTrue(parseError("-login", "a", "u").startsWith("[OM5001]"));
        assertTrue(parseError("-use").startsWith("[OM5001]"));
        assertTrue(parseError("-login", "a", "u", "p", "-use", "h", "x").startsWith("[OM5004]"));
        assertTrue(parseError("-mode", "fast").startsWith("[OM5007]"));
        assertTrue(parseError("-begin").startsWith("[OM5010]"));
        assertTrue(parseError("-stop", "A", "D", "R").startsWith("[OM5011]"));
        assertTrue(parseError(cat(login, "-start", "A", "D", "R", "-stop", "A", "D", "R")).startsWith("[OM5012]"));
        assertTrue(parseError(cat(login, "-stop", "A", "D", "R", "-mode", "background")).startsWith("[OM5013]"));
        assertTrue(parseError(cat(login, "-stop", "A", "D", "R", "-createlro")).startsWith("[OM5013]"));
        assertTrue(parseError(login).startsWith("[OM5014]"));
        assertTrue(parseError(cat(login, "-login", "a", "u", "p")).startsWith("[OM5024]"));
    }

    @Test
    public void runDefUseWithoutPortTakesTheDefaultPort() throws Exception {
        OMRunDef def = new OMRunDef();
        // A switch right after the -use host leaves the port at its default.
        def.ParseArg(new String[] { "-login", "a", "u", "p", "-use", "h", "-start", "A", "D", "R", "-mode", "background", "-createlro" });
        assertEquals("h", def.om_server);
        assertEquals(OMSvrConnMgr.DEFAULT_PORT, def.om_port);
        assertFalse(def.foreground);
        assertTrue(def.createlro);
        def = new OMRunDef();
        def.ParseArg(new String[] { "-login", "a", "u", "p", "-use", "h", "2001", "-stop", "A", "D", "R" });
        assertEquals(2001, def.om_port);
    }

    @Test
    public void runDefParameterErrorExitsWithOne() throws Exception {
        String[] out = new String[1];
        // -stop with two of its three names must make the child exit 1 and print OM5015, the
        // OM5001 detail and the usage text.
        assertEquals(1, runMain(new File("."), null, out, "OMRunDef", "-login", "a", "u", "p", "-stop", "A", "D"));
        assertTrue(out[0], out[0].contains("[OM5015]") && out[0].contains("[OM5001]") && out[0].contains("-login <olap alias>"));
    }

    private static String[] cat(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
