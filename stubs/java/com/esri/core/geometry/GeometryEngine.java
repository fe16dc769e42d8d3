// Stand-in for the ArcGIS Runtime SDK for Android class GeometryEngine: only project, which turns
// WGS84 longitude/latitude (degrees) into a point of the given spatial reference.
package com.esri.core.geometry;

public class GeometryEngine {
	/** Earth radius of the spherical (Web) Mercator projection, in metres. */
	private static final double RADIO_TIERRA = 6378137.0;

	/**
	 * Web Mercator (wkid 102100 or 3857): x = R*lon, y = R*ln(tan(pi/4 + lat/2)), angles in radians.
	 * WGS84 (wkid 4326): the point is the longitude/latitude itself. Other systems are not offered.
	 */
	public static Point project(double lon, double lat, SpatialReference sr) {
		int wkid = sr.getID();
		if (wkid == 102100 || wkid == 3857) {
			double x = RADIO_TIERRA * Math.toRadians(lon);
			double y = RADIO_TIERRA * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
			return new Point(x, y);
		} else if (wkid == 4326) {
			return new Point(lon, lat);
		}
		throw new IllegalArgumentException("Sistema de referencia no soportado: " + wkid);
	}
}
