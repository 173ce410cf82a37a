/*
 * Stand-in for the Baidu map SDK (1.x): the location manager of BMapManager. The device position
 * comes from the system properties map.lat and map.lng (degrees; default 39.9 / 116.4). An empty
 * value for either means no fix, reported as a null Location. Each requestLocationUpdates gives the
 * listener one fix on the main looper FIX_DELAY_MS later (a real fix takes a moment, so the screen
 * is laid out by then), unless removeUpdates comes first.
 */
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

	private static final long FIX_DELAY_MS = 300;

	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	MKLocationManager() {
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null) {
			return;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(currentLocation());
				}
			}
		}, FIX_DELAY_MS);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/** The configured device position, or null when map.lat or map.lng is empty. */
	static Location currentLocation() {
		String lat = System.getProperty("map.lat", "39.9").trim();
		String lng = System.getProperty("map.lng", "116.4").trim();
		if (lat.length() == 0 || lng.length() == 0) {
			return null;
		}
		Location location = new Location("map");
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(lng));
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
