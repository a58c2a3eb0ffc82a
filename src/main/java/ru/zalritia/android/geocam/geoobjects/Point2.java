/*
 * Mutable float pair; the loaders also reuse x to hold a polygon's vertex count.
 */
package ru.zalritia.android.geocam.geoobjects;

public final class Point2 {
	public float x, y;

	public Point2() {
	}

	public Point2(float aX, float aY) {
		x = aX;
		y = aY;
	}
}
