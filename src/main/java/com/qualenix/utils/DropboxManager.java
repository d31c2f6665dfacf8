package com.qualenix.utils;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dropbox.standin.DropboxService;
import com.qualenix.photomeasures.AppSettings;
import com.qualenix.photomeasures.DeletedEntriesManager;
import com.qualenix.photomeasures.MainApplication;

import java.io.File;
import java.util.ArrayList;

// Mirrors the changes of Data to the app folder in Dropbox, one way: Dropbox gets the latest content
public final class DropboxManager {
	static final int SYNC_STARTED = 1000;
	static final int SYNC_PROGRESS = 1001;
	static final int SYNC_DONE = 1002;
	static final int SYNC_FAILED = 1003;

	public static Messenger messenger = null;

	private static boolean connected = false;
	/**
	 * Written under the lock but read without it from other threads, hence volatile.
	 */
	private static volatile boolean synchronizing = false;
	// Paths relative to Data to send or delete, in the order of the changes
	private static final ArrayList<DropboxChange> changes = new ArrayList<>();

	static DropboxService getService() {
		return new DropboxService(MainApplication.getAppContext());
	}

	public static void connect() {
		connected = true;
	}

	public static void disconnect() {
		connected = false;
	}

	public static void refresh() {
		DropboxService service = getService();
		// The check and the set share the lock, so only one sync thread runs at a time.
		synchronized (changes) {
			if (synchronizing || changes.isEmpty() || !service.isLinked())
				return;
			synchronizing = true;
		}
		new Thread(new DropboxSyncRunnable(service)).start();
	}

	public static void link() {
		getService().link();
		AppSettings.updateDropboxLinked(true);
		// The empty path stands for all of Data, so linking queues a full upload.
		queue("", false);
		refresh();
	}

	public static void unlink() {
		getService().unlink();
		synchronized (changes) {
			changes.clear();
		}
	}

	public static boolean isLinked() {
		return getService().isLinked();
	}

	public static boolean isSynchronizing() {
		return synchronizing;
	}

	public static void syncEntry(String file, String folder, String ext) {
		queue(getPath(file, folder, ext), false);
	}

	public static void syncRootEntry(String folder) {
		queue(getPath(null, folder, null), false);
	}

	public static void deleteEntry(String file, String folder) {
		queue(getPath(file, folder, null), true);
	}

	public static void deleteFolder(String folder) {
		queue(getPath(null, folder, null), true);
	}

	// The path under Data: the entry's file as getEntryDataPath makes it, its whole directory when
	// ext is null, or file itself when it is already relative to Data (order files)
	static String getPath(String file, String folder, String ext) {
		// Without a folder, only a path relative to Data with no ext is accepted. A null result is
		// never queued.
		if (folder == null)
			return (ext == null) ? file : null;
		if (ext == null)
			return (file == null) ? folder : folder + "/" + file;
		// The + 1 skips the separator after the Data path.
		return DataStorage.getEntryDataPath(file, folder, ext).substring(DataStorage.getDataPath().length() + 1);
	}

	static String getRemotePath(String path) {
		return "Data/" + path;
	}

	// Files that stay on the device: the deleted photos, the index and the files' own bookkeeping
	static boolean isSynced(String path) {
		String name = new File(path).getName();
		// Adding "/" makes the restorable directory itself match, as well as what is inside it.
		return !(path.equals("deletedEntries.dat") || path.equals(EntryDatabase.FILE_NAME)
				|| (path + "/").startsWith(DeletedEntriesManager.getRestorablePath(""))
				|| name.equals(".nomedia") || name.endsWith(".tmp"));
	}

	private static void queue(String path, boolean delete) {
		// Nothing is queued while unlinked.
		if (path == null || !isLinked())
			return;
		synchronized (changes) {
			changes.add(new DropboxChange(path, delete));
		}
	}

	static void listFiles(String path, ArrayList<DropboxChange> steps) {
		if (!isSynced(path))
			return;
		File f = new File(DataStorage.getDataPath(), path);
		String[] names = f.list();
		// list() is null for plain files and unreadable paths. Only real files become steps.
		if (names != null) {
			for (String name : names) {
				listFiles(path.isEmpty() ? name : path + "/" + name, steps);
			}
		} else if (f.isFile()) {
			steps.add(new DropboxChange(path, false));
		}
	}

	// The next changes to send, or null when there are none left (the sync ends)
	static ArrayList<DropboxChange> takeChanges() {
		synchronized (changes) {
			if (changes.isEmpty()) {
				// Cleared under the same lock as queue and refresh, so a later refresh can start a
				// new sync.
				synchronizing = false;
				return null;
			}
			// The whole queue is taken at once. Changes queued during the send wait for the next
			// take.
			ArrayList<DropboxChange> batch = new ArrayList<>(changes);
			changes.clear();
			return batch;
		}
	}

	// A failed batch is sent again at the next refresh
	static void putBack(ArrayList<DropboxChange> batch) {
		synchronized (changes) {
			// Put back at the front to keep the order of the changes. Dropped if the account was
			// unlinked meanwhile.
			if (isLinked())
				changes.addAll(0, batch);
			synchronizing = false;
		}
	}

	static void send(int status, int progress) {
		// Read once, so the messenger cannot change between the check and the send.
		Messenger m = messenger;
		if (!connected || m == null)
			return;
		Message msg = Message.obtain();
		msg.arg1 = status;
		msg.arg2 = progress;
		try {
			m.send(msg);
		} catch (RemoteException e) {
			ErrorLogger.logError(e);
		}
	}
}
