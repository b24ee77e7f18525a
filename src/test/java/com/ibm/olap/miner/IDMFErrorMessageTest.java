/*
 * Tests IDMFErrorMessage as a command-line program. Each case writes an error XML file into a
 * temporary folder, runs the class in a fresh JVM, and checks the exit code together with either
 * the destination file or the console output. Expected texts are read from the IDMFMessages and
 * IDMFError bundles rather than hard-coded.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IDMFErrorMessageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Console output of the latest run, with stdout and stderr merged and trimmed; run sets it and
	 * the assertions read it.
	 */
	private String out;

	// IDMFErrorMessage ends with System.exit, so it runs in a child JVM.
	private int run(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		// Uses the running JVM's java binary and class path, so the child sees the same classes
		// and resource bundles as the test.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("com.ibm.olap.miner.IDMFErrorMessage");
		for (String a : args)
			cmd.add(a);
		// Merging stderr into stdout and reading the stream fully before waitFor keeps the child
		// from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		out = new String(p.getInputStream().readAllBytes()).trim();
		return p.waitFor();
	}

	private String errorFile(int count, String... parms) throws Exception
	{
		// The declared count is written apart from the tags, so the two can disagree: errorFile(2,
		// "frob") declares 2 but writes one tag.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<deviation-detection-error-message message-id=\"8\">"
				+ "<parameter-list number-parameters=\"" + count + "\">");
		for (String p : parms)
			sb.append("<parameter name=\"" + p + "\"/>");
		sb.append("</parameter-list></deviation-detection-error-message>\n");
		File f = tmp.newFile();
		Files.write(f.toPath(), sb.toString().getBytes());
		return f.getPath();
	}

	@Test
	public void fileModeWritesMessageInBothArgumentOrders() throws Exception
	{
		String xml = errorFile(1, "frob");
		// For message id 8 with one parameter, the expected line is "E8: " followed by the bundle
		// text with {0} replaced by frob.
		String expected = "E8: " + ResourceBundle.getBundle("IDMFMessages").getString("8").replace("{0}", "frob");
		File dest1 = new File(tmp.getRoot(), "d1.txt");
		File dest2 = new File(tmp.getRoot(), "d2.txt");
		assertEquals(0, run(xml, "-file", dest1.getPath()));
		assertEquals(expected, new String(Files.readAllBytes(dest1.toPath())).trim());
		assertEquals(0, run("-file", dest2.getPath(), xml));
		assertEquals(expected, new String(Files.readAllBytes(dest2.toPath())).trim());
	}

	@Test
	public void badParameterCountExitsWithDiagnostic() throws Exception
	{
		String xml = errorFile(2, "frob");
		assertEquals(1, run(xml, "-file", new File(tmp.getRoot(), "d.txt").getPath()));
		assertTrue(out, out.contains("Number of parameter tags should be 2"));
	}

	@Test
	public void wrongArgumentsPrintUsage() throws Exception
	{
		// Two arguments without -file fit neither accepted order, so the only output is usage
		// message 10003.
		assertEquals(1, run("a", "b"));
		assertEquals(ResourceBundle.getBundle("IDMFError").getString("10003"), out);
	}
}
