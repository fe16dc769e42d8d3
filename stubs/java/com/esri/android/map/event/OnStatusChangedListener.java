// Stand-in for the ArcGIS Runtime SDK for Android interface OnStatusChangedListener: told when the
// map view changes status; the stand-in reports INITIALIZED once, when its first base layer is added.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

	enum STATUS { INITIALIZED }

	void onStatusChanged(Object source, STATUS status);
}
