// Stand-in for the ArcGIS Runtime SDK for Android class Envelope: an axis-aligned rectangle, empty
// until set; merge grows it to cover another envelope.
package com.esri.core.geometry;

public class Envelope extends Geometry {
	private boolean empty = true;
	private double xmin, ymin, xmax, ymax;

	public Envelope() {
	}

	void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
		this.empty = false;
	}

	void setEmpty() {
		empty = true;
	}

	public boolean isEmpty() {
		return empty;
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	/** Grows this envelope to cover the other one; an empty one adds nothing. */
	public void merge(Envelope other) {
		if (other.empty) return;
		if (empty) {
			setCoords(other.xmin, other.ymin, other.xmax, other.ymax);
		} else {
			setCoords(Math.min(xmin, other.xmin), Math.min(ymin, other.ymin),
					Math.max(xmax, other.xmax), Math.max(ymax, other.ymax));
		}
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		if (empty) envelope.setEmpty();
		else envelope.setCoords(xmin, ymin, xmax, ymax);
	}
}
