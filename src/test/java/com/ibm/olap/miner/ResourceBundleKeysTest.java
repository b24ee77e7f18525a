/*
 * Reads the text of every .java file under src/main/java once, pulls message keys, numeric ids,
 * help names and image paths out of it with regular expressions, and checks each against its
 * resource bundle or file. readSources fills the shared buffer before any test runs. find collects
 * the first capture group of each match into a sorted set. assertResolve then fails on an empty
 * set or lists the keys whose predicate is false. Message and server texts must also parse as
 * MessageFormat patterns.
 */
package com.ibm.olap.miner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every key the code names resolves in its bundle. The keys are read from the sources under
 * src/main/java (the working directory is the project root).
 */
public class ResourceBundleKeysTest
{
	// Codes that reach the message bundles without a literal getMessage call: server and local
	// return codes, OLAP codes the callers show, status codes of the sts file.
	private static final String CODES = "2 3 4 5 6 7 9 100 111 121 160 172 230 231 233 250 251 270 350 "
		+ "390 391 392 500 506 507 508 509 510 511 1213 -999 1051005 1051012 1051030 1051032 1060001 1060044 4008 4009";
	// Kernel ids the code names and the local return code 8 (IDMFMessages), dialog texts (IDMFError).
	private static final String IDMF_CODES = "8 8114 8116 8118 8150 8160";
	private static final String IDMF_ERROR_CODES = "10001 10002 10003";

	private static final StringBuilder src = new StringBuilder();

	@BeforeClass
	public static void readSources() throws Exception
	{
		try (Stream<Path> files = Files.walk(Paths.get("src", "main", "java"))) {
			// The cast turns the stream into an Iterable so a plain loop can let readAllBytes
			// throw IOException; ISO-8859-1 maps every byte to a char, so no source encoding makes
			// decoding fail.
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
				src.append(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
		}
	}

	private static Set<String> find(String regex)
	{
		Set<String> keys = new TreeSet<String>();
		// Runs directly over the StringBuilder as a CharSequence.
		Matcher m = Pattern.compile(regex).matcher(src);
		while (m.find())
			keys.add(m.group(1));
		return keys;
	}

	private static void assertResolve(String bundle, Set<String> keys, Predicate<String> resolves)
	{
		// An empty set fails, so a pattern that no longer matches anything cannot pass silently.
		assertFalse("no keys found for " + bundle, keys.isEmpty());
		Set<String> missing = new TreeSet<String>();
		for (String k : keys)
			if (!resolves.test(k))
				missing.add(k);
		assertTrue(bundle + " lacks " + missing, missing.isEmpty());
	}

	private static boolean formats(String text)
	{
		try {
			// The constructor rejects malformed patterns, for example an unclosed brace as in
			// "{0", with IllegalArgumentException.
			new MessageFormat(text);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Test
	public void panelTexts()
	{
		assertResolve("OMComPanelText", find("getPanelText\\(\\s*\"([^\"]+)\""),
			k -> !OMComResource.getPanelText(k).startsWith("Unable to locate"));
		OMComResource.getBundleForOrientation(); // OMDummyText: throws when missing
	}

	@Test
	public void messages()
	{
		// Matches quoted or bare ids such as getMessage("123" or getMessageAndCheck(-999; the word
		// boundary ends the capture at the last digit.
		Set<String> ids = find("getMessage(?:AndCheck)?\\(\\s*\"?(-?\\d+)\\b");
		ids.addAll(find("\\bMSG_\\w+\\s*=\\s*\"(\\d+)\""));
		ids.addAll(find("new OMComSvrClientException\\(\\s*(-?\\d+)\\s*,"));
		ids.addAll(Arrays.asList(CODES.split(" ")));
		assertResolve("OMComMessages", ids, k -> {
			String text = OMComResource.getMessageAndCheck(k);
			return text != null && formats(text);
		});
	}

	@Test
	public void idmfMessages()
	{
		assertResolve("IDMFMessages", new TreeSet<String>(Arrays.asList(IDMF_CODES.split(" "))),
			k -> OMComResource.getMessageAndCheck(k) != null);
		assertResolve("IDMFError", new TreeSet<String>(Arrays.asList(IDMF_ERROR_CODES.split(" "))),
			k -> java.util.ResourceBundle.getBundle("IDMFError").containsKey(k));
	}

	@Test
	public void serverTexts()
	{
		assertResolve("OMSvrMessages", find("(?:printSvrText|getSvrText)\\(\\s*\"([^\"]+)\""),
			k -> !OMComResource.getSvrText(k).startsWith("Server message error") && formats(OMComResource.getSvrText(k)));
	}

	@Test
	public void lroLabels()
	{
		// Passes only when LoadLabels returns false.
		assertFalse("OMSvrLROMgr labels do not load", OMSvrLROMgr.LoadLabels());
	}

	@Test
	public void helpPages()
	{
		java.util.ResourceBundle help = java.util.ResourceBundle.getBundle("OMWinHelp");
		File dir = new File("arbor/docs/omhelp");
		// The method name is matched exactly as it is spelled in the sources; each help value is a
		// path relative to arbor/docs/omhelp under the working directory.
		assertResolve("OMWinHelp", find("dispalyHelp\\(\\s*\"([^\"]+)\""),
			k -> help.containsKey(k) && new File(dir, help.getString(k)).isFile());
	}

	@Test
	public void images()
	{
		assertResolve("images", find("\"(images/[^\"]+\\.gif)\""), k -> {
			javax.swing.ImageIcon icon = OMComSvrToolbox.getImageIcon(k);
			return icon != null && icon.getIconWidth() > 0;
		});
	}
}
