/*
 * Stand-in for the Baidu map SDK (1.x): the map engine manager the application creates once.
 * It checks no key and loads no engine; it only hands out the location manager.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private MKLocationManager locationManager;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager();
		}
		return locationManager;
	}
}
