/*
 * Sends queued changes to the service batch by batch until takeChanges gives null, turning each
 * upload into per-file steps with listFiles. The first IOException is logged, the whole batch is
 * put back and the run ends with SYNC_FAILED, so steps already done are repeated on the next run.
 * Otherwise SYNC_DONE follows the last batch.
 */
package com.qualenix.utils;

import com.dropbox.standin.DropboxService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class DropboxSyncRunnable implements Runnable {
	final DropboxService service;

	DropboxSyncRunnable(DropboxService service) {
		this.service = service;
	}

	@Override
	public void run() {
		DropboxManager.send(DropboxManager.SYNC_STARTED, 0);

		ArrayList<DropboxChange> batch;
		while ((batch = DropboxManager.takeChanges()) != null) {
			// One step a file: directories are sent with what they hold now
			ArrayList<DropboxChange> steps = new ArrayList<>();
			for (DropboxChange c : batch) {
				if (c.delete)
					steps.add(c);
				else
					DropboxManager.listFiles(c.path, steps);
			}

			for (int i = 0; i < steps.size(); i++) {
				DropboxChange s = steps.get(i);
				try {
					if (s.delete)
						service.delete(DropboxManager.getRemotePath(s.path));
					else
						service.upload(DropboxManager.getRemotePath(s.path), new File(DataStorage.getDataPath(), s.path));
				} catch (IOException e) {
					ErrorLogger.logError(e);
					DropboxManager.putBack(batch);
					DropboxManager.send(DropboxManager.SYNC_FAILED, 0);
					return;
				}
				// Progress counts within this batch only: step 3 of 4 gives 75.
				DropboxManager.send(DropboxManager.SYNC_PROGRESS, (i + 1) * 100 / steps.size());
			}
		}

		DropboxManager.send(DropboxManager.SYNC_DONE, 100);
	}
}
