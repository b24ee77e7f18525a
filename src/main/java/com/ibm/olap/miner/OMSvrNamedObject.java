package com.ibm.olap.miner;

//*********************************************************************
/**
 * @semantics The common set of objects used for deviation and association analysis
 */
//*********************************************************************

abstract class OMSvrNamedObject
{
	String name = null;
	String path = null;
	private boolean lock = false;

	/**
	 * An optional object that holds attributes of the propositional predicate.
	 */
	public Object[] attrib = null;

	private java.io.File file = null;

	//ooooooooooooooooooooooooooooooooooo
	//	Constructor
	//ooooooooooooooooooooooooooooooooooo
	/**
	* Construct new object representation
	* @param inName The name of the object
	* @param inPath A supplementary path specification (i_dmap representation)
	*/
	public OMSvrNamedObject(String inName, String inPath)
		{
			name = new String(inName);
			if (inPath != null)
			{
				path = new String(inPath);
				file = new java.io.File(path);
			}
		}
		
	//ooooooooooooooooooooooooooooooooooo
	//	Constructor
	//ooooooooooooooooooooooooooooooooooo
	/**
	* Construct new object representation, using the name as the path
	* @param inName The name of the object
	*/
	public OMSvrNamedObject(String inName)
		{
			this(inName, inName);
		}
		
	//ooooooooooooooooooooooooooooooooooo
	//	Implementations
	//ooooooooooooooooooooooooooooooooooo
	public String GetName()
		{
			return name;
		}
		
	public String GetPath()
		{
			return path;
		}

	public void SetName(String inName)
		{
			name = inName;
		}

	public void SetPath(String inPath)
		{
			path = inPath;
			file = new java.io.File(path);
		}

	//	------------------------
	//	ATTENTION: is Exists cannot replace this method?
	//	------------------------
	public boolean IsFile()
		{
			return GetFile().isFile();
		}
	
	public boolean Exists()
	{
		if (GetFile() == null)
			return false;
		return GetFile().exists();
	}
	
		
	public java.io.File GetFile()
		{
			return file;
		}
		
	public long GetTimestamp()
		{
			if (! GetFile().exists())
				return 0;
			return GetFile().lastModified();
		}
		
	public synchronized void Lock()
		{
			lock = true;
		}
		
	public synchronized void Unlock()
		{
			lock = false;
		}
		
	public boolean IsLocked()
		{
			return lock;
		}
		
	//	** Only Analysis and SysLog file have names different than internal names
	//	** with special characters like whitespaces.
	public boolean Rename(String newname)
		{
			if (GetFile() == null)
				return false;
				
			String path = GetPath();
			String name = GetName();
			String newpath;
			
			newpath = path.substring(0, path.length() - name.length()) + newname;
			if (GetFile().renameTo(new java.io.File(newpath)))
			{
				SetName(newname);
				SetPath(newpath);
				return true;
			}
			return false;
		}

	public abstract void CreateOnDisk() throws java.io.IOException;
	public abstract void RemoveFromDisk() throws java.io.IOException;
}
