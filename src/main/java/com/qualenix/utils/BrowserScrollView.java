/*
 * A scrollable grid of DraggableFrameView items, all held in one RelativeLayout container, with
 * drag-to-reorder and auto-scroll near the edges. Drag callbacks go to controller.overlay.
 * dragMoved has clampToBounds renumber entry orders and rebuild the views, and it starts or stops
 * AutoScrollTask through the shared handler. A finished drop saves the folder order through
 * storage and commits it. Protected hooks such as getFSEntries, getEntryOf, createItemView,
 * getInitialPoint and getDropIndex return defaults here and drive rebuildViews. controller and
 * storage start as null and must be assigned before any drag, scroll or rebuild.
 */
package com.qualenix.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class BrowserScrollView extends ScrollView {

	protected Context context = null;
	protected DataStorage storage = null;
	protected RelativeLayout container = null;
	protected FileBrowserActivity controller = null;
	/**
	 * Auto-scroll state: -1 pages up, 1 pages down and 0 means idle. AutoScrollTask reads it on
	 * every run.
	 */
	int autoScrollDirection = 0;
	/**
	 * Bound to the Looper of the thread that constructs the view, so auto-scroll steps run on that
	 * thread.
	 */
	final Handler handler = new Handler();
	/**
	 * A single shared runnable, so removeCallbacks can cancel every pending step, including the
	 * ones AutoScrollTask reposts.
	 */
	Runnable autoScrollRunnable = new AutoScrollTask(this);

	public BrowserScrollView(Context context) {
		super(context);
		init(context);
	}

	public BrowserScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * ScrollView takes only one direct child, so every item view lives inside container. The
	 * container fills the width and grows with its content.
	 */
	protected void init(Context context) {		
		this.context = context;
		
		setVerticalScrollBarEnabled(false);
		container = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(layoutParams);
		addView(container);
	}

	public void setStorage(DataStorage storage) {
		this.storage = storage;
	}

	protected Point getInitialPoint(int zOrder) {
		return Point.of(0.0f, 0.0f);
	}

	protected void scrollToPoint(Point initialScrollPos) {
		Point p = snapToGrid(initialScrollPos);
		smoothScrollTo((int)p.x, (int)p.y);
	}

	/**
	 * Rounds a point down to the item grid, using the first child's item size as the cell.
	 * Example: with items 100×120, the point (250, 370) has (50, 10) subtracted and becomes (200,
	 * 360). With no children the input comes back unchanged.
	 */
	protected Point snapToGrid(Point initialScrollPos) {
		if(container.getChildCount()>0) 
		{
			DraggableFrameView w1 = (DraggableFrameView) container.getChildAt(0);
			initialScrollPos = Point.of(initialScrollPos.x, initialScrollPos.y);
			initialScrollPos.subtract((int)initialScrollPos.x%w1.getItemWidth(),(int)initialScrollPos.y%w1.getItemHeight());
		}
		return initialScrollPos;
	}

	/**
	 * Moves one view height from the current scroll position, then snaps to the grid before smooth
	 * scrolling.
	 */
	public void pageUp() {
		Point p = Point.of(getScrollX(), getScrollY());
		p.y-=getHeight();
		scrollToPoint(p);
	}

	public void pageDown() {
		Point p = Point.of(getScrollX(), getScrollY());
		p.y+=getHeight();
		scrollToPoint(p);
	}

	public void onDragStart(Point touchPos, DraggableFrameView element) {

		// Stops ancestors from taking over the drag gesture as a scroll until onDragFinished
		// releases it.
		requestDisallowInterceptTouchEvent(true);
		controller.overlay.startDrag(touchPos, element);
	}

	public void dragMoved(Point touchPos, DraggableFrameView element) {
		controller.overlay.moveDrag(touchPos, element);
		Point r = Point.fromView(element);
		r.add(touchPos);
		clampToBounds(r, element);
		
		// The edge band is 32 dp. At density 2 that is 64 px, so in an 800 px tall view scrolling
		// starts above y 64 or below y 736.
		int sp = ViewUtils.dpToPx(32);
		
		// Start auto scrolling when the dragged item is near the top or bottom edge
		if(r.y < sp) {
			// Only the first move into a band schedules a step after 500 ms. Further moves inside
			// the band leave the timer alone, and AutoScrollTask then repeats every 1300 ms.
			if(autoScrollDirection == 0) {
				autoScrollDirection = -1;						
				handler.removeCallbacks(autoScrollRunnable);
				handler.postDelayed(autoScrollRunnable, 500);
			}
		} else if(r.y > getHeight()-sp) {
			if(autoScrollDirection == 0) {
				autoScrollDirection = 1;						
				handler.removeCallbacks(autoScrollRunnable);
				handler.postDelayed(autoScrollRunnable, 500);				
			}
		} else {
			// Leaving both bands stops auto-scroll and drops any pending step.
			autoScrollDirection = 0;
			handler.removeCallbacks(autoScrollRunnable);
		}
		
	}

	/**
	 * Stops auto-scroll first so no page step fires after the drop, then gives touch interception
	 * back to the parents. doDrop is unboxed, so it must not be null. The folder order is
	 * persisted only when doDrop is true.
	 */
	protected void onDragFinished(DraggableFrameView element, Boolean doDrop) {
		autoScrollDirection = 0;						
		handler.removeCallbacks(autoScrollRunnable);
		requestDisallowInterceptTouchEvent(false);
		if(doDrop)
		{
			storage.saveOrder(element.entry.getParentId(), false);
			storage.commit();
		}
	}

	public void onTap(Point touchPos, DraggableFrameView element) {
	}

	public void onDragEnd(Point touchPos, DraggableFrameView view) { 
		Boolean dropped = controller.overlay.endDrag(touchPos, view);
			
		onDragFinished(view, dropped);
	}

	/**
	 * Matches ids ignoring case. Returns null for a null entry or when no child holds it.
	 */
	protected DraggableFrameView findItemView(FSEntry n) {
		
		if(n == null)
			return null;
		
		int size = container.getChildCount();
		for(int i = 0; i < size; i++) {
			DraggableFrameView v = (DraggableFrameView) container.getChildAt(i);
			if(n.getId().equalsIgnoreCase(v.entry.getId())) {
				return v;
			}
		}
		return null;
	}

	public void onUpdated() { }

	/**
	 * Turns a drag point into a drop index and, when that index differs from the entry's current
	 * order, renumbers the sibling entries and rebuilds the views.
	 */
	public void clampToBounds(Point p, DraggableFrameView element) {
		int pageWidth = element.getItemWidth();
		int pageHeight = element.getItemHeight();
		int pagesPerRow = (int) ((float)getWidth() / (float)pageWidth);
		int pagesPerColumn = (int) ((float)getHeight() / (float)pageHeight);
		p = Point.difference(p, Point.fromView(this));
		// Clamps to the centres of the grid cells that fit fully in the view. Example: a width of
		// 1000 with item width 300 gives 3 per row, so x stays within 150..750.
		p.x = Math.max(pageWidth/2, Math.min(p.x, pagesPerRow*pageWidth-pageWidth/2));
		p.y = Math.max(pageHeight/2, Math.min(p.y, pagesPerColumn*pageHeight-pageHeight/2));
		
		// Adds the scroll offset of the element's controller, giving a content position for
		// getDropIndex.
		Point rp = Point.sum(p, Point.of(element.controller.getScrollX(), element.controller.getScrollY()));
		int index = getDropIndex(rp, element);
		
		int count = container.getChildCount();
		// An index past the last child is pulled back to the last one, or to 0 when there are no
		// children.
		if(index >= count) {
			index = Math.max(0, container.getChildCount()-1); 
		}

		if(index != element.entry.getOrder()) {
			int currentIndex = element.entry.getOrder();
			ArrayList<FSEntry> peList;
			if(element.entry.getParentId() == null) {
				peList = storage.listRootEntries();
			} else {
				peList = storage.listEntries(element.entry.getParentId());
			}

			// Shift the entries between the old and the new position by one
			int step = (index>currentIndex)?-1:1;
			int min = Math.min(index, currentIndex);
			int max = Math.max(index, currentIndex);

			// The loop walks list positions min..max, so it relies on position i holding order i.
			// Example: moving from 2 to 5 uses step -1, so orders 3, 4 and 5 become 2, 3 and 4;
			// the dragged entry, also in that range, is then set to 5. Positions beyond the list
			// are logged and skipped.
			for(int i=min;i<=max;++i) {
				try {
					peList.get(i).setOrder(peList.get(i).getOrder()+step);
				} catch(IndexOutOfBoundsException e) {
					ErrorLogger.logError(e);
				}
			}
			element.entry.setOrder(index);
			// No commit happens here. onDragFinished saves the order once the drop completes.
			storage.reloadFolder(element.entry.getParentId());
			rebuildViews();
		}
	}

	public int getDropIndex(Point globalP, DraggableFrameView element) {
		return 0;
	}

	public int getEntryCount() {
		return container.getChildCount();
	}

	public void setAllSelected() {
		int size = container.getChildCount();
		for(int i = 0; i < size; i++) {
			((DraggableFrameView)container.getChildAt(i)).setIconVisible(true);
		}
		
	}

	public void clearExports() {
		int size = container.getChildCount();
		for(int i = 0; i < size; i++) {
			((DraggableFrameView)container.getChildAt(i)).setExport(false);
		}
	}

	public void refreshChildren() {
		int size = container.getChildCount();
		for(int i = 0; i < size; i++) {
			((DraggableFrameView)container.getChildAt(i)).updateIcon();
		}
	}

	/**
	 * Returns null for an index at or beyond the child count. Any exception from the lookup is
	 * logged and also gives null.
	 */
	public DraggableFrameView getItemView(int cpt) {
		DraggableFrameView view = null;
		try {
			if(cpt < container.getChildCount())
				view = (DraggableFrameView) container.getChildAt(cpt);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
		return view;
	}

	/**
	 * Reconciles child views with getFSEntries in two passes. First, each existing child is
	 * hidden, moved or refreshed against its entry. Then a view is created for each entry whose
	 * id, ignoring case, no child holds yet.
	 */
	protected void rebuildViews() {

		int c = container.getChildCount();
		Boolean createNewView;
		for(int i = 0; i < c; i++) {
			DraggableFrameView childview = (DraggableFrameView) container.getChildAt(i);
			FSEntry tiedEntry = getEntryOf(childview);

			if(tiedEntry == null) {
				childview.animateHide();
			} else {
				// zIndex is compared with the entry's order. On a mismatch the view slides to its
				// new slot when visible and jumps there otherwise.
				if(childview.zIndex != tiedEntry.getOrder()) {
					Point target = getInitialPoint(tiedEntry.getOrder());
					if(childview.getVisibility() == VISIBLE) {
						childview.animateMoveTo(target);
					} else {
						childview.setPosition(target);
					}
				}
				childview.setTitle(tiedEntry.getName());
				childview.onRecycle();
			}
		}
		
		ArrayList<FSEntry> entries = getFSEntries();
		// With no entries only onEmpty runs, and the children from the first pass are left as they
		// are.
		if(entries == null || entries.isEmpty()) {
			onEmpty();
		} else {
			for (FSEntry ent : entries) {
				createNewView = true;
				String ed = ent.getId();

				int size = container.getChildCount();
				for(int i = 0; i < size; i++) {
					if(((DraggableFrameView)container.getChildAt(i)).entry.getId().equalsIgnoreCase(ed)) {
						createNewView = false;
						break;
					}
				}

				if(createNewView) {
					// The result is used without a null check, so createItemView must return a
					// view for every entry that getFSEntries lists.
					DraggableFrameView itemView = createItemView(ent, ent.getOrder(), null);
					itemView.setPosition(getInitialPoint(ent.getOrder()));
					onItemAdded(itemView);
					// New items start with their icon hidden while the browser is in organize
					// mode.
					if(controller.browserState == FileBrowserStates.eFileBrowserOrganize) {
						itemView.setIconVisible(false);
					}
					itemView.animateShow();
				}
			}
		}
	}

	protected void onEmpty() {
	}

	protected FSEntry getEntryOf(DraggableFrameView childview) {
		return null;
	}

	protected ArrayList<FSEntry> getFSEntries() {
		return null;
	}

	protected DraggableFrameView createItemView(FSEntry entry,
			int zOrder, Object userData) {
	
		return null;
	}

	protected void onItemAdded(DraggableFrameView itemView) {
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Keeps the drag overlay in step with the scroll position.
		controller.overlay.refresh();
	}

	protected void clearItems() {
		if(container != null)
			container.removeAllViews();		
	}

	protected void reset() {
		clearItems();
	}

	/**
	 * Rebuilds when items already exist. Otherwise it falls back to reset, a protected hook that
	 * here only clears the items.
	 */
	public void refresh() {
		
        if(container.getChildCount() > 0 ) {
        	rebuildViews();
        } else {
        	reset();
        }
		
	}

}
