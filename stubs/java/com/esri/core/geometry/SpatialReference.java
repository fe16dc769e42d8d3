// Stand-in for the ArcGIS Runtime SDK for Android class SpatialReference: a coordinate system
// known by its well-known id (wkid), e.g. 102100 (Web Mercator) or 4326 (WGS84 lon/lat).
package com.esri.core.geometry;

public class SpatialReference {
	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}
}
