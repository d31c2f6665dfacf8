/*
 * Forwards each click on the view it is attached to to the editAngle's onButtonMinus handler,
 * passing the clicked view.
 */
package com.qualenix.photomeasures;

import android.view.View;

class AngleMinusClickListener implements android.view.View.OnClickListener {
	final EditAngle editAngle;

	AngleMinusClickListener(EditAngle editAngle) {
		this.editAngle = editAngle;
	}

	@Override
	public void onClick(View v) {
		editAngle.onButtonMinus(v);				
	}
}
