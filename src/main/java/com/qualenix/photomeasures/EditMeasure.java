/*
 * Edits a length label: its text and a unit chosen by a system control (metric, imperial, other)
 * and four unit buttons. The three code arrays translate the position of the checked unit button
 * into a unit code for each system, and getSelectedUnitType reads that back. Feet-inches (code 6)
 * is split into separate feet and inch fields. saveState rebuilds the text, stores the unit,
 * records it as the default for later measures and returns the measure.
 */
package com.qualenix.photomeasures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.qualenix.utils.SegmentedControl;

public class EditMeasure extends BaseActivity {
	/**
	 * Index i of each array belongs to UNIT_BUTTONS[i]; the third button gives 3 (m) under metric
	 * and 6 (ft-in) under imperial, so all four arrays must keep the same length and order.
	 */
	static final int[] METRIC_UNITS = {1, 2, 3, 9};
	static final int[] IMPERIAL_UNITS = {4, 5, 6, 7};
	static final int[] OTHER_UNITS = {10, 8, 11, 0};
	static final int[] UNIT_BUTTONS = {R.id.unit0, R.id.unit1, R.id.unit2, R.id.unit3};

	boolean isFeetInches = false;
	int unitType = 0;
	Measure measure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_measure);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		measure = getIntent().getBundleExtra("PrimBundle").getParcelable("PK");
		unitType = measure.unitType;

		EditText editText = findViewById(R.id.measure_edit_text);
		EditText ftEditText = findViewById(R.id.measure_edit_text_ft);
		EditText inEditText = findViewById(R.id.measure_edit_text_in);

		String text = measure.text.equals("?") ? "" : measure.text;

		// Splitting 5' 3" finds the quote at 1 and the double quote at 4, giving "5" and "3";
		// plain "5" has neither mark and goes whole into feet, and 3" alone gives an empty feet
		// field and "3" inches.
		if (unitType == 6) {
			/* Split the feet-inches form 5' 3" into its two fields */
			int feet = text.indexOf('\'');
			// When there is no feet mark, feet is -1 and the search for the inch mark starts at 0.
			int inches = text.indexOf('"', feet + 1);

			ftEditText.append(((feet < 0) && (inches < 0)) ? text : text.substring(0, Math.max(feet, 0)).trim());
			inEditText.append((inches < 0) ? "" : text.substring(feet + 1, inches).trim());

			// Tells saveState to read the two split fields instead of the single field.
			isFeetInches = true;
		} else {
			editText.append(text);
		}

		editText.setOnEditorActionListener(new MeasureEditorActionListener(this));
		editText.setOnFocusChangeListener(new MeasureFocusShowListener(this));
		ftEditText.setOnEditorActionListener(new MeasureEditorActionListener(this));
		ftEditText.setOnFocusChangeListener(new MeasureKeyboardFocusOffListener(this));
		inEditText.setOnEditorActionListener(new MeasureEditorActionListener(this));
		inEditText.setOnFocusChangeListener(new MeasureKeyboardFocusOnListener(this));

		SegmentedControl unitsControl = findViewById(R.id.units);
		SegmentedControl systemControl = findViewById(R.id.unit_system);

		unitsControl.setOnCheckedChangeListener(new MeasureUnitCheckListener(this));
		systemControl.setOnCheckedChangeListener(new UnitGroupCheckListener(this, unitsControl));

		findViewById(R.id.button_diameter).setOnClickListener(new MeasureDiameterClickListener(this));
		findViewById(R.id.button_minus).setOnClickListener(new MeasureMinusClickListener(this));
		findViewById(R.id.button_slash).setOnClickListener(new MeasureSlashClickListener(this));
		findViewById(R.id.button_space).setOnClickListener(new MeasureSpaceBarClickListener(this));

		/* Show the unit system of the measure, which checks its unit */
		if (indexOf(METRIC_UNITS, unitType) >= 0) {
			systemControl.check(R.id.unit_metric);
		} else if (indexOf(IMPERIAL_UNITS, unitType) >= 0) {
			systemControl.check(R.id.unit_imperial);
		} else {
			systemControl.check(R.id.unit_other);
		}
	}

	/**
	 * Linear search that returns the first matching position, or -1 when the value is absent.
	 */
	static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	int getSelectedUnitType() {
		SegmentedControl unitsControl = findViewById(R.id.units);
		// With no unit button checked, the index is -1 and the stored unitType is returned
		// unchanged.
		int index = indexOf(UNIT_BUTTONS, unitsControl.getCheckedRadioButtonId());

		if (index < 0) {
			return unitType;
		}

		RadioButton imperial = findViewById(R.id.unit_imperial);
		RadioButton metric = findViewById(R.id.unit_metric);

		// The checked system radio picks the array; when neither metric nor imperial is checked,
		// the other units apply.
		if (imperial.isChecked()) {
			return IMPERIAL_UNITS[index];
		} else if (metric.isChecked()) {
			return METRIC_UNITS[index];
		}
		return OTHER_UNITS[index];
	}

	/* Types a symbol at the cursor of the focused field */
	static void insertAtCursor(Activity activity, String symbol) {
		// The focused view is found from the window, so the same helper serves any activity; focus
		// outside an EditText inserts nothing.
		View focus = activity.getWindow().getDecorView().findFocus();

		if (focus instanceof EditText) {
			EditText editText = (EditText) focus;
			// A selection bound of -1 (no selection) is clamped to 0, and min/max handle a
			// selection made backwards; when start equals end, replace is a plain insert at the
			// cursor.
			int start = Math.max(editText.getSelectionStart(), 0);
			int end = Math.max(editText.getSelectionEnd(), 0);

			editText.getText().replace(Math.min(start, end), Math.max(start, end), symbol);
		}
	}

	public void onButtonDiameter(View v) {
		insertAtCursor(this, "\u2300");
	}

	public void onButtonMinus(View v) {
		insertAtCursor(this, "-");
	}

	public void onButtonSlash(View v) {
		insertAtCursor(this, "/");
	}

	public void onButtonSpaceBar(View v) {
		insertAtCursor(this, " ");
	}

	@Override
	protected void saveState() {
		String text;

		if (isFeetInches) {
			/* Join the feet and inches fields as 5' 3" */
			EditText ftEditText = findViewById(R.id.measure_edit_text_ft);
			EditText inEditText = findViewById(R.id.measure_edit_text_in);
			String feet = ftEditText.getText().toString().trim();
			String inches = inEditText.getText().toString().trim();

			// "5" and "3" join as 5' 3"; feet alone gives "5' ", which the trim below cuts to
			// "5'".
			text = ((feet.length() > 0) ? feet + "' " : "") + ((inches.length() > 0) ? inches + "\"" : "");
		} else {
			EditText editText = findViewById(R.id.measure_edit_text);
			text = editText.getText().toString();
		}
		text = text.trim();

		measure.text = (text.length() == 0) ? "?" : text;
		// Stores the unitType field, not a fresh read of the unit controls.
		measure.unitType = unitType;

		/* Remember the unit for the next measures */
		AppSettings.updateUnit(unitType);

		Bundle b = new Bundle();
		b.putParcelable("PK", measure);
		setResult(RESULT_OK, new Intent().putExtra("PrimBundle", b));
	}
}
