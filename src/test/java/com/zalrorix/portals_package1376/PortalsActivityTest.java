package com.zalrorix.portals_package1376;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/** The start: first-run guide, loading screen, main screen with the tabs and the first channel. */
public class PortalsActivityTest extends PortalTestBase {

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() {
		PortalsActivity activity = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		View start = activity.findViewById(R.id.startBtn);
		assertNotNull("the guide shows first", start);
		start.performClick();
		assertNotNull("then the loading screen", activity.findViewById(R.id.progressBar1));

		// More than three rows are needed because position 0 is the ad strip and rows 1 to 3 are
		// read below.
		waitFor(() -> list(activity) != null && list(activity).getAdapter().getCount() > 3);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabview);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Only Button children count as tab labels, so any other view in tabview is skipped.
			if (tabs.getChildAt(i) instanceof Button) {
				labels.add(((Button) tabs.getChildAt(i)).getText().toString());
			}
		}
		System.out.println("tabs: " + labels);
		assertEquals(List.of("行业资讯", "企业黄页", "供求商机", "展会信息", "更多内容"), labels);

		// newest sorts by date descending, then by id ascending, so news.get(i) should match list
		// row i + 1.
		List<Map<String, String>> news = newest(data("news"));
		ListView list = list(activity);
		for (int i = 0; i < 3; i++) {
			// position 0 is the ad strip
			View row = list.getAdapter().getView(i + 1, null, list);
			String title = ((TextView) row.findViewById(R.id.newstext_title)).getText().toString();
			System.out.println("row " + (i + 1) + ": " + title);
			assertEquals(news.get(i).get("title"), title);
		}

		// Back on the main screen raises a confirmation AlertDialog, the latest one ShadowDialog
		// recorded, instead of closing the screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定退出行业门户?", shadowOf(exit).getTitle().toString());
	}
}
