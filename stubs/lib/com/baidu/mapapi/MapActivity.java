/*
 * Stand-in for the Baidu map SDK (1.x): base activity of screens that show a MapView.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Nothing to bind in the stand-in; false only when there is no manager. */
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
