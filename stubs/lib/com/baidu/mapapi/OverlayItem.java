/*
 * Stand-in for the Baidu map SDK (1.x): one marker of an ItemizedOverlay.
 */
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	private final GeoPoint point;
	Drawable marker;

	/**
	 * Title and snippet are dropped here; the SDK's item keeps them.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	/** null falls back to the overlay's default marker. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
