/*
 * Drives the exhibitions section (section "4") of the portal app under Robolectric: each test
 * starts the main activity, taps the tab or opens a detail screen, waits for the list or the error
 * row, then checks what the screen binds. Expected values come from data(...) rows, which the two
 * helpers at the end filter and order the way the list shows them. The tests cover paging,
 * switching categories, reloading, retrying after a failed load, keeping, sharing and viewing
 * pictures on the detail screen, and paging and posting comments. Login state lives in static
 * fields on Constants, so each test starts from a logged-out state.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package1376.views.sonviews.ExhibitionDetail;

/** Exhibitions: the channel-4 page and the exhibition detail screen. */
public class ExhibitionTest extends PortalTestBase {

	/**
	 * Constants fields are static and keep their values across tests in the same run, so one test
	 * logging in would otherwise change how later tests behave.
	 */
	@Before
	public void loggedOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	@After
	public void closeStore() {
		// Runs after every test, pass or fail, so a store opened during one test is not left open
		// for the next.
		closeDb();
	}

	@Test
	public void browseExhibitionsByCategoryPageByPageAndOpenOne() {
		PortalsActivity main = startMain();
		tab(main, "4").performClick();
		waitFor(() -> list(main) != null);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.news_section);
		List<Map<String, String>> categories = categories();
		// The bar must hold one button per category, in the same order as categories() returns
		// them.
		assertEquals(categories.size(), bar.getChildCount());
		for (int i = 0; i < categories.size(); i++) {
			TextView button = (TextView) bar.getChildAt(i);
			assertEquals(categories.get(i).get("name"), button.getText().toString());
			// Only the default category's button is white and every other one is black.
			assertEquals("yes".equals(categories.get(i).get("default")) ? Color.WHITE : Color.BLACK, button.getCurrentTextColor());
		}

		// the default category, 20 a page; scrolling to the last row loads the next (and last) page
		ListView list = list(main);
		// Expected rows for the default category, in list order with the latest start date first.
		List<Map<String, String>> shown = exhibitions(categories.get(0).get("id"));
		// Only the first page of 20 is bound at first, even though the category has more rows.
		assertEquals(20, list.getAdapter().getCount());
		// Stops before index 19, because binding the page's last row starts the next-page load
		// that the following steps check.
		for (int i = 0; i < 19; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(shown.get(i).get("title"), text(row, R.id.extitle));
			// The date row joins the start and end dates around " 至 ".
			assertEquals(shown.get(i).get("begin") + " 至 " + shown.get(i).get("end"), text(row, R.id.exdate));
		}
		list.setSelection(19);
		// Waiting for the full size means one more page brings every remaining row. For example,
		// with 27 rows the count goes from 20 to 27.
		waitFor(() -> list.getAdapter().getCount() == shown.size());
		list.setSelection(shown.size() - 1);
		// Waits for a layout pass so that the last child really is the final row before reading
		// it.
		waitFor(() -> list.getChildCount() > 0 && list.getLastVisiblePosition() == shown.size() - 1);
		assertEquals(shown.get(shown.size() - 1).get("title"), text(list.getChildAt(list.getChildCount() - 1), R.id.extitle));
		// The count is unchanged at the end of the list, so no third page was requested.
		assertEquals(shown.size(), list.getAdapter().getCount());

		// another category replaces the list
		TextView other = (TextView) bar.getChildAt(1);
		other.performClick();
		List<Map<String, String>> second = exhibitions(categories.get(1).get("id"));
		// The new category's rows replace the old ones, so the count becomes that category's total
		// rather than growing.
		waitFor(() -> list.getAdapter().getCount() == second.size());
		assertEquals(Color.WHITE, other.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) bar.getChildAt(0)).getCurrentTextColor());
		assertEquals(second.get(1).get("title"), text(list.getAdapter().getView(1, null, list), R.id.extitle));

		// a tap opens the detail with the category's name
		shadowOf(main).clearNextStartedActivities();
		// Taps position 1 with id 1. No row view is needed, because the click listener works from
		// the position.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ExhibitionDetail.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the exhibition as a Serializable extra under "mExhibition",
		// carrying the name of the category it was opened from.
		Exhibition e = (Exhibition) detail.getSerializableExtra("mExhibition");
		assertEquals(second.get(1).get("id"), e.getId());
		assertEquals(categories.get(1).get("name"), e.getCategoryName());
	}

	@Test
	public void theLastRowOfAPageIsShownAndAsksOnceForTheNextPage() {
		PortalsActivity main = startMain();
		tab(main, "4").performClick();
		waitFor(() -> list(main) != null);
		ListView list = list(main);
		List<Map<String, String>> shown = exhibitions(categories().get(0).get("id"));
		// Without a second page there would be no next-page request to count.
		assertTrue("more than a page (20)", shown.size() > 20);
		// the list draws its last row without a view to recycle, and draws it again before the reply
		for (int i = 0; i < 2; i++) {
			// A null convertView makes the adapter inflate a new row each time, as a layout pass
			// does.
			View last = list.getAdapter().getView(19, null, list);
			assertEquals(shown.get(19).get("title"), text(last, R.id.extitle));
		}
		// The condition is ">=" so that a duplicate request, which would push the count past
		// shown.size(), still ends the wait.
		waitFor(() -> list.getAdapter().getCount() >= shown.size());
		// Gives any second request time to arrive before the exact count is checked.
		idleFor(300);
		assertEquals("the next page once", shown.size(), list.getAdapter().getCount());
		// Row 20 is the first row of the second page.
		assertEquals(shown.get(20).get("title"), text(list.getAdapter().getView(20, null, list), R.id.extitle));
	}

	@Test
	public void theExhibitionsShownAgainWithTheirDataKeepOneSetOfCategoryButtons() {
		PortalsActivity main = startMain();
		tab(main, "4").performClick();
		waitFor(() -> list(main) != null);
		// the page shown with the home reply (portal1.2) once more
		YellowParse1_2 home = new YellowParse1_2(Constants.companyId, "4", "");
		// The page object is read from the activity's private field, because loadView is only
		// reached through it.
		ExhibitionPage page = ReflectionHelpers.getField(main, "mExhibitionPage");
		page.loadView((YellowPageListEntity) home.parser(postXml(R.string.mainurl3, home.getSendXML())));
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.news_section);
		// Loading again must rebuild the bar rather than add a second set of buttons.
		assertEquals(categories().size(), bar.getChildCount());
		assertEquals(exhibitions(categories().get(0).get("id")).get(0).get("title"),
				text(list(main).getAdapter().getView(0, null, list(main)), R.id.extitle));
	}

	@Test
	public void failedLoadsShowTheRetryRow() {
		PortalsActivity main = startMain();
		// Both the tab click and the wait run inside offline(...), so the load they start fails.
		offline(() -> {
			tab(main, "4").performClick();
			waitFor(() -> main.findViewById(R.id.nodatatext) != null);
		});
		TextView error = (TextView) main.findViewById(R.id.nodatatext);
		assertEquals(main.getString(R.string.neterror2), error.getText().toString());
		// A failed load shows only the error row, with no list.
		assertNull(list(main));
		((View) error.getParent()).performClick();
		waitFor(() -> list(main) != null);
		List<Map<String, String>> categories = categories();
		assertEquals(exhibitions(categories.get(0).get("id")).get(0).get("title"),
				text(list(main).getAdapter().getView(0, null, list(main)), R.id.extitle));

		// a failed category load: the retry asks for that category again
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.news_section);
		// Only the category request fails here; the category bar itself stays on screen.
		offline(() -> {
			bar.getChildAt(1).performClick();
			waitFor(() -> main.findViewById(R.id.nodatatext) != null);
		});
		((View) main.findViewById(R.id.nodatatext).getParent()).performClick();
		// Both conditions are needed so the wait cannot end while the error row is still showing.
		waitFor(() -> list(main) != null && main.findViewById(R.id.nodatatext) == null);
		assertEquals(exhibitions(categories.get(1).get("id")).get(0).get("title"),
				text(list(main).getAdapter().getView(0, null, list(main)), R.id.extitle));
	}

	@Test
	public void readAnExhibitionKeepAndShareIt() throws Exception {
		// Opens the first exhibition of section 4's default category.
		ExhibitionDetail detail = openDetail("4", 0, ExhibitionDetail.class);
		Exhibition e = (Exhibition) detail.getIntent().getSerializableExtra("mExhibition");
		Map<String, String> row = exhibitions(categories().get(0).get("id")).get(0);
		assertEquals(detail.getString(R.string.title_str_zhxq), text(detail.findViewById(R.id.top), R.id.titlestr));
		WebView web = (WebView) detail.findViewById(R.id.content);
		// The view loads the content URL with "&from=android&" and further parameters appended.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(e.getContentUrl() + "&from=android&"));
		assertTrue(e.getContentUrl().contains("exh_" + row.get("id") + ".html"));

		// a link to another page of the exhibition's site opens in the view, a link to another site in the browser
		String other = e.getContentUrl().replace("exh_" + row.get("id") + ".html", "exh_" + exhibitions(categories().get(0).get("id")).get(1).get("id") + ".html");
		linksToOtherSitesOpenInTheBrowser(detail, web, other);

		// the page's picture tap: the pop-up shows it large, a tap on it closes it
		Matcher tap = Pattern.compile("showImg\\.clickMethod\\('([^']+)'\\)").matcher(get(e.getContentUrl()));
		assertTrue(tap.find());
		// Calls the view's "showImg" JavaScript interface with that argument, as the page's own
		// tap would.
		bridge(web, "showImg", tap.group(1));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		View big = popup.findViewById(R.id.imageView);
		// The large picture loads asynchronously, so the test waits for a bitmap background before
		// tapping it.
		waitFor(() -> big.getBackground() instanceof BitmapDrawable);
		big.performClick();
		assertFalse(popup.isShowing());

		detail.findViewById(R.id.collection).performClick();
		assertEquals(detail.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		// A second keep finds the saved record and shows a different message instead of saving
		// again.
		detail.findViewById(R.id.collection).performClick();
		assertEquals(detail.getString(R.string.collection_successed), ShadowToast.getTextOfLatestToast());
		List<Exhibition> kept = new DbProvider<Exhibition>(detail, Exhibition.class).findAll();
		// Exactly one record proves the second tap added nothing.
		assertEquals(1, kept.size());
		assertEquals(row.get("title"), kept.get(0).getTitle());

		detail.findViewById(R.id.share).performClick();
		// Sharing starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
		Intent send = (Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text holds the category name and title separated by a space, and ends with
		// the app download link.
		assertTrue(text.contains(categories().get(0).get("name") + " " + row.get("title")));
		assertTrue(text.endsWith(detail.getString(R.string.soft_download_ur)));
	}

	@Test
	public void commentThreadPageByPageAndCommenting() {
		// the second exhibition of the default category has more than a page of comments
		ExhibitionDetail detail = openDetail("4", 1, ExhibitionDetail.class);
		String id = ((Exhibition) detail.getIntent().getSerializableExtra("mExhibition")).getId();
		List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : data("comments")) {
			// Keeps only comments on this exhibition in section 4.
			if ("4".equals(c.get("section")) && id.equals(c.get("item_id"))) {
				comments.add(c);
			}
		}
		// Newest first, comparing the date strings, which is the order the thread lists them in.
		comments.sort(Comparator.comparing((Map<String, String> c) -> c.get("date")).reversed());
		detail.findViewById(R.id.comment).performClick();
		ListView thread = (ListView) detail.findViewById(R.id.list_view);
		waitFor(() -> thread.getAdapter() != null);
		assertEquals(detail.getString(R.string.title_str_gtxq), text(detail.findViewById(R.id.top), R.id.titlestr));
		// The thread shows its first page of 20 comments.
		assertEquals(20, thread.getAdapter().getCount());
		View first = thread.getAdapter().getView(0, null, thread);
		assertEquals(comments.get(0).get("text"), text(first, R.id.comm_content));
		assertEquals(comments.get(0).get("date"), text(first, R.id.comm_date));
		thread.setSelection(19);
		// a layout pass binds the last row again before the next page comes: it is asked for once
		assertEquals(comments.get(19).get("text"), text(thread.getAdapter().getView(19, null, thread), R.id.comm_content));
		// All remaining comments arrive with a single further page.
		waitFor(() -> thread.getAdapter().getCount() == comments.size());
		// Waits so that a second request for the same page would have time to change the count.
		idleFor(500);
		assertEquals(comments.size(), thread.getAdapter().getCount());
		thread.setSelection(comments.size() - 1);
		waitFor(() -> thread.getChildCount() > 0 && thread.getLastVisiblePosition() == comments.size() - 1);
		assertEquals(comments.get(comments.size() - 1).get("text"),
				text(thread.getChildAt(thread.getChildCount() - 1), R.id.comm_content));
		assertEquals(comments.size(), thread.getAdapter().getCount());

		// Posting needs the logged-in flag and a mobile number. The @Before method clears them
		// again for the next test.
		Constants.isLogIn = true;
		Constants.mobileNumber = "wangfang";
		EditText edit = (EditText) detail.findViewById(R.id.comment_edit);
		edit.requestFocus();
		edit.setText("我们公司也会参展。");
		detail.findViewById(R.id.send_comm).performClick();
		// the thread reloads from its first page, and the list, still at its end, asks for the next
		waitFor(() -> detail.getString(R.string.send_comment_success).equals(ShadowToast.getTextOfLatestToast())
				&& thread.getAdapter().getCount() == comments.size() + 1);
		// The new comment is newest, so it lands at index 0.
		assertEquals("我们公司也会参展。", text(thread.getAdapter().getView(0, null, thread), R.id.comm_content));

		// an exhibition nobody has commented on says so
		ExhibitionDetail quiet = openDetail("4", 2, ExhibitionDetail.class);
		quiet.findViewById(R.id.comment).performClick();
		ListView none = (ListView) quiet.findViewById(R.id.list_view);
		waitFor(() -> none.getAdapter() != null);
		// An exhibition with no comments shows a single row holding the no_comm message instead of
		// an empty list.
		assertEquals(1, none.getAdapter().getCount());
		assertEquals(quiet.getString(R.string.no_comm), text(none.getAdapter().getView(0, null, none), R.id.nodatatext));
	}

	// ---------------------------------------------------------------- helpers

	/** Section 4's categories, the default one first (the stand-in lists them in file order). */
	private static List<Map<String, String>> categories() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : data("categories")) {
			if ("4".equals(c.get("section"))) {
				rows.add(c);
			}
		}
		// Every test takes index 0 as the default category, so the helper fails early if the data
		// breaks that.
		assertEquals("yes", rows.get(0).get("default"));
		return rows;
	}

	/** A category's exhibitions as the stand-in lists them: latest start first. */
	private static List<Map<String, String>> exhibitions(String category) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : data("exhibitions")) {
			if (e.get("category").equals(category)) {
				rows.add(e);
			}
		}
		// Start dates are compared as strings and reversed, so the latest start comes first, the
		// same order as the list.
		rows.sort(Comparator.comparing((Map<String, String> e) -> e.get("begin")).reversed());
		return rows;
	}
}
