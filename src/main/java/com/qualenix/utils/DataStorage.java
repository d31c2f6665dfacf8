/*
 * A singleton that keeps entry folders on external storage, under PhotoMeasuresData/Data, in step
 * with EntryDatabase, DeletedEntriesManager and DropboxManager. Creating, deleting and moving
 * entries combine the same steps: file changes on disk, a database update, a commit, a saveOrder
 * rewrite of the folder's data.ord, and DropboxManager calls, which methods skip when given
 * skipSync true. The paused flag suspends both commit and saveOrder. Static path helpers build
 * every path from rootPath, which only the constructor sets, so getInstance must have run before
 * they are used.
 */
package com.qualenix.utils;

import android.os.Environment;
import android.os.StatFs;

import com.qualenix.photomeasures.DeletedEntriesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DataStorage {

	private EntryDatabase database;
	private static DataStorage instance = null;
	private DeletedEntriesManager deletedEntries;
	/**
	 * While true, commit skips the database save and saveOrder returns at once.
	 */
	public Boolean paused = false;

	/**
	 * Set only by the constructor. Until getInstance has run once, the static path helpers return
	 * paths that start with "null".
	 */
	private static String rootPath;
	
	private DataStorage() {

		File d2 = new File(Environment.getExternalStorageDirectory(), "PhotoMeasuresData");
		rootPath = d2.getAbsolutePath();
		File d1 = new File(Environment.getExternalStorageDirectory(), "PhotoMeasures");
		// Move data from the old folder name if the new one does not exist yet
		if(d1.exists()) {
			// The old folder is renamed only when the new one is absent, so data already in the
			// new folder is never overwritten.
			if(!d2.exists()) {
				try {
					d1.renameTo(d2);
				} catch(Exception e) {
					ErrorLogger.logError(e);
				}
			}
		}
		File f = new File(getDataFilePath(""));
		// The Data folder and its .nomedia marker are created only when the folder is missing. The
		// marker keeps media scanners out of the folder.
		if (!f.exists()) {
			f.mkdirs();
			createNoMediaFile(f.getAbsolutePath());
		}
		
		database = EntryDatabase.getInstance();
		deletedEntries = DeletedEntriesManager.getInstance();
	}

	/**
	 * Builds the single instance lazily. The first call does the folder setup and sets rootPath.
	 */
	static public DataStorage getInstance() {
		if (instance == null) {
			instance = new DataStorage();
		}

		return instance;
	}

	public void commit() {
		if(!paused)
			database.save();
	}

	static public Boolean fileExists(String s) {
		File f = new File(s);
		return f.exists();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at the end of the stream. The destination
	 * is created or truncated. Both streams are closed in finally, and close errors are only
	 * logged, so they do not hide a copy error.
	 */
	static public void copyFile(File src, File dst) throws IOException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
	}

	/**
	 * Mirrors a directory tree. Destination folders are created as needed, with an IOException
	 * when mkdirs fails. Each file goes through copyFile once its parent folder exists.
	 */
	static public void copyRecursive(File src, File dst) throws IOException {

		if (src.isDirectory()) {
			if (dst.exists() == false) {
				if (dst.mkdirs() == false) {
					throw new IOException("Cannot create dir " + dst.getAbsolutePath());
				}
			}
			String[] files = src.list();

			for (int i = 0; i < files.length; i++) {
				File src1 = new File(src, files[i]);
				File dst1 = new File(dst, files[i]);

				copyRecursive(src1, dst1);
			}
		} else {
			File dd = dst.getParentFile();
			if (dd != null && !dd.exists()) {
				if (dst.getParentFile().mkdirs() == false) {
					throw new IOException("Cannot create dir " + dd.getAbsolutePath());
				}
			}
			copyFile(src, dst);
		}

	}

	/**
	 * Works depth-first: children are removed before their folder, because File.delete only
	 * removes empty directories.
	 */
	static public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}

		fileOrDirectory.delete();
	}

	/**
	 * createNewFile leaves an existing marker untouched and returns false.
	 */
	static public void createNoMediaFile(String path) {
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File f = new File(path + ".nomedia");
		try {
			f.createNewFile();
		} catch (IOException e) {
			ErrorLogger.logError(e);
		}
	}
	
	/**
	 * Writes the name to Data/<addr>/data.xfo. For addr A/B that is rootPath/Data/A/B/data.xfo.
	 */
	public static void writeLogicalName(String name, String addr) {

		String dn = getEntryDataPath(null, addr, "xfo");
		OrderFile df = new OrderFile(dn, 2);
		df.putString(name, "LogicalName");
		df.save();
	}
	
	/**
	 * Reads the same file that writeLogicalName writes. A missing name comes back as a single
	 * space.
	 */
	public static String readLogicalName(String addr) {
		
		String dn = getEntryDataPath(null, addr, "xfo");
		OrderFile df = new OrderFile(dn);
		String t = df.readString("LogicalName");
		if (t == null)
			t = " ";
		return t;
	}
	
	public static String getRootPath() {
		return rootPath;
	}
	
	public static String getDataPath() {

		String datapath = rootPath+"/Data";
		return datapath;
	}
	
	public static String getDataFilePath(String fileName) {
		
		String datapath = getDataPath()+"/"+fileName;
		return datapath;
	}
	
	public static String getNamedDataPath(String fileName, String extension) {
		
		return getDataFilePath(fileName+"/data."+extension);
	}

	/**
	 * With both names this gives Data/parent/entry/data.<ext>, with only parentName
	 * Data/parent/data.<ext>, and null when parentName is null.
	 */
	public static String getEntryDataPath(String entryName, String parentName, String extension) {
		String ret = null;

		if(parentName != null && entryName != null) {
			ret = getNamedDataPath(parentName+"/"+entryName, extension);
		} else if(parentName != null){
			ret = getNamedDataPath(parentName, extension);			
		}
		
		return ret;
	}

	public DeletedEntriesManager getDeletedEntries() {
		return deletedEntries;
	}

	/**
	 * Writes the folder's entry ids to data.ord as the EOS list, in the order listEntries or
	 * listRootEntries returns them; the root uses Data/data.ord. Returns without writing while
	 * paused or when the folder has no entries, leaving any earlier data.ord in place.
	 */
	public void saveOrder(String subFolder, Boolean skipSync) {
		
		if(paused)
			return;
		
		ArrayList<FSEntry> entries;
		String datafilepath;
		
		if(subFolder == null) {
			entries = listRootEntries();
			datafilepath = "data.ord";	
		} else {
			entries = listEntries(subFolder);
			datafilepath = subFolder+"/data.ord";
		}
		
		if(entries == null || entries.isEmpty()) {
			return;
		}
		
		ArrayList<EntryOrder> eol = new ArrayList<>(entries.size());
		for(FSEntry e : entries) {
			EntryOrder eo = new EntryOrder(e.getId());
			eol.add(eo);
		}
		
		String dn = getDataFilePath(datafilepath);
		
		OrderFile df = new OrderFile(dn, 1);
		// The R attribute gets a fresh id on every save.
		df.putAttribute(DefaultPaths.newId(), "R");
		df.writeList(eol, "EOS");
		df.save();
		// DropboxManager receives the path relative to Data, not the full path.
		if(!skipSync)
			DropboxManager.syncEntry(datafilepath, null, null);
	}

	public FSEntry addEntry(String logicalName, String id, String parentName) {
		
		return addFolderEntry(logicalName, id, parentName, false);
	}

	/**
	 * Returns null if any argument is null. The database entry is added before saveOrder, so the
	 * new id is part of the written order.
	 */
	public FSEntry addFolderEntry(String logicalName, String id, String parentName, Boolean skipSync) {
		FSEntry e = null;
		if(logicalName == null || id == null || parentName == null)
			return null;
		
		String childdir = getDataFilePath(parentName+"/"+id);
		if(!fileExists(childdir)) {
			new File(childdir).mkdirs();
		}
		writeLogicalName(logicalName, parentName+"/"+id);

		e = database.addChildEntry(logicalName,id, parentName);
		commit();
		
		saveOrder(parentName, skipSync);

		createNoMediaFile(childdir);
		
		if(!skipSync)
			DropboxManager.syncEntry(e.getId(), e.getParentId(), null);
		
		return e;
	}

	public Boolean containsEntry(String folderName) {
		return database.containsEntry(folderName);
	}

	public Boolean isFolder(String folderName) {
		return database.isFolder(folderName);
	}

	public FSEntry findEntry(String entryName) {
		return database.findEntry(entryName);
	}
	
	public FSEntry getEntry(String entryName, String parentName) {
		return database.getEntry(entryName, parentName);
	}

	public FSEntry createEntry(String logicalName) {
		
		return createRootEntry(logicalName, false);
	}

	/**
	 * Returns null when logicalName is null or no new id is produced.
	 */
	public FSEntry createRootEntry(String logicalName, Boolean skipSync) {
		
		if(logicalName != null) {
			String t = DefaultPaths.newId();
			if(t != null) {
				return createEntryAt(logicalName, t, skipSync);
			}
		}
		return null;
	}
		
	public FSEntry addEntryIn(String logicalName, String id) {
		
		return createEntryAt(logicalName, id, false);
	}
		
	/**
	 * Uses mkdir, so the entry folder is created only when Data already exists. The new entry is
	 * written into the root order file.
	 */
	public FSEntry createEntryAt(String logicalName, String id, Boolean skipSync) {
		String defdir = getDataFilePath(id);
		if(!fileExists(defdir)) {
			new File(defdir).mkdir();
		}

		writeLogicalName(logicalName, id);

		FSEntry e = database.addEntry(logicalName, id);
		commit();
		saveOrder(null, skipSync);

		if(!skipSync)
			DropboxManager.syncRootEntry(e.getId());

		return e;
	}
	
	public FSEntry createFileEntry(String logicalName, String toParent) {

		if(toParent == null || logicalName == null)
			return null;

		return addEntry(logicalName, DefaultPaths.newId(), toParent);
	}
	
	/**
	 * Copies Data/parent/source to a folder named by a fresh id and registers it under the
	 * source's name at the source's order. Returns null when the source folder is missing or the
	 * copy fails.
	 */
	public FSEntry duplicateEntry(String logicalName, String sourceName, String parentName) {
		
		if(logicalName == null || sourceName == null || parentName == null)
			return null;
		
		String t = DefaultPaths.newId();
		String parent = parentName;
		String immediateSubFolder = parent+"/"+t;
		
		String fileName = sourceName;
		String originpath = getDataFilePath(parent+"/"+fileName);
		String destinationpath = getDataFilePath(immediateSubFolder);
				
		if(fileExists(originpath)) {
			try {
				DataStorage.copyRecursive(new File(originpath), new File(destinationpath));
			} catch (IOException e) {
				ErrorLogger.logError(e);
				return null;
			}

			FSEntry efrom = database.getEntry(fileName, parent);
			
			FSEntry e = database.insertChildEntry(efrom.getName(), t, parent, efrom.getOrder());
			commit();
			saveOrder(e.getParentId(), false);
			
			DropboxManager.syncEntry(e.getId(), e.getParentId(), null);

			return e;
		}
		return null;
	}

	/**
	 * Registers an entry whose folder already exists. Only the name file and the database are
	 * written; no folder is created and the order file is not rewritten.
	 */
	public void importEntry(String fileName, String logicalName, String toFolder) {
		
		if(fileName == null || logicalName == null || toFolder == null)
			return;
		
		writeLogicalName(logicalName, toFolder+"/"+fileName);
		database.addChildEntry(logicalName, fileName, toFolder);
		commit();
		DropboxManager.syncEntry(fileName, toFolder, "xfo");		
	}

	public void renameFolder(String folder, String logicalName) {

		if(folder == null || logicalName == null)
			return;

		writeLogicalName(logicalName, folder);
		database.renameFolder(folder, logicalName);
		commit();
		DropboxManager.syncEntry(null, folder, "xfo");
	}

	/**
	 * Each listed entry takes the position of its id, ignoring case, in the saved EOS list, and
	 * ids that are not found get 10000 added. Example: a saved list [b, a] and entries a, b, c
	 * with c at order 2 give a=1, b=0, c=10002. Returns early when the file, the list or the
	 * folder is empty.
	 */
	public void restoreOrder(String parent) {

		String datafilepath;
		
		if(parent == null)
			datafilepath = "data.ord";	
		else
			datafilepath = parent+"/data.ord";	
		

		String df = getDataFilePath(datafilepath);

		if(!fileExists(df))
			return;
		
		OrderFile file = new OrderFile(df);
		ArrayList l = file.readList("EOS");
		if(l == null || l.isEmpty())
			return;

		ArrayList<FSEntry> el = listEntries(parent);
		
		if(el == null || el.isEmpty())
			return;

		int index=0;
		for(FSEntry e : el) {
			Boolean found = false;
			index=0;
			for(int i=0; i<l.size(); ++i) {
				if(((EntryOrder) l.get(i)).fileName.equalsIgnoreCase(e.getId())) {
					e.setOrder(index);
					found = true;
					break;
				}
				++index;
			}
			// Entries missing from the saved order go after the known ones
			if(!found)
				e.setOrder(e.getOrder()+10000);
		}

		// All orders are set on the entries first; then the folder is reloaded and updated before
		// a single commit.
		reloadFolder(parent);

		updateEntries(parent);

		commit();
	}

	public ArrayList<FSEntry> listEntries(String parent) {
		return database.listEntries(parent);
	}
	
	public ArrayList<FSEntry> listRootEntries() {
		return database.listRootEntries();
	}

	/**
	 * The deleted-entries record is kept only when the folder exists on disk. The sync removal,
	 * database removal, commit and order save run either way.
	 */
	public void deleteEntry(String entryName, String parentName) {
		
		if(parentName == null || entryName == null)
			return;
		
		String originpath = getDataFilePath(parentName+"/"+entryName);

		if(fileExists(originpath)) {
			deletedEntries.addEntry(entryName, parentName);
			deletedEntries.scheduleSave();
			deleteRecursive(new File(originpath));
		}
		DropboxManager.deleteEntry(entryName, parentName);
		database.removeEntry(entryName, parentName);
		commit();
		saveOrder(parentName, false);

	}

	/**
	 * Records every child as deleted before removing the folder tree, then rewrites the root
	 * order.
	 */
	public void deleteFolder(String parentName, Boolean skipSync) {
		
		if(parentName == null)
			return;
		
		ArrayList<FSEntry> el = listEntries(parentName);
		for(FSEntry e : el) {
			deletedEntries.addEntry(e.getId(), parentName);
		}
		deletedEntries.scheduleSave();
		deleteRecursive(new File(getDataFilePath(parentName)));
		if(!skipSync)
			DropboxManager.deleteFolder(parentName);
		database.removeFolder(parentName);
		commit();
		saveOrder(null, skipSync);
	}

	public void reloadFolder(String fileName) {
		database.reloadFolder(fileName);
	}

	public void updateEntries(String adrs) {
		database.updateEntries(adrs);
	}

	public void removeFolder(String parentName) {
		deleteFolder(parentName, false);
	}

	/**
	 * Returns true only when the entry exists and its colour actually changes, and only then
	 * commits.
	 */
	public Boolean setFolderColor(int color, String folder) {
		if(folder == null )
			return false;
		FSEntry e = database.findEntry(folder);

		if(e != null && color != e.getColor()) {
			e.setColor(color);
			commit();
			return true;
		}

		return false;
	}
	
	public Boolean setEntryColor(int color, String file, String parent) {
		if(file == null || parent == null)
			return false;
		
		FSEntry e = database.getEntry(file, parent);

		if(e != null && color != e.getColor()) {
			e.setColor(color);
			commit();
			return true;
		}

		return false;
	}

	/**
	 * Invalid when external storage is not mounted. Full when fewer than 10 MiB (10,485,760 bytes)
	 * are free, counted as available blocks times block size in long arithmetic.
	 */
	public FileSystemStates getStorageState() {
		String state = Environment.getExternalStorageState();

		FileSystemStates fsstate = FileSystemStates.eFileSystemOk;

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			fsstate = FileSystemStates.eFileSystemInvalid;
		} else {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getAbsolutePath());

			long availBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			long availBytes = availBlocks * blockSize;
			final long minBytes = 10L * 1024 * 1024;
			if (availBytes < minBytes) {
				fsstate = FileSystemStates.eFileSystemFull;
			}
		}

		return fsstate;
	}
	
	/**
	 * Does nothing for null arguments or when parent equals the current parent, ignoring case.
	 * Otherwise it moves the folder on disk, syncs it under the new parent and deletes it under
	 * the old one, then updates the database and rewrites the order files of both folders.
	 */
	public void moveEntry(FSEntry entry, String parent) {
		
		if(entry == null || parent == null)
			return;
		
		if(entry.getParentId().equalsIgnoreCase(parent)) {
			return;
		}
		
		String filename = entry.getId();
		// The old parent id is kept because that folder's order file is rewritten after the move.
		String origdir = entry.getParentId();
		String originpath = getDataFilePath(origdir+"/"+filename);
		String destinationpath = getDataFilePath(parent+"/"+filename);
		
		File f = new File(originpath);
		File f2 = new File(destinationpath);
		f.renameTo(f2);
		
		DropboxManager.syncEntry(filename, parent, null);
		DropboxManager.deleteEntry(filename, origdir);
		
		database.moveEntry(entry, parent);
		commit();
		
		saveOrder(parent, false);
		saveOrder(origdir, false);
	}
}
