/*
 * Stand-in for the JallaTix ad SDK: web view of the default landing mode; behaves as
 * JallaTixWebView.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;

public class DefaultWebView extends JallaTixWebView {

	public DefaultWebView(Activity activity, Intent intent) {
		super(activity, intent);
	}
}
