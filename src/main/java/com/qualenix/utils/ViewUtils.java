/*
 * Static view helpers sharing the context and density that init stores, so init must run before
 * any helper that reads them. fadeIn and fadeOut coordinate through the R.id.fade tag, which
 * FadeOutHideListener checks so that a newer fade-in keeps the view shown. The other helpers
 * convert sizes, read settings from the package name, pick colors, show toasts and check the
 * network, and most catch their own exceptions.
 */
package com.qualenix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Toast;

import com.qualenix.photomeasures.AppSettings;
import com.qualenix.photomeasures.R;

import java.util.Locale;

public class ViewUtils
{
	public static float density = 1.0f;
	public static Context context;
	private static Paint paint = new Paint();
	
	public static void init( Context context ) {
		ViewUtils.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
	}
	
	public static float scaleDp( float sizeInDp ) {
		return ViewUtils.density * sizeInDp;
	}
	
	public static int dpToPx( int sizeInDp ) {
		// The added 0.5 rounds to the nearest pixel; e.g. 15 dp at density 1.5 gives 22.5 + 0.5,
		// which is 23.
		return ( int ) ( sizeInDp * ViewUtils.density + 0.5f );
	}
	
	public static Display getDisplay() {
		WindowManager winMan = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		return winMan.getDefaultDisplay();
	}
	
	@SuppressLint("InlinedApi")
	public static void setHardwareAccelerated( Activity activity ) {
		// Runs only on API 11 and up with the setting enabled; a failure leaves the window
		// unchanged.
		if ( Build.VERSION.SDK_INT >= 11 ) {
			if ( AppSettings.getHardwareAcceleration() ) {
				try {
					activity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
												   WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
				} catch ( Exception e ) {
				}
			}
		}
	}
	
	public static void fadeIn( View view ) {
		if ( view == null ) {
			return;
		}
		// Visible first, so the animation shows; the tag keeps a pending fade-out end from hiding
		// it again.
		view.setVisibility( View.VISIBLE );
		view.setTag( R.id.fade, "" );
		
		AlphaAnimation anim = new AlphaAnimation( 0.0f, 1.0f );
		anim.setDuration( 300 );
		view.clearAnimation();
		view.startAnimation( anim );
	}
	
	public static void fadeOut( View view ) {
		if ( view == null ) {
			return;
		}
		float currentAlpha = 1.0f;
		view.setTag( R.id.fade, null );
		AlphaAnimation currentAnim;
		try {
			// Reads the alpha of a running animation so the fade-out starts where it is, e.g. a
			// fade-in caught at 0.4 fades out from 0.4; a non-alpha animation throws, is logged,
			// and alpha stays 1.
			currentAnim = ( AlphaAnimation ) view.getAnimation();
			if ( currentAnim != null ) {
				Transformation currentTransform = new Transformation();
				currentAnim.getTransformation( AnimationUtils.currentAnimationTimeMillis(), currentTransform );
				currentAlpha = currentTransform.getAlpha();
			}
		} catch ( Exception exc) {
			ErrorLogger.logError( exc );
		}
		
		AlphaAnimation anim = new AlphaAnimation( currentAlpha, 0.0f );
		anim.setDuration( 300 );
		anim.setAnimationListener( new FadeOutHideListener( view ) );
		view.clearAnimation();
		view.startAnimation( anim );
	}
	
	public static void enableAll( ViewGroup layout ) {
		final int count = layout.getChildCount();
		// Touches only direct children; the layout itself and deeper descendants keep their state.
		for ( int i = 0; i < count; ++ i ) {
			layout.getChildAt( i ).setEnabled( true );
		}
	}
	
	public static void disableAll( ViewGroup layout ) {
		final int count = layout.getChildCount();
		for ( int i = 0; i < count; ++ i ) {
			layout.getChildAt( i ).setEnabled( false );
		}
		
	}
	
	public static Boolean isAmazonBuild() {
		try {
			// Lowercasing with Locale.ENGLISH makes the match ignore case the same way under every
			// default locale; a failure, such as a missing context, gives false.
			String pack = context.getPackageName().toLowerCase( Locale.ENGLISH );
			return pack.contains( "amazon" );
		} catch ( Exception e ) {
			return false;
		}
	}
	
	public static Boolean isLiteVersion() {
		try {
			String pack = context.getPackageName().toLowerCase( Locale.ENGLISH );
			return pack.contains( "lite" );
		} catch ( Exception e ) {
			return false;
		}
	}
	
	public static int getPaletteColor( int id ) {
		switch ( id ) {
			case 0:
				return Color.BLACK;
			case 1:
				return Color.WHITE;
			case 2:
				return Color.YELLOW;
			case 4:
				return Color.BLUE;
			case 5:
				return Color.rgb( 0x7f, 0, 0x7f );//0x7f007f
			case 6:
				return Color.rgb( 255, 0x7f, 0 );//0xff7f00
			case 7:
				return Color.CYAN;
			case 8:
				return Color.GREEN;
		}
		// Id 3 and any id outside 0 to 8 fall through to this red.
		return Color.rgb( 240, 0, 0 );
	}
	
	public static int getScreenOrientation() {
		WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		Display display = windowManager.getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		// Equal sides give square, otherwise the shorter side decides; e.g. 1080 by 1920 is
		// portrait.
		if ( display.getWidth() == display.getHeight() ) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if ( display.getWidth() < display.getHeight() ) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
	
	public static void showShortToast( Context context, String message ) {
		showToast( context, message, true );
	}
	
	public static void showToast( Context context, String message, Boolean fShort ) {
		// Uses the context stored by init, not the argument, and always shows at the top.
		showToastAt( ViewUtils.context, message, fShort, true );
	}
	
	public static void showToastAt( Context context, String message, Boolean fShort, Boolean top ) {
		try {
			Toast toast = Toast.makeText( context, message, fShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG ); 
			if ( top ) {
				// Offsets from the top or bottom edge are in dp, converted with the shared
				// density.
				toast.setGravity( Gravity.TOP, 0, ViewUtils.dpToPx( 20 ) );
			} else {
				toast.setGravity( Gravity.BOTTOM, 0, ViewUtils.dpToPx( 60 ) );
			}
			toast.show();
		} catch ( Exception e ) {
			ErrorLogger.logError( e );
		}
	}
	
	public static String getStringSafe( int id ) {
		try {
			return context.getString( id );
		} catch ( Exception e ) {
			// A single space is returned, so callers always get a non-empty string.
			return " ";
		}
	}
	
	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// True only when there is an active network that is connected or connecting; any
			// exception is logged and gives false.
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		} catch ( Exception e ) {
			ErrorLogger.logError( e );
		}
		return false;
	}
}
