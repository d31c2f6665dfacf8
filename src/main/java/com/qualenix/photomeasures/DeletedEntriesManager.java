/*
 * Tracks recently deleted files so they can be restored. Each deletion copies the entry's data
 * into a RestorableEntries area and puts an FSDeletedEntry at the front of an in-memory list,
 * which is serialized to deletedEntries.dat. The single instance loads that list on first use and
 * purges records older than 30 days along with their copies. Saving runs in the background:
 * scheduleSave snapshots the list and starts one SaveEntriesTask, which calls saveEntries while a
 * snapshot is owed. A snapshot taken during a write waits as pending. Restoring copies the data
 * back under a fresh id and registers it again with DataStorage.
 */
package com.qualenix.photomeasures;

import android.util.Log;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.DefaultPaths;
import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.FSDeletedEntry;
import com.qualenix.utils.FSEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class DeletedEntriesManager {
    /**
     * Newest first, since addEntry inserts at index 0; scheduleSave copies this list.
     */
    private ArrayList<FSDeletedEntry> entries; // all deleted entries

    /**
     * Snapshot the background task is writing or about to write; while it is non-null,
     * SaveEntriesTask keeps looping.
     */
    private ArrayList<FSDeletedEntry> savedEntries = null; // entries being saved on disk
    /**
     * Only the newest snapshot taken during a write is kept, so several saves scheduled during one
     * write collapse into a single later write.
     */
    private ArrayList<FSDeletedEntry> pendingEntries = null; // entries pending save

    /**
     * Non-null while a task is running, so scheduleSave starts at most one at a time.
     */
    private SaveEntriesTask saveTask = null;

    private static DeletedEntriesManager instance;

    /**
     * Any read failure leaves an empty list: a missing file on first run, an incompatible class
     * version, a missing class or another IOException. Only the last case is logged, and purging
     * runs only after a successful read.
     */
    private DeletedEntriesManager() {
        ObjectInputStream oip = null;
        try {
            String entriesFilePath = DataStorage.getDataFilePath("deletedEntries.dat");
            oip = new ObjectInputStream(new FileInputStream(entriesFilePath));

            // read list of recently deleted entries
            entries = (ArrayList<FSDeletedEntry>)oip.readObject();
            oip.close();

            purgeExpiredEntries();
        } catch (FileNotFoundException fnf) {
            entries = new ArrayList<FSDeletedEntry>();
        } catch (InvalidClassException ic) {
            // version change, don't restore entries
            entries = new ArrayList<FSDeletedEntry>();
        } catch (IOException io) {
            ErrorLogger.logError(io);
            entries = new ArrayList<FSDeletedEntry>();
        } catch (ClassNotFoundException cnfe) {
            entries = new ArrayList<FSDeletedEntry>();
        } finally {
            try {
                if (oip != null) {
                    oip.close();
                }
            } catch (IOException ioe) {
                ErrorLogger.logError(ioe);
            }
        }
    }

    /**
     * For example, "folderA/id1" becomes "RestorableEntries/folderA/id1"; callers then resolve it
     * with DataStorage.getDataFilePath.
     */
    public static String getRestorablePath(String fileName) {
        return "RestorableEntries" + "/" + fileName;
    }

    /**
     * Mirrors the folder/name layout inside RestorableEntries, so restoreEntry and
     * deleteEntryFiles can find the copy from only the folder and name stored in FSDeletedEntry.
     */
    private void copyToRestorable(String entryName, String parentFolder) throws IOException {
        String srcPath = DataStorage.getDataFilePath(parentFolder + "/" + entryName);
        String destPath = DataStorage.getDataFilePath(getRestorablePath(parentFolder + "/" + entryName));

        DataStorage.copyRecursive(new File(srcPath), new File(destPath));
    }

    public static DeletedEntriesManager getInstance() {
        if(instance == null) {
            instance = new DeletedEntriesManager();
        }

        return instance;
    }

    public void clearSaveTask() {
        synchronized(this) {
            saveTask = null;
        }
    }

    /**
     * Returns the live list itself, so changes made by callers alter what the next scheduleSave
     * writes.
     */
    public ArrayList<FSDeletedEntry> getEntries() {
        return entries;
    }

    public Boolean hasSavedEntries() {
        synchronized (this) {
            if(savedEntries == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The first call with no save owed fills savedEntries; calls made while one is owed overwrite
     * pendingEntries. Both are shallow copies, so later adds and removes on entries do not touch
     * the snapshot being written.
     */
    public void scheduleSave() {
        synchronized(this) {
            if(savedEntries == null) {
                savedEntries = new ArrayList<FSDeletedEntry>(entries);
            } else {
                // pending entries
                pendingEntries = new ArrayList<FSDeletedEntry>(entries);
            }

            if(saveTask == null) {
                saveTask = new SaveEntriesTask(this);
                saveTask.execute((Void)null);
            }
        }
    }

    /**
     * Writes savedEntries, then under the lock promotes pendingEntries into savedEntries and
     * clears pending. When pending was null, savedEntries becomes null and the task loop ends. On
     * an IOException the promotion does not happen, so the loop in SaveEntriesTask calls this
     * again with the same snapshot.
     */
    public void saveEntries() {
        ObjectOutputStream oop = null;

        try {
            if(savedEntries == null) {
                Log.wtf("pm", "DeletedEntriesManager Save Inconsistency!");
            }

            // Same file name the constructor reads from.
            oop = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(DataStorage.getDataFilePath("deletedEntries.dat"))));

            // save recently deleted entries
            oop.writeObject(savedEntries);

            synchronized (this) {
                savedEntries = pendingEntries;
                pendingEntries = null;
            }

        } catch (IOException io) {
            ErrorLogger.logError(io);
        } finally {
            try {
                if (oop != null) {
                    oop.close();
                }
            } catch (IOException ex) {
                ErrorLogger.logError(ex);
            }
        }
    }

    /**
     * Removes one entry's restorable copy, then removes its parent folder inside RestorableEntries
     * once that folder holds no more files. For example, deleting the last copy under
     * "RestorableEntries/folderA" removes that folder too.
     */
    static void deleteEntryFiles(String fileName, String parentFolder) {
        String restorablePath = getRestorablePath(parentFolder + "/" + fileName);
        String filePath = DataStorage.getDataFilePath(restorablePath);
        String containerPath = DataStorage.getDataFilePath(getRestorablePath(parentFolder));

        DataStorage.deleteRecursive(new File(filePath));

        File containerFolder = new File(containerPath);

        // check if folder is empty
        if (containerFolder.listFiles().length == 0) {
            DataStorage.deleteRecursive(containerFolder);
        }
    }

    /**
     * Removes through the iterator so records can be dropped while looping. An exception stops the
     * pass at that record, and records already removed stay removed. No save is scheduled here.
     */
    public void purgeExpiredEntries() {
        try {
            for (Iterator<FSDeletedEntry> it = entries.iterator(); it.hasNext(); ) {
                FSDeletedEntry de = it.next();
                // purge entries older than one month
                if (daysSince(de.getDate()) > 30) {
                    String parentFolder = de.getFolder();
                    String fileName = de.getName();
                    deleteEntryFiles(fileName, parentFolder);

                    it.remove();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Title and parent title are display names, while name and folder hold the ids used to build
     * paths. This must run while the original files still exist, because copyToRestorable copies
     * from their current location.
     */
    public void addEntry(String fileName, String folderName) {
        try {
            DataStorage ds = DataStorage.getInstance();
            FSEntry srcEntry = ds.getEntry(fileName, folderName);
            FSEntry srcEntryParent = ds.findEntry(folderName);
            FSDeletedEntry destEntry = new FSDeletedEntry();
            destEntry.setTitle(srcEntry.getName());
            destEntry.setParentTitle(srcEntryParent.getName());
            destEntry.setName(srcEntry.getId());
            destEntry.setFolder(srcEntry.getParentId());

            // check for duplicates
            if(!entries.contains(destEntry)) {
                // copy entry to restorable folder
                copyToRestorable(fileName, folderName);
                // Reached only when no equal record exists, per FSDeletedEntry's equals. The copy
                // happens first, so a failed copy leaves the list unchanged.
                entries.add(0, destEntry);
            }
        }catch(Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Returns true only when the record is listed, its restorable copy exists and every step
     * succeeds; otherwise it logs an inconsistency and returns false. The data gets a new id from
     * DefaultPaths.newId, and a missing parent folder is re-added with the saved parent title.
     */
    public Boolean restoreEntry(FSDeletedEntry entry) {
        if(entries.contains(entry)) {
            DataStorage ds = DataStorage.getInstance();

            String fileName = entry.getName();
            String folderName = entry.getFolder();
            String newId = DefaultPaths.newId();

            String from = DataStorage.getDataFilePath(getRestorablePath(folderName + "/" + fileName));
            String to = DataStorage.getDataFilePath(folderName + "/" + newId);

            if(DataStorage.fileExists(from)) {
                try {
                    if(ds.findEntry(folderName) == null) {
                        // restore the parent folder first
                        ds.addEntryIn(entry.getParentTitle(), folderName);
                    }

                    // restore entry to proper path
                    DataStorage.copyRecursive(new File(from), new File(to));

                    // add entry in storage
                    ds.addEntry(entry.getTitle(), newId, folderName);

                    // Record and copy are removed only after the data is copied and registered, so
                    // an IOException during copying keeps the entry restorable. No save is
                    // scheduled here.
                    entries.remove(entry);
                    deleteEntryFiles(fileName, folderName);

                    return true;
                } catch (IOException e) {
                    ErrorLogger.logError(e);
                }
            }
        }

        Log.wtf("pm", "Data inconsistency from entry to restore: " + entry.getName());

        return false;
    }

    /**
     * Whole days between the date and now, truncated; for example, 47 hours gives 1.
     */
    static long daysSince(Date last) {
        long diff = new Date().getTime() - last.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
}
