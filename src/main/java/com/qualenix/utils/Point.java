/*
 * Mutable float point that doubles as a 2D vector. Instance methods such as set, scale, divide,
 * add, subtract and transform change this object in place. The static helpers read their arguments
 * and return a new Point or a float, leaving the inputs unchanged.
 */
package com.qualenix.utils;

import android.graphics.Matrix;
import android.view.View;

public class Point {

	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public static Point of(float x, float y) {
		return new Point(x, y);
	}

	// Position of the view in screen coordinates
	public static Point fromView(View v) {
		// getLocationOnScreen fills the array with x then y in whole pixels, so the point never
		// has a fractional part.
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		return new Point(loc[0], loc[1]);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setTo(Point p) {
		set(p.x, p.y);
	}

	public void scale(float sx, float sy) {
		x *= sx;
		y *= sy;
	}

	public void divide(float dx, float dy) {
		// This is float division, so a zero divisor gives Infinity, or NaN when the coordinate is
		// also zero, rather than throwing.
		x /= dx;
		y /= dy;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public void transform(Matrix m) {
		// mapPoints treats the pair as a point, so the matrix's translation applies along with any
		// scale or rotation.
		float[] pts = { x, y };
		m.mapPoints(pts);
		set(pts[0], pts[1]);
	}

	public void subtract(Point p) {
		subtract(p.x, p.y);
	}

	public void subtract(float dx, float dy) {
		x -= dx;
		y -= dy;
	}

	public void add(Point p) {
		x += p.x;
		y += p.y;
	}

	public static float dot(Point a, Point b) {
		return a.x * b.x + a.y * b.y;
	}

	public static float distance(Point a, Point b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static Point difference(Point a, Point b) {
		return new Point(a.x - b.x, a.y - b.y);
	}

	public static Point sum(Point a, Point b) {
		return new Point(a.x + b.x, a.y + b.y);
	}
}
