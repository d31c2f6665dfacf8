package com.qualenix.utils;

import android.os.Messenger;

public final class DropboxManager {
	public static Messenger messenger = null;

	public static void connect() {
	}

	public static void disconnect() {
	}

	public static void refresh() {
	}

	public static void link() {
	}

	public static void unlink() {
	}

	public static boolean isLinked() {
		return false;
	}

	public static boolean isSynchronizing() {
		return false;
	}

	public static void syncEntry(String file, String folder, String ext) {
	}

	public static void syncRootEntry(String folder) {
	}

	public static void deleteEntry(String file, String folder) {
	}

	public static void deleteFolder(String folder) {
	}

	public static void upload(String file, String folder, String ext) {
	}

	public static void syncToDropbox(String file, String folder, String ext) {
	}
}
