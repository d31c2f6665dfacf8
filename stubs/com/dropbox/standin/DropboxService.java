// Stand-in for the Dropbox service (account sign-in and the app folder's file store), which
// cannot be had here. Linking sets a flag, without credentials and without a real sign-in; the
// store is the folder "DropboxStandIn" of the app's files dir, where uploads and deletions really
// happen. One way only, as the app uses it: there is no download.
package com.dropbox.standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxService {

	public static final String STORE = "DropboxStandIn";

	private final SharedPreferences account;
	private final File store;

	public DropboxService(Context context) {
		account = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		store = new File(context.getFilesDir(), STORE);
	}

	public boolean isLinked() {
		return account.getBoolean("linked", false);
	}

	public void link() {
		account.edit().putBoolean("linked", true).commit();
	}

	public void unlink() {
		account.edit().putBoolean("linked", false).commit();
	}

	// Writes the file's content at path (relative to the app folder), replacing what was there
	public void upload(String path, File file) throws IOException {
		if (!isLinked())
			throw new IOException("Not linked");
		File dst = new File(store, path);
		File dir = dst.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// Deletes the file or folder at path (relative to the app folder); a missing one is no error
	public void delete(String path) throws IOException {
		if (!isLinked())
			throw new IOException("Not linked");
		File f = new File(store, path);
		deleteRecursive(f);
		if (f.exists())
			throw new IOException("Cannot delete " + f);
	}

	private static void deleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		f.delete();
	}
}
