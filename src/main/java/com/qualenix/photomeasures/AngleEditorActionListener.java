/*
 * Closes the editAngle activity when the keyboard's search or done action fires, or when Enter is
 * pressed down, and reports those as handled.
 */
package com.qualenix.photomeasures;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AngleEditorActionListener implements TextView.OnEditorActionListener {
	final EditAngle editAngle;

	AngleEditorActionListener(EditAngle editAngle) {
		this.editAngle = editAngle;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {			
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| ((event.getAction() == KeyEvent.ACTION_DOWN) &&
					(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				editAngle.finish();				
				return true;
	        }
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
}
