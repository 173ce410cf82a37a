/*
 * Holds its activity, but loadView returns null instead of a subview.
 */
package com.zalrorix.portals_package1376.views.subview;

import android.app.Activity;

public class PrivatesView extends SubBaseView{
	private Activity activity = null;

	public PrivatesView(Activity activity){
		this.activity = activity;
	}

	public SubBaseView loadView() {
		return null;
	}
}
