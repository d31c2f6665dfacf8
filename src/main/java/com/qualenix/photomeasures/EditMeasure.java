package com.qualenix.photomeasures;

import android.view.View;

public class EditMeasure extends BaseActivity {
	boolean isFeetInches = false;
	int unitType = 0;

	int getSelectedUnitType() {
		return unitType;
	}

	public void onButtonDiameter(View v) {
	}

	public void onButtonMinus(View v) {
	}

	public void onButtonSlash(View v) {
	}

	public void onButtonSpaceBar(View v) {
	}
}
