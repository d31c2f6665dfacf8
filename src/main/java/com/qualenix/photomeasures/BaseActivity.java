/*
 * Common base for activities. On creation it sets a 32-bit RGBA dithered window, hides the title
 * bar and enables hardware acceleration. It re-initialises ViewUtils on each resume and calls the
 * overridable saveState hook both when paused and when finished.
 */
package com.qualenix.photomeasures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.ViewUtils;

public class BaseActivity extends Activity {
	/**
	 * Widens the window to the full display width; any failure is only logged.
	 */
	protected void fitWidthToScreen() {
		try
		{
			Display display = ViewUtils.getDisplay();
			int width = display.getWidth();
			
			WindowManager.LayoutParams lpCommon = getWindow().getAttributes();
			lpCommon.width = width;
			getWindow().setAttributes(lpCommon);
		}
		catch(Exception ex) 
		{
			ErrorLogger.logError(ex);
		}
	}
	
	@Override
	public void finish()
	{
		// State is saved before teardown, and onPause will call saveState again, so one finish can
		// save twice.
		saveState();
		super.finish();
	}
	
	public void onBackgroundClick(View view) {
		finish();
	}
	
	@SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// Requesting no title works only before content is set, so this must stay ahead of any
		// setContentView that follows in a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.setHardwareAccelerated(this);
    }
	
	public void onDummyClick(View view) {
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		saveState();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ViewUtils.init(this);		
	}
	
	/**
	 * Empty hook that subclasses override to persist their data.
	 */
	protected void saveState()
	{
	}
}
