/*
 * Holds the folders under Data and each folder's documents in memory, mirrored to a binary file.
 * The single instance loads the file, reconciles it with the directories on disk through scan and
 * merge, and saves when either changed or the file could not be read. The public methods are
 * synchronized and edit the lists through insert, sort and renumber. The mutators change only
 * memory; within this class only the constructor calls save.
 */
package com.qualenix.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

// Index of the folders and their documents under Data, kept in Data/entries.db
// (the only place colours are stored). In every list the orders are 0..n-1 and
// the list is sorted by order. Ids compare case-insensitively.
public class EntryDatabase {

	public static final String FILE_NAME = "entries.db";

	/**
	 * Written first in the file. A file with any other value is ignored, and the index is rebuilt
	 * from the directories.
	 */
	private static final int VERSION = 1;
	/**
	 * Directory name that is never indexed as a folder or a document, in any letter case.
	 */
	private static final String RESTORABLE = "RestorableEntries";

	private static EntryDatabase instance = null;

	/**
	 * The root folders, in order. documents holds their document lists under the lower-cased
	 * folder id.
	 */
	private final ArrayList<FSEntry> folders = new ArrayList<>();
	// documents of each folder, by folder key
	private final HashMap<String, ArrayList<FSEntry>> documents = new HashMap<>();

	// Called while DataStorage is being built: only its static members may be used
	private EntryDatabase() {
		// A missing, mismatched or unreadable file leaves the lists empty, so scan indexes every
		// directory and the result is written out.
		boolean loaded = load();
		if (scan() || !loaded)
			save();
	}

	public static synchronized EntryDatabase getInstance() {
		if (instance == null) {
			instance = new EntryDatabase();
		}

		return instance;
	}

	/**
	 * Lower-cases with the root locale so that map keys match case-insensitively; a null id maps
	 * to "".
	 */
	private static String key(String id) {
		return (id == null) ? "" : id.toLowerCase(Locale.ROOT);
	}

	private static File getFile() {
		return new File(DataStorage.getDataFilePath(FILE_NAME));
	}

	/**
	 * Layout: version, folder count, then for each folder its id, name and colour, its document
	 * count, and each document's id, name and colour. Orders are renumbered from file position.
	 * Any exception empties both lists and returns false.
	 */
	private boolean load() {
		File f = getFile();
		if (!f.isFile())
			return false;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			if (in.readInt() != VERSION)
				return false;
			int nf = in.readInt();
			for (int i = 0; i < nf; i++) {
				FSEntry folder = read(in, null);
				ArrayList<FSEntry> l = new ArrayList<>();
				int nd = in.readInt();
				for (int j = 0; j < nd; j++) {
					l.add(read(in, folder.getId()));
				}
				renumber(l);
				folders.add(folder);
				documents.put(key(folder.getId()), l);
			}
			renumber(folders);
			return true;
		} catch (Exception e) {
			ErrorLogger.logError(e);
			folders.clear();
			documents.clear();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
	}

	private static FSEntry read(DataInputStream in, String parent) throws IOException {
		String id = in.readUTF();
		// The id is stored before the name, but the constructor takes the name first.
		FSEntry e = new FSEntry(in.readUTF(), id, parent);
		e.setColor(in.readInt());
		return e;
	}

	private static void write(DataOutputStream out, FSEntry e) throws IOException {
		out.writeUTF(e.getId());
		out.writeUTF(e.getName());
		out.writeInt(e.getColor());
	}

	public synchronized void save() {
		DataOutputStream out = null;
		try {
			// Rewrites the whole file. A folder with no document list is written with a count of
			// 0.
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getFile())));
			out.writeInt(VERSION);
			out.writeInt(folders.size());
			for (FSEntry folder : folders) {
				write(out, folder);
				ArrayList<FSEntry> l = documents.get(key(folder.getId()));
				out.writeInt(l == null ? 0 : l.size());
				if (l != null) {
					for (FSEntry e : l) {
						write(out, e);
					}
				}
			}
		} catch (IOException e) {
			ErrorLogger.logError(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
	}

	// Brings the index in line with the directories under Data; true if it changed
	private boolean scan() {
		boolean changed = merge(folders, listDirs(new File(DataStorage.getDataPath())), null);
		HashSet<String> keys = new HashSet<>();
		for (FSEntry folder : folders) {
			String k = key(folder.getId());
			keys.add(k);
			ArrayList<FSEntry> l = documents.get(k);
			if (l == null) {
				l = new ArrayList<>();
				documents.put(k, l);
			}
			File dir = new File(DataStorage.getDataFilePath(folder.getId()));
			changed |= merge(l, listDirs(dir), folder.getId());
		}
		// Drops the document lists whose folder is no longer indexed.
		documents.keySet().retainAll(keys);
		return changed;
	}

	private static ArrayList<File> listDirs(File dir) {
		ArrayList<File> dirs = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Hidden directories starting with "." are skipped too. An unreadable directory
				// gives an empty list.
				if (f.isDirectory() && !f.getName().startsWith(".") && !f.getName().equalsIgnoreCase(RESTORABLE))
					dirs.add(f);
			}
		}
		return dirs;
	}

	// Drops the entries whose directory is gone; the new directories go first,
	// in the order saved in data.ord, then the newest first
	private static boolean merge(ArrayList<FSEntry> list, ArrayList<File> dirs, String parent) {
		// Each match is removed from found in the loop, so only the new directories remain in it
		// afterwards.
		HashMap<String, File> found = new HashMap<>();
		for (File d : dirs) {
			found.put(key(d.getName()), d);
		}
		boolean changed = false;
		for (Iterator<FSEntry> it = list.iterator(); it.hasNext(); ) {
			if (found.remove(key(it.next().getId())) == null) {
				it.remove();
				changed = true;
			}
		}
		if (!found.isEmpty()) {
			final ArrayList<String> saved = readOrder(parent);
			ArrayList<File> added = new ArrayList<>(found.values());
			Collections.sort(added, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Ids saved in data.ord come before unsaved ones, in their saved order. For
					// example, saved b, a and new a, b, c, d, with c newer than d, gives b, a, c,
					// d.
					int ia = saved.indexOf(key(a.getName()));
					int ib = saved.indexOf(key(b.getName()));
					if (ia != ib)
						return (ia < 0) ? 1 : (ib < 0) ? -1 : ia - ib;
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			ArrayList<FSEntry> entries = new ArrayList<>(added.size());
			for (File d : added) {
				String id = d.getName();
				// The display name is read using the directory's path relative to Data.
				String name = DataStorage.readLogicalName(parent == null ? id : parent + "/" + id);
				entries.add(new FSEntry(name, id, parent));
			}
			list.addAll(0, entries);
			changed = true;
		}
		// Renumbering runs even when nothing changed, and on its own it does not count as a
		// change.
		renumber(list);
		return changed;
	}

	private static ArrayList<String> readOrder(String parent) {
		String path = DataStorage.getDataFilePath(parent == null ? "data.ord" : parent + "/data.ord");
		ArrayList<String> ids = new ArrayList<>();
		// Only EntryOrder records are kept, lower-cased to match key.
		for (Object o : new OrderFile(path).readList("EOS")) {
			if (o instanceof EntryOrder)
				ids.add(key(((EntryOrder) o).fileName));
		}
		return ids;
	}

	/**
	 * Linear, case-insensitive search. A null list or id finds nothing.
	 */
	private static FSEntry find(ArrayList<FSEntry> list, String id) {
		if (list != null && id != null) {
			for (FSEntry e : list) {
				if (id.equalsIgnoreCase(e.getId()))
					return e;
			}
		}
		return null;
	}

	private static void sort(ArrayList<FSEntry> list) {
		// Collections.sort is stable, so entries with equal orders keep their list positions.
		Collections.sort(list, new Comparator<FSEntry>() {
			@Override
			public int compare(FSEntry a, FSEntry b) {
				return Integer.compare(a.getOrder(), b.getOrder());
			}
		});
	}

	private static void renumber(ArrayList<FSEntry> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOrder(i);
		}
	}

	// Puts e at the given order; the entries at or after it move down by one
	private static void insert(ArrayList<FSEntry> list, FSEntry e, int order) {
		sort(list);
		// For example, with orders 0, 1, 2, order 1 puts e at index 1 and the others become 2 and
		// 3. An order past the end appends, and a negative one puts e first.
		int i = 0;
		while (i < list.size() && list.get(i).getOrder() < order) {
			i++;
		}
		list.add(i, e);
		renumber(list);
	}

	// The documents of a folder, registering the folder if it is unknown
	private ArrayList<FSEntry> folderList(String folderId) {
		// An unknown folder is added at the top, named from disk, before its list is created.
		FSEntry folder = findEntry(folderId);
		if (folder == null) {
			folder = new FSEntry(DataStorage.readLogicalName(folderId), folderId, null);
			insert(folders, folder, 0);
		}
		String k = key(folderId);
		ArrayList<FSEntry> l = documents.get(k);
		if (l == null) {
			l = new ArrayList<>();
			documents.put(k, l);
		}
		return l;
	}

	/**
	 * Returns the live list, not a copy, or null for an unknown folder.
	 */
	private ArrayList<FSEntry> liveList(String folderIdOrNull) {
		if (folderIdOrNull == null)
			return folders;
		return documents.get(key(folderIdOrNull));
	}

	public synchronized FSEntry addEntry(String logicalName, String folderId) {
		FSEntry e = findEntry(folderId);
		// A known folder only gets the new name and keeps its place.
		if (e != null) {
			e.setName(logicalName);
			return e;
		}
		e = new FSEntry(logicalName, folderId, null);
		insert(folders, e, 0);
		// A new folder starts with an empty list, replacing any list left under its key.
		documents.put(key(folderId), new ArrayList<FSEntry>());
		return e;
	}

	public synchronized FSEntry addChildEntry(String logicalName, String childId, String parentId) {
		return insertChildEntry(logicalName, childId, parentId, 0);
	}

	public synchronized FSEntry insertChildEntry(String logicalName, String childId, String parentId, int order) {
		ArrayList<FSEntry> l = folderList(parentId);
		FSEntry e = find(l, childId);
		// A known document only gets the new name and keeps its order.
		if (e != null) {
			e.setName(logicalName);
			return e;
		}
		// The parent is the folder entry's own id, so its letter case wins over that of parentId.
		e = new FSEntry(logicalName, childId, findEntry(parentId).getId());
		insert(l, e, order);
		return e;
	}

	public synchronized FSEntry findEntry(String folderId) {
		return find(folders, folderId);
	}

	public synchronized FSEntry getEntry(String childId, String parentId) {
		if (parentId == null)
			return null;
		return find(documents.get(key(parentId)), childId);
	}

	public synchronized boolean containsEntry(String id) {
		// Searches the folders first, then every folder's documents.
		if (findEntry(id) != null)
			return true;
		for (ArrayList<FSEntry> l : documents.values()) {
			if (find(l, id) != null)
				return true;
		}
		return false;
	}

	public synchronized boolean isFolder(String id) {
		return findEntry(id) != null;
	}

	// Copies of the lists, holding the live entries; null = the folders
	public synchronized ArrayList<FSEntry> listEntries(String folderIdOrNull) {
		ArrayList<FSEntry> l = liveList(folderIdOrNull);
		return (l == null) ? new ArrayList<FSEntry>() : new ArrayList<>(l);
	}

	public synchronized ArrayList<FSEntry> listRootEntries() {
		return new ArrayList<>(folders);
	}

	public synchronized void removeEntry(String childId, String parentId) {
		ArrayList<FSEntry> l = documents.get(key(parentId));
		FSEntry e = find(l, childId);
		if (e != null) {
			// Sorting first makes the removal and renumbering follow orders that callers may have
			// set on the shared entries. An unknown parent or child changes nothing.
			sort(l);
			l.remove(e);
			renumber(l);
		}
	}

	public synchronized void removeFolder(String folderId) {
		FSEntry e = findEntry(folderId);
		if (e != null) {
			sort(folders);
			folders.remove(e);
			renumber(folders);
		}
		// The document list is dropped even when no folder has this id.
		documents.remove(key(folderId));
	}

	// Sorts the list by the orders set on its entries
	public synchronized void reloadFolder(String folderIdOrNull) {
		// Only sorts, keeping the orders as set, gaps and duplicates included; updateEntries also
		// renumbers.
		ArrayList<FSEntry> l = liveList(folderIdOrNull);
		if (l != null)
			sort(l);
	}

	// Sorts the list and numbers it 0..n-1
	public synchronized void updateEntries(String folderIdOrNull) {
		ArrayList<FSEntry> l = liveList(folderIdOrNull);
		if (l != null) {
			sort(l);
			renumber(l);
		}
	}

	public synchronized void renameFolder(String folderId, String logicalName) {
		FSEntry e = findEntry(folderId);
		if (e != null)
			e.setName(logicalName);
	}

	// Moves a document to the top of another folder
	public synchronized void moveEntry(FSEntry e, String folderId) {
		if (e == null || folderId == null || e.getParentId() == null)
			return;
		// A document not found in its recorded folder is inserted as given.
		ArrayList<FSEntry> from = documents.get(key(e.getParentId()));
		FSEntry live = find(from, e.getId());
		if (live != null) {
			sort(from);
			from.remove(live);
			renumber(from);
		} else {
			live = e;
		}
		ArrayList<FSEntry> to = folderList(folderId);
		FSEntry old = find(to, live.getId());
		// A document with the same id already in the target is replaced, so the id appears once.
		// Moving within one folder puts the document at the top.
		if (old != null)
			to.remove(old);
		String parent = findEntry(folderId).getId();
		live.setParent(parent);
		// Both objects get the parent, in case e is not the live entry.
		e.setParent(parent);
		insert(to, live, 0);
	}
}
