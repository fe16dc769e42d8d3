// Stand-in for the ArcGIS Runtime SDK for Android class BingMapsLayer: a base layer of Bing Maps
// tiles of a map style, opened with a Bing key. Nothing is fetched; adding it initializes the map view.
package com.esri.android.map.bing;

import com.esri.android.map.Layer;

public class BingMapsLayer extends Layer {

	public enum MapStyle { Aerial, AerialWithLabels, Road }

	private final String key;
	private final MapStyle mapStyle;

	public BingMapsLayer(String key, MapStyle mapStyle) {
		this.key = key;
		this.mapStyle = mapStyle;
	}

	public MapStyle getMapStyle() {
		return mapStyle;
	}
}
