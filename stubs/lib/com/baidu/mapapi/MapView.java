/*
 * Stand-in for the Baidu map SDK (1.x): the map view. No tiles are drawn, only a plain
 * background; it draws its overlays and lays out child views at their GeoPoints (or at the
 * top-left corner when the point is null), aligned by MapView.LayoutParams.alignment. Pixel
 * positions: the controller's centre is the middle of the view and 256 * 2^zoom pixels span
 * 360 degrees on both axes.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private boolean builtInZoomControls = false;
	private boolean drawOverlayWhenZooming = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	/**
	 * Only stored here: no zoom buttons are shown, unlike the SDK's MapView, which adds its own
	 * zoom controls.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	Point toPixels(GeoPoint point) {
		GeoPoint center = controller.getCenter();
		// Latitude maps linearly here, while the SDK's Mercator-style projection stretches it away
		// from the equator.
		double pixelsPerE6 = 256.0 * Math.pow(2, controller.getZoom()) / 360e6;
		int x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
		int y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6);
		return new Point(x, y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point anchor = lp.point == null ? new Point(0, 0) : toPixels(lp.point);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = anchor.x - (horizontal == Gravity.CENTER_HORIZONTAL ? width / 2 : horizontal == Gravity.RIGHT ? width : 0);
			int top = anchor.y - (vertical == Gravity.CENTER_VERTICAL ? height / 2 : vertical == Gravity.BOTTOM ? height : 0);
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		/** Where the child is placed; null places it at the top-left corner of the map. */
		public GeoPoint point;
		/** Which point of the child sits on the position, as Gravity flags. */
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
