// Stand-in for the ArcGIS Runtime SDK for Android class GraphicsLayer: a layer of Graphic objects
// kept under int ids; it finds the graphics near a pixel through its map view's screen mapping.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final LinkedHashMap<Integer, Graphic> graficos = new LinkedHashMap<Integer, Graphic>();
	private int siguienteId = 1;

	public synchronized int addGraphic(Graphic graphic) {
		int id = siguienteId++;
		graficos.put(id, graphic);
		if (mapView != null) mapView.postInvalidate();
		return id;
	}

	public synchronized Graphic getGraphic(int id) {
		return graficos.get(id);
	}

	/** All ids in the order the graphics were added; an empty array when there are none. */
	public synchronized int[] getGraphicIDs() {
		int[] ids = new int[graficos.size()];
		int i = 0;
		for (Integer id : graficos.keySet()) ids[i++] = id;
		return ids;
	}

	/**
	 * Ids (in the order added) of the graphics whose geometry comes within tolerance pixels of the
	 * pixel (x, y) of the map view: points by their distance, polylines by their distance to each
	 * segment. Empty when the layer is in no map view.
	 */
	public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
		ArrayList<Integer> encontrados = new ArrayList<Integer>();
		if (mapView != null) {
			for (Map.Entry<Integer, Graphic> e : graficos.entrySet()) {
				if (distanciaPx(e.getValue().getGeometry(), x, y) <= tolerance) encontrados.add(e.getKey());
			}
		}
		int[] ids = new int[encontrados.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = encontrados.get(i);
		return ids;
	}

	/** Snapshot of the graphics, for drawing. */
	synchronized ArrayList<Graphic> getGraficos() {
		return new ArrayList<Graphic>(graficos.values());
	}

	private double distanciaPx(Geometry geom, float x, float y) {
		double min = Double.MAX_VALUE;
		if (geom instanceof Point) {
			Point p = mapView.toScreenPoint((Point) geom);
			min = Math.hypot(p.getX() - x, p.getY() - y);
		} else if (geom instanceof Polyline) {
			Polyline linea = (Polyline) geom;
			for (int path = 0; path < linea.getPathCount(); path++) {
				int inicio = linea.getPathStart(path);
				Point a = mapView.toScreenPoint(linea.getPoint(inicio));
				min = Math.min(min, Math.hypot(a.getX() - x, a.getY() - y));
				for (int i = inicio + 1; i < inicio + linea.getPathSize(path); i++) {
					Point b = mapView.toScreenPoint(linea.getPoint(i));
					min = Math.min(min, distanciaASegmento(x, y, a, b));
					a = b;
				}
			}
		}
		return min;
	}

	private static double distanciaASegmento(double x, double y, Point a, Point b) {
		double dx = b.getX() - a.getX();
		double dy = b.getY() - a.getY();
		double largo2 = dx * dx + dy * dy;
		double t = largo2 == 0 ? 0 : ((x - a.getX()) * dx + (y - a.getY()) * dy) / largo2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(a.getX() + t * dx - x, a.getY() + t * dy - y);
	}
}
