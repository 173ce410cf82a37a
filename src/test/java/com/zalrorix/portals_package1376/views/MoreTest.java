/*
 * Walks through the More tab reached from the main screen: the channels beyond the first four, the
 * update check, the login-gated list of the user's comments with its paging, the saved collection
 * with long-press deletion, the about screen's contact rows and the guide's pages. Each test
 * resets the static login and portal ids in Constants and closes the database before it runs, and
 * the @After method closes it again; the collection test stores items through DbProvider. Screens
 * are built from the intents the previous screen started, and server replies are awaited with
 * waitFor. Expected values come from the test data tables read through data and row. Helpers at
 * the end page through lists, detect the loading dialog and deliver touches.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrorix.framework.autoupdate.AutoUpdate;
import com.zalrorix.framework.autoupdate.AutoUpdateParse;
import com.zalrorix.framework.autoupdate.AutoUpdateTask;
import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.utils.MD5Util;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.Channel;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.login.LoginParser;
import com.zalrorix.portals_package1376.parse.comment.CommentParse;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.views.guide.GuideActivity;
import com.zalrorix.portals_package1376.views.sonviews.AboutActivity;
import com.zalrorix.portals_package1376.views.sonviews.CollectionDetail;
import com.zalrorix.portals_package1376.views.sonviews.ExhibitionDetail;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreSunActivity;
import com.zalrorix.portals_package1376.views.sonviews.MyAllCommentActivity;
import com.zalrorix.portals_package1376.views.sonviews.NewsDetail;
import com.zalrorix.portals_package1376.views.sonviews.OppertunityDetail;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;

/** The main screen's "More" tab: further channels, update check, my comments, my collection, about, guide. */
public class MoreTest extends PortalTestBase {

	/**
	 * Resets what every test relies on: the static login fields, the isFristRun preference,
	 * mounted external storage and the portal ids. Tests that build MoreActivity without the main
	 * screen depend on these ids.
	 */
	@Before
	public void loggedOutAfterTheGuide() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		Constants.password = "";
		RuntimeEnvironment.getApplication().getSharedPreferences("isFristRun", 0).edit().putBoolean("first", true).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// what the main screen sets at its start
		Context app = RuntimeEnvironment.getApplication();
		Constants.companyId = app.getString(R.string.companyid);
		Constants.app_id = app.getString(R.string.appid);
		Constants.info_id = app.getString(R.string.infoaddress);
		// Any store a previous test left open is closed before this test writes to it.
		closeStore();
	}

	@After
	public void closeStore() {
		closeDb();
	}

	@Test
	public void furtherChannelsOpenTheirPages() {
		PortalsActivity main = startMain();
		MoreActivity more = openMore(main);
		assertEquals("更多内容", text(more.getWindow().getDecorView(), R.id.titlestr));
		// The channel list comes from the intent the main screen sent; channels from index 4 on
		// are expected as rows on this screen.
		List<Channel> all = ((ChannelList) more.getIntent().getSerializableExtra("mChannelList")).getChannelVec();
		List<Channel> beyond = all.subList(4, all.size());
		ViewGroup rows = (ViewGroup) more.findViewById(R.id.listlayout);
		String[] titles = more.getResources().getStringArray(R.array.title_array);
		for (int i = 0; i < beyond.size(); i++) {
			Channel c = beyond.get(i);
			assertEquals(c.getSectionName(), ((TextView) rows.getChildAt(i)).getText().toString());
			// Each row's view id is its channel's section id parsed as an int, which is why the
			// taps below call findViewById with plain numbers.
			assertEquals(Integer.parseInt(c.getSectionId()), rows.getChildAt(i).getId());
		}
		// The fixed rows start right after the channel rows, with blog_set first.
		assertEquals(R.id.blog_set, rows.getChildAt(beyond.size()).getId());

		// products: the channel's page under its title
		more.findViewById(6).performClick();
		MoreSunActivity products = start(more, MoreSunActivity.class);
		assertEquals(titles[5], text(products.getWindow().getDecorView(), R.id.titlestr));
		// This channel's page puts exactly one child into the content layout.
		assertEquals(1, ((ViewGroup) products.findViewById(R.id.contentlayout)).getChildCount());

		// the official site: its section_url in the web page
		more.findViewById(7).performClick();
		MoreSunActivity site = start(more, MoreSunActivity.class);
		assertEquals(titles[6], text(site.getWindow().getDecorView(), R.id.titlestr));
		WebView web = find(site.findViewById(R.id.contentlayout), WebView.class);
		// The site channel is all.get(6), and its section_url must be the last URL the web view
		// loaded.
		assertEquals(all.get(6).getSection_url(), shadowOf(web).getLastLoadedUrl());

		// the circle asks for login first, and opens once logged in
		more.findViewById(5).performClick();
		// The row with id 5 first starts LoginActivity for a result, with the section id 5 as the
		// request code.
		ShadowActivity.IntentForResult toLogin = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(5, toLogin.requestCode);
		logIn("zhangsan");
		// Even with RESULT_CANCELED, the channel opens once logIn has set the login.
		shadowOf(more).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
		MoreSunActivity circle = start(more, MoreSunActivity.class);
		assertEquals(titles[4], text(circle.getWindow().getDecorView(), R.id.titlestr));
	}

	@Test
	public void withOnlyTheTabsChannelsTheFixedRowsWork() {
		ChannelList four = channels();
		// getChannelVec returns a vector, and setSize(4) trims it so that no channel rows are
		// left; the first row is then blog_set and the about row still starts AboutActivity.
		four.getChannelVec().setSize(4);
		Context app = RuntimeEnvironment.getApplication();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class).putExtra("mChannelList", four)).setup().get();
		assertEquals(R.id.blog_set, ((ViewGroup) more.findViewById(R.id.listlayout)).getChildAt(0).getId());
		more.findViewById(R.id.about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkForAnUpdate() {
		// The expected texts come from the portal table's key/value rows.
		Map<String, String> portal = keyValues(data("portal"));
		MoreActivity more = openMore();

		// this build is older than the stand-in's: the dialog, its button opens the download
		more.findViewById(R.id.upgrade).performClick();
		// The check runs asynchronously; updateDialog returns null until a showing, non-progress
		// dialog is up.
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals(more.getString(R.string.dialogtip), shadowOf(dialog).getTitle().toString());
		assertEquals(portal.get("version_describe"), shadowOf(dialog).getMessage().toString());
		assertEquals(more.getString(R.string.laterupdate), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that work posted by the button has run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(portal.get("version_url"), download.getDataString());

		// the newest build installed: the message only
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionCode =
				Integer.parseInt(portal.get("version_code"));
		// The installed package's version code is raised to the portal's version_code, so the next
		// check finds nothing newer; the old dialog is reset so updateDialog cannot return it.
		ShadowAlertDialog.reset();
		more.findViewById(R.id.upgrade).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast()); // the stand-in's describe for "no"
		assertNull(updateDialog());
	}

	@Test
	public void anUpdateCheckThatReportsOnlyItsOutcomeGetsTheNewVersion() {
		Map<String, String> portal = keyValues(data("portal"));
		MoreActivity more = openMore();
		// A one-element array lets the callback lambda store the entity, because a lambda cannot
		// assign a local variable.
		BaseEntity[] reply = { null };
		// a check that is not automatic (isAutoCheck false), for a build older than the stand-in's
		new AutoUpdateTask(entity -> reply[0] = entity, new AutoUpdateParse("1", more.getString(R.string.appid),
				Constants.companyId, more.getString(R.string.packageType)), more, false).execute(more.getString(R.string.upgradeurl));
		// execute runs the request in the background, so the test polls for the callback.
		waitFor(() -> reply[0] != null);
		AutoUpdate update = (AutoUpdate) reply[0];
		// Version "1" is older than what the server offers, so update is "yes", and describe and
		// url match the portal rows.
		assertEquals("yes", update.getUpdate());
		assertEquals(portal.get("version_describe"), update.getDescribe());
		assertEquals(portal.get("version_url"), update.getUrl());
	}

	@Test
	public void myCommentsAfterLoginOpenTheCommentedItems() {
		MoreActivity more = openMore();
		more.findViewById(R.id.comment).performClick();
		// While logged out, the comments row starts LoginActivity for a result instead of opening
		// the list.
		ShadowActivity.IntentForResult toLogin = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		logIn("zhangsan");
		// Returning RESULT_OK after logIn makes the More screen start the comments list.
		shadowOf(more).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		MyAllCommentActivity mine = start(more, MyAllCommentActivity.class);
		assertEquals(mine.getString(R.string.mycomment), text(mine.getWindow().getDecorView(), R.id.titlestr));
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// allRows pages through to the end first, so comments on later pages are found too.
		List<String[]> shown = allRows(list);

		// every comment of zhangsan's in the data (news and supply/demand), titled with its item
		int checked = 0;
		// Each comments row by zhangsan must be in section 1, which is news, or in section 3; the
		// shown title is the news title or the opportunity's content.
		for (Map<String, String> c : data("comments")) {
			if (c.get("user").equals("zhangsan")) {
				boolean isNews = c.get("section").equals("1");
				assertTrue(isNews || c.get("section").equals("3"));
				String title = isNews ? row("news", "id", c.get("item_id")).get("title") : row("opportunities", "id", c.get("item_id")).get("content");
				// Rows are found by their comment text, not by position, so the order of the list
				// does not matter.
				int at = indexOf(shown, c.get("text"));
				assertTrue(c.get("text"), at >= 0);
				assertEquals(title, shown.get(at)[0]);

				// a tap opens the item's screen by its section
				list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
				Intent open = shadowOf(mine).getNextStartedActivity();
				if (isNews) {
					assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
					InformationItem news = (InformationItem) open.getSerializableExtra("news");
					assertEquals(c.get("item_id"), news.getId());
					assertEquals(title, news.getTitle());
				} else {
					assertEquals(OppertunityDetail.class.getName(), open.getComponent().getClassName());
					assertEquals(c.get("item_id"), ((OpportunityItem) open.getSerializableExtra("opportunity")).getId());
				}
				checked++;
			}
		}
		// Fails if the data has no comment by zhangsan, since the loop would then check nothing.
		assertTrue(checked > 0);
	}

	@Test
	public void myCommentsPageRetryAndEmpty() throws IOException {
		// zhangsan comments on 21 companies: with the data's rows, more than a page
		for (int i = 1; i <= 21; i++) {
			// Section 2 comments refer to companies, here the ones with ids 1 to 21; post fails
			// the test unless the server answers yes or true.
			post(new CommentParse(Constants.companyId, "2", String.valueOf(i), "企业评论" + i,
					"zhangsan").getSendXML(), R.string.mainurl3);
		}
		// total is the 21 comments just posted plus zhangsan's rows in comments; with 3 such rows,
		// for example, the list should end at 24.
		int total = 21;
		for (Map<String, String> c : data("comments")) {
			total += c.get("user").equals("zhangsan") ? 1 : 0;
		}
		logIn("zhangsan");
		MoreActivity more = openMore();

		// the first page fails: the retry text, a tap loads it
		MyAllCommentActivity[] mine = new MyAllCommentActivity[1];
		// Inside offline the first page does not load, and the test waits for the neterror2 text
		// in nodatatext.
		offline(() -> {
			more.findViewById(R.id.comment).performClick();
			mine[0] = start(more, MyAllCommentActivity.class);
			waitFor(() -> mine[0].getString(R.string.neterror2).equals(text(mine[0].getWindow().getDecorView(), R.id.nodatatext)));
		});
		ListView list = (ListView) mine[0].findViewById(R.id.list_view);
		assertEquals(View.GONE, list.getVisibility());
		mine[0].findViewById(R.id.nodatatext).performClick();
		// A tap on that text loads the first page of 20 rows; the comment on company 21 comes
		// first and the one on company 2 is row 19.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 20);
		assertEquals("企业评论21", text(list.getAdapter().getView(0, null, list), R.id.comm_content));
		// The row title is the company's name from the companies table.
		assertEquals(row("companies", "id", "21").get("name"), text(list.getAdapter().getView(0, null, list), R.id.comm_title));

		// the last row, bound again before the next page comes, asks for it once
		assertEquals("企业评论2", text(list.getAdapter().getView(19, null, list), R.id.comm_content));
		// Binding row 19, the last of the 20, again makes the list ask for the next page; the
		// count is then awaited until it reaches total, and half a second more of idling shows
		// that no second request added rows.
		list.getAdapter().getView(19, null, list);
		// total is changed in the loop above, so the lambda needs this effectively final copy.
		int all = total;
		waitFor(() -> list.getAdapter().getCount() == all);
		idleFor(500);
		assertEquals(total, list.getAdapter().getCount());

		// the last row asks for the next page, the last page for no more
		assertEquals(total, allRows(list).size());
		// Binding the very last row requests nothing more, so no loading dialog shows.
		list.getAdapter().getView(total - 1, null, list);
		assertFalse(loading());

		// a company's comment: its enterprise is fetched, then its screen opens
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// For a company comment the enterprise is fetched before the screen opens, so the started
		// intent is awaited with peek before it is taken.
		waitFor(() -> shadowOf(mine[0]).peekNextStartedActivity() != null);
		Intent open = shadowOf(mine[0]).getNextStartedActivity();
		assertEquals(YelloPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(row("companies", "id", "21").get("name"), ((EnterpriseIntro) open.getSerializableExtra("enterpriseIntro")).getEnterpriseName());

		// a user without comments: the message
		String mobile = "135" + (10000000 + (System.nanoTime() / 1000) % 90000000);
		// The user name is k plus the last six digits of the number, "000042" in the example
		// above, and the password is the MD5 of 123456.
		post(new LoginParser(mobile, "k" + mobile.substring(5), MD5Util.StringToMD5("123456"), Constants.info_id, Constants.app_id, "regist")
				.getSendXML(), R.string.loginurl);
		// Only the static number is switched to the new user; that user has no comments, so the
		// list stays hidden and no_mycomm shows.
		Constants.mobileNumber = mobile;
		more.findViewById(R.id.comment).performClick();
		MyAllCommentActivity none = start(more, MyAllCommentActivity.class);
		waitFor(() -> none.getString(R.string.no_mycomm).equals(text(none.getWindow().getDecorView(), R.id.nodatatext)));
		assertEquals(View.GONE, none.findViewById(R.id.list_view).getVisibility());
	}

	@Test
	public void myCollectionListsDeletesAndOpens() throws InterruptedException {
		// kept as the detail screens keep them, the first news earlier than the second
		List<Map<String, String>> news = data("news");
		InformationItem older = news(news.get(0)), newer = news(news.get(1));
		Context app = RuntimeEnvironment.getApplication();
		// collectionData holds the store time in milliseconds; the 10 ms sleep keeps the two news
		// items' times apart, so the newer one sorts first.
		older.collectionData = String.valueOf(System.currentTimeMillis());
		keep(new DbProvider<InformationItem>(app, InformationItem.class), older);
		Thread.sleep(10);
		newer.collectionData = String.valueOf(System.currentTimeMillis());
		keep(new DbProvider<InformationItem>(app, InformationItem.class), newer);
		Map<String, String> company = data("companies").get(0);
		EnterpriseIntro enterprise = new EnterpriseIntro();
		enterprise.setEnterpriseId(company.get("id"));
		enterprise.setEnterpriseName(company.get("name"));
		enterprise.setCollectionDate(String.valueOf(System.currentTimeMillis()));
		keep(new DbProvider<EnterpriseIntro>(app, EnterpriseIntro.class), enterprise);
		Map<String, String> opp = data("opportunities").get(0);
		OpportunityItem opportunity = new OpportunityItem();
		opportunity.setId(opp.get("id"));
		opportunity.setContent(opp.get("content"));
		opportunity.collectionData = String.valueOf(System.currentTimeMillis());
		keep(new DbProvider<OpportunityItem>(app, OpportunityItem.class), opportunity);
		Map<String, String> exh = data("exhibitions").get(0);
		Exhibition exhibition = new Exhibition();
		exhibition.setId(exh.get("id"));
		exhibition.setTitle(exh.get("title"));
		exhibition.collectionData = String.valueOf(System.currentTimeMillis());
		keep(new DbProvider<Exhibition>(app, Exhibition.class), exhibition);

		MoreActivity more = openMore();
		more.findViewById(R.id.collection).performClick();
		// started as the system would, with the window focus a finger's long press needs
		CollectionDetail kept = Robolectric.buildActivity(CollectionDetail.class, shadowOf(more).getNextStartedActivity()).setup()
				.windowFocusChanged(true).get();
		// The list is shared by all tabs; the news tab is selected at first, and its label is
		// entry 0 of title_array.
		ListView list = (ListView) kept.findViewById(R.id.list);
		String[] titles = kept.getResources().getStringArray(R.array.title_array);
		assertEquals(titles[0], text(kept.getWindow().getDecorView(), R.id.btn_news));

		// news, newest first; a tap opens it
		assertEquals(List.of(newer.getTitle(), older.getTitle()), rowTexts(list));
		assertEquals(View.GONE, kept.findViewById(R.id.nodatatext).getVisibility());
		// tapFirst clicks row 0 and returns the intent that the click started.
		Intent open = tapFirst(kept, list);
		assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(newer.getId(), ((InformationItem) open.getSerializableExtra("news")).getId());

		// a long press asks first, and opens nothing when the finger lifts; cancelled it stays, confirmed it goes
		// from the list and the store
		hold(list, 0);
		// hold delivers a real touch past the long-press time, and the finger lifting must not
		// also count as a tap.
		assertNull(shadowOf(kept).getNextStartedActivity());
		// The confirmation message places the title between collectionstr1 and collectionstr2,
		// separated by single spaces.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(kept.getString(R.string.collectionstr1) + " " + newer.getTitle() + " " + kept.getString(R.string.collectionstr2),
				shadowOf(confirm).getMessage().toString());
		// The negative button keeps the row, so both titles remain.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, rowTexts(list).size());
		// longPress calls the listener directly, and the dialog it opens is confirmed this time.
		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that work posted by the deletion has run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(older.getTitle()), rowTexts(list));
		// A fresh DbProvider reads the store, which shows the item left the database and not only
		// the list.
		List<InformationItem> left = new DbProvider<InformationItem>(app, InformationItem.class).findAll();
		assertEquals(1, left.size());
		assertEquals(older.getId(), left.get(0).getId());

		// the other tabs and what their rows open
		kept.findViewById(R.id.btn_yellowpage).performClick();
		// Each tab button refills the same list with its own type; one item of each type was
		// stored, so each tab shows one row.
		assertEquals(List.of(company.get("name")), rowTexts(list));
		open = tapFirst(kept, list);
		assertEquals(YelloPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(company.get("id"), ((EnterpriseIntro) open.getSerializableExtra("enterpriseIntro")).getEnterpriseId());
		kept.findViewById(R.id.btn_opportunity).performClick();
		assertEquals(List.of(opp.get("content")), rowTexts(list));
		open = tapFirst(kept, list);
		assertEquals(OppertunityDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(opp.get("id"), ((OpportunityItem) open.getSerializableExtra("opportunity")).getId());
		kept.findViewById(R.id.btn_exhibition).performClick();
		assertEquals(List.of(exh.get("title")), rowTexts(list));
		open = tapFirst(kept, list);
		assertEquals(ExhibitionDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(exh.get("id"), ((Exhibition) open.getSerializableExtra("mExhibition")).getId());

		// the last one deleted: the tab is empty
		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the tab again reloads it from the store, which now holds no exhibition.
		kept.findViewById(R.id.btn_exhibition).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, kept.findViewById(R.id.nodatatext).getVisibility());
		assertEquals(kept.getString(R.string.no_collect), text(kept.getWindow().getDecorView(), R.id.nodatatext));
	}

	@Test
	public void aboutShowsTheContactsAndOpensThem() throws IOException {
		List<Map<String, String>> contacts = data("contact");
		MoreActivity more = openMore();
		more.findViewById(R.id.about).performClick();
		AboutActivity about = start(more, AboutActivity.class);
		assertEquals(about.getString(R.string.aboutus), text(about.getWindow().getDecorView(), R.id.titlestr));
		ViewGroup frame = (ViewGroup) about.findViewById(R.id.frame);
		// The rows are added after the screen is built, so their count is awaited.
		waitFor(() -> frame.getChildCount() == contacts.size());
		for (int i = 0; i < contacts.size(); i++) {
			// Each row shows the name followed by " : " on the left and the value on the right.
			assertEquals(contacts.get(i).get("name") + " : ", text(frame.getChildAt(i), R.id.left));
			assertEquals(contacts.get(i).get("value"), text(frame.getChildAt(i), R.id.right));
		}
		// The last row hides its divider.
		assertEquals(View.GONE, frame.getChildAt(contacts.size() - 1).findViewById(R.id.about_divider).getVisibility());
		// The logo's width is read directly from logo_url with ImageIO; the wait below ends only
		// when the ImageView holds a bitmap of that width.
		int logoWidth = ImageIO.read(new URL(keyValues(data("portal")).get("logo_url"))).getWidth();
		ImageView logo = (ImageView) about.findViewById(R.id.img);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == logoWidth);

		// a web address opens the browser, an e-mail the mail app, a number the dialler; a name nothing
		for (int i = 0; i < contacts.size(); i++) {
			String name = contacts.get(i).get("name"), value = contacts.get(i).get("value");
			frame.getChildAt(i).findViewById(R.id.right).performClick();
			Intent opened = shadowOf(about).getNextStartedActivity();
			// Rows are told apart by comparing their name with the app's strings; any name that
			// matches none of them falls through to the dial case.
			if (name.equals(about.getString(R.string.web_website)) || name.equals(about.getString(R.string.mobile_website))) {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(value, opened.getDataString());
			} else if (name.equals(about.getString(R.string.email))) {
				assertEquals(Intent.ACTION_SENDTO, opened.getAction());
				assertEquals("mailto:" + value, opened.getDataString());
			} else if (name.equals(about.getString(R.string.company_name)) || name.equals(about.getString(R.string.contact_address))) {
				// The company name and address rows start no activity.
				assertNull(opened);
			} else {
				assertEquals(name, Intent.ACTION_DIAL, opened.getAction());
				assertEquals("tel:" + value, opened.getDataString());
			}
		}
	}

	@Test
	public void theGuidePagesAndTheStartButton() {
		MoreActivity more = openMore();
		more.findViewById(R.id.guide).performClick();
		GuideActivity guide = start(more, GuideActivity.class);
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.ScrollLayout);
		View startButton = guide.findViewById(R.id.startBtn);
		// The guide has four pages, and the start button stays hidden on the first three.
		assertEquals(4, pages.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, pages.getDisplayedChild());
			assertEquals(View.GONE, startButton.getVisibility());
			// A fling of -300 moves forward one page and +300 moves back one, as the displayed
			// child asserted after each fling shows.
			fling(pages, -300);
		}
		assertEquals(3, pages.getDisplayedChild());
		fling(pages, -300);
		assertEquals("the last page stays", 3, pages.getDisplayedChild());
		fling(pages, 300);
		assertEquals(2, pages.getDisplayedChild());
		fling(pages, -300);
		// Coming back to the last page shows the start button.
		assertEquals(View.VISIBLE, startButton.getVisibility());
		startButton.performClick();
		// The start button finishes the guide.
		assertTrue(guide.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** The main screen's last tab. */
	private static MoreActivity openMore(PortalsActivity main) {
		// The last child of tabview is the More tab; start builds the activity from the intent the
		// tap started.
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabview);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		return start(main, MoreActivity.class);
	}

	/** The stand-in's reply for the dialog the update check shows (a ProgressDialog is an AlertDialog too). */
	private static AlertDialog updateDialog() {
		// Returns null unless the latest alert dialog is showing and is not a progress dialog, so
		// callers can poll until it is there.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	private static Map<String, String> keyValues(List<Map<String, String>> rows) {
		// Turns key/value rows into a map; if a key repeats, its last value wins.
		Map<String, String> kv = new HashMap<String, String>();
		for (Map<String, String> r : rows) {
			kv.put(r.get("key"), r.get("value"));
		}
		return kv;
	}

	/** Scrolls my comments to the end, page by page: each row's title and text. */
	private static List<String[]> allRows(ListView list) {
		// Selecting the last row makes the list ask for the next page; the loop repeats until a
		// round leaves the count unchanged, for example 20, then 24, then 24 ends it.
		int count;
		do {
			count = list.getAdapter().getCount();
			list.setSelection(count - 1);
			shadowOf(Looper.getMainLooper()).idle();
			// Waits for the loading dialog of the page request to close.
			waitFor(() -> !loading());
		} while (list.getAdapter().getCount() != count);
		List<String[]> rows = new ArrayList<String[]>();
		// Each row is bound again with getView to read its title and content, so rows beyond the
		// visible ones are read too.
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(new String[] { text(row, R.id.comm_title), text(row, R.id.comm_content) });
		}
		return rows;
	}

	/** The loading dialog a request shows is up. */
	private static boolean loading() {
		// Only a ProgressDialog that is still showing counts; a closed one, or a dialog of another
		// type, does not.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	private static int indexOf(List<String[]> rows, String content) {
		// Returns the first row whose content equals the text, or -1; when texts repeat, the
		// earliest row wins.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i)[1].equals(content)) {
				return i;
			}
		}
		return -1;
	}

	private static InformationItem news(Map<String, String> r) {
		// Only the id and title are copied; every other field is left unset.
		InformationItem item = new InformationItem();
		item.setId(r.get("id"));
		item.setTitle(r.get("title"));
		return item;
	}

	/** Stores as the detail screens' favourite buttons do (the item stamped with the time first). */
	private static <T extends java.io.Serializable> void keep(DbProvider<T> db, T item) {
		// Closed after each store, because the test opens a new provider for every item.
		db.store(item);
		db.close();
	}

	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Each row view is cast to TextView, so this works only where a row is a bare TextView.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return texts;
	}

	private static Intent tapFirst(Activity screen, ListView list) {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly with no touch at all, so no tap can follow.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void hold(ListView list, int position) {
		// getChildAt counts from the first visible row, hence the offset by
		// getFirstVisiblePosition.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The centre of the row in window coordinates, where both touch events land.
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// the list checks for a tap first, then for a long press
		later(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		// The up event keeps the down time t so that it pairs with the down event.
		list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a request (to a res string's address) as another user's app would, and expects it to succeed. */
	private static void post(String xml, int address) {
		String reply = postXml(address, xml);
		// Either <result>yes</result> or <result>true</result> counts as success; on failure, the
		// reply becomes the assertion message.
		assertTrue(reply, reply.contains("<result>yes</result>") || reply.contains("<result>true</result>"));
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// A depth-first search that returns the first view of the type, including the root itself,
		// or null when none is found.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
