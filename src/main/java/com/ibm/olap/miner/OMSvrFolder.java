/*
 * Keeps an in-memory tree of named objects that mirrors a directory, and keeps the tree and the
 * disk in step in both directions. Add places each child under this folder's path. LoadFromDisk
 * reconciles the tree with a directory listing and recurses into subfolders. CreateOnDisk and
 * RemoveFromDisk write the tree to disk or remove it, children first. Delete removes a child from
 * disk before dropping it from the list, so an entry leaves the cache only once it is gone from
 * disk.
 */
package com.ibm.olap.miner;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * OMSvrFolder class represents a folder on the server and/or disk.
 */

class OMSvrFolder extends OMSvrNamedObject {
    /**
     * Children in insertion order; null until the first Add.
     */
    Vector items;

    public OMSvrFolder(String name, String path) {
        super(name,path);
        items = null;
    }
    public OMSvrFolder(String name) {
        this(name,name);
    }

    /**
     * The child's path is rebuilt from this folder's path, so folder "/runs/r1" plus child "log"
     * gives "/runs/r1" + separator + "log", whatever path the child had before; duplicate names
     * are not checked.
     */
    public void Add(OMSvrNamedObject item) {
        if (items == null) items = new Vector(0,1);
        if (this.GetPath() != null) {
            item.SetPath(this.GetPath() + File.separatorChar + item.GetName());
        } else {
            item.path = null;
        }
        items.addElement(item);
    }

    public String[] ListItems() {
        // Null when nothing was ever added, but an empty array once every child has been deleted.
        if (items == null) return null;
        String[] rc = new String[items.size()];
        for (int i=0; i < items.size(); i++) {
            rc[i] = ((OMSvrNamedObject)items.elementAt(i)).GetName();
        }
        return rc;
    }

    /**
     * Linear scan that returns the first exact name match; name must not be null because equals is
     * called on it.
     */
    public OMSvrNamedObject QueryByName(String name) {
        OMSvrNamedObject item = null;
        if (items == null) return null;

        for (int i=0; i < items.size(); i++) {
            item = (OMSvrNamedObject)items.elementAt(i);
        if (name.equals(item.GetName())) return item;
        }
        return null;
    }

    public void DeleteByName(String name) throws IOException {
        OMSvrNamedObject item = QueryByName(name);
        if (item == null) {
            throw new IOException(name+" is not found in cache.");
        } else {
            try { Delete(item);} catch (IOException e) { throw e; };
        }
    }

    /**
     * After a child with a path is removed from disk, its own Exists check decides the outcome: if
     * it still exists, the method throws and the entry stays cached.
     */
    public void Delete(OMSvrNamedObject item) throws IOException {
        if (item != null) {
            if (item.GetPath() != null) {
                if (item instanceof OMSvrFile) {
                    try { ((OMSvrFile)item).RemoveFromDisk(); } catch(IOException e) { throw e;};
                } else {
                    ((OMSvrFolder)item).DeleteThis();
                }

                if (item.Exists()) {
                    throw new IOException("Deletion failed.");
                } else {
                    items.removeElement(item);
                }
            } else {
                items.removeElement(item);
            }
        } else {
            throw new IOException("No item found in cache.");
        }
    }

    /**
     * Always deletes the first child, because each successful Delete removes it from the list; the
     * first IOException ends the loop and is swallowed, so this folder's own directory is then
     * left in place.
     */
    public void DeleteThis() {
        try {
            while (items != null && items.size() > 0) {
                Delete((OMSvrNamedObject)items.elementAt(0));
            }
            RemoveFromDisk();
        } catch (IOException e) {
            // ignore
        }
    }

    public void PrintItems() {
        System.out.println("Folder = "+GetName()+", Path = "+GetPath());
        System.out.println("  CONTAINS "+(items == null ? 0 : items.size())+" items.");
        for (int i=0; items != null && i < items.size(); i++) {
            OMSvrNamedObject item = (OMSvrNamedObject)items.elementAt(i);
            System.out.print("  "+i+":"+item.GetName()+", "+item.GetPath());
            System.out.println((item.IsFile()?" is a file.":" is a folder.")+" type = " + item.getClass().getName());
            if (item instanceof OMSvrFolder) {
                ((OMSvrFolder)item).PrintItems();
            }
        }
    }

    public void LoadFromDisk() {
        File dir = new File(GetPath());
        String[] sDirList = dir.list();
        // Entries gone from disk are dropped; the others stay, with their locks, and the directory
        // listing adds the new ones.
        for (int i = (items == null ? 0 : items.size()) - 1; i >= 0; i--)
            if (!((OMSvrNamedObject)items.elementAt(i)).Exists()) items.removeElementAt(i);
        // File.list returns null when the path is not a readable directory; the folder then keeps
        // only the entries that still exist.
        if (sDirList == null) return;
        // Anything that is not a plain file is treated as a folder and reloaded recursively,
        // cached or not; new entries get an empty path, which Add replaces.
        for (int i=0; i < sDirList.length; i++) {
            File file = new File(GetPath()+File.separatorChar+sDirList[i]);
            if (file.isFile()) {
                if (QueryByName(sDirList[i]) == null) {
                    this.Add(new OMSvrFile(sDirList[i],""));
                }
            } else {
                OMSvrFolder folder = (OMSvrFolder)QueryByName(sDirList[i]);
                if (folder == null) {
                    folder = new OMSvrFolder(sDirList[i],"");
                    this.Add(folder);
                }
                folder.LoadFromDisk();
            }
        }
    }

    /**
     * The directory is created before its children so each child has a parent to write into; the
     * first child failure stops the loop and propagates.
     */
    public void CreateOnDisk() throws IOException {
        if (this.GetPath() == null) return;
        File file = new File(GetPath());
        file.mkdirs();
        if (items != null)
            for (int i=0; i < items.size(); i++) {
                OMSvrNamedObject item = (OMSvrNamedObject)items.elementAt(i);
                try {
                    System.out.println(">"+item.GetName()+".CreateOnDisk()");
                    item.CreateOnDisk();
                } catch(IOException e) { throw e; };
            }
    }

    /**
     * Children go first because File.delete removes only empty directories; the items list itself
     * is left unchanged.
     */
    public void RemoveFromDisk() throws IOException {
        for (int i=0; items != null && i<items.size(); i++) {
            OMSvrNamedObject item = (OMSvrNamedObject)items.elementAt(i);
            try { item.RemoveFromDisk(); } catch(IOException e) { throw e; };
        }
        File file = new File(GetPath());
        file.delete();
    }

}
