/*
 * Plays a virtual-key haptic pulse on a view; a null view is ignored, and any exception is logged
 * rather than thrown.
 */
package com.qualenix.utils;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class HapticUtils {

	public static void pulse(View v) {
		if (v == null)
			return;
		try {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
}
