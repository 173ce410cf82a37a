/*
 * Builds the guide screen: a ViewFlipper holding one full-size image per entry of GUIDE_IMGS, plus
 * a row of indicator dots, one per image. getView must run first, since it creates the flipper,
 * dots and detector that the gesture callbacks and updatePage use. Flipper touches go to a
 * GestureDetector that uses this object as its listener. A horizontal fling moves one page without
 * wrapping, and updatePage then highlights the matching dot and shows the start button only on the
 * last page. end() drops the images and references once the guide is closed.
 */
package com.zalrorix.portals_package1376.views.guide;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.zalrorix.portals_package1376.R;

/**
 * 类说明：首次运行的引导页，左右滑动翻页，最后一页显示开始按钮
 */
public class GuideView extends GestureDetector.SimpleOnGestureListener {
	/** 引导图片，按顺序显示 */
	private static final int[] GUIDE_IMGS = { R.drawable.guide01,
			R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };

	private Activity activity = null;
	private View mainView = null;
	private ViewFlipper mFlipper = null;
	private View startBtn = null;
	/**
	 * Dot i belongs to flipper child i; updatePage relies on both having the same count.
	 */
	private ImageView[] points = null;
	private GestureDetector detector = null;

	public GuideView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the guide pages; the start button on the last page calls listener.
	 */
	public View getView(View.OnClickListener listener) {
		mainView = activity.getLayoutInflater().inflate(R.layout.guides, null);
		mFlipper = (ViewFlipper) mainView.findViewById(R.id.ScrollLayout);
		startBtn = mainView.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(listener);
		LinearLayout pointLayout = (LinearLayout) mainView.findViewById(R.id.llayout);
		points = new ImageView[GUIDE_IMGS.length];
		for (int i = 0; i < GUIDE_IMGS.length; i++) {
			ImageView page = new ImageView(activity);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(GUIDE_IMGS[i]);
			mFlipper.addView(page);

			ImageView point = new ImageView(activity);
			point.setPadding(5, 0, 5, 0);
			pointLayout.addView(point);
			points[i] = point;
		}
		detector = new GestureDetector(activity, this);
		mFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		// Initial state: child 0 is shown, so with four images the first dot is highlighted and
		// the start button is hidden.
		updatePage();
		return mainView;
	}

	/** 更新导航点，只在最后一页显示开始按钮 */
	private void updatePage() {
		int current = mFlipper.getDisplayedChild();
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == current ? R.drawable.pointed : R.drawable.point);
		}
		startBtn.setVisibility(current == points.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true keeps the gesture, so the fling that follows is delivered.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		int current = mFlipper.getDisplayedChild();
		// 向左滑动显示下一页，向右滑动显示上一页，首尾不循环
		if (e1.getX() - e2.getX() > 5 && current < mFlipper.getChildCount() - 1) {
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_top_in2));
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_top_out2));
			mFlipper.showNext();
		} else if (e1.getX() - e2.getX() < -5 && current > 0) {
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in2));
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out2));
			mFlipper.showPrevious();
		}
		updatePage();
		return true;
	}

	/**
	 * 释放引导图片
	 */
	public void end() {
		if (mFlipper != null) {
			// Clearing each image and removing the pages lets the bitmaps go with the views. Once
			// mFlipper is null, a second call only clears the fields.
			for (int i = 0; i < mFlipper.getChildCount(); i++) {
				((ImageView) mFlipper.getChildAt(i)).setImageDrawable(null);
			}
			mFlipper.setOnTouchListener(null);
			mFlipper.removeAllViews();
			mFlipper = null;
		}
		points = null;
		detector = null;
		mainView = null;
	}
}
