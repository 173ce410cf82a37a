/*
 * Wraps an inflated WebView page with back, forward and refresh buttons and an ad marker. The
 * constructor wires every control once; loadView then pushes urls into that same WebView, and the
 * buttons act on its history.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrorix.portals_package1376.R;

/**
 * 类说明：门户官网（栏目7），在页面内浏览官网地址
 */
public class MyWebView extends BaseView {
	private WebView mWebView = null;
	/** 广告标记，关闭广告后隐藏 */
	private View adLable = null;
	/** 已加载的地址，同一地址不重复加载 */
	private String loadedUrl = null;

	/**
	 * Back and forward check the history first, so a tap with nothing to go to does nothing;
	 * refresh refetches the current page.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.l:// 后退
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				break;
			case R.id.r:// 前进
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				break;
			case R.id.refresh:// 刷新
				mWebView.reload();
				break;
			}
		}
	};

	public MyWebView(Activity activity) {
		mainView = activity.getLayoutInflater().inflate(R.layout.webview, null);
		mWebView = (WebView) mainView.findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开，不跳到浏览器
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mainView.findViewById(R.id.l).setOnClickListener(clickBtn);
		mainView.findViewById(R.id.r).setOnClickListener(clickBtn);
		mainView.findViewById(R.id.refresh).setOnClickListener(clickBtn);
		adLable = mainView.findViewById(R.id.tag);
	}

	/**
	 * Loads url into the page; an empty url leaves the page blank, and the url already shown is
	 * not loaded again.
	 */
	public BaseView loadView(String url) {
		// Only the last url passed here is remembered, not pages reached through links. Example:
		// after following links, loadView with the same url leaves the current page as it is.
		if (url != null && !url.equals("") && !url.equals(loadedUrl)) {
			loadedUrl = url;
			mWebView.loadUrl(url);
		}
		return this;
	}

	/**
	 * 用户关闭广告时调用，隐藏广告标记
	 */
	public void closeAdLable() {
		// Only hides the marker; nothing here shows it again.
		adLable.setVisibility(View.GONE);
	}
}
