/*
 * Draggable view of one folder in the folder list, built from the folder layout with a title and
 * an organize icon. onRecycle repaints the name and background; the drop highlight wins over the
 * current-folder highlight. The overlay switches the drop highlight through setDropTarget.
 * createGhost makes a detached copy, sized as a folder item, for dragging.
 */
package com.qualenix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qualenix.photomeasures.R;

@SuppressLint("ViewConstructor")
public class FolderEntryView extends DraggableFrameView {

	private Boolean dropTarget = false;

	public FolderEntryView(Context context, FSEntry entry, BrowserScrollView controller, Object extraInit) {
		super(context, entry, controller, extraInit);
	}

	@Override
	protected int getItemHeight() {
		return (int) getResources().getDimension(R.dimen.folder_entry_height);
	}

	@Override
	protected int getItemWidth() {
		return (int) getResources().getDimension(R.dimen.folder_entry_width);
	}

	@Override
	public void onInit(Context context, Object extraInit) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.folder, null);

		title = (UnderlinedTitle) v.findViewById(R.id.folder_title);
		iconView = v.findViewById(R.id.folder_organize);

		addView(v);
	}

	// Shows the name and whether this is the current folder or the drop target
	@Override
	public void onRecycle() {
		// The name is trimmed for display only.
		title.setText(entry.getName().trim());
		title.invalidate();

		FSEntry current = controller.controller.currentFolder;
		if (dropTarget) {
			setBackgroundColor(getResources().getColor(R.color.folder_drop_color));
		} else if (current != null && current.getId().equalsIgnoreCase(entry.getId())) {
			setBackgroundColor(getResources().getColor(R.color.folder_selected_color));
		} else {
			// Colour 0 is fully transparent, which clears any highlight.
			setBackgroundColor(0);
		}
	}

	void setDropTarget(Boolean dropTarget) {
		this.dropTarget = dropTarget;
		// Repaints at once so the highlight follows the finger.
		onRecycle();
	}

	@Override
	public DraggableFrameView createGhost() {
		FolderEntryView newView = new FolderEntryView(context, entry, controller, null);

		// FrameLayout parameters, since the ghost is added to the overlay, which is a FrameLayout.
		newView.setLayoutParams(new FrameLayout.LayoutParams(getItemWidth(), getItemHeight()));
		// Paints the title and background before the ghost is shown.
		newView.onRecycle();

		return newView;
	}
}
