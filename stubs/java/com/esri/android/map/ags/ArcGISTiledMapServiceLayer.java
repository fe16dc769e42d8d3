// Stand-in for the ArcGIS Runtime SDK for Android class ArcGISTiledMapServiceLayer: a base layer
// of tiles from an ArcGIS map service URL. Nothing is fetched; adding it initializes the map view.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
