// Stand-in for the ArcGIS Runtime SDK for Android class Geometry: the base of Point, Polyline and
// Envelope; each one can write the rectangle that bounds it into an Envelope.
package com.esri.core.geometry;

public abstract class Geometry {

	public abstract void queryEnvelope(Envelope envelope);
}
