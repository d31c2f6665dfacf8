/*
 * Forwards each click on the view it is attached to to the editAngle's onButtonSpaceBar handler,
 * passing the clicked view.
 */
package com.qualenix.photomeasures;

import android.view.View;

class AngleSpaceBarClickListener implements android.view.View.OnClickListener {
	final EditAngle editAngle;

	AngleSpaceBarClickListener(EditAngle editAngle) {
		this.editAngle = editAngle;
	}

	@Override
	public void onClick(View v) {
		editAngle.onButtonSpaceBar(v);
	}
}
