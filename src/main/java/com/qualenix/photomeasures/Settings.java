package com.qualenix.photomeasures;

import android.os.Handler;

public class Settings extends BaseActivity {
	final Handler handler = new Handler();
	final Runnable syncPollTask = new DropboxSyncPollTask(this);
	boolean isSynchronizing = false;

	boolean updateDropboxStatus() {
		return true;
	}
}
