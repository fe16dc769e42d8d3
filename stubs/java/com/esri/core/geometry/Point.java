// Stand-in for the ArcGIS Runtime SDK for Android class Point: a pair of coordinates, in map units
// or, for the map view's screen conversions, in pixels.
package com.esri.core.geometry;

public class Point extends Geometry {
	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		envelope.setCoords(x, y, x, y);
	}
}
