/*
 * Drives the supply-and-demand channel (tab "3") of the main screen and the opportunity detail
 * screen, checking what they show against the test data. The list tests compare rows in order with
 * newest(data("opportunities")) and page by selecting the last row. The detail tests open the
 * first or second list item through openDetail, then follow the WebView's links, favourite, share
 * and comment on it. Login state lives in static Constants fields, so every test starts logged
 * out, and closeDb runs after each one.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.parse.comment.CommentParse;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.views.sonviews.OppertunityDetail;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;

/** Supply and demand: the channel-3 page and the opportunity detail screen. */
public class OpportunityTest extends PortalTestBase {

	/**
	 * Constants.isLogIn and mobileNumber are static, so a test that logs in would carry that login
	 * into later tests if they were not reset here.
	 */
	@Before
	public void loggedOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	/**
	 * Runs after every test, including the one that writes a favourite through DbProvider.
	 */
	@After
	public void closeStore() {
		closeDb();
	}

	@Test
	public void browseSupplyAndDemandPageByPageAndOpenOne() {
		PortalsActivity main = startMain();
		tab(main, "3").performClick();
		// The list only exists once the first page has loaded in the background, so the test polls
		// for it instead of reading it right after the click.
		waitFor(() -> list(main) != null);
		ListView list = list(main);
		List<Map<String, String>> expected = newest(data("opportunities"));
		// The first page holds 20 rows; the later wait for expected.size() shows the rest arrive
		// with one more page.
		assertEquals(20, list.getAdapter().getCount());
		for (int i = 0; i < 20; i++) {
			View row = list.getAdapter().getView(i, null, list);
			Map<String, String> o = expected.get(i);
			assertEquals(o.get("content"), text(row, R.id.newstext_title));
			assertEquals(company(o.get("enterprise_id")), text(row, R.id.newstext_content));
			// A belong value of "1" must show the supply mark 供; any other value must show the
			// demand mark 求.
			assertEquals("1".equals(o.get("belong")) ? "供" : "求", text(row, R.id.newstext_img));
			assertEquals("yes".equals(o.get("vip")), row.findViewById(R.id.vip).getVisibility() == View.VISIBLE);
		}
		// scrolling to the last row loads the next page, which is the last one
		list.setSelection(19);
		// Selecting row 19, the last of the first page, makes the list fetch the next page; the
		// count must then reach the full total, e.g. 20 plus the remaining rows.
		waitFor(() -> list.getAdapter().getCount() == expected.size());
		list.setSelection(expected.size() - 1);
		// Only laid-out rows exist as children, so the test waits until the last visible position
		// is the final index before reading the last child.
		waitFor(() -> list.getChildCount() > 0 && list.getLastVisiblePosition() == expected.size() - 1);
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals(expected.get(expected.size() - 1).get("content"), text(last, R.id.newstext_title));
		assertEquals(expected.size(), list.getAdapter().getCount());

		// Drops Intents started earlier, so the next one read is the one the item click starts.
		shadowOf(main).clearNextStartedActivities();
		// Clicks the third row; its Intent must carry that row's OpportunityItem under
		// "opportunity".
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OppertunityDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(expected.get(2).get("id"), ((OpportunityItem) detail.getSerializableExtra("opportunity")).getId());
	}

	@Test
	public void aFailedLoadShowsTheRetryRow() {
		PortalsActivity main = startMain();
		// The first load runs with the network failing, so the channel shows the neterror2 row
		// instead of a list.
		offline(() -> {
			tab(main, "3").performClick();
			waitFor(() -> main.findViewById(R.id.nodatatext) != null);
		});
		TextView error = (TextView) main.findViewById(R.id.nodatatext);
		assertEquals(main.getString(R.string.neterror2), error.getText().toString());
		assertNull(list(main));
		((View) error.getParent()).performClick();
		// The retry click happens outside offline, so this time the list loads and its first row
		// is the newest opportunity.
		waitFor(() -> list(main) != null);
		assertEquals(newest(data("opportunities")).get(0).get("content"),
				text(list(main).getAdapter().getView(0, null, list(main)), R.id.newstext_title));
	}

	@Test
	public void readAnOpportunityOpenTheCompanyItNamesKeepAndShareIt() throws Exception {
		OppertunityDetail detail = openDetail("3", 0, OppertunityDetail.class);
		Map<String, String> o = newest(data("opportunities")).get(0);
		OpportunityItem item = (OpportunityItem) detail.getIntent().getSerializableExtra("opportunity");
		WebView web = (WebView) detail.findViewById(R.id.content);
		// The WebView loads content_url with "&from=android&" and more parameters appended, so
		// only the prefix is compared.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(item.getContent_url() + "&from=android&"));
		String page = get(item.getContent_url());
		assertTrue(page.contains(o.get("body")));

		// the page's company link loads that company and opens its detail
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(link.find());
		// Links in the page's HTML carry &amp;, which is turned back into & before the URL is
		// handed over as a tap would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		// The company is loaded before YelloPageActivity starts, so the test polls for the started
		// Intent.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent company = shadowOf(detail).getNextStartedActivity();
		assertEquals(YelloPageActivity.class.getName(), company.getComponent().getClassName());
		EnterpriseIntro intro = (EnterpriseIntro) company.getSerializableExtra("enterpriseIntro");
		assertEquals(o.get("enterprise_id"), intro.getEnterpriseId());
		assertEquals(company(o.get("enterprise_id")), intro.getEnterpriseName());

		// a link that names no company opens nothing
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/about.html");
		// Neither of these URLs names a company; after 300 ms of idling no activity must have been
		// started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/list.php?all&page=2");
		idleFor(300);
		assertNull(shadowOf(detail).getNextStartedActivity());

		// favourite: kept once in the local store
		detail.findViewById(R.id.collection).performClick();
		assertEquals(detail.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		// The second click finds the item already kept and shows collection_successed; the store
		// still holds one row, with this opportunity's id.
		detail.findViewById(R.id.collection).performClick();
		assertEquals(detail.getString(R.string.collection_successed), ShadowToast.getTextOfLatestToast());
		List<OpportunityItem> kept = new DbProvider<OpportunityItem>(detail, OpportunityItem.class).findAll();
		assertEquals(1, kept.size());
		assertEquals(o.get("id"), kept.get(0).getId());

		detail.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND Intent; its text must
		// name the company and end with the download text.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(company(o.get("enterprise_id"))));
		assertTrue(text.endsWith(detail.getString(R.string.soft_download_ur)));
	}

	@Test
	public void commentThreadAndCommenting() {
		OppertunityDetail detail = openDetail("3", 0, OppertunityDetail.class);
		Map<String, String> o = newest(data("opportunities")).get(0);
		detail.findViewById(R.id.comment).performClick();
		ListView thread = (ListView) detail.findViewById(R.id.list_view);
		// The thread loads in the background; while it shows, the content WebView is GONE.
		waitFor(() -> thread.getAdapter() != null);
		assertEquals(View.GONE, detail.findViewById(R.id.content).getVisibility());
		List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
		// The expected thread is the comments rows with section "3" and this opportunity's
		// item_id, in data order.
		for (Map<String, String> c : data("comments")) {
			if ("3".equals(c.get("section")) && o.get("id").equals(c.get("item_id"))) {
				comments.add(c);
			}
		}
		assertEquals(comments.size(), thread.getAdapter().getCount());
		View row = thread.getAdapter().getView(0, null, thread);
		assertEquals(comments.get(0).get("text"), text(row, R.id.comm_content));
		assertEquals(nick(comments.get(0).get("user")), text(row, R.id.comm_title));
		assertEquals(comments.get(0).get("date"), text(row, R.id.comm_date));

		// the send button shows while typing; logged out, it asks to log in and sends nothing
		EditText edit = (EditText) detail.findViewById(R.id.comment_edit);
		edit.requestFocus();
		// Focusing the edit box is what makes the send button show.
		assertTrue(detail.findViewById(R.id.send_comm).isShown());
		edit.setText("请问价格多少？");
		detail.findViewById(R.id.send_comm).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.pleaselogin), shadowOf(ask).getMessage().toString());
		ask.dismiss();

		// logged in: an empty comment is refused, a comment is sent and heads the thread
		Constants.isLogIn = true;
		// The detail screen reads these static fields when sending, so setting them mid-test
		// counts as logging in.
		Constants.mobileNumber = "wangfang";
		edit.requestFocus();
		// Text of only spaces is treated as empty and gets the nocomment toast.
		edit.setText("  ");
		detail.findViewById(R.id.send_comm).performClick();
		assertEquals(detail.getString(R.string.nocomment), ShadowToast.getTextOfLatestToast());
		edit.requestFocus();
		edit.setText("请问价格多少？");
		detail.findViewById(R.id.send_comm).performClick();
		// Waits for both the success toast and one more thread row; the new comment must then head
		// the thread and the edit box be cleared.
		waitFor(() -> detail.getString(R.string.send_comment_success).equals(ShadowToast.getTextOfLatestToast())
				&& thread.getAdapter().getCount() == comments.size() + 1);
		row = thread.getAdapter().getView(0, null, thread);
		assertEquals("请问价格多少？", text(row, R.id.comm_content));
		assertEquals(nick("wangfang"), text(row, R.id.comm_title));
		assertEquals("", edit.getText().toString());

		// back returns to the content page
		detail.findViewById(R.id.back).performClick();
		// In thread mode, back only swaps the thread for the content page; the activity keeps
		// running.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, thread.getVisibility());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void theCommentThreadAsksForItsNextPageOnce() {
		// the second opportunity gets a page of comments and one more
		Map<String, String> o = newest(data("opportunities")).get(1);
		// Posts 21 comments for the second opportunity, each of which must answer
		// <result>yes</result>, so its thread needs more than one page of 20.
		for (int i = 1; i <= 21; i++) {
			assertTrue(postXml(R.string.mainurl3, new CommentParse(Constants.companyId, "3", o.get("id"), "第" + i + "条", "13600136000")
					.getSendXML()).contains("<result>yes</result>"));
		}
		// total is 21 plus the section-3 comments this item already had; with 2 already there,
		// total is 23, a first page of 20 and a second of 3.
		int total = 21 + (int) rows("comments", "item_id", o.get("id")).stream().filter(c -> "3".equals(c.get("section"))).count();
		OppertunityDetail detail = openDetail("3", 1, OppertunityDetail.class);
		assertEquals(o.get("id"), ((OpportunityItem) detail.getIntent().getSerializableExtra("opportunity")).getId());
		detail.findViewById(R.id.comment).performClick();
		ListView thread = (ListView) detail.findViewById(R.id.list_view);
		waitFor(() -> thread.getAdapter() != null);
		assertEquals(20, thread.getAdapter().getCount());

		// layout passes bind the last row twice before the next page comes: it is asked for once
		assertEquals("第2条", text(thread.getAdapter().getView(19, null, thread), R.id.comm_content));
		// The thread is newest first: 第21条 is row 0, so row 19 is 第2条 and row 20 第1条. Binding row
		// 19 again before the next page arrives must not ask twice; after waiting for total and
		// idling 500 ms, the count must still be total.
		thread.getAdapter().getView(19, null, thread);
		waitFor(() -> thread.getAdapter().getCount() == total);
		idleFor(500);
		assertEquals(total, thread.getAdapter().getCount());
		assertEquals("第1条", text(thread.getAdapter().getView(20, null, thread), R.id.comm_content));
	}

	// ---------------------------------------------------------------- helpers

}
