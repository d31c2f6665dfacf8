/*
 * Tests for EditAngle, opened with a Measure parcelled under PK inside a PrimBundle extra and
 * finished through EditMeasureTest.done. They check that the value is returned, the unit type is
 * kept, symbol keys insert at the cursor, and a blank value comes back as a question mark.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EditAngle, for an angle's value and a note's text, opened as the Editor opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditAngleTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	/**
	 * Builds the launch intent in the same shape the result is read from, so open and done mirror
	 * each other.
	 */
	static EditAngle open(String text, int unitType) {
		Measure measure = new Measure();
		measure.text = text;
		measure.unitType = unitType;
		Bundle bundle = new Bundle();
		bundle.putParcelable("PK", measure);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAngle.class).putExtra("PrimBundle", bundle);
		return Robolectric.buildActivity(EditAngle.class, intent).setup().get();
	}

	@Test
	public void typedValueGoesBackWithItsUnitKept() {
		// The unit type passed in, 8, comes back unchanged after only the text is edited.
		EditAngle a = open("30", 8);
		EditText t = a.findViewById(R.id.angle_edit_text);
		assertEquals("30", t.getText().toString());
		t.setText("45");
		Measure m = EditMeasureTest.done(a, R.id.angle_edit_text);
		assertEquals("45", m.text);
		assertEquals(8, m.unitType);
	}

	@Test
	public void symbolKeysTypeAtTheCursorAndEmptyIsQuestionMark() {
		// A "?" value opens as an empty field. With "12" and the cursor at 1, each symbol key
		// inserts at the cursor and moves it on, giving "1⌀-/ 2".
		EditAngle a = open("?", 0);
		EditText t = a.findViewById(R.id.angle_edit_text);
		assertEquals("", t.getText().toString());
		t.append("12");
		t.setSelection(1);
		a.findViewById(R.id.button_diameter).performClick();
		a.findViewById(R.id.button_minus).performClick();
		a.findViewById(R.id.button_slash).performClick();
		a.findViewById(R.id.button_space).performClick();
		assertEquals("1\u2300-/ 2", t.getText().toString());
		// A lone space counts as empty, so the returned text is "?".
		t.setText(" ");
		assertEquals("?", EditMeasureTest.done(a, R.id.angle_edit_text).text);
	}
}
