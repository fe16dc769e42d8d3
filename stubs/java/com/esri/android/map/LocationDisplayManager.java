// Stand-in for the ArcGIS Runtime SDK for Android class LocationDisplayManager: shows the device's
// position on the map. The stand-in keeps the listener and pan mode it is given and reads no
// device location.
package com.esri.android.map;

import android.location.LocationListener;

public class LocationDisplayManager {

	public enum AutoPanMode { OFF }

	private LocationListener locationListener;
	private AutoPanMode autoPanMode = AutoPanMode.OFF;
	private boolean started;

	LocationDisplayManager() {
	}

	public void setLocationListener(LocationListener listener) {
		this.locationListener = listener;
	}

	public void setAutoPanMode(AutoPanMode mode) {
		this.autoPanMode = mode;
	}

	public void start() {
		started = true;
	}
}
