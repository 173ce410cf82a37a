/*
 * Stand-in for the Baidu map SDK (1.x): overlay marking the device position (the one
 * MKLocationManager reports) with a plain dot while enabled.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {

	private final MapView mapView;
	private boolean enabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		enabled = true;
		mapView.invalidate();
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location location = enabled && !shadow ? MKLocationManager.currentLocation() : null;
		if (location != null) {
			Point p = mapView.toPixels(new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
