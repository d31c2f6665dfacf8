/*
 * Forwards each click on the view it is attached to to the editAngle's onButtonDiameter handler,
 * passing the clicked view.
 */
package com.qualenix.photomeasures;

import android.view.View;

class AngleDiameterClickListener implements android.view.View.OnClickListener {
	final EditAngle editAngle;

	AngleDiameterClickListener(EditAngle editAngle) {
		this.editAngle = editAngle;
	}

	@Override
	public void onClick(View v) {
		editAngle.onButtonDiameter(v);				
	}
}
