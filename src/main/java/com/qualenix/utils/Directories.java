/*
 * A scrollable column of the root folders from storage, with each row placed at its folder's order
 * times the row height. Tapping a row opens the folder edit dialog in organize mode and selects
 * the folder otherwise. Selecting sets the controller's currentFolder, scrolls the row into view,
 * and reloads the files view. reset keeps currentFolder pointing at a folder that still exists.
 */
package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qualenix.photomeasures.R;

import java.util.ArrayList;

public class Directories extends BrowserScrollView {

	public Directories(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getItemWidth() {
		return (int) getResources().getDimension(R.dimen.folder_entry_width);
	}

	private int getItemHeight() {
		return (int) getResources().getDimension(R.dimen.folder_entry_height);
	}

	// One folder per row
	@Override
	protected Point getInitialPoint(int zOrder) {
		return Point.of(0.0f, zOrder * getItemHeight());
	}

	@Override
	public int getDropIndex(Point globalP, DraggableFrameView element) {
		// The row under the drop point. With 80-pixel rows, y = 250 gives 3, and because the cast
		// truncates, y = -10 gives 0.
		return (int) (globalP.y / getItemHeight());
	}

	@Override
	protected FSEntry getEntryOf(DraggableFrameView childview) {
		// Looks up the stored entry by id instead of using the one the view holds.
		return storage.findEntry(childview.entry.getId());
	}

	@Override
	protected ArrayList<FSEntry> getFSEntries() {
		return storage.listRootEntries();
	}

	@Override
	protected DraggableFrameView createItemView(FSEntry entry, int zOrder, Object userData) {
		DraggableFrameView view = new FolderEntryView(context, entry, this, userData);
		view.setLayoutParams(new RelativeLayout.LayoutParams(getItemWidth(), getItemHeight()));
		return view;
	}

	@Override
	protected void onItemAdded(DraggableFrameView itemView) {
		container.addView(itemView);
		itemView.onRecycle();
	}

	// Starts on the first folder when there is no current one
	@Override
	protected void reset() {
		clearItems();

		// A current folder that storage no longer has is replaced by the first folder, or by null
		// when there are none.
		if (controller.currentFolder == null || storage.findEntry(controller.currentFolder.getId()) == null) {
			ArrayList<FSEntry> folders = storage.listRootEntries();
			controller.currentFolder = folders.isEmpty() ? null : folders.get(0);
		}

		rebuildViews();
	}

	@Override
	public void onTap(Point touchPos, DraggableFrameView element) {
		if (controller.browserState == FileBrowserStates.eFileBrowserOrganize) {
			controller.editedEntry = element.entry;
			// A new dialog each time, prepared for this folder
			controller.removeDialog(FileBrowserActivity.EDIT_FOLDER_DIALOG);
			controller.showDialog(FileBrowserActivity.EDIT_FOLDER_DIALOG);
		} else {
			selectEntry(element.entry);
		}
	}

	// Makes the folder the current one and shows its photos
	public void selectEntry(FSEntry folder) {
		controller.currentFolder = folder;

		// Every row runs onRecycle again, as a newly added row does in onItemAdded.
		int size = container.getChildCount();
		for (int i = 0; i < size; i++) {
			((DraggableFrameView) container.getChildAt(i)).onRecycle();
		}

		float top = getInitialPoint(folder.getOrder()).y;
		// Scrolls only when the row is partly hidden. With 80-pixel rows, order 5 starts at 400,
		// so a 300-pixel view at scroll 0 scrolls to 400.
		if (top < getScrollY() || top + getItemHeight() > getScrollY() + getHeight()) {
			smoothScrollTo(0, (int) top);
		}

		controller.clearCurrentFile();
		controller.filesView.refresh();

		// The empty-folder state is refreshed only while browsing normally, not while organizing.
		if (controller.browserState == FileBrowserStates.eFileBrowserNormal) {
			controller.refreshEmptyFolder();
		}
	}
}
