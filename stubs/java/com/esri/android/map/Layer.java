// Stand-in for the ArcGIS Runtime SDK for Android class Layer: one layer of a MapView; it knows
// the map view it was added to.
package com.esri.android.map;

public abstract class Layer {
	/** Set by MapView.addLayer, cleared by MapView.removeLayer. */
	MapView mapView;
}
