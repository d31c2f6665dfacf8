/*
 * Owns the measurement primitives drawn on one entry. It loads and saves them, with the shared
 * size settings, in the entry's xpr file, and turns touches into creating, selecting, moving and
 * editing primitives. In mode 0 each touch draws a new primitive; in mode 1 the primitive in
 * selected is edited. While selected, a primitive is taken out of the primitives list and returns
 * only through addPrimitive or commitSelected, so clearing the selection any other way drops it.
 * Touch handling needs zoomView, selectedView and editor set beforehand, plus two delayed
 * runnables that time taps against drags.
 */
package com.qualenix.photomeasures;

import android.os.Handler;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.DropboxManager;
import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.HapticUtils;
import com.qualenix.utils.OrderFile;
import com.qualenix.utils.Point;
import com.qualenix.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PrimitivesManager {
	private static String listKey = "PrimitivesList";
	private static String measureSizeKey = "PrimitivesMeasureSize";
	private static String versionKey = "PrimitivesManagerVersion";
	private static String sizeKey = "PrimitivesSize";
	private static String fontSizeKey = "GlobalFontSize";
	/**
	 * Stamped on every save; a file read back with version 2000 takes the older preset path
	 * instead.
	 */
	private static int currentVersion = 3000;
	/**
	 * Milliseconds after touch down until longPressPending clears; only a release inside this
	 * window can count as a tap.
	 */
	private static int pendingDelay = 400;
	/**
	 * Divided by Primitive.scale before use, so at scale 2 a tap may move at most 10.
	 */
	private static float tapTolerance = 20;
	/**
	 * Distance a press on the selected primitive's body must travel before the primitive starts to
	 * move.
	 */
	private static float moveThreshold = ViewUtils.scaleDp(50.0f);
	/**
	 * Milliseconds after touch down until longPressReady is set; a newly drawn primitive is kept
	 * only if released after this.
	 */
	private static int readyDelay = 80;
	
	private String fileName;
	private String folderName;
	private ArrayList<Primitive> primitives;
	
	/**
	 * Highest id in use. nextId pre-increments it, so new ids never collide with loaded ones.
	 */
	private int lastId;
	
	public Primitive selected;
	// 0 creates new primitives, 1 edits the selected one
	public int mode;
	
	public MeasuresZoomView zoomView = null;
	public SelectedPrimitiveView selectedView = null;
	public Editor editor = null;
	/**
	 * dragging means a handle or new end point follows the finger. maybeDragging means the
	 * selected body was pressed. dragStarted means that press has passed moveThreshold.
	 */
	private Boolean dragging, maybeDragging, dragStarted;
	
	public Boolean changed, enabled;
		
	Handler handler;
	Runnable clearPendingTask;
	Runnable readyTask;
	/**
	 * Set by the two delayed runnables and read on touch up.
	 */
	Boolean longPressPending, longPressReady;
	private Point downPoint, lastPoint;
	
	public PrimitivesManager(String fileName, String folderName, ArrayList<Primitive> primitives) {
		changed = false;
		enabled = true;
		this.primitives = null;
		lastId = 0;
		selected = null;
		mode = 0;
		dragging = false;
		maybeDragging = false;
		dragStarted = false;
		handler = null;
		clearPendingTask = new ResetLongPressRunnable(this);
		readyTask = new SetLongPressReadyRunnable(this);

		this.fileName = fileName;
		this.folderName = folderName;
		
		// These drawing parameters are static, so constructing a manager resets them for every
		// primitive.
		Primitive.alpha = 255;
		Primitive.scale = 1;
		Primitive.strokeScale = 1;
		Primitive.textScale = 1;
		Primitive.fontSize = AppSettings.getPixelScale() * 1.7f;
		changed = false;
		enabled = true;
		
		// Primitives passed in count as unsaved: changed is set, and each one is marked dirty for
		// redrawing.
		if (primitives == null) {
			loadFromFile();
		} else {
			this.primitives = primitives;
			changed = true;
			
			for(Primitive primitive : this.primitives) {
				primitive.dirty = true;
			}
		}
		// Must follow loading, so that nextId continues past the largest stored id.
		updateLastId();
		if (this.primitives == null) {
			this.primitives = new ArrayList<Primitive>(10);
		}
		mode = 0;
		dragging = false;
		maybeDragging = false;
		dragStarted = false;
	}

	private void removePrimitive(Primitive primitive) {
		primitives.remove(primitive);
		redraw();
	}
	
	private void clearSelection() {
		setSelected(null);
	}
	
	private void loadFromFile() {
		String loadPath = DataStorage.getEntryDataPath(fileName, folderName, "xpr");
		OrderFile file = new OrderFile(loadPath);
		
		int version = file.readInt(versionKey, 0);
		// version 2000 files store a size preset instead of font and scale sizes
		if (version == 2000) {
			int measureSize = file.readInt(measureSizeKey);
			AppSettings.getInstance().applyPreset(measureSize);
		} else {
			float fontSize = file.readFloat(fontSizeKey);
			// A stored font size below 20 or a scale below 0.2 is replaced by the current app
			// setting before both are applied.
			if (fontSize < 20.0f) {
				fontSize = AppSettings.getGridFontSize();
			}
			
			float scale = file.readFloat(sizeKey);
			if (scale < 0.2f) {
				scale = AppSettings.getPixelScale();
			}
			
			AppSettings.updateGridFontSize(fontSize);
			AppSettings.updatePixelScale(scale);
		}
		
		List<?> list = file.readList(listKey);
		
		// Duplicate ids keep the first occurrence, so ids 3, 5, 3 load as 3, 5. An empty or absent
		// list leaves primitives null for the constructor to replace.
		if ((list != null) && (list.size() > 0)) {
			primitives = new ArrayList<Primitive>(list.size());
			for(Object obj : list) {
				Primitive primitive = (Primitive)obj;	
				Boolean found = false;
				for(Primitive cmp : primitives) {
					if (cmp.id == primitive.id) {
						found = true;
						break;
					}
				}
				if (!found) {
					primitives.add(primitive);
				}
			}
		}
	}

	private int nextId() {
		return ++lastId;
	}
	
	private void updateLastId() {
		lastId = 0;
		if (primitives != null) {
			for(Primitive primitive : primitives) {
				lastId = Math.max(primitive.id, lastId);
			}
		}
	}
	
	/**
	 * Cancels both timers and clears the selection without re-adding it, so a primitive still
	 * being drawn is discarded.
	 */
	private void cancelPendingTouch() {
		if (handler != null) {
			handler.removeCallbacks(clearPendingTask);
			handler.removeCallbacks(readyTask);
		}

		if (selected != null) {
			clearSelection();
		}
		dragging = false;
		maybeDragging = false;
		dragStarted = false;
		invalidateView();
	}
	
	/**
	 * Unlike cancelPendingTouch, puts the selected primitive back into the list before clearing it
	 * and returning to mode 0.
	 */
	private void resetEditing() {
		dragging = false;
		maybeDragging = false;
		dragStarted = false;
		if (selected != null) {
			addPrimitive(selected);
		}
		
		setSelected(null);
		setMode(0);		
	}
	
	public ArrayList<Primitive> getPrimitives() {
		return primitives;
	}

	public void disableEditing() {
		enabled = false;
		setMode(0);
		invalidateView();
	}
	
	public void invalidateAll() {
		for(Primitive primitive : primitives) {
			primitive.dirty = true;
		}
		if (selected != null) {
			selected.dirty =  true;
		}
	}
	
	public void cancelEditing() {
		clearSelection();
		invalidateView();
		setMode(0);
	}
	
	public void save() {
		saveToFile(false);
	}
	
	public void onBackPressed(){
		// Ignored while the text editor is open; otherwise mode 0 discards the touch in progress
		// and mode 1 keeps the edited primitive.
		if (editor.editing) {
			return;
		}
		switch(mode) {
		case 0:
			cancelPendingTouch();
			break;
		case 1:
			resetEditing();
			break;
		}
	}
	
	public void resumeEditing() {
		enabled = true;
		invalidateAll();
		redraw();
	}
	
	public Boolean commitSelected() {
		if (selected != null) {
			addPrimitive(selected);
			clearSelection();
			resetEditing();
			return true;
		} else {
			return false;
		}
	}
	
	public void updateScale() {
		// Primitive.scale is static and taken from the zoom view. selected is updated separately
		// because it is not in the list.
		Primitive.scale = zoomView.getScale();
		for(Primitive primitive : primitives) {
			primitive.updateBounds();
		}
		if (selected != null) {
			selected.updateBounds();
		}
	}
	
	private void saveToFile(Boolean backup) {
		try {
			synchronized(this) {
				ArrayList<Primitive> list = new ArrayList<Primitive>(primitives.size());
				for(Primitive primitive : primitives) {
					// Primitives without length, such as a tap that never moved, are not saved.
					if (primitive.hasLength()) {
						list.add(primitive);
					}
				}
				// selected sits outside the list while edited, so it is appended unless a
				// primitive with its id is already there.
				if (selected != null && selected.hasLength()) {
					Boolean found = false;
					for(Primitive cmp : primitives) {
						if (cmp.id == selected.id) {
							found = true;
							break;
						}
					}
					if (!found) {
						list.add(selected);
					}
				}
				
				String savePath = DataStorage.getEntryDataPath(fileName, folderName, "xpr");
				OrderFile file = new OrderFile(savePath, 1);
				file.writeList(list, listKey);
				file.writeFloat(AppSettings.getGridFontSize(), fontSizeKey);
				file.writeFloat(AppSettings.getPixelScale(), sizeKey);
				// Always stamped 3000, so a file saved here reloads through the font-and-scale
				// branch.
				file.writeInt(currentVersion, versionKey);
				file.save();
				// Only finishEdit asks for a backup; save writes the file locally only.
				if (backup) {
					DropboxManager.syncEntry(fileName, folderName, "xpr");
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError(ex);
		}		
	}
	
	private Primitive findPrimitiveAt(Point touchPoint) {
		Primitive result = null;
		// The selected primitive wins any overlap. Otherwise the hit with the smallest distanceTo
		// is chosen, and on equal distances the earlier one in the list, because the comparison is
		// strict.
		if (selected != null && selected.hitTest(touchPoint)) {
			result = selected;
		} else {
			ArrayList<Primitive> hits = new ArrayList<Primitive>();
			for(Primitive primitive : primitives) {
				if (primitive.hitTest(touchPoint)) {
					hits.add(primitive);
				}
			}	

			if (!hits.isEmpty()) {
				float minDistance = Float.MAX_VALUE;
				for(Primitive hit : hits) {
					float distance = hit.distanceTo(touchPoint);
					if (distance < minDistance) {
						minDistance = distance;
						result = hit;
					}
				}
			}
		}
		return result;
	}
	
	private void handleEditTouch(Point touchPoint) {
		// Touch up in mode 1 with no drag is a tap. On empty space the selection is committed and
		// mode 0 resumes. On another primitive, that one is swapped in and taken out of the list.
		// On the selected one, a tap inside its measure opens the text editor.
		if (!dragging && !dragStarted) {
			Primitive result = findPrimitiveAt(touchPoint);
			
			if (result == null) {
				if (selected != null) {
					addPrimitive(selected);
					setSelected(null);
				}
				setMode(0);
			} else if (result != selected) {
				if (selected != null) {
					addPrimitive(selected);
				}
				setSelected(result);
				removePrimitive(selected);
				editor.showKeyboard();
			} else {
				if (selected.isInsideMeasure(touchPoint)) {
					HapticUtils.pulse(selectedView);
					selected.openEditor(editor);
				}
			}
			
			// Applied in all three cases; after an empty-space tap it clears the selection again.
			setSelected(result);
		} else {
			// A drag ended, so the new bounds are fixed and the drag flags cleared.
			selected.updateBounds();
			dragging = false;
			maybeDragging = false;			
			dragStarted = false;
			invalidateView();
		}
	}
	
	public int size() {
		return primitives.size();
	}
	
	public Boolean finishEdit(Boolean finish) {
		// With no change, nothing is saved unless finish forces it.
		if (!changed && !finish) {
			return false;
		}
		Boolean redraw = commitSelected();
		saveToFile(true);
		if (redraw) {
			redraw();
		}
		return true;
	}

	public void redraw() {
		updateScale();
		zoomView.postInvalidate();
		invalidateView();		
	}
	
	private void createPrimitive(Point touchStart) {
		Primitive newPrimitive = null;
		
		// Display mode 0 draws a Line, 1 an Angle, and any other value a Text.
		switch(AppSettings.getDisplayMode()) {
		case 0:
			newPrimitive = new Line(nextId());
			break;
		case 1:
			newPrimitive = new Angle(nextId());
			break;
		default:
			newPrimitive = new Text(nextId());
			break;
		}
		
		// Start and end share the touch point, so the primitive has no length until the finger
		// moves.
		newPrimitive.setStartPoint(touchStart);
		newPrimitive.dragEndPoint(touchStart);
		
		setSelected(newPrimitive);
		invalidateView();
	}
	
	private void handleQuickTouch(Point touchPoint) {
		// Touch up in mode 0. Both timers are cancelled so neither fires after release.
		handler.removeCallbacks(clearPendingTask);
		handler.removeCallbacks(readyTask);
		
		float touchDistance = Point.distance(downPoint, touchPoint);
		float tapTest = tapTolerance / Primitive.scale;
		// A release within pendingDelay and within tapTest is a tap, for example 6 away at scale 2
		// where tapTest is 10. The zero-length primitive just created is dropped, and the
		// primitive under the finger, if any, opens in mode 1.
		if (longPressPending && (touchDistance <= tapTest)) {
			clearSelection();
			Primitive result = findPrimitiveAt(touchPoint);
			
			if (result != null) {
				setSelected(result);
				removePrimitive(selected);
				setMode(1);
			}
		} else if (selected != null) {
			float length = selected.getLength();
			// A drawn primitive is kept and opened in mode 1 only if it is longer than tapTest and
			// released after readyDelay. At scale 1, a stroke of length 5 is discarded.
			if ((length > tapTest) && longPressReady) {
				selected.updateBounds();
				setMode(1);
			} else {
				clearSelection();
			}
		} 
		
		dragging = false;
		maybeDragging = false;		
		dragStarted = false;
		invalidateView();
	}
	
	private void handleDrag(Point touchPoint) {
		// A grabbed handle or end point follows the finger at once. A pressed body moves only
		// after dragStarted latches, which happens when it passes moveThreshold, and stays set
		// until touch up.
		if (dragging) {
			selected.dragTo(touchPoint);
			invalidateView();
		} else if (maybeDragging) {
			if (!dragStarted) {
				Point offsetStart = new Point(downPoint);
				offsetStart.add(Primitive.offset);
				
				Point offsetEnd = new Point(touchPoint);
				offsetEnd.add(Primitive.offset);
				
				float distance = Point.distance(offsetStart, offsetEnd);
				
				if (distance > moveThreshold) {
					dragStarted = true;
				}
			}
			if (dragStarted) {
				selected.moveTo(touchPoint);
				invalidateView();
			}
		}
	}
	
	private void handleEditDown(Point touchPoint) {
		Primitive hitTest = findPrimitiveAt(touchPoint);
		
		// A touch down off every primitive in mode 1 commits the current one and starts drawing a
		// new one immediately.
		if (hitTest == null) {
			addPrimitive(selected);
			setSelected(null);
			setMode(0);
			createPrimitive(touchPoint);
		} else {
			// grabHandle reports whether a handle of the selected primitive was hit. If not, a
			// press on the selected body prepares a move, while a press on another primitive waits
			// for touch up to swap the selection.
			dragging = selected.grabHandle(touchPoint);
			if (!dragging && (hitTest == selected)) {
				selected.beginDrag(touchPoint);
				maybeDragging = true;
			}
			invalidateView();
		}
	}
	
	private void moveSelected(Point touchPoint) {
		if (selected != null) {
			selected.dragEndPoint(touchPoint);
			// Setting dragging makes invalidateView follow lastPoint with the selection display
			// instead of showing the editor.
			dragging = true;
			invalidateView();
		}		
	}

	public void onTouchMove(Point touchPoint) {
		if (editor.editing) {
			return;
		}
		lastPoint = touchPoint;
		switch(mode) {
		case 0:
			moveSelected(touchPoint);
			break;
		case 1:
			handleDrag(touchPoint);
			break;
		}		
	}
	
	public void onTouchUp(Point touchPoint) {
		if (editor.editing) {
			return;
		}
		switch(mode) {
		case 0:
			handleQuickTouch(touchPoint);
			break;
		case 1:
			handleEditTouch(touchPoint);
			break;
		}
	}
	
	public void invalidateView() {
		try {
			if (selected != null) {
				selected.dirty = true;
			}
			if (selectedView != null) {
				selectedView.postInvalidate();
			}
			// While dragging, the editor tracks lastPoint and shows the selection; otherwise it
			// shows the editor.
			if (dragging) {
				editor.updateAt(lastPoint);
				editor.showSelection();
			} else {
				editor.showEditor();
			}
		} catch (Exception ex) {
			ErrorLogger.logError(ex);
		}
	}
	
	public void setMode(int newMode) {
		try {
			// The editor closes on every mode change. Entering mode 1 shows the keyboard; leaving
			// it hides the keyboard and commits the selected primitive.
			editor.close();
			if (1 == newMode) {
				editor.showKeyboard();
			}
			if ((1 == mode) && (1 != newMode)) {
				editor.hideKeyboard();
				if (selected != null) {
					selected.updateBounds();
					commitSelected();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError(ex);
		} finally {
			// Applied even if an editor call failed.
			mode = newMode;
		}
	}

	public void onTouchDown(Point touchPoint) {
		if (editor.editing) {
			return;
		}
		downPoint = touchPoint;
		lastPoint = touchPoint;
		if (handler == null) {
			// Created lazily on the first touch and bound to the looper of the thread delivering
			// touches.
			handler = new Handler();
		}
		longPressPending = true;
		longPressReady = false;
		// Both timers restart at each touch down: readyTask fires at 80 ms and clearPendingTask at
		// 400 ms.
		handler.postDelayed(clearPendingTask, pendingDelay);
		handler.postDelayed(readyTask, readyDelay);
		switch(mode) {
		case 0:
			createPrimitive(touchPoint);
			break;
		case 1:
			handleEditDown(touchPoint);
			break;
		}
	}

	public void selectById(int id) {
		// Acts only when nothing is selected; the match is moved out of the list and opened in
		// mode 1.
		if ((selected == null) && (primitives != null) && !primitives.isEmpty()) {		
			for (Primitive primitive : primitives) {
				if (primitive.id == id) {
					setSelected(primitive);
					removePrimitive(selected);
					setMode(1);
					break;
				}
			}
		}
	}
	
	public void setSelected(Primitive primitive) {
		// Any selection change, clearing included, marks the manager changed, so finishEdit will
		// save.
		changed = true;
		// selectedView is dereferenced here, so it must be set before any selection call.
		selectedView.primitive = primitive;
		selected = primitive;
	}

	private void addPrimitive(Primitive primitive) {
		if (primitive != null) {
			primitives.add(primitive);
		}
		// Redraws even when primitive is null, so callers can pass selected without checking it.
		redraw();
	}
}
