package com.qualenix.photomeasures;

import android.view.View;

public class EditAngle extends BaseActivity {

	public void onButtonDiameter(View v) {
	}

	public void onButtonMinus(View v) {
	}

	public void onButtonSlash(View v) {
	}

	public void onButtonSpaceBar(View v) {
	}
}
