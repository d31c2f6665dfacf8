/*
 * Layer over the browser lists that runs drag and drop. startDrag adds a ghost copy of the dragged
 * view; moveDrag and refresh keep the ghost under the finger and highlight the folder below it.
 * endDrag either moves a photo into that folder or slides the item back into its slot. Positions
 * are screen coordinates from Point.fromView, and offset holds the touch point inside the item so
 * the ghost keeps the same grip. A drag is active only while ghost is non-null, so moveDrag and
 * endDrag do nothing unless startDrag came first.
 */
package com.qualenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FileBrowserOverlay extends FrameLayout {

	// Copy of the dragged item that follows the finger
	private DraggableFrameView ghost = null;
	private DraggableFrameView dragged = null;
	private FolderEntryView dropTarget = null;
	// touch position inside the item, finger position on screen
	private Point offset = null;
	private Point finger = null;

	public FileBrowserOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Boolean isAnimating() {
		return ghost != null;
	}

	public void startDrag(Point touchPos, DraggableFrameView element) {
		// A drag that never ended leaves its ghost behind, so that ghost is removed before a new
		// one is added.
		if (ghost != null) {
			removeView(ghost);
		}

		dragged = element;
		offset = new Point(touchPos);
		// The finger's screen position is the item's screen corner plus the touch position inside
		// the item.
		finger = Point.sum(Point.fromView(element), touchPos);

		ghost = element.createGhost();
		ghost.touchEnabled = false;
		addView(ghost);
		refresh();
	}

	public void moveDrag(Point touchPos, DraggableFrameView element) {
		if (ghost == null) return;

		finger = Point.sum(Point.fromView(element), touchPos);
		refresh();
	}

	// Drops a photo on the folder under the finger, otherwise into its place in the list
	public Boolean endDrag(Point touchPos, DraggableFrameView element) {
		if (ghost == null) return false;

		finger = Point.sum(Point.fromView(element), touchPos);
		FolderEntryView folder = findFolderAt(finger, element);
		// The highlight is cleared before the ghost and drag state are dropped.
		setDropTarget(null);
		removeView(ghost);
		ghost = null;
		dragged = null;

		BrowserScrollView list = element.controller;
		if (folder != null) {
			// The entry is moved in storage and its view is taken out of this list right away; the
			// refresh then rebuilds the list.
			list.storage.moveEntry(element.entry, folder.entry.getId());
			list.container.removeView(element);
			list.refresh();
		} else {
			element.setVisibility(View.VISIBLE);

			// Slide from the drop point into its slot
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) element.getLayoutParams();
			Point slot = Point.fromView(list.container);
			slot.add(Point.of(params.leftMargin, params.topMargin));
			// The animation starts at the ghost's last corner relative to the slot and ends at 0.
			// For example, finger (300,500), offset (20,30) and slot (100,200) start it at
			// (180,270).
			TranslateAnimation anim = new TranslateAnimation(finger.x - offset.x - slot.x, 0, finger.y - offset.y - slot.y, 0);
			anim.setDuration(200);
			element.clearAnimation();
			element.startAnimation(anim);
		}
		return true;
	}

	// Keeps the ghost under the finger, also when the lists scroll
	public void refresh() {
		if (ghost != null) {
			Point origin = Point.fromView(this);
			// The ghost is a child of this overlay, so its translation is measured from the
			// overlay's screen corner.
			ghost.setTranslationX(finger.x - offset.x - origin.x);
			ghost.setTranslationY(finger.y - offset.y - origin.y);
			setDropTarget(findFolderAt(finger, dragged));
		}
		invalidate();
	}

	private void setDropTarget(FolderEntryView folder) {
		// Views are repainted only when the target changes, not on every move over the same
		// folder.
		if (folder != dropTarget) {
			if (dropTarget != null) {
				dropTarget.setDropTarget(false);
			}
			if (folder != null) {
				folder.setDropTarget(true);
			}
			dropTarget = folder;
		}
	}

	// The folder under the point, other than the photo's own; null for a dragged folder
	private FolderEntryView findFolderAt(Point p, DraggableFrameView element) {
		// Folders have a null parent, so a dragged folder never gets a drop target.
		if (element.entry.getParentId() == null) return null;

		Directories directories = element.controller.controller.directoriesView;
		// A point outside the folder list skips the scan of its children.
		if (!contains(directories, p)) return null;

		ViewGroup folders = directories.container;
		int size = folders.getChildCount();
		for (int i = 0; i < size; i++) {
			DraggableFrameView v = (DraggableFrameView) folders.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE && contains(v, p)
					&& !v.entry.getId().equalsIgnoreCase(element.entry.getParentId())) {
				return (FolderEntryView) v;
			}
		}
		return null;
	}

	private static Boolean contains(View v, Point p) {
		Point corner = Point.fromView(v);
		// The left and top edges count as inside and the right and bottom edges as outside, so two
		// adjacent views never both match one point.
		return p.x >= corner.x && p.y >= corner.y && p.x < corner.x + v.getWidth() && p.y < corner.y + v.getHeight();
	}
}
