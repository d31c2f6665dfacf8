/*
 * Scrolling grid of the photos in the browser's current folder, placed row by row by each entry's
 * saved order. reset clears the grid and posts a StartLoadTask. populate builds one FileEntryView
 * per entry and pairs each with a thumbnail from setThumbnails by list index. A tap opens the edit
 * dialog, toggles the export selection, or opens the editor, depending on the browser state. With
 * no current folder, listing and lookups return null and nothing is loaded.
 */
package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qualenix.photomeasures.R;

import java.util.ArrayList;

public class Files extends BrowserScrollView {

	private ArrayList<Object> thumbnails = null;

	public Files(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getItemWidth() {
		return (int) getResources().getDimension(R.dimen.file_drawable_width);
	}

	private int getItemHeight() {
		return (int) getResources().getDimension(R.dimen.file_entry_height);
	}

	private int getColumnCount() {
		// There is always at least one column, even before layout when the width is 0, so the
		// division and modulo that use this count never divide by zero.
		return Math.max(1, getWidth() / getItemWidth());
	}

	// Photos in a grid, row by row
	@Override
	protected Point getInitialPoint(int zOrder) {
		int columns = getColumnCount();
		// With 3 columns, order 4 goes to column 1, row 1, at (1 × width, 1 × height).
		return Point.of((zOrder % columns) * getItemWidth(), (zOrder / columns) * getItemHeight());
	}

	@Override
	public int getDropIndex(Point globalP, DraggableFrameView element) {
		int columns = getColumnCount();
		// A point past the last column is clamped to it. For example, with 3 columns 100 px wide,
		// x = 350 gives column 2; y = 250 with 120 px rows gives row 2, so the index is 2 × 3 + 2
		// = 8.
		int column = Math.min((int) (globalP.x / getItemWidth()), columns - 1);
		return (int) (globalP.y / getItemHeight()) * columns + column;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only a width change alters the column count, so only then are the items repositioned.
		if (w != oldw) {
			int size = container.getChildCount();
			for (int i = 0; i < size; i++) {
				DraggableFrameView view = (DraggableFrameView) container.getChildAt(i);
				view.setPosition(getInitialPoint(view.entry.getOrder()));
			}
		}
	}

	@Override
	protected FSEntry getEntryOf(DraggableFrameView childview) {
		if (controller.currentFolder == null) {
			return null;
		}
		return storage.getEntry(childview.entry.getId(), controller.currentFolder.getId());
	}

	@Override
	protected ArrayList<FSEntry> getFSEntries() {
		if (controller.currentFolder == null) {
			return null;
		}
		return storage.listEntries(controller.currentFolder.getId());
	}

	@Override
	protected DraggableFrameView createItemView(FSEntry entry, int zOrder, Object userData) {
		DraggableFrameView view = new FileEntryView(context, entry, this, userData);
		view.setLayoutParams(new RelativeLayout.LayoutParams(getItemWidth(), getItemHeight()));
		return view;
	}

	@Override
	protected void onItemAdded(DraggableFrameView itemView) {
		container.addView(itemView);

		// Items added during export show whether they are already in the selection.
		if (controller.browserState == FileBrowserStates.eFileBrowserExport) {
			itemView.setExport(controller.exportSelection.contains(itemView.entry));
		}
		// Any added item hides the empty-folder hint.
		controller.hideEmptyFolderHint();
	}

	@Override
	protected void onEmpty() {
		// The empty-folder hint appears only in the normal state with a folder open.
		if (controller.browserState == FileBrowserStates.eFileBrowserNormal && controller.currentFolder != null) {
			controller.showEmptyFolderIfNeeded();
		}
	}

	// Loads the thumbnails of the current folder in the background, then populates
	@Override
	protected void reset() {
		clearItems();

		if (controller.currentFolder != null) {
			handler.post(new StartLoadTask(this, this));
		}
	}

	@Override
	public void onTap(Point touchPos, DraggableFrameView element) {
		if (controller.browserState == FileBrowserStates.eFileBrowserOrganize) {
			controller.editedEntry = element.entry;
			// A new dialog each time, prepared for this photo
			controller.removeDialog(FileBrowserActivity.EDIT_FILE_DIALOG);
			controller.showDialog(FileBrowserActivity.EDIT_FILE_DIALOG);
		} else if (controller.browserState == FileBrowserStates.eFileBrowserExport) {
			element.setExport(controller.exportSelection.toggle(element.entry));
		} else {
			// A photo is already opening, so further taps are ignored while its progress view
			// shows.
			if (controller.isFileWipVisible()) return;

			controller.currentFile = element.entry;
			controller.showFileWip();
			handler.post(new OpenEditorTask(this, element.entry));
		}
	}

	public void clearContents() {
		int size = container.getChildCount();
		for (int i = 0; i < size; i++) {
			((FileEntryView) container.getChildAt(i)).recycleThumbnail();
		}
		// Each child's thumbnail is recycled before clearItems drops the views; the cast needs
		// every child to be a FileEntryView.
		clearItems();
	}

	public void setThumbnails(ArrayList<Object> thumbnails) {
		this.thumbnails = thumbnails;
	}

	// Shows the photos of the current folder with the loaded thumbnails
	public void populate() {
		clearItems();

		ArrayList<FSEntry> entries = getFSEntries();
		if (entries == null || entries.isEmpty()) {
			onEmpty();
			return;
		}

		for (int i = 0; i < entries.size(); i++) {
			FSEntry entry = entries.get(i);
			// Thumbnails are matched to entries by index; a shorter or null list leaves the
			// remaining items without one.
			Object thumbnail = (thumbnails != null && i < thumbnails.size()) ? thumbnails.get(i) : null;

			DraggableFrameView view = createItemView(entry, entry.getOrder(), thumbnail);
			// The slot comes from the saved order, not the loop index, so an entry with order 5 at
			// index 0 sits in slot 5.
			view.setPosition(getInitialPoint(entry.getOrder()));
			onItemAdded(view);
			if (controller.browserState == FileBrowserStates.eFileBrowserOrganize) {
				view.setIconVisible(false);
			}
		}
	}
}
