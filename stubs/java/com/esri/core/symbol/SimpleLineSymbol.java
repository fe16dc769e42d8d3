// Stand-in for the ArcGIS Runtime SDK for Android class SimpleLineSymbol: a line of a colour, a
// width in pixels and a style; the map view draws it as a plain line.
package com.esri.core.symbol;

public class SimpleLineSymbol extends Symbol {

	public enum STYLE { SOLID }

	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width, STYLE style) {
		super(color);
		this.width = width;
		this.style = style;
	}

	public float getWidth() {
		return width;
	}
}
