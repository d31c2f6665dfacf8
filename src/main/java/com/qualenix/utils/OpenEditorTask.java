/*
 * Launches the Editor activity for one entry, passing its parent id as dA and its id as fA,
 * through startActivitySafely with EDIT_PHOTO_REQUEST.
 */
package com.qualenix.utils;

import android.content.Intent;
import android.os.Bundle;

import com.qualenix.photomeasures.Editor;

class OpenEditorTask implements Runnable {
	final FSEntry entry;
	final Files files;
	
	OpenEditorTask(Files files, FSEntry entry) {
		this.files = files;
		this.entry = entry;
	}
	
	@Override
	public void run() {
		Intent intent = new Intent(files.controller, Editor.class);
		Bundle b = new Bundle();
		
		b.putString("dA", entry.getParentId());
		b.putString("fA", entry.getId());
		intent.putExtras(b);
		files.controller.startActivitySafely(intent, FileBrowserActivity.EDIT_PHOTO_REQUEST);
	}
}
