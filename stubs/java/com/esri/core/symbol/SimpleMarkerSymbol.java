// Stand-in for the ArcGIS Runtime SDK for Android class SimpleMarkerSymbol: a point marker of a
// colour, a size in pixels and a style; the map view draws it as a dot.
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends Symbol {

	public enum STYLE { CIRCLE }

	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		super(color);
		this.size = size;
		this.style = style;
	}

	public int getSize() {
		return size;
	}
}
