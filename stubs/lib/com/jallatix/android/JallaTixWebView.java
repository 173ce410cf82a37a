/*
 * Stand-in for the JallaTix ad SDK: the landing-page web view of JallaTixActivity. It loads the
 * URL in the Intent's "lpg" extra and keeps link navigation inside the view.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JallaTixWebView extends WebView {

	public JallaTixWebView(Activity activity, Intent intent) {
		super(activity);
		setWebViewClient(new WebViewClient());
		String url = intent.getStringExtra("lpg");
		if (url != null) {
			loadUrl(url);
		}
	}
}
