/*
 * An immutable rectangle used to test whether a point lies inside it, with the edges included.
 */
package com.qualenix.utils;

public class Rectangle {

	private final float x;
	private final float y;
	private final float width;
	private final float height;

	private Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	// (x, y) is the top-left corner
	public static Rectangle of(float x, float y, float width, float height) {
		return new Rectangle(x, y, width, height);
	}

	public boolean contains(Point p) {
		// Edges count: Rectangle.of(0,0,10,5) contains (10,5) but not (10.1,5).
		return p.x >= x && p.x <= x + width && p.y >= y && p.y <= y + height;
	}
}
