/*
 * Stand-in for the Baidu map SDK (1.x): an overlay of markers. populate() takes the items from
 * createItem(0 .. size()-1) and keeps them; draw() paints each item's marker (or the default one)
 * at its position on the MapView.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so the drawable's bottom centre sits on the item's position. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** The item populate() took at position. */
	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	/** Called when item index is tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
