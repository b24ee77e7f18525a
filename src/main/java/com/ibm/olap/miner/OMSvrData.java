/*
 * Keeps an in-memory tree of OMSvrFolder objects, nested root, server, application, database and
 * run, with OMSvrFile entries inside run folders, and mirrors it in directories on disk. Load
 * either reads an existing root from disk or creates it. Get methods walk the tree one level per
 * name and return null as soon as a level is missing. Add methods reuse those lookups and create
 * any missing level in memory and then on disk. Delete and SyncData methods find the parent or
 * target folder and remove a child or reload it from disk. AddServer, AddApp, AddDb and SyncData
 * lock this object, while AddRun, CreateRunFile and DeleteRunFile lock the parent folder instead.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

//***************************************************************
//*                                                             *
//* Description:                                                *
//*                                                             *
//*      Provides an interface for the coordination of          *
//*      metadata (meta-data) and raw data on disk.			*
//*                                                             *
//*                                                             *
//* Interfaces:                                                 *
//*      Load                                                   *
//*                                                             *
//*                                                             *
//***************************************************************
class OMSvrData
{
    /**
     * Folder name used for the root by the path constructor and by Load's fallback.
     */
    public final static String data_dir = "om_data";


    /**
     * Root of the tree; every query, add and delete starts from it.
     */
    OMSvrFolder root;


	/**
	 * Builds a root named "cache" with a null path, unlike the path constructor, which gives the
	 * root a real directory.
	 */
	OMSvrData ()
	{
        root = null;
        root = new OMSvrFolder("cache",null);
    }

    OMSvrData (String path)
    {
        root = null;
        // Example: path "/srv" gives a root path of "/srv" + File.separator + "om_data", so
        // "/srv/om_data" on Unix.
        root = new OMSvrFolder(data_dir,path + File.separator + data_dir);
    }

    public void Load()
    throws IOException
    {
       // The fallback applies only when root is null at call time; it then uses "om_data" as both
       // name and path, which is relative to the working directory.
       if(root == null)
          root = new OMSvrFolder(data_dir,data_dir);
        try
        {
            // An existing directory is read into the tree; otherwise an empty one is created, so
            // Load succeeds on a first run.
            if(root.Exists())
                root.LoadFromDisk();
            else
                root.CreateOnDisk();
        }
        catch (IOException e)
        {
            throw e;
        }
    }


    // -------------------------------------------------
    //  Queries
    // -------------------------------------------------

    public OMSvrFolder GetServerFolder(String server)
    {
        // Children of root are cast to OMSvrFolder; any other subtype at this level would raise
        // ClassCastException.
        return (OMSvrFolder)root.QueryByName(server);
    }

    public OMSvrFolder GetAppFolder(String server, String app)
    {
        // Each deeper lookup calls the one above it, so GetRunFolder("s","a","d","r") returns null
        // if "a" is not found under "s", without looking further.
        OMSvrFolder server_folder = GetServerFolder(server);
        if (server_folder == null)
            return null;
        return (OMSvrFolder)server_folder.QueryByName(app);
    }

    public OMSvrFolder GetDbFolder(String server, String app, String db)
    {
        OMSvrFolder app_folder = GetAppFolder(server, app);
        if (app_folder == null)
            return null;
        return (OMSvrFolder)app_folder.QueryByName(db);
    }

    public OMSvrFolder GetRunFolder(String server, String app, String db, String run)
    {
        OMSvrFolder db_folder = GetDbFolder(server, app, db);
        if (db_folder == null)
            return null;
        return (OMSvrFolder)db_folder.QueryByName(run);
    }

    public OMSvrFile GetRunFileObject(String server, String app, String db, String run, String file)
    {
        OMSvrFolder run_folder = GetRunFolder(server, app, db, run);
        if (run_folder == null)
            return null;
        // Entries inside a run folder are cast to OMSvrFile rather than OMSvrFolder.
        return (OMSvrFile)run_folder.QueryByName(file);
    }


    // -------------------------------------------------
    //  Add Directories
    // -------------------------------------------------

    public synchronized OMSvrFolder AddServer(String server)
    {
        // Returns an existing server folder unchanged, so repeated calls with the same name give
        // the same object.
        OMSvrFolder result = GetServerFolder(server);
        if (result != null)
            return result;
        result = new OMSvrFolder(server);
        root.Add(result);
        // The disk step is skipped when the new folder reports no path, and the in-memory folder
        // is still returned.
        if (result.GetPath() != null)
            try {
                result.CreateOnDisk();
            } catch (Exception e) {
                // Any exception from creating the directory makes the result null.
                return null;
            }
        return result;
    }

    public synchronized OMSvrFolder AddApp(String server, String app)
    {
        // AddServer is synchronized on the same object; Java monitors are reentrant, so this
        // nested call keeps the lock this method already holds.
        OMSvrFolder result = AddServer(server);
        if (result == null)
            return null;
        OMSvrFolder res = (OMSvrFolder)result.QueryByName(app);
        if (res != null)
            return res;
        res = new OMSvrFolder(app);
        result.Add(res);
        try {
            // Unlike AddServer, the directory is always created, and only an IOException turns the
            // result into null.
            res.CreateOnDisk();
        } catch (IOException e) {
            return null;
        }
        return res;
    }

    public synchronized OMSvrFolder AddDb(String server, String app, String db)
    {
        // Builds any missing server and application levels first; a null there means one of them
        // could not be created.
        OMSvrFolder result = AddApp(server, app);
        if (result == null)
            return null;
        OMSvrFolder res = (OMSvrFolder)result.QueryByName(db);
        if (res != null)
            return res;
        res = new OMSvrFolder(db);
        result.Add(res);
        try {
            res.CreateOnDisk();
        } catch (Exception e) {
            return null;
        }
        return res;
    }

    /**
     * Not synchronized on this object: AddDb takes and releases that lock, then only the database
     * folder is locked, so runs in different databases are created independently. The check and
     * the Add inside the block must stay together under the lock, or two threads could add the
     * same run twice.
     */
    public OMSvrFolder AddRun(String server, String app, String db, String run)
    {
        OMSvrFolder result = AddDb(server, app, db);
        if (result == null)
            return null;
        // protect against two threads trying to create the same run folder
        synchronized (result) {
            OMSvrFolder res = (OMSvrFolder) result.QueryByName(run);
            if (res == null) {
                res = new OMSvrFolder(run);
                result.Add(res);
                try {
                    res.CreateOnDisk();
                } catch (Exception e) {
                    // A failed directory creation returns null for this call.
                    res = null;
                }
            }
            return res;
        }
    }


    // -------------------------------------------------
    //  Deletes
    // -------------------------------------------------

    public void DeleteServer(String server)
    throws IOException
    {
        try {
            // Removal by name is left to the root folder; its IOException reaches the caller
            // unchanged.
            root.DeleteByName(server);
        } catch (IOException e) {
            throw e;
        }
    }

    public void DeleteApp(String server, String app)
    throws IOException
    {
        OMSvrFolder server_dir = GetServerFolder(server);
        // A missing server is treated as already deleted and returns quietly; DeleteDb and
        // DeleteRun do the same for a missing parent.
        if (server_dir == null)
            return;
        try {
            server_dir.DeleteByName(app);
        } catch (IOException e) {
            throw e;
        }
    }

    public void DeleteDb(String server, String app, String db)
    throws IOException
    {
        OMSvrFolder app_dir = GetAppFolder(server, app);
        if (app_dir == null)
            return;
        try {
            app_dir.DeleteByName(db);
        } catch (IOException e) {
        }
    }

    public void DeleteRun(String server, String app, String db, String run)
    throws IOException
    {
        OMSvrFolder db_dir = GetDbFolder(server, app, db);
        if (db_dir == null)
            return;
        try {
            db_dir.DeleteByName(run);
        } catch (IOException e) {
            throw e;
        }
    }


    // -------------------------------------------------
    //  Operations for a Run
    // -------------------------------------------------

    public void RenameRun(String server, String app, String db, String run, String new_name)
    throws IOException
    {
        OMSvrNamedObject res = GetRunFolder(server, app, db, run);
        // Both a missing run and a false result from Rename raise an IOException with no message.
        if (res == null)
            throw new IOException();
        if (!res.Rename(new_name))
            throw new IOException();
    }

    public OMSvrFile CreateRunFile(String server, String app, String db, String run, String file, String content[])
    throws IOException
    {
        // Creates any missing server, application, database and run on the way; null is returned
        // only when that chain fails.
        OMSvrFolder run_dir = AddRun(server, app, db, run);
        if (run_dir == null)
            return null;
        OMSvrFile res;
        // Locks the run folder, the same object AddRun and DeleteRunFile lock, so the duplicate
        // check and Add cannot interleave with another creation in this run.
        synchronized(run_dir) {
            res = (OMSvrFile)run_dir.QueryByName(file);
            if (res != null) {
                // A duplicate name is rejected instead of being overwritten.
                throw new IOException("File already exists.");
            }
            res = new OMSvrFile(file);
            run_dir.Add(res);
            try {
                // With null content the file is recorded in memory only; no disk file is created
                // or written.
                if (content != null) {
                    res.CreateOnDisk();
                    res.WriteContent(content);
                }
            } catch (IOException e) {
                try { // remove the file from memory
                    // Removing the in-memory entry on failure lets a later call with the same name
                    // pass the duplicate check; the original IOException is then rethrown.
                    run_dir.Delete(res);
                } catch (IOException f) { // swallow this exception
                }
                throw e;
            }
        }
        return res;
    }
    public void DeleteRunFile(String server, String app, String db, String run, String file)
    throws IOException
    {
        // Unlike GetRunFile, a missing run folder here is an error rather than a null result.
        OMSvrFolder run_dir = GetRunFolder(server, app, db, run);
        if (run_dir == null) {
            throw new IOException("Cannot retrieve run folder");
        }
        synchronized (run_dir) {
            try {
                run_dir.DeleteByName(file);
            } catch (IOException e) {
                throw e; //FIXME - what if the physical file exists but the object doesn't?
            }
        }
    }
    public String[] GetRunFile(String server, String app, String db, String run, String file)
    throws IOException
    {
        // Three outcomes: a missing run gives null, a missing file entry gives IOException, and a
        // file that cannot be read gives an empty array.
        OMSvrFolder run_dir = GetRunFolder(server, app, db, run);
        if (run_dir == null)
            return null;
        OMSvrFile result = (OMSvrFile)run_dir.QueryByName(file);
        if (result == null)
            throw new IOException();
        String[] return_array = null;
        try {
            return_array = result.ReadContent();
        } catch (IOException e) {
            return_array = new String[0]; // unreadable file
        }
        return return_array;
    }

    public String[] GetRuns(String server, String app, String db)
    {
        String result[] = null;
        OMSvrFolder db_folder = GetDbFolder(server, app, db);
        // Returns null rather than an empty array when the database is missing, has no item list
        // or has no items.
        if (db_folder == null)
            return null;
        if (db_folder.items == null)
            return null;
        if (db_folder.items.size() <= 0)
            return null;

        Vector vec = new Vector(0, 1);
        for (int i = 0; i < db_folder.items.size(); i++)
        {
            OMSvrNamedObject item = (OMSvrNamedObject)db_folder.items.elementAt(i);
            // Keeps only entries that are directories on disk at call time; for example items r1
            // (a directory) and notes.txt (a file) give ["r1"]. If no entry is a directory, the
            // result is an empty array, not null.
            if (! item.GetFile().isDirectory())
                continue;
            vec.add(item.GetName());
        }

        result = new String[vec.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (String)vec.elementAt(i);

        return result;
    }


    public String[] GetRunFiles(String server, String app, String db, String run)
    {
        OMSvrFolder run_dir = GetRunFolder(server, app, db, run);
        if (run_dir == null)
            return null;
        // Listing is delegated to the run folder itself.
        return run_dir.ListItems();
    }

    public Vector GetRunResultFiles(String server, String app, String db, String run)
    {
        OMSvrFolder run_dir = GetRunFolder(server, app, db, run);
        if (run_dir == null)
            return null;
        Vector list = run_dir.items;
        if (list == null)
            return null;
		Vector result_names = new Vector(0,1);
        for(int i=0;i<list.size();i++)
        {
            OMSvrNamedObject obj = (OMSvrNamedObject)list.get(i);
            if (obj == null)
                continue;
            // Only the last three characters are compared, with no dot required, so "a.res" and
            // "ares" both match while "res" alone is too short.
            if (obj.name.length() > 3)
            {
                String ext = obj.name.substring(obj.name.length() - 3, obj.name.length());
                if (ext.equals("res"))
                    result_names.add(obj.name);
            }
        }
        // Returns an empty Vector when nothing matches; null is reserved for a missing run folder
        // or item list.
        return result_names;
    }

    // -------------------------------------------------
    //  Meta-data Operations
    // -------------------------------------------------

    public synchronized void SyncData()
    {
        // Each SyncData overload reloads one subtree from disk and does nothing when that level is
        // missing; all of them hold this object's lock, not the folder locks that AddRun uses.
        if(root == null)
            return;
        root.LoadFromDisk();
    }

    public synchronized void SyncData(String server)
    {
        OMSvrFolder server_folder = GetServerFolder(server);
        if(server_folder == null)
            return;
        server_folder.LoadFromDisk();
    }

    public synchronized void SyncData(String server, String app)
    {
        OMSvrFolder app_folder = GetAppFolder(server, app);
        if(app_folder == null)
            return;
        app_folder.LoadFromDisk();
    }

    public synchronized void SyncData(String server, String app, String db)
    {
        OMSvrFolder db_folder = GetDbFolder(server, app, db);
        if(db_folder == null)
            return;
        db_folder.LoadFromDisk();
    }

    public synchronized void SyncData(String server, String app, String db, String run)
    {
        OMSvrFolder run_folder = GetRunFolder(server, app, db, run);
        if (run_folder == null)
            return;
        run_folder.LoadFromDisk();
    }


}
