// Stand-in for the ArcGIS Runtime SDK for Android interface OnSingleTapListener: told the pixel
// position (in the map view) of a single tap on the map.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {

	void onSingleTap(float x, float y);
}
