/*
 * Base for subviews, holding the inflated root in public mainView.
 */
package com.zalrorix.portals_package1376.views.subview;

import android.view.View;

public class SubBaseView {

	public View mainView = null;
	
	public SubBaseView(){
		
	}
}
