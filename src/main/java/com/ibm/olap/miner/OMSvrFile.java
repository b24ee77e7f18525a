/*
 * Wraps one UTF-8 text file on disk as a list of lines, with the line count cached in length. The
 * constructor counts lines when the file exists. ReadContent returns every line, WriteContent
 * overwrites the file with one element per line, and Copy writes the same lines to a file with
 * another name in the same folder. Name and path handling come from OMSvrNamedObject.
 */
package com.ibm.olap.miner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

//***************************************************************
//*                                                             *
//* Description:                                                *
//*                                                             *
//*      Represents a meta-data file.                           *
//*                                                             *
//***************************************************************
class OMSvrFile extends OMSvrNamedObject
{
    /**
     * Set by the constructor and GetNumberOfLines; it stays 0 for a missing or unreadable file,
     * and WriteContent does not update it.
     */
    public int length;

	OMSvrFile(String name, String path)
	{
        super(name, path);
        length = 0;
        // Counting errors are ignored here, leaving length at 0.
        if(Exists())
        try
        {
            GetNumberOfLines();
        }
        catch(IOException e)
        {
        }
    }

    OMSvrFile(String name)
    {
        // Uses the name as the path as well.
        this(name, name);
    }

    public int GetNumberOfLines()
    throws IOException
    {
        File f = GetFile();
        BufferedReader dis = null;
        int result = 0;
        try
        {
          dis = new BufferedReader(
				new InputStreamReader ( new FileInputStream (f), "UTF-8"));
          String line = null;
          // readLine strips line terminators and still counts a last line that has none, so "a\nb"
          // counts as 2.
          while ((line = dis.readLine ()) != null)
            result++;
          dis.close();
        }
        catch(IOException ex)
        {
          // The reader is closed before the exception is rethrown; on success it is closed inside
          // the try.
          if(dis != null) dis.close();
          throw ex;
        }
        length = result;
        return result;
    }

    public String[] ReadContent()
    throws IOException
    {
        File f = GetFile();
        BufferedReader dis = null;
        // Directories and missing paths are rejected before any stream is opened.
        if(!f.isFile())
          throw new IOException("ReadContent: Is not a file.");

        try
        {
          dis = new BufferedReader(
				new InputStreamReader ( new FileInputStream (f), "UTF-8"));
          Vector result = new Vector(0,1);
          String line = null;
          while ((line = dis.readLine ()) != null)
            result.add(line);
          dis.close();
          String[] str = new String[result.size()];
          for(int i = 0; i < result.size(); i++)
              str[i] = (String)result.elementAt(i);
          return str;
        }
        catch(IOException ex)
        {
          if(dis != null) dis.close();
          throw ex;
        }
    }

    public void WriteContent(String[] block)
    throws IOException
    {
      BufferedWriter out = null;
        File f = GetFile();
        // The file must already exist, so callers run CreateOnDisk first, as CreateRunFile and
        // Copy do.
        if(!f.exists())
          throw new IOException("WriteContent: Does not exist.");
        if(!f.isFile())
          throw new IOException("WriteContent: Is not a file.");
        try
        {
          // FileOutputStream truncates existing content, so earlier lines are replaced rather than
          // appended to.
          out = new BufferedWriter(
				new OutputStreamWriter( new FileOutputStream( f ), "UTF-8"));
            // One element a line, as ReadContent reads them back.
            for(int i = 0; i < block.length; i++) {
                out.write(block[i]);
                // newLine writes the platform line separator; readLine accepts any of the common
                // separators.
                out.newLine();
            }
          out.flush();
       } catch(IOException ex) { throw ex; }
        finally {
            if(out != null) out.close();
       }
    }

    public boolean Copy(String name)
    {
       String oldpath = GetPath();
       String oldname = GetName();
       // Replaces the trailing name in the path: a path of "d/run/a.res" with name "a.res", copied
       // as "b.res", gives "d/run/b.res". The path must end with the current name.
       String newpath = oldpath.substring(0, oldpath.length()-oldname.length()) + name;
       OMSvrFile target = new OMSvrFile(name,newpath);
       try
       {
          String[] block = this.ReadContent();
          target.CreateOnDisk();
          target.WriteContent(block);
          // Returns false on any IOException from reading, creating or writing.
          return true;
       }
       catch(IOException ex)
       {
       }
       return false;
    }

    public void CreateOnDisk()
    throws IOException
    {
        File f = GetFile();
        // An existing file is left as it is, content included.
        if(!f.exists())
            f.createNewFile();
    }

    public void RemoveFromDisk()
    throws IOException
    {
        File f = GetFile();
        f.delete();
    }

    public void GetAttrib()
	 throws IOException
    {

    }

}
