/*
 * Builds Line, Angle and Text primitives in memory and checks them after an OrderFile write and
 * read and after a Parcel round trip. Also checks where updateMeasure places a short line's label,
 * and the label text Measure.label builds for each unit type. Device.prepare runs before each
 * test.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.qualenix.utils.OrderFile;
import com.qualenix.utils.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The drawing model's rules: what data.xpr keeps, what the sub-editors get back, what a label shows. */
@RunWith(RobolectricTestRunner.class)
public class PrimitiveTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	/**
	 * Points hold floats, so both coordinates are compared with a tolerance of 0.001.
	 */
	private static void assertAt(float x, float y, Point p) {
		assertEquals(x, p.x, 0.001f);
		assertEquals(y, p.y, 0.001f);
	}

	@Test
	public void aDrawingSurvivesTheXmlRoundTrip() {
		Line line = new Line(1);
		line.setStartPoint(Point.of(10, 20));
		line.dragEndPoint(Point.of(300, 40));
		line.lineType = 3;
		// The flip is expected back as measureFlipped set to true.
		line.toggleFlip();
		line.measure.text = "5' 3\"";
		line.measure.unitType = 6;
		line.measure.placement = 2;
		line.updateBounds();
		Angle angle = new Angle(2);
		angle.setStartPoint(Point.of(100, 100));
		angle.dragEndPoint(Point.of(200, 100));
		angle.measure.text = "45";
		Text note = new Text(3);
		note.setStartPoint(Point.of(50, 60));
		note.dragEndPoint(Point.of(80, 90));
		// Angle brackets, an ampersand and quotes must come back unchanged through the XML file.
		note.measure.text = "Door <left> & \"hinge\"";

		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.xpr").getPath();
		OrderFile out = new OrderFile(path, 1);
		out.writeList(Arrays.asList(line, angle, note), "PrimitivesList");
		out.save();
		// A fresh OrderFile reads the saved file under the same list name. The list keeps the
		// written order, so indexes 0, 1 and 2 are the line, the angle and the note.
		List<?> back = new OrderFile(path).readList("PrimitivesList");

		Line l = (Line) back.get(0);
		assertEquals(1, l.id);
		assertAt(10, 20, l.startPoint);
		assertAt(300, 40, l.endPoint);
		assertEquals(3, l.lineType);
		assertTrue(l.measureFlipped);
		assertEquals("5' 3\"", l.measure.text);
		assertEquals(6, l.measure.unitType);
		assertEquals(2, l.measure.placement);
		Angle a = (Angle) back.get(1);
		assertEquals(2, a.id);
		assertAt(100, 100, a.startPoint);
		assertAt(200, 100, a.endPoint);
		// With the first arm of length 100 from (100, 100), this is (100 + 100·cos 60°, 100 −
		// 100·sin 60°), which is (150, 13.4).
		assertAt(150, 100 - 86.6025f, a.secondPoint);	// drawn 60 degrees from the first arm
		assertEquals("45\u00BA", a.measure.label());
		Text t = (Text) back.get(2);
		assertEquals(3, t.id);
		// A Text comes back with startPoint at the drag end (80, 90) and its arrow tip at the drag
		// start (50, 60).
		assertAt(80, 90, t.startPoint);
		assertAt(50, 60, t.arrow.tip);
		assertEquals("Door <left> & \"hinge\"", t.measure.label());

		// what EditMeasure and EditAngle get and give back
		Parcel p = Parcel.obtain();
		// Measure is written as a Parcelable and the parcel is rewound to position 0, so
		// readParcelable rebuilds it from the start of the data.
		p.writeParcelable(l.measure, 0);
		p.setDataPosition(0);
		Measure m = p.readParcelable(Measure.class.getClassLoader());
		assertEquals("5' 3\"", m.text);
		assertEquals(6, m.unitType);
		assertEquals(2, m.placement);
	}

	@Test
	public void aLabelThatDoesNotFitOnItsLineGoesAwayFromTheCentre() {
		// The static view state of Primitive is set first: an 800 by 600 screen, scale 1 and an
		// identity matrix, so screen and drawing coordinates agree.
		Primitive.screenSize = Point.of(800, 600);
		Primitive.viewScale = 1;
		Primitive.viewMatrix.reset();
		Line line = new Line(1);
		// A vertical line only 40 pixels long at x = 600 cannot hold the label 237.5 cm, so
		// updateMeasure must put the label's centre beyond x = 600, on the side away from x = 400,
		// the middle of the screen.
		line.setStartPoint(Point.of(600, 280));
		line.dragEndPoint(Point.of(600, 320));
		line.measure.text = "237.5";
		line.measure.unitType = 2;
		line.updateBounds();
		line.updateMeasure();
		assertTrue(line.measure.center.x > 600);
	}

	@Test
	public void theLabelShowsTheValueWithItsUnit() {
		// Each case is unit type, typed text and expected label. For example, type 2 with 12.5
		// gives 12.5 cm, type 8 appends º, types 10 and 11 put a symbol in front, and the text ?
		// is shown alone whatever the unit.
		String[][] cases = { { "0", "5", "5" }, { "1", "12", "12 mm" }, { "2", "12.5", "12.5 cm" }, { "3", "2", "2 m" },
				{ "9", "3", "3 km" }, { "4", "5", "5'" }, { "5", "3", "3\"" }, { "6", "5' 3\"", "5' 3\"" }, { "7", "2", "2 yd" },
				{ "8", "45", "45\u00BA" }, { "10", "20", "\u230020" }, { "11", "12", "\u25E012" }, { "2", "?", "?" } };
		Measure m = new Measure();
		// A new Measure starts with the text ?.
		assertEquals("?", m.text);
		for (String[] c : cases) {
			m.unitType = Integer.parseInt(c[0]);
			m.text = c[1];
			assertEquals(c[2], m.label());
		}
		// updateUnit sets the unitType that each new Measure starts with.
		AppSettings.updateUnit(5);
		assertEquals(5, new Measure().unitType);
	}
}
