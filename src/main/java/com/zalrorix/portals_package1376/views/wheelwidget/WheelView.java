/*
 * Draws a vertical picker from a WheelAdapter: the current item is centred over a highlight band,
 * with neighbours above and below, all shifted by scrollingOffset while scrolling. Touches go to a
 * GestureDetector. Drags feed doScroll directly, and flings start a Scroller that flingRunnable
 * polls every FLING_FRAME ms and also feeds to doScroll. doScroll turns each whole item height of
 * offset into setCurrentItem steps, which notify the changing listeners. finishScrolling snaps to
 * the nearest item and closes the session that startScrolling opened for the scrolling listeners.
 */
package com.zalrorix.portals_package1376.views.wheelwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zalrorix.portals_package1376.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel: shows the current item in the middle with its neighbours above and below,
 * and scrolls by dragging or flinging up and down.
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小（dp） */
	private static final int TEXT_SIZE = 22;
	/** 左右留白（dp） */
	private static final int PADDING = 10;
	/** 惯性滚动每一步的间隔（毫秒） */
	private static final int FLING_FRAME = 16;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	/** 拖动中的偏移（像素），向下为正 */
	private int scrollingOffset = 0;
	/**
	 * Marks one scroll session: repeated onScroll calls notify the start only once, and
	 * finishScrolling notifies the end only when a session began.
	 */
	private boolean isScrollingPerformed = false;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Drawable centerDrawable;
	private float density;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position at the previous fling frame. The fling starts at 0, so each frame's delta
	 * is the current Y minus this value.
	 */
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		itemsPaint = createPaint(Color.GRAY);
		valuePaint = createPaint(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		gestureDetector = new GestureDetector(context, gestureListener);
		scroller = new Scroller(context);
	}

	private Paint createPaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TEXT_SIZE * density);
		paint.setColor(color);
		return paint;
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item at index (clamped to the adapter's range) and tells the changing listeners
	 * when the value changes.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamp example: with 10 items, an index of 12 becomes 9 and -3 becomes 0. An unchanged
		// index notifies nobody and does not redraw.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	private int getItemHeight() {
		// Each row is twice the text size, e.g. 88 px for 44 px text. The minimum of 1 keeps the
		// divisor in doScroll from being zero.
		return Math.max(1, (int) (valuePaint.getTextSize() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		// Wide enough for the longest item counted in "0" widths, plus PADDING on both sides. For
		// example, 4 characters give four digit widths plus 20 dp.
		int width = (int) Math.ceil(valuePaint.measureText("0") * Math.max(maxLength, 1))
				+ (int) (2 * PADDING * density);
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		// 当前值的背景
		centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// half is 3, one row more on each side than the two visible ones, so a row entering during
		// a drag is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? valuePaint : itemsPaint;
			// ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline down by
			// half the text height and centres the text on the row's middle line.
			float y = center + i * itemHeight + scrollingOffset
					- (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	/**
	 * Moves the wheel by delta pixels (positive is downwards, towards earlier items); each whole
	 * item height passed changes the current item. The wheel stops at the first and last item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// Division truncates towards zero. With 88 px rows, an offset of 200 gives count 2, leaves
		// 24 and lowers currentItem by 2. An offset of -100 gives -1, leaves -12 and raises it by
		// 1.
		int count = scrollingOffset / itemHeight;
		if (count != 0) {
			scrollingOffset -= count * itemHeight;
			setCurrentItem(currentItem - count);
		}
		// At the first item a downward offset, and at the last item an upward one, is dropped so
		// the wheel cannot be pulled past its ends.
		if ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == adapter.getItemsCount() - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/** 停止滚动，对齐到最近的一项 */
	private void finishScrolling() {
		int itemHeight = getItemHeight();
		// Snap: with 88 px rows, an offset of 50 passes half a row (44) and selects the previous
		// item, -50 selects the next, and anything between stays.
		if (scrollingOffset > itemHeight / 2) {
			setCurrentItem(currentItem - 1);
		} else if (scrollingOffset < -itemHeight / 2) {
			setCurrentItem(currentItem + 1);
		}
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
	}

	private Runnable flingRunnable = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				int currY = scroller.getCurrY();
				int delta = currY - lastScrollY;
				lastScrollY = currY;
				doScroll(delta);
				// delta > 0 moves towards earlier items, so the fling ends as soon as it keeps
				// pushing into an end already reached, instead of running out its distance.
				boolean atEnd = adapter == null
						|| (delta > 0 && currentItem == 0)
						|| (delta < 0 && currentItem == adapter.getItemsCount() - 1);
				if (!atEnd) {
					postDelayed(this, FLING_FRAME);
					return;
				}
				scroller.forceFinished(true);
			}
			finishScrolling();
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling stops it and its pending frame, so the wheel continues from
			// where it is. Returning true lets the detector report the later scroll and fling
			// events.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous Y minus the new one, so negating it makes a downward drag
			// positive, as scrollingOffset expects.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
					Integer.MAX_VALUE / 2);
			postDelayed(flingRunnable, FLING_FRAME);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// On ACTION_UP the detector has already run onFling if the lift was a fling. The scroller
		// is then busy and snapping is left to flingRunnable; otherwise it snaps here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			finishScrolling();
		}
		return true;
	}
}
