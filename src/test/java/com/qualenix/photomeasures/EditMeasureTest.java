/*
 * Tests for EditMeasure. open parcels a Measure into the intent, and done presses Done on a field
 * and unpacks the Measure that comes back. The tests check the value text, the unit type, the
 * split into feet and inches, and the symbol keys. Device.prepare clears the AppSettings instance
 * before each test, so a unit remembered in one test does not carry into the next.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EditMeasure opened the way Line.openEditor opens it, its result read as the Editor reads it. */
@RunWith(RobolectricTestRunner.class)
public class EditMeasureTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	/**
	 * The Measure travels as a Parcelable under PK inside a Bundle under PrimBundle, the same keys
	 * done reads back.
	 */
	static EditMeasure open(String text, int unitType) {
		Measure measure = new Measure();
		measure.text = text;
		measure.unitType = unitType;
		Bundle bundle = new Bundle();
		bundle.putParcelable("PK", measure);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMeasure.class).putExtra("PrimBundle", bundle);
		return Robolectric.buildActivity(EditMeasure.class, intent).setup().get();
	}

	static EditText field(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Done on the keyboard of the field: the screen finishes and hands back the Measure. */
	static Measure done(Activity a, int id) {
		// IME_ACTION_DONE on the given field is what finishes the screen. The two asserts fail the
		// test if the screen stays open or returns anything other than RESULT_OK.
		field(a, id).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getBundleExtra("PrimBundle").getParcelable("PK");
	}

	@Test
	public void valueAndUnitGoBackAndTheUnitIsRemembered() {
		// A "?" value opens as an empty field, so appending gives exactly "12.5".
		EditMeasure a = open("?", 0);
		assertEquals("", field(a, R.id.measure_edit_text).getText().toString());
		field(a, R.id.measure_edit_text).append("12.5");
		// The unit system is picked first and then a unit button in it. The expected type 2 also
		// comes back from AppSettings.getUnit, so the choice is remembered beyond this screen.
		a.findViewById(R.id.unit_metric).performClick();
		a.findViewById(R.id.unit1).performClick();
		Measure m = done(a, R.id.measure_edit_text);
		assertEquals("12.5", m.text);
		assertEquals(2, m.unitType);
		assertEquals(2, AppSettings.getUnit());
	}

	@Test
	public void switchingSystemsChecksTheButtonOfTheCurrentUnit() {
		EditMeasure a = open("12.5", 2);
		RadioGroup units = a.findViewById(R.id.units);
		// Type 2 checks unit1 under metric. Switching to imperial leaves no button checked (-1),
		// and returning to metric checks unit1 again.
		assertEquals(R.id.unit1, units.getCheckedRadioButtonId());
		a.findViewById(R.id.unit_imperial).performClick();
		assertEquals(-1, units.getCheckedRadioButtonId());
		a.findViewById(R.id.unit_metric).performClick();
		assertEquals(R.id.unit1, units.getCheckedRadioButtonId());
		a.findViewById(R.id.unit_other).performClick();
		// unit3 under the other system returns type 0.
		a.findViewById(R.id.unit3).performClick();
		assertEquals(0, done(a, R.id.measure_edit_text).unitType);
	}

	@Test
	public void feetInchesSplitAndJoin() {
		// Opening with type 6 hides the single field and splits 5' 3" into 5 and 3. Typing "4 1/2"
		// as the inches rejoins as 5' 4 1/2".
		EditMeasure a = open("5' 3\"", 6);
		assertEquals(View.GONE, a.findViewById(R.id.measure_edit_text).getVisibility());
		assertEquals("5", field(a, R.id.measure_edit_text_ft).getText().toString());
		assertEquals("3", field(a, R.id.measure_edit_text_in).getText().toString());
		field(a, R.id.measure_edit_text_in).setText("4 1/2");
		assertEquals("5' 4 1/2\"", done(a, R.id.measure_edit_text_in).text);

		// Moving from metric value 5 (type 2) to imperial unit2 carries the 5 into the feet field.
		// Appending 3 inches then returns 5' 3" with type 6.
		a = open("5", 2);
		a.findViewById(R.id.unit_imperial).performClick();
		a.findViewById(R.id.unit2).performClick();
		assertEquals("5", field(a, R.id.measure_edit_text_ft).getText().toString());
		field(a, R.id.measure_edit_text_in).append("3");
		Measure m = done(a, R.id.measure_edit_text_in);
		assertEquals("5' 3\"", m.text);
		assertEquals(6, m.unitType);
	}

	@Test
	public void anEmptyValueComesBackAsQuestionMark() {
		EditMeasure a = open("12", 1);
		field(a, R.id.measure_edit_text).setText("");
		assertEquals("?", done(a, R.id.measure_edit_text).text);

		// Emptying the only filled part of a feet-and-inches value also returns "?".
		a = open("5'", 6);
		field(a, R.id.measure_edit_text_ft).setText("");
		assertEquals("?", done(a, R.id.measure_edit_text_ft).text);
	}

	@Test
	public void symbolKeysTypeAtTheCursor() {
		EditMeasure a = open("20", 0);
		a.findViewById(R.id.unit0).performClick();
		EditText t = field(a, R.id.measure_edit_text);
		// With "20", the cursor at 0 gives "⌀20". The cursor at 2 then sits between 2 and 0, so
		// the next three keys give "⌀2-/ 0". Choosing unit0 returns type 10.
		t.setSelection(0);
		a.findViewById(R.id.button_diameter).performClick();
		t.setSelection(2);
		a.findViewById(R.id.button_minus).performClick();
		a.findViewById(R.id.button_slash).performClick();
		a.findViewById(R.id.button_space).performClick();
		Measure m = done(a, R.id.measure_edit_text);
		assertEquals("\u23002-/ 0", m.text);
		assertEquals(10, m.unitType);
	}
}
