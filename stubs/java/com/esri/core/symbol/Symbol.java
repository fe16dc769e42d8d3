// Stand-in for the ArcGIS Runtime SDK for Android class Symbol: how a graphic is drawn; here only
// its colour, which the map view uses for its plain dots and lines.
package com.esri.core.symbol;

public abstract class Symbol {
	private final int color;

	protected Symbol(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
