/*
 * Shows GuideView as the whole screen. Its start button first releases the guide's images through
 * end() and then finishes the activity.
 */
package com.zalrorix.portals_package1376.views.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 类说明：从“更多”里再次查看引导页，点击开始按钮后关闭
 */
public class GuideActivity extends Activity {
	private GuideView guideView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideView = new GuideView(this);
		setContentView(guideView.getView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideView.end();
				finish();
			}
		}));
	}
}
