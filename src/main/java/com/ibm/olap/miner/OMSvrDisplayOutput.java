/*
 * Prints text as a bordered, fixed-width table to standard output and optionally to OMSvrSyslog.
 * Every public printing method returns at once unless enableDisplay is true. print and println
 * copy output to the syslog when tee_to_log is set and skip the console when SILENT is set. Each
 * item is split by BreakString into chunks no wider than the table and printed as a row "|" +
 * padded text + "|", between separator lines of "+", dashes and "+".
 */
package com.ibm.olap.miner;

import java.util.Vector;

// implement methods to display information on terminal screen
public class OMSvrDisplayOutput
{
    /**
     * Inner width of a row; borders add two characters, so a printed line is 78 characters wide.
     */
    public static final int default_width = 76;
    /**
     * These flags are static and shared by every caller in the process.
     */
    public static boolean SILENT = false;
    public static boolean tee_to_log = false;
	public static boolean enableDisplay = false;
    //**********************************************************************
    //
    // Description:
    //  Display a list of items in a table (with borders)
    //
    //**********************************************************************
    public static void PrintTextTable (Object[] list, int width)
    {
		if (!enableDisplay)
			return;
        PrintTableSeparator(width);
        PrintTextList(list, width);
        PrintTableSeparator(width);
    }

    public static void PrintTextTable (Object[] list)
    {
		if (!enableDisplay)
			return;
        PrintTextTable(list, default_width);
    }

    public static void PrintTextTable (Vector list)
    {
		if (!enableDisplay)
			return;
        PrintTableSeparator(default_width);
        PrintTextList(list, default_width);
        PrintTableSeparator(default_width);
    }


    //**********************************************************************
    //
    // Description:
    //      Display a list of items as bordered, space-padded table rows
    //
    //**********************************************************************
    public static void PrintTextList (Object[] list, int width)
    {
		if (!enableDisplay)
			return;
        for (int i = 0; i < list.length; i++)
        {
            // Items are broken before printing, so embedded newlines become separate rows.
            Vector vec = BreakString(list[i].toString(), width);
            PrintTextList(vec, width);
        }
    }

    public static void PrintTextList (Object[] list)
    {
		if (!enableDisplay)
			return;
        PrintTextList(list, default_width);
    }

    public static void PrintTextList (Vector vec, int width)
    {
		if (!enableDisplay)
			return;
        if (vec == null)
            return;
        for (int i = 0; i < vec.size(); i++)
        {
            // Entries wider than the table are broken and printed through a recursive call; the
            // resulting chunks are at most width long, so the recursion ends one level down.
            if (vec.elementAt(i).toString().length() > width)
            {
                Vector aVec = BreakString(vec.elementAt(i).toString(), width);
                PrintTextList(aVec, width);
            }
            else
            {
                print("|");
                PrintFixWidth(vec.elementAt(i).toString(), width);
                println("|");
            }
        }
    }

    public static void PrintTextList (Vector vec)
    {
		if (!enableDisplay)
			return;
        PrintTextList(vec, default_width);
    }

    public static void PrintTableSeparator (int width)
    {
		if (!enableDisplay)
			return;
        print("+");
        // Width 3 gives the separator "+---+".
        PrintFixChar(width, "-");
        println("+");
    }

    public static void PrintTableSeparator ()
    {
		if (!enableDisplay)
			return;
        PrintTableSeparator(default_width);
    }

    public static void PrintFixWidth (String data, int width)
    {
		if (!enableDisplay)
			return;
        if (data != null)
        {
            // Longer text is cut to width, and shorter text is padded with spaces, so "ab" at
            // width 4 prints "ab  "; null prints "---" padded the same way.
            if (data.length() > width)
            {
                print(data.substring(0, width));
            }
            else
            {
                print(data);
                PrintFixChar(width - data.length(), " ");
            }
        }
        else
            PrintFixWidth("---", width);
    }

    public static void PrintFixChar (int width, String data)
    {
		if (!enableDisplay)
			return;
        // A zero or negative width prints nothing.
        for (int i = 0; i < width; i++)
        {
            print(data);
        }
    }

    public static void main (String[] args)
    {
        // Demo of a header table and three rows at width 30; output appears only when
        // enableDisplay is true.
        PrintTableSeparator(30);
        PrintTextList(new String[] {"Applications"}, 30);
        PrintTableSeparator(30);
        PrintTextList(new String[] {"ABC", "ABCD", "ABCDEF"}, 30);
        PrintTableSeparator(30);
    }

    public static Vector BreakString (String S, int width)
    {
        Vector vec = new Vector(0,1);
        int i = 0;
        StringBuffer sb = new StringBuffer();
        // A null string or a width of zero or less returns an empty Vector.
        if ((S != null) && (width > 0))
        {
            for (i = 0; i < S.length(); i++)
            {
                char c = S.charAt(i);
                // Carriage returns are dropped, so Windows line endings break lines the same way
                // as a bare newline.
                if (c == '\r')
                {
                    // do nothing - ignore
                }
                else if (c == '\n')
                {
                    // A newline always ends a line, even an empty one: "abc\n" at width 3 gives
                    // ["abc", ""] because the chunk was already emitted at the width.
                    vec.add(sb.toString());
                    sb.delete(0, sb.length());
                }
                else
                {
                    sb.append(c);
                    // Worked case: "abcdefg\nhi" at width 3 gives ["abc", "def", "g", "hi"].
                    if (sb.length() == width)
                    {
                        vec.add(sb.toString());
                        sb.delete(0, sb.length());
                    }
                }
            }
            if (sb.length() > 0)
                vec.add(sb.toString());
            return vec;
        }
        else
            return vec;
    }

    public static Vector BreakString (String S)
    {
        return OMSvrDisplayOutput.BreakString(S, default_width);
    }

    private static void print(String s)
    {
		if (!enableDisplay)
			return;
        // The log copy is written before the SILENT check, so silencing the console still leaves
        // the log output.
        if (tee_to_log)
            OMSvrSyslog.Write(s);
        if (SILENT)
            return;
        System.out.print(s);
    }

    private static void println(String s)
    {
		if (!enableDisplay)
			return;
        if (tee_to_log)
            OMSvrSyslog.Write(s + "\n");
        if (SILENT)
            return;
        System.out.println(s);
    }

}
