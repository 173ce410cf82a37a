/*
 * Stand-in for the Baidu map SDK (1.x): moves and zooms a MapView. There is no animation; the
 * centre and zoom take effect at once and can be read back.
 */
package com.baidu.mapapi;

public class MapController {

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int level) {
		zoom = level;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public int getZoom() {
		return zoom;
	}

	public GeoPoint getCenter() {
		return center;
	}
}
