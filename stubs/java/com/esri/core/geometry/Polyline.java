// Stand-in for the ArcGIS Runtime SDK for Android class Polyline: one or more paths of vertices;
// startPath begins a path and lineTo extends it.
package com.esri.core.geometry;

import java.util.ArrayList;

public class Polyline extends Geometry {
	private final ArrayList<ArrayList<Point>> paths = new ArrayList<ArrayList<Point>>();

	public void startPath(double x, double y) {
		paths.add(new ArrayList<Point>());
		lineTo(x, y);
	}

	public void lineTo(double x, double y) {
		if (paths.isEmpty()) paths.add(new ArrayList<Point>());
		paths.get(paths.size() - 1).add(new Point(x, y));
	}

	public int getPointCount() {
		int n = 0;
		for (ArrayList<Point> path : paths) n += path.size();
		return n;
	}

	/** The vertex at this index, counting through all paths in order. */
	public Point getPoint(int index) {
		for (ArrayList<Point> path : paths) {
			if (index < path.size()) return path.get(index);
			index -= path.size();
		}
		throw new IndexOutOfBoundsException("Polyline point " + index);
	}

	/** Number of paths; with getPathStart and getPathSize it lets the map view walk the segments. */
	public int getPathCount() {
		return paths.size();
	}

	public int getPathStart(int pathIndex) {
		int start = 0;
		for (int i = 0; i < pathIndex; i++) start += paths.get(i).size();
		return start;
	}

	public int getPathSize(int pathIndex) {
		return paths.get(pathIndex).size();
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		envelope.setEmpty();
		Envelope env = new Envelope();
		for (ArrayList<Point> path : paths) {
			for (Point p : path) {
				p.queryEnvelope(env);
				envelope.merge(env);
			}
		}
	}
}
