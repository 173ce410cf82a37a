/*
 * Stand-in for the Baidu map SDK (1.x): receives position fixes from MKLocationManager.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	/** location is null when no position is known. */
	void onLocationChanged(Location location);
}
