package com.cymeria.seo.mod_global;

import android.app.Application;

import com.cymeria.seo.MainApp;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lectura de geometrías WKT de la base de datos.
 */
public class WKTUtil {

	private static final Pattern PATRON_LINESTRING = Pattern.compile("^\\s*LINESTRING\\s*\\((.*)\\)\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Convierte un campo WKT "LINESTRING(lon lat, lon lat, ...)" en una Polyline proyectada en
	 * la referencia espacial de la aplicación.
	 *
	 * @throws Exception si el texto es null, no es un LINESTRING, tiene menos de dos puntos o
	 * alguna coordenada no es un número
	 */
	public static Polyline getPolylineFromWKTLineStringField(Application app, String wkt) throws Exception {
		if (wkt == null) throw new Exception("Geometria WKT nula");

		Matcher m = PATRON_LINESTRING.matcher(wkt);
		if (!m.matches()) throw new Exception("La geometria no es un LINESTRING: " + wkt);

		String[] pares = m.group(1).split(",");
		if (pares.length < 2) throw new Exception("El LINESTRING tiene menos de dos puntos: " + wkt);

		Polyline polyline = new Polyline();
		for (int i = 0; i < pares.length; i++) {
			String[] coords = pares[i].trim().split("\\s+");
			if (coords.length != 2) throw new Exception("Punto no valido en el LINESTRING: " + pares[i]);
			double lon = Double.parseDouble(coords[0]);
			double lat = Double.parseDouble(coords[1]);

			Point p = GeometryEngine.project(lon, lat, ((MainApp) app).spatialReference);
			if (i == 0) {
				polyline.startPath(p.getX(), p.getY());
			} else {
				polyline.lineTo(p.getX(), p.getY());
			}
		}
		return polyline;
	}
}
