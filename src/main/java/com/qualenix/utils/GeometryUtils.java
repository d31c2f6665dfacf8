/*
 * Computes the shortest distance from a point to a line segment.
 */
package com.qualenix.utils;

public class GeometryUtils {

	// Distance from p to the segment ab
	public static float distanceToSegment(Point p, Point a, Point b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float len2 = dx * dx + dy * dy;
		if (len2 == 0)
			return Point.distance(p, a);
		float t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
		// With a=(0,0), b=(10,0) and p=(15,3), t=1.5 is clamped to 1, which gives about 5.83 to b.
		t = Math.max(0, Math.min(1, t));
		return Point.distance(p, Point.of(a.x + t * dx, a.y + t * dy));
	}
}
