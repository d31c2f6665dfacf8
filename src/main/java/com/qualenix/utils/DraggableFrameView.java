/*
 * Base view for one draggable item of a BrowserScrollView. It shows the entry's name, turns
 * touches into tap, long-press drag and drop calls on the controller, and animates its own moves,
 * hides and shows. GestureListener reports quick taps, and TapCheckRunnable, posted 300 ms after
 * each down, starts a drag. Both share hidden, handled, downPoint and lastPoint with this view for
 * the current gesture.
 */
package com.qualenix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.qualenix.photomeasures.R;

import java.lang.reflect.Field;

@SuppressLint("ViewConstructor")
public class DraggableFrameView extends FrameLayout
{
	// this is controller zone of all these views
	protected final BrowserScrollView controller;
	
	protected Context context;
	protected UnderlinedTitle title;
	protected View iconView;
	public final FSEntry entry;
	/**
	 * True while a long-press drag is under way; move and up events then go to the controller.
	 */
	public Boolean hidden;
	public int zIndex;
	public Boolean exported = false;
	public Boolean touchEnabled = true;
	Boolean animatingIn = false;
	protected Point downPoint;
	protected Point lastPoint;
	
	final GestureDetector gestureDetector = new GestureDetector( new GestureListener( this ) );
    protected Boolean handled;

	protected int getItemHeight() {
		return 0;
	}
	
	protected int getItemWidth() {
		return 0;
	}
	
	final Handler handler = new Handler();
	Runnable tapCheckTask = new TapCheckRunnable( this );
	
	public DraggableFrameView( Context context, FSEntry entry, BrowserScrollView controller, Object extraInit ) {
		super( context );
		this.context = context;
		this.entry = entry;
		this.controller = controller;
		hidden = false;
		exported = false;
		
		// setTitle dereferences title right after onInit, so a subclass must assign title in
		// onInit.
		onInit( context, extraInit );
		setTitle( entry.getName() );
		try {
			// make the gesture detector less sensitive to small movements
			Field field = gestureDetector.getClass().getDeclaredField( "mTouchSlopSquare" );
			field.setAccessible( true );
			// The field holds the slop squared, so times 6 widens the distance about 2.45 times,
			// e.g. 8 px becomes about 19.6 px; if the field is missing, the default stays.
			field.set( gestureDetector, 6 * ( Integer ) field.get( gestureDetector ) );
		} catch ( Exception exc ) {
		}
	}
	
	// override for additional views
	public void onInit( Context context, Object extraInit ) {
	}
	
	protected void notifyTap( Point point ) {
		controller.onTap( point, this );
	}

	public void animateMoveTo( Point point ) {
		int currentLeft = ( ( MarginLayoutParams ) getLayoutParams() ).leftMargin;
		int currentTop = ( ( MarginLayoutParams ) getLayoutParams() ).topMargin;
		setPosition( point );
		// The layout jumps at once, and the animation starts offset by old minus new and slides to
		// zero, so the view seems to travel; e.g. a left margin of 50 moved to 200 starts at -150.
		TranslateAnimation anim = new TranslateAnimation( currentLeft - point.x, 0, currentTop - point.y, 0 );
		anim.setDuration( 300 );
		clearAnimation();
		startAnimation( anim );
	}
	
	public void setPosition( Point point ) {
		// Needs MarginLayoutParams; the coordinates are truncated to whole pixels, and zIndex is
		// refreshed from the controller on each call.
		MarginLayoutParams params = ( MarginLayoutParams ) getLayoutParams();
		params.setMargins( ( int ) point.x, ( int ) point.y, 0, 0 );
		setLayoutParams( params );
		zIndex = controller.getDropIndex( point, this );
	}

	public void animateHide() {
		if ( getVisibility() == View.VISIBLE ) {
			animatingIn = false;
			ScaleAnimation anim = new ScaleAnimation( 1, 0.05f, 1, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
			anim.setDuration( 300 );
			anim.setAnimationListener( new FadeOutListener( this, this ) );
			clearAnimation();
			startAnimation( anim );
		} else {
			// A view that isn't visible is hidden at once, without animation.
			setVisibility( View.GONE );
		}
	}

	public void animateShow() {
		animatingIn = true;
		ScaleAnimation anim = new ScaleAnimation( 0.05f, 1, 0.05f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		anim.setDuration( 300 );
		clearAnimation();
		startAnimation( anim );
	}
	
	public void onResume() {
	}
	
	public void onRecycle() {
	}
	
	// returns the border color for the given color tag
	public static int getBorderColor( int color ) {
		switch ( color )
		{
			case 1 : return 0xff999999;
			case 2 : return 0xffffe000;
			case 3 : return 0xffff9500;
			case 4 : return 0xffff3b30;
			case 5 : return 0xff4cd964;
			case 6 : return 0xff006400;	
			case 7 : return 0xff5ac8fa;
			case 8 : return 0xff6966ff;
			// Tags 1 to 8 give opaque colors; any other tag, including 0, gives 0, which is fully
			// transparent.
			default: return 0;
		}
	}
	
	public void updateIcon() {
		// Hides the icon, fading only when part of the view is visible.
		if ( isVisibleOnScreen() ) {
			ViewUtils.fadeOut( iconView );
		} else {
			iconView.setVisibility( View.GONE );
		}
	}
	
	public void setIconVisible( Boolean animate ) {
		if ( animate && isVisibleOnScreen() ) {
			ViewUtils.fadeIn( iconView );
		} else {
			iconView.setVisibility( View.VISIBLE );
		}
	}
	
	public void setExport( Boolean exported ) {
		if ( this.exported == exported ) {
			return;
		}
		this.exported = exported;
		View exportView = this.findViewById( R.id.icon_export );
		// Layouts without the export icon only record the flag.
		if ( exportView != null ) {
			if ( exported ) {
				if ( isVisibleOnScreen() ) {
					ViewUtils.fadeIn( exportView );
				} else {
					exportView.setVisibility( View.VISIBLE );
				}
			} else {
				if ( isVisibleOnScreen() ) {
					ViewUtils.fadeOut( exportView );
				} else {
					exportView.setVisibility( View.GONE );
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent e ) 
	{
		if ( !touchEnabled ) {
			return false;
		}
		
		// Multi-touch events are consumed but kept from the detector and the drag logic.
		if ( e.getPointerCount() > 1 ) {
			return true;
		}
		
		float eventX = e.getX();
		float eventY = e.getY();
		// The detector sees the event first, so on an up it may report a tap before the switch
		// runs.
		gestureDetector.onTouchEvent( e );
		
		switch ( e.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				{
					// A drag still open from an earlier gesture is ended at the new down point.
					if ( hidden ) {
						hidden = false;
						notifyUp( Point.of( eventX, eventY ) );
					}
					// If the finger stays within 20 px for 300 ms, TapCheckRunnable starts a drag;
					// a tap or an up cancels it.
					handler.postDelayed( tapCheckTask, 300 );
					
					handled = false;
					
					downPoint = Point.of( eventX, eventY );
					lastPoint = new Point( downPoint );
					return true;
				}
				
			case MotionEvent.ACTION_MOVE:
				{
					if ( hidden ) {
						notifyDrag( Point.of( eventX, eventY ) );
						return true;
					}
					lastPoint.set( eventX, eventY );
					return false;
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				{
					handler.removeCallbacks( tapCheckTask );
					// Only the first up or cancel after a down is acted on; later ones just return
					// true.
					if ( !handled ) {
						handled = true;
						if ( hidden ) {
							hidden = false;
							notifyUp( Point.of( eventX, eventY ) );
							return true;
						}
					} else {
						return true;
					}
				}
			// An up or cancel that wasn't dragging falls through to here and returns false.
			default:
				{
					return false;
				}
		}
	}
	
	// true if part of this view is visible
	public Boolean isVisibleOnScreen() {
		Rect rect = new Rect();
		controller.getHitRect( rect );
		if ( getLocalVisibleRect( rect ) ) {
			return true;
		}
		return false;
	}
	
	public void notifyDrag( Point point ) {
		controller.dragMoved( point, this );
	}
	
	protected void notifyUp( Point point ) {
		controller.onDragEnd( point, this );
	}
	
	public void setTitle( String name ) {
		this.title.setText( name );
	}
	
	public DraggableFrameView createGhost() {
		return null;
	}
	
	protected void onLongPress() {
		// Later move events see hidden and are forwarded to the controller as drag steps.
		hidden = true;
		controller.onDragStart( downPoint, this );
		setVisibility( View.GONE );
	}
}
