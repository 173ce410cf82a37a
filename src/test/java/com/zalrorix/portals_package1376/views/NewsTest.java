/*
 * Tests the portal app's news channel under Robolectric. It covers the main screen's news list
 * with its category buttons, paged loading and ad strip, and the news detail screen with its web
 * page, comment thread, picture pop-up, full-screen toggle, collection and sharing. It also tests
 * picture saving and picture downloads. Most tests start from mainWithNews and compare what the
 * views show with rows built by news, categories and comments, which apply the ordering the list
 * and thread are expected to use. openRow turns a tap on a list row into a running NewsDetail, and
 * later steps drive it with clicks and bridge calls.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.net.DownloadTask;
import com.zalrorix.portals_package1376.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package1376.parse.comment.CommentParse;
import com.zalrorix.portals_package1376.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreSunActivity;
import com.zalrorix.portals_package1376.views.sonviews.NewsDetail;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;

/** News: the channel-1 page (IndustryNews) and the news detail screen (NewsDetail). */
public class NewsTest extends PortalTestBase {

	@Before
	public void loggedOut() {
		// Constants.isLogIn and Constants.mobileNumber are static, so the login set by
		// commentOnAnItemOnlyWhenLoggedInAndNotEmpty would carry into later tests without this
		// reset.
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		// the device has its SD card, where the app keeps pictures
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeStore() {
		closeDb();
	}

	@Test
	public void browseNewsByCategoryPageByPageWithTheAdStrip() {
		PortalsActivity main = mainWithNews();
		ListView list = newsList(main);

		// the category buttons of the reply, the default one selected
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.news_section);
		List<Map<String, String>> categories = categories();
		// There is one button per section-1 category, in the same order as the rows that
		// categories returns.
		assertEquals(categories.size(), buttons.getChildCount());
		for (int i = 0; i < categories.size(); i++) {
			TextView b = (TextView) buttons.getChildAt(i);
			assertEquals(categories.get(i).get("name"), b.getText().toString());
			// Compares "is the default" with "is drawn white", so this fails both for a default
			// button that is not white and for a white button that is not the default.
			assertEquals("yes".equals(categories.get(i).get("default")), b.getCurrentTextColor() == Color.WHITE);
		}

		// the rows: title, summary and picture (position 0 is the ad strip)
		List<Map<String, String>> all = news(null);
		// The first page holds 20 rows plus the ad strip at position 0, so data row i sits at
		// adapter position i + 1.
		assertEquals(20 + 1, list.getAdapter().getCount());
		// Checks positions 1 to 19 only, because binding position 20, the page's last row, is what
		// asks for the next page (see theLastRowOfAPageIsShownAndAsksOnceForTheNextPage).
		for (int i = 0; i < 19; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(all.get(i).get("title"), text(row, R.id.newstext_title));
			assertEquals(all.get(i).get("summary"), text(row, R.id.newstext_content));
		}
		// Picks the first row that shows a picture: if the first item's img is empty, the second
		// row (position 2) is used instead.
		int withPicture = all.get(0).get("img").isEmpty() ? 2 : 1;
		// the stand-in's pictures are 120 pixels wide
		waitFor(() -> pictureWidth(list.getAdapter().getView(withPicture, null, list)) == 120);

		// the ad strip: one page per ad, shown once the pictures are in, turning every 10 s
		ViewFlipper ads = (ViewFlipper) list.getAdapter().getView(0, null, list);
		List<Map<String, String>> adRows = data("ads");
		waitFor(() -> ads.getVisibility() == View.VISIBLE);
		assertEquals(adRows.size(), ads.getChildCount());
		for (int i = 0; i < adRows.size(); i++) {
			assertEquals(adRows.get(i).get("title"), text(ads.getChildAt(i), R.id.newsid));
			// The label numbers pages from 1; with three ads, the second page reads "2/3".
			assertEquals((i + 1) + "/" + adRows.size(), text(ads.getChildAt(i), R.id.position));
		}
		int shown = ads.getDisplayedChild();
		// Waits for the strip to turn by itself, without any fling, which shows the timer is
		// running.
		waitFor(() -> ads.getDisplayedChild() != shown);
		int turned = ads.getDisplayedChild();
		fling(ads.getCurrentView().findViewById(R.id.newsimg), -300);
		// A negative fling moves forward with wrap-around; with three ads and turned = 2, the
		// expected page is (2 + 1) % 3 = 0.
		assertEquals((turned + 1) % adRows.size(), ads.getDisplayedChild());
		fling(ads.getCurrentView().findViewById(R.id.newsimg), 300);
		assertEquals(turned, ads.getDisplayedChild());

		// ad taps: a web URL opens the browser, a company opens its detail screen
		for (int i = 0; i < adRows.size(); i++) {
			// Clears earlier intents so that each tap's intent is read on its own.
			shadowOf(main).clearNextStartedActivities();
			ads.getChildAt(i).findViewById(R.id.newsimg).performClick();
			String web = adRows.get(i).get("web_url");
			// A non-empty web_url decides between the browser and the company screen.
			if (!web.isEmpty()) {
				Intent browser = shadowOf(main).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				assertEquals(web, browser.getDataString());
			} else {
				// The company screen is started only after an asynchronous step, so the test waits
				// for it, while the browser intent is read at once.
				waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
				Intent company = shadowOf(main).getNextStartedActivity();
				assertEquals(YelloPageActivity.class.getName(), company.getComponent().getClassName());
				EnterpriseIntro intro = (EnterpriseIntro) company.getSerializableExtra("enterpriseIntro");
				assertEquals(adRows.get(i).get("name"), intro.getEnterpriseName());
			}
		}

		// the next page when the last row comes into view; the last page asks for no more
		list.setSelection(20);
		waitFor(() -> list.getAdapter().getCount() == all.size() + 1);
		// Because of the ad-strip offset, the last item is at position all.size(), not all.size()
		// - 1.
		View last = list.getAdapter().getView(all.size(), null, list);
		assertEquals(all.get(all.size() - 1).get("title"), text(last, R.id.newstext_title));

		// a category button loads that category
		Map<String, String> other = categories.get(1);
		View button = buttons.getChildAt(1);
		button.performClick();
		// The tapped button turns white at once, before any reply arrives.
		assertEquals(Color.WHITE, ((TextView) button).getCurrentTextColor());
		List<Map<String, String>> some = news(other.get("id"));
		// A category load puts a new ListView in place, so the test waits for a different list
		// object rather than for a changed count.
		waitFor(() -> newsList(main) != list);
		ListView catList = newsList(main);
		assertEquals(some.size() + 1, catList.getAdapter().getCount());
		for (int i = 0; i < some.size(); i++) {
			assertEquals(some.get(i).get("title"), text(catList.getAdapter().getView(i + 1, null, catList), R.id.newstext_title));
		}
		// The category reply must not add the buttons a second time.
		assertEquals(categories.size(), buttons.getChildCount());
	}

	@Test
	public void theLastRowOfAPageIsShownAndAsksOnceForTheNextPage() {
		PortalsActivity main = mainWithNews();
		ListView list = newsList(main);
		List<Map<String, String>> all = news(null);
		// Needs a second page to exist, so that there is a next page to ask for.
		assertTrue("more than a page (20)", all.size() > 20);
		// the list draws its last row (position 20, after the ad strip) without a view to recycle,
		// and draws it again before the reply
		for (int i = 0; i < 2; i++) {
			View last = list.getAdapter().getView(20, null, list);
			assertEquals(all.get(19).get("title"), text(last, R.id.newstext_title));
		}
		waitFor(() -> list.getAdapter().getCount() >= all.size() + 1);
		// Gives a duplicate request time to land; if the page had been appended twice, the count
		// would exceed all.size() + 1.
		idleFor(300);
		assertEquals("the next page once", all.size() + 1, list.getAdapter().getCount());
		// The first item of the second page, all.get(20), follows the first 20 rows plus the ad
		// strip, so it sits at position 21.
		assertEquals(all.get(20).get("title"), text(list.getAdapter().getView(21, null, list), R.id.newstext_title));
	}

	@Test
	public void aTapOnTheAdStripBesideItsPictureOpensNoItem() {
		PortalsActivity main = mainWithNews();
		ListView list = newsList(main);
		shadowOf(main).clearNextStartedActivities();
		// Position 0 is the ad strip; a tap there must start no activity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// a row still opens its item
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent item = shadowOf(main).getNextStartedActivity();
		// A row passes its item to the next screen as the "news" extra.
		assertEquals(news(null).get(0).get("title"), ((InformationItem) item.getSerializableExtra("news")).getTitle());
	}

	@Test
	public void aReplyWithTheCategoriesReplacesTheButtonsInsteadOfAddingThem() {
		PortalsActivity main = mainWithNews();
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.news_section);
		buttons.getChildAt(1).performClick();
		// Waits until the second category's rows, plus the ad strip, are shown.
		waitFor(() -> newsList(main).getAdapter().getCount() == news(categories().get(1).get("id")).size() + 1);
		assertEquals(categories().size(), buttons.getChildCount());
		// the page shown with a reply that lists the categories (portal1.2)
		IndustryNewsParse home = new IndustryNewsParse(Constants.companyId, "1", "20");
		main.loadIndustryNewsView((com.zalrorix.portals_package1376.entity.industrynews.IndustryNews) home.parser(postXml(R.string.mainurl3, home.getSendXML())));
		// Loading the same reply into the page again must leave one button per category; if the
		// buttons were appended, the count would double.
		assertEquals(categories().size(), buttons.getChildCount());
		for (int i = 0; i < categories().size(); i++) {
			assertEquals(categories().get(i).get("name"), ((TextView) buttons.getChildAt(i)).getText().toString());
		}
		// The reply holds the unfiltered news, so the list goes back to the first unfiltered item.
		assertEquals(news(null).get(0).get("title"), text(newsList(main).getAdapter().getView(1, null, newsList(main)), R.id.newstext_title));
	}

	@Test
	public void aFailedLoadShowsTheRetryRowThatRetriesOnATap() {
		mainWithNews();
		// the page again inside "more" (MoreSunActivity), with the network down
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreSunActivity.class).putExtra("id", 1);
		List<MoreSunActivity> started = new ArrayList<MoreSunActivity>();
		// Both the start and the wait run offline, so the first load fails inside MoreSunActivity.
		offline(() -> {
			started.add(Robolectric.buildActivity(MoreSunActivity.class, intent).setup().get());
			waitFor(() -> started.get(0).findViewById(R.id.nodatatext) != null);
		});
		MoreSunActivity more = started.get(0);
		View screen = more.getWindow().getDecorView();
		// MoreSunActivity with id 1 takes the first entry of title_array as its title.
		assertEquals(more.getResources().getStringArray(R.array.title_array)[0], text(screen, R.id.titlestr));
		assertEquals(more.getString(R.string.neterror2), text(screen, R.id.nodatatext));
		((View) more.findViewById(R.id.nodatatext).getParent()).performClick();
		// By now the network is back, so the retry fills the list with the ad strip and at least
		// one row.
		waitFor(() -> newsList(more) != null && newsList(more).getAdapter().getCount() > 1);
		assertEquals(news(null).get(0).get("title"),
				text(newsList(more).getAdapter().getView(1, null, newsList(more)), R.id.newstext_title));
	}

	@Test
	public void readAnItemWithItsCommentThreadPictureAndFullScreen() throws Exception {
		PortalsActivity main = mainWithNews();
		Map<String, String> first = news(null).get(0);
		NewsDetail detail = openRow(main, 1);
		View screen = detail.getWindow().getDecorView();
		InformationItem item = (InformationItem) detail.getIntent().getSerializableExtra("news");
		assertEquals(first.get("title"), item.getTitle());
		// The trailing "?" shows the content URL already has a query, which is why the expected
		// page appends its parameters with "&".
		assertTrue(item.getContent_url().contains("/news_" + first.get("id") + ".html?"));

		// the content page with the parameters the code adds
		WebView web = (WebView) detail.findViewById(R.id.content);
		// The username is empty because every test starts logged out.
		String page = item.getContent_url() + "&from=android&fontsize=" + Constants.textSize + "&p=n&username=";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(detail.getString(R.string.title_str_xxxq), text(screen, R.id.titlestr));

		// a link to another page of the item's site opens in the view, a link to another site in the browser
		String other = item.getContent_url().replace("/news_" + first.get("id") + ".html", "/news_" + news(null).get(1).get("id") + ".html");
		linksToOtherSitesOpenInTheBrowser(detail, web, other);

		// the comment button shows the item's thread; back returns to the page
		detail.findViewById(R.id.comment).performClick();
		ListView thread = (ListView) detail.findViewById(R.id.list_view);
		// The thread's adapter is set only after the comments load, so its presence marks the end
		// of that load.
		waitFor(() -> thread.getAdapter() != null);
		assertEquals(detail.getString(R.string.title_str_gtxq), text(screen, R.id.titlestr));
		assertEquals(View.GONE, web.getVisibility());
		List<Map<String, String>> comments = comments(first.get("id"));
		assertEquals(comments.size(), thread.getAdapter().getCount());
		for (int i = 0; i < comments.size(); i++) {
			View row = thread.getAdapter().getView(i, null, thread);
			assertEquals(comments.get(i).get("nickname"), text(row, R.id.comm_title));
			assertEquals(comments.get(i).get("text"), text(row, R.id.comm_content));
			assertEquals(comments.get(i).get("date"), text(row, R.id.comm_date));
		}
		// Back from the thread returns to the page without finishing the activity; the unchanged
		// last URL shows the page was not loaded again.
		detail.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, thread.getVisibility());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(detail.getString(R.string.title_str_xxxq), text(screen, R.id.titlestr));

		// the page's picture tap: the pop-up shows it large, its button saves it
		Matcher tap = Pattern.compile("showImg\\.clickMethod\\('([^']+)'\\)").matcher(get(item.getContent_url()));
		assertTrue(tap.find());
		bridge(web, "showImg", tap.group(1));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		View big = popup.findViewById(R.id.imageView);
		// The large picture is set as the view's background once it has loaded.
		waitFor(() -> big.getBackground() instanceof BitmapDrawable);
		popup.findViewById(R.id.download).performClick();
		assertEquals(detail.getString(R.string.downlaod2photo), ShadowToast.getTextOfLatestToast());
		// Saving shows the download toast and closes the pop-up.
		assertFalse(popup.isShowing());
		// The picture is saved under cbPaper/<app name> on external storage, which loggedOut marks
		// as mounted; exactly one file is expected there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "cbPaper/" + detail.getString(R.string.app_name)).listFiles();
		assertEquals(1, saved.length);
		assertEquals(120, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

		// the page's full-screen link hides the title bar and the comment bar, and brings them back
		bridge(web, "fullScreen");
		waitFor(() -> detail.findViewById(R.id.top).getVisibility() == View.GONE);
		assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());
		bridge(web, "fullScreen");
		waitFor(() -> detail.findViewById(R.id.top).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom).getVisibility());

		detail.findViewById(R.id.back).performClick();
		// Back on the page, unlike back on the thread, finishes the screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void picturesAreKeptUnderTheirNamesAndLetGoOnceReadOrWritten() {
		// A 120 x 80 bitmap, so a width of 120 after reading back shows the same picture was
		// stored.
		Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		// a name with several dots, in the folder of the ad strip's pictures
		FileManager ads = new FileManager("portals_package1376/fm_industrynews");
		ads.SaveFile("banner.2013.01.png", picture);
		String path = ads.getDirPath() + "/banner.2013.01.png";
		assertEquals(120, Constants.getLoacalBitmap(path).getWidth());
		// Neither the save nor the read leaves this file open.
		assertEquals(0, openFiles(path));
		// a folder of one name
		FileManager plain = new FileManager("pictures");
		plain.SaveFile("banner.jpg", picture);
		assertEquals(120, Constants.getLoacalBitmap(plain.getDirPath() + "/banner.jpg").getWidth());
		// a name without an extension
		plain.SaveFile("banner", picture);
		assertEquals(120, Constants.getLoacalBitmap(plain.getDirPath() + "/banner").getWidth());
		// a picture kept as it came
		String kept = FileManager.saveFile("news_1.png", new byte[] { 1, 2, 3 });
		assertEquals(3, new File(kept).length());
		assertEquals(0, openFiles(kept));
	}

	@Test
	public void aPictureAddressWithoutAPathEndsItsDownload() {
		// A one-element array lets the anonymous callback set a flag that the lambda in waitFor
		// can read.
		boolean[] ended = { false };
		// The address has no path part; the test only requires that the download still reaches
		// onEnd.
		pictureDownload(ended).execute("http://portal-server.example");
		waitFor(() -> ended[0]);
	}

	@Test
	public void aPictureOverTheSecureSchemeIsAskedForThere() {
		String picture = "https://portal-server.example/files/head_zhangsan.png";
		List<URI> asked = new ArrayList<URI>();
		ProxySelector normal = ProxySelector.getDefault();
		// Replaces the JVM-wide proxy selector with one that records every URI asked for and
		// always answers NO_PROXY, so the connection goes direct.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// select runs on the download's thread while the test thread reads the list, so
				// both sides lock on it.
				synchronized (asked) {
					asked.add(uri);
				}
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			boolean[] ended = { false };
			pictureDownload(ended).execute(picture);
			waitFor(() -> ended[0]);
		} finally {
			// Restored in finally so that later tests get the normal selector even if the wait
			// fails.
			ProxySelector.setDefault(normal);
		}
		synchronized (asked) {
			// The exact https URI must have been asked for, showing the secure scheme was kept;
			// the list is printed if it was not.
			assertTrue(asked.toString(), asked.contains(URI.create(picture)));
		}
	}

	@Test
	public void commentOnAnItemOnlyWhenLoggedInAndNotEmpty() {
		PortalsActivity main = mainWithNews();
		List<Map<String, String>> all = news(null);
		// Finds the first item with no comments; the loop assumes at least one such item exists.
		int position = 0;
		while (!comments(all.get(position).get("id")).isEmpty()) {
			position++;
		}
		NewsDetail detail = openRow(main, position + 1);
		TextView edit = (TextView) detail.findViewById(R.id.comment_edit);

		// no comments yet
		detail.findViewById(R.id.comment).performClick();
		ListView thread = (ListView) detail.findViewById(R.id.list_view);
		waitFor(() -> thread.getAdapter() != null);
		// An empty thread shows a single placeholder row, not zero rows.
		assertEquals(1, thread.getAdapter().getCount());
		assertEquals(detail.getString(R.string.no_comm), text(thread.getAdapter().getView(0, null, thread), R.id.nodatatext));

		// logged out: the login tip
		edit.setText("很有用的消息");
		send(detail);
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.pleaselogin), shadowOf(tip).getMessage().toString());
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that the dialog button's start of LoginActivity is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// logged in: an empty comment is refused, a comment is posted and the thread shows it
		Map<String, String> user = data("users").get(2);
		Constants.isLogIn = true;
		Constants.mobileNumber = user.get("mobile");
		// A comment made only of spaces counts as empty and is refused.
		edit.setText("   ");
		send(detail);
		assertEquals(detail.getString(R.string.nocomment), ShadowToast.getTextOfLatestToast());
		edit.setText("很有用的消息");
		send(detail);
		waitFor(() -> detail.getString(R.string.send_comment_success).equals(ShadowToast.getTextOfLatestToast()));
		// The placeholder row has no comm_content view, so finding one means the thread has been
		// reloaded with the new comment.
		waitFor(() -> thread.getAdapter().getView(0, null, thread).findViewById(R.id.comm_content) != null);
		View row = thread.getAdapter().getView(0, null, thread);
		assertEquals("很有用的消息", text(row, R.id.comm_content));
		assertEquals(user.get("nickname"), text(row, R.id.comm_title));
		// The comment box is cleared after a successful post.
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void keepAndShareAnItem() {
		PortalsActivity main = mainWithNews();
		Map<String, String> second = news(null).get(1);
		NewsDetail detail = openRow(main, 2);
		// The first tap keeps the item; the second reports that it is kept already.
		detail.findViewById(R.id.collection).performClick();
		assertEquals(detail.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.collection).performClick();
		assertEquals(detail.getString(R.string.collection_successed), ShadowToast.getTextOfLatestToast());

		// what "My collection" reads
		List<InformationItem> kept = new DbProvider<InformationItem>(detail, InformationItem.class).findAll();
		assertEquals(1, kept.size());
		assertEquals(second.get("id"), kept.get(0).getId());
		assertEquals(second.get("title"), kept.get(0).getTitle());
		assertNotNull(kept.get(0).collectionData);

		// opened again later, it is kept already
		detail.findViewById(R.id.back).performClick();
		NewsDetail again = openRow(main, 2);
		again.findViewById(R.id.collection).performClick();
		// The reopened screen checks the stored items, so it reports "kept already" on its first
		// tap.
		assertEquals(again.getString(R.string.collection_successed), ShadowToast.getTextOfLatestToast());

		// share: the chooser with the text the code builds
		again.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the two share strings around the app name, then the item title and the
		// download strings, joined by single spaces except the last two.
		assertEquals(again.getString(R.string.share1) + " " + again.getString(R.string.app_name) + " " + again.getString(R.string.share2)
				+ " " + second.get("title") + " " + again.getString(R.string.downloadurl) + again.getString(R.string.soft_download_ur),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theCommentThreadPagesAndRetriesAfterAFailure() throws Exception {
		PortalsActivity main = mainWithNews();
		List<Map<String, String>> all = news(null);
		// Searches from the end for an item with no comments, so that the 22 comments added below
		// are its whole thread.
		int position = all.size() - 1;
		while (!comments(all.get(position).get("id")).isEmpty()) {
			position--;
		}
		String id = all.get(position).get("id");
		// 22 comments are one more page than the first 20, which makes the thread page.
		for (int i = 1; i <= 22; i++) {
			postComment(id, "13600136000", "第" + i + "条");
		}
		// the item is on the second page of the list
		newsList(main).setSelection(20);
		waitFor(() -> newsList(main).getAdapter().getCount() == all.size() + 1);
		NewsDetail detail = openRow(main, position + 1);

		// the thread fails first: the retry row, a tap loads it
		ListView thread = (ListView) detail.findViewById(R.id.list_view);
		// Only the first thread load runs offline; the retry row's tap happens online.
		offline(() -> {
			detail.findViewById(R.id.comment).performClick();
			waitFor(() -> thread.getAdapter() != null);
		});
		View retry = thread.getAdapter().getView(0, null, thread);
		assertEquals(detail.getString(R.string.neterror2), text(retry, R.id.nodatatext));
		retry.performClick();
		// The first page of the thread holds 20 comments.
		waitFor(() -> thread.getAdapter().getCount() == 20);
		// Newest first: comment 22, posted last, comes first.
		assertEquals("第22条", text(thread.getAdapter().getView(0, null, thread), R.id.comm_content));

		// the last row asks for the next page, the last page for no more
		thread.setSelection(19);
		// a layout pass binds the last row again before the next page comes: it is asked for once
		assertEquals("第3条", text(thread.getAdapter().getView(19, null, thread), R.id.comm_content));
		waitFor(() -> thread.getAdapter().getCount() == 22);
		// Lets a duplicate request land before the count is checked again; two pages hold 22 rows
		// exactly.
		idleFor(500);
		assertEquals(22, thread.getAdapter().getCount());
		// The last position, 21, holds comment 22 - 21 = 1.
		assertEquals("第1条", text(thread.getAdapter().getView(21, null, thread), R.id.comm_content));
		thread.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		// Sleeps in real time so that a background request, if one were made, could finish before
		// the looper is idled again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Reaching the last row of the last page must not ask for more, so the count stays at 22.
		assertEquals(22, thread.getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	private static NewsDetail openRow(PortalsActivity main, int position) {
		ListView list = newsList(main);
		shadowOf(main).clearNextStartedActivities();
		// Clicks with a freshly bound row view, passing the same position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		// Robolectric records a started activity instead of launching it, so the detail screen is
		// built from the captured intent.
		return Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
	}

	/** Taps the send button: it is in the comment bar while the comment box has the focus. */
	private static void send(NewsDetail detail) {
		// Focus must come first, because the send button is part of the bar only while the box has
		// focus.
		detail.findViewById(R.id.comment_edit).requestFocus();
		detail.findViewById(R.id.send_comm).performClick();
	}

	/** A picture download as a detail screen starts one; ended[0] is set when it ends. */
	private static DownloadTask pictureDownload(boolean[] ended) {
		DownloadTask task = new DownloadTask();
		// Only onEnd matters here; downloaded bitmaps are ignored.
		task.setDownloadInterface(new DownLoadImage() {
			@Override
			public void onUpload(int index, Object tag, Bitmap bitmap) {
			}

			@Override
			public void onEnd() {
				ended[0] = true;
			}
		}, RuntimeEnvironment.getApplication());
		return task;
	}

	/** Another reader's comment, sent as the app sends one (portal1.5). */
	private static void postComment(String item, String user, String text) {
		// Posts with section "1", the same section comments filters on; the reply must contain a
		// yes result.
		assertTrue(postXml(R.string.mainurl3, new CommentParse(Constants.companyId, "1", item, text, user).getSendXML())
				.contains("<result>yes</result>"));
	}

	/** A news item's comments as the thread lists them (newest first), with the writer's nickname. */
	private static List<Map<String, String>> comments(String item) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : data("comments")) {
			if ("1".equals(c.get("section")) && item.equals(c.get("item_id"))) {
				// Puts the writer's nickname into the row map so that it can be compared with the
				// row's title text.
				c.put("nickname", nick(c.get("user")));
				// Inserting at the front reverses the data order; the sort below is stable, so two
				// comments with the same date keep this reversed order.
				rows.add(0, c);
			}
		}
		// Dates are compared as strings, newest first.
		rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("date")).reversed());
		return rows;
	}

	/** The main screen, without the guide, once the news rows are in. */
	private static PortalsActivity mainWithNews() {
		// The preference is written before startMain, so it is in place when the main screen
		// starts.
		prefs("isFristRun").edit().putBoolean("first", true).commit();
		PortalsActivity main = startMain();
		// A count above 2 means the ad strip plus at least two news rows.
		waitFor(() -> newsList(main) != null && newsList(main).getAdapter().getCount() > 2);
		return main;
	}

	private static ListView newsList(Activity activity) {
		View view = activity.findViewById(R.id.content_view);
		// Returns null before the content view exists, so waitFor conditions can call this safely
		// before the page is built.
		return view == null ? null : (ListView) view.findViewById(R.id.listview);
	}

	private static int pictureWidth(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.newstext_img);
		// Returns -1 until the image's drawable is a BitmapDrawable.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static List<Map<String, String>> categories() {
		// Only section-1 categories belong to the news channel.
		return rows("categories", "section", "1");
	}

	/** The news of a category (null = all), in the stand-in's order: newest first, then lower id. */
	private static List<Map<String, String>> news(String category) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : data("news")) {
			// A null category keeps every item.
			if (category == null || category.equals(n.get("category"))) {
				rows.add(n);
			}
		}
		return newest(rows);
	}
}
