/*
 * Edits the label of an angle or note as free text. It reads the Measure parcelled as "PK" inside
 * the "PrimBundle" extra and shows its text, with the "?" placeholder shown as an empty field.
 * Symbol buttons type at the cursor. saveState returns the trimmed text in the same bundle shape
 * with RESULT_OK and leaves the unit unchanged.
 */
package com.qualenix.photomeasures;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class EditAngle extends BaseActivity {
	Measure measure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_angle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		measure = getIntent().getBundleExtra("PrimBundle").getParcelable("PK");

		EditText editText = findViewById(R.id.angle_edit_text);
		// append puts the cursor after the existing text, where the symbol buttons insert.
		editText.append(measure.text.equals("?") ? "" : measure.text);

		editText.setOnEditorActionListener(new AngleEditorActionListener(this));
		editText.setOnFocusChangeListener(new KeyboardFocusListener(this));

		findViewById(R.id.button_diameter).setOnClickListener(new AngleDiameterClickListener(this));
		findViewById(R.id.button_minus).setOnClickListener(new AngleMinusClickListener(this));
		findViewById(R.id.button_slash).setOnClickListener(new AngleSlashClickListener(this));
		findViewById(R.id.button_space).setOnClickListener(new AngleSpaceBarClickListener(this));

		editText.requestFocus();
	}

	/**
	 * Reuses the insertion helper of EditMeasure, which acts on whichever field has focus.
	 */
	public void onButtonDiameter(View v) {
		EditMeasure.insertAtCursor(this, "\u2300");
	}

	public void onButtonMinus(View v) {
		EditMeasure.insertAtCursor(this, "-");
	}

	public void onButtonSlash(View v) {
		EditMeasure.insertAtCursor(this, "/");
	}

	public void onButtonSpaceBar(View v) {
		EditMeasure.insertAtCursor(this, " ");
	}

	@Override
	protected void saveState() {
		EditText editText = findViewById(R.id.angle_edit_text);
		String text = editText.getText().toString().trim();

		// An empty entry goes back to "?", which Measure.label shows without a unit.
		measure.text = (text.length() == 0) ? "?" : text;

		Bundle b = new Bundle();
		b.putParcelable("PK", measure);
		setResult(RESULT_OK, new Intent().putExtra("PrimBundle", b));
	}
}
