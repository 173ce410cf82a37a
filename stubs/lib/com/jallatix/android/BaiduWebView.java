/*
 * Stand-in for the JallaTix ad SDK: web view of the "baidu" landing mode; behaves as
 * JallaTixWebView.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;

public class BaiduWebView extends JallaTixWebView {

	public BaiduWebView(Activity activity, Intent intent) {
		super(activity, intent);
	}
}
