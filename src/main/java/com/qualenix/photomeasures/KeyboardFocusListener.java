/*
 * Shows the extra keyboard-buttons row in the editAngle activity while the watched view has focus,
 * and removes it from layout when focus leaves.
 */
package com.qualenix.photomeasures;

import android.view.View;

class KeyboardFocusListener implements View.OnFocusChangeListener {
	final EditAngle editAngle;

	KeyboardFocusListener(EditAngle editAngle) {
		this.editAngle = editAngle;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			editAngle.findViewById(R.id.keyboard_additional_buttons).setVisibility(View.VISIBLE);
		} else {
			editAngle.findViewById(R.id.keyboard_additional_buttons).setVisibility(View.GONE);		
		}
	}
}
