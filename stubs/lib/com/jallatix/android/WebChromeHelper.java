/*
 * Stand-in for the JallaTix ad SDK: chrome client of the landing pages. It shows the page's
 * loading progress in the activity's progress bars and puts a page's full-screen custom view
 * (e.g. video) over the window until it is hidden.
 */
package com.jallatix.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeHelper extends WebChromeClient {

	private final Activity activity;
	private View customView;
	private CustomViewCallback customViewCallback;

	public WebChromeHelper(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress * 100);
		if (newProgress >= 100) {
			activity.setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		((ViewGroup) activity.getWindow().getDecorView()).addView(view, JallaTixActivity.COVER_SCREEN_PARAMS);
		customView = view;
		customViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}

	public boolean isCustomViewShowing() {
		return customView != null;
	}
}
