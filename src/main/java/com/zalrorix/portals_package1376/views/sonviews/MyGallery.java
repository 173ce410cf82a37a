package com.zalrorix.portals_package1376.views.sonviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 产品图片画廊：每次滑动只翻一张
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The product shown when the finger went down. */
	private int downPosition;

	@Override
	public boolean onDown(MotionEvent e) {
		// Recorded here because the drag before a fling may already have moved the selection.
		downPosition = getSelectedItemPosition();
		return super.onDown(e);
	}

	/**
	 * A fling moves exactly one item from the one shown when the finger went down (the drag may
	 * already have moved the selection): leftward shows the next product, rightward the previous
	 * one. The selection is set directly, so no fling animation keeps running afterwards.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int position = downPosition;
		// A missing event counts as a leftward fling, so it moves to the next item.
		if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
			position--;
		} else {
			position++;
		}
		// At either end the fling is still consumed, but the selection stays.
		if (position >= 0 && position < getCount()) {
			setSelection(position);
		}
		return true;
	}
}
