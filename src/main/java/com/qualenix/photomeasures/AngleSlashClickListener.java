/*
 * Forwards each click on the view it is attached to to the editAngle's onButtonSlash handler,
 * passing the clicked view.
 */
package com.qualenix.photomeasures;

import android.view.View;

class AngleSlashClickListener implements android.view.View.OnClickListener {
	final EditAngle editAngle;

	AngleSlashClickListener(EditAngle editAngle) {
		this.editAngle = editAngle;
	}

	@Override
	public void onClick(View v) {
		editAngle.onButtonSlash(v);
	}
}
