/*
 * An AsyncTask that, on a background thread, lists the current folder's entries and loads one
 * bitmap per entry. Back on the UI thread, it hands the thumbnails to Files, populates it, fades
 * the container in over 200 ms, and 100 ms later RefreshTask hides the work indicator.
 */
package com.qualenix.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.ArrayList;

public class LoadEntriesTask extends AsyncTask<Files, Void, ArrayList<Object>>
{
	Files browser = null;
	private ArrayList<FSEntry> entries = null;

	@Override
    protected ArrayList<Object> doInBackground(Files... that) {
		this.browser = that[0];
		
		entries = browser.storage.listEntries(browser.controller.currentFolder.getId());
		
		ArrayList<Object> tempList = new ArrayList<Object>();
		
		// The thumbnails follow the entries' order one for one. A null or empty folder gives an
		// empty list.
		if(entries != null && !entries.isEmpty()) {
			for (FSEntry entry : entries) {
				tempList.add(ImageUtils.loadBitmapFromDir(entry.getId(), entry.getParentId()));
			}
		}
		return tempList;
    }
	
	@Override
    protected void onPostExecute(ArrayList<Object> result) {
		browser.setThumbnails(result);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(200);
		browser.populate(); 
		browser.container.startAnimation(animation);
		browser.container.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new RefreshTask(this), 100);
    }
}
