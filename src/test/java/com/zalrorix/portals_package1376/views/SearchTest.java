package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.parse.blog.BlogListParse;
import com.zalrorix.portals_package1376.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package1376.parse.search2_2.Search2_2_Parser;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;
import com.zalrorix.portals_package1376.views.sonviews.BlogDescActivity;
import com.zalrorix.portals_package1376.views.sonviews.ExhibitionDetail;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.NewsDetail;
import com.zalrorix.portals_package1376.views.sonviews.OppertunityDetail;
import com.zalrorix.portals_package1376.views.sonviews.ProductIntro;
import com.zalrorix.portals_package1376.views.sonviews.SearchActivity;
import com.zalrorix.portals_package1376.views.sonviews.SearchResultActivity;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;
import com.zalrorix.portals_package1376.views.wheelwidget.WheelView;

/** The search screen (per section) and its results: rows, next pages, detail screens. */
public class SearchTest extends PortalTestBase {

	@Before
	public void loggedOut() {
		// Constants holds static login state shared by every test, so a test that logs in would
		// leak into the next one without this reset.
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	@Test
	public void searchesASectionFromTheMainScreen() {
		PortalsActivity main = startMain();
		main.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView category = (TextView) search.findViewById(R.id.category);
		// The categories arrive by request after setup, so the test waits for the default
		// category's name before it touches the chooser.
		waitFor(() -> category.getText().toString().equals(defaultCategory("1")));
		assertEquals("行业资讯|企业黄页|供求商机|展会信息|圈子|产品展示|", texts(search.findViewById(R.id.inner_layout)));

		// news: the category chooser lists the section's categories from portal2.3
		category.performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		List<Map<String, String>> cats = categories("1");
		assertEquals(cats.size(), chooser.getListView().getAdapter().getCount());
		// Picks the second category so the search carries an id other than the default one.
		shadowOf(chooser).clickOnItem(1);
		assertEquals(cats.get(1).get("name"), category.getText().toString());
		SearchResultActivity result = search(search);
		assertEquals(cats.get(1).get("id"), result.getIntent().getStringExtra("categoryID"));
		assertEquals(titles(newest(rows("news", "category", cats.get(1).get("id"))), "title"), scrollToEnd(result, R.id.newstext_title));

		// supply/demand: only VIP entries
		tab(search, "3");
		assertEquals(View.VISIBLE, search.findViewById(R.id.vip_frame).getVisibility());
		((CheckBox) search.findViewById(R.id.vip)).setChecked(true);
		result = search(search);
		assertEquals("yes", result.getIntent().getStringExtra("isVip"));
		List<Map<String, String>> vip = newest(rows("opportunities", "category", defaultCategoryId("3"))).stream()
				.filter(o -> o.get("vip").equals("yes")).collect(Collectors.toList());
		assertEquals(titles(vip, "content"), scrollToEnd(result, R.id.newstext_title));

		// exhibitions from a date picked on the wheels: back on the year wheel to the year before the data's (2022)
		tab(search, "4");
		assertEquals(View.GONE, search.findViewById(R.id.vip_frame).getVisibility());
		search.findViewById(R.id.datefrom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup wheels = (ViewGroup) shadowOf(dateDialog).getView();
		assertEquals(3, wheels.getChildCount());
		WheelView year = (WheelView) wheels.getChildAt(0);
		int yearBefore = year.getCurrentItem();
		// the wheel starts at this year
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), 1970 + yearBefore);
		// A drag of a fifth of the wheel's height moves it back exactly one year; the next
		// assertion holds it to that.
		drag(year, year.getHeight() / 5);
		assertEquals(yearBefore - 1, year.getCurrentItem());
		// Keeps stepping back one year at a time until the wheel reads the year before the data's.
		while (1970 + year.getCurrentItem() > 2021) {
			drag(year, year.getHeight() / 5);
		}
		dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String from = ((TextView) search.findViewById(R.id.datefrom)).getText().toString();
		// The wheels type the date unpadded, so only the year prefix is checked here.
		assertTrue(from, from.startsWith("2021-"));
		result = search(search);
		assertEquals(from, result.getIntent().getStringExtra("beginTime"));
		// Exhibitions ending on or after the start date, latest begin first; comparing as strings
		// works only because day() pads to yyyy-MM-dd.
		List<Map<String, String>> exhibitions = rows("exhibitions", "category", defaultCategoryId("4")).stream()
				.filter(e -> e.get("end").compareTo(day(from)) >= 0)
				.sorted(Comparator.comparing((Map<String, String> e) -> e.get("begin")).reversed())
				.collect(Collectors.toList());
		assertEquals(titles(exhibitions, "title"), scrollToEnd(result, R.id.extitle));
	}

	@Test
	public void resultsOfEachSectionPageAndOpenTheirDetailScreens() {
		// news: the last row asks for the next page until the last one
		SearchResultActivity result = search(open("1"));
		List<Map<String, String>> news = newest(rows("news", "category", defaultCategoryId("1")));
		// More than 20 rows means at least one next page must be fetched, since a page holds 20.
		assertTrue(news.size() > 20);
		assertEquals(titles(news, "title"), scrollToEnd(result, R.id.newstext_title));
		assertEquals(news.get(0).get("title"), ((InformationItem) tapRow(result, 0, NewsDetail.class).getSerializableExtra("news")).getTitle());

		// companies: name, intro, VIP mark unless "no"; a tap fetches the details (portal1.7)
		result = search(open("2"));
		List<Map<String, String>> companies = rows("companies", "category", defaultCategoryId("2"));
		assertEquals(titles(companies, "name"), scrollToEnd(result, R.id.company_name));
		View row = rowAt(result, 0);
		assertEquals(companies.get(0).get("intro"), ((TextView) row.findViewById(R.id.content)).getText().toString());
		// The VIP mark shows for any value except "no", including an empty one.
		assertEquals(!companies.get(0).get("vip").equals("no"), row.findViewById(R.id.isvipid).getVisibility() == View.VISIBLE);
		assertEquals(companies.get(0).get("name"),
				((EnterpriseIntro) tapRow(result, 0, YelloPageActivity.class).getSerializableExtra("enterpriseIntro")).getEnterpriseName());

		// supply/demand: badge 供/求 by belong, then content and company
		result = search(open("3"));
		List<Map<String, String>> opps = newest(rows("opportunities", "category", defaultCategoryId("3")));
		for (int i = 0; i < 2; i++) {
			row = rowAt(result, i);
			assertEquals(opps.get(i).get("belong").equals("1") ? "供" : "求",
					((TextView) row.findViewById(R.id.newstext_img)).getText().toString());
			assertEquals(opps.get(i).get("content"), ((TextView) row.findViewById(R.id.newstext_title)).getText().toString());
		}
		assertEquals(opps.get(0).get("content"), ((OpportunityItem) tapRow(result, 0, OppertunityDetail.class).getSerializableExtra("opportunity")).getContent());
		// with a keyword matching more than a page, the next page holds matches too
		SearchActivity search = open("3");
		((TextView) search.findViewById(R.id.key_endit)).setText("供应");
		List<Map<String, String>> supply = opps.stream().filter(o -> o.get("content").contains("供应")).collect(Collectors.toList());
		// More than 20 matches, so the keyword search must also page.
		assertTrue(supply.size() > 20);
		assertEquals(titles(supply, "content"), scrollToEnd(search(search), R.id.newstext_title));

		// exhibitions: title and dates; the next page comes when the scroll stops at the end
		result = search(open("4"));
		List<Map<String, String>> exhibitions = rows("exhibitions", "category", defaultCategoryId("4"));
		exhibitions.sort(Comparator.comparing((Map<String, String> e) -> e.get("begin")).reversed());
		assertTrue(exhibitions.size() > 20);
		assertEquals(titles(exhibitions, "title"), scrollToEnd(result, R.id.extitle));
		assertEquals(exhibitions.get(0).get("begin") + " 至 " + exhibitions.get(0).get("end"),
				((TextView) rowAt(result, 0).findViewById(R.id.exdate)).getText().toString());
		assertEquals(exhibitions.get(0).get("title"), ((Exhibition) tapRow(result, 0, ExhibitionDetail.class).getSerializableExtra("mExhibition")).getTitle());

		// products of the first top category chosen (its sub-categories included)
		search = open("6");
		chooseCategory(search, 0);
		result = search(search);
		List<String> top = productCategoryTree(data("product_categories").stream()
				.filter(c -> c.get("parent").isEmpty()).findFirst().get().get("id"));
		List<Map<String, String>> products = data("products").stream().filter(p -> top.contains(p.get("prod_cate")))
				.collect(Collectors.toList());
		assertTrue(products.size() > 20);
		assertEquals(titles(products, "name"), scrollToEnd(result, R.id.prod_name));
		Intent intro = tapRow(result, 1, ProductIntro.class);
		// The product screen gets the tapped position and the whole list, so the name is read from
		// the list at that position.
		assertEquals(1, intro.getIntExtra("position", -1));
		List<Product> sent = intro.getParcelableArrayListExtra("productList");
		assertEquals(products.get(1).get("name"), sent.get(1).getProductName());

		// the circle (logged in): posts holding the keyword
		Constants.isLogIn = true;
		Constants.mobileNumber = "zhangsan";
		search = open("1");
		tab(search, "5");
		// The circle has no categories, so its category frame is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.category_frame).getVisibility());
		Map<String, String> post = data("blogs").get(0);
		((TextView) search.findViewById(R.id.key_endit)).setText(post.get("text"));
		result = search(search);
		assertEquals(post.get("text"), ((TextView) rowAt(result, 0).findViewById(R.id.publish_content)).getText().toString());
		BlogInfo blog = (BlogInfo) tapRow(result, 0, BlogDescActivity.class).getSerializableExtra("BlogInfo");
		assertEquals(post.get("id"), blog.getContentID());
	}

	@Test
	public void theLastRowOfAPageShowsItsItemAndAsksOnceForTheNextPage() {
		assertLastRowAsksOnce(search(open("1")), R.id.newstext_title, titles(newest(rows("news", "category", defaultCategoryId("1"))), "title"));
		assertLastRowAsksOnce(search(open("2")), R.id.company_name, titles(rows("companies", "category", defaultCategoryId("2")), "name"));
		assertLastRowAsksOnce(search(open("3")), R.id.newstext_title, titles(newest(rows("opportunities", "category", defaultCategoryId("3"))), "content"));
		SearchActivity search = open("6");
		chooseCategory(search, 0);
		List<String> top = productCategoryTree(data("product_categories").stream()
				.filter(c -> c.get("parent").isEmpty()).findFirst().get().get("id"));
		assertLastRowAsksOnce(search(search), R.id.prod_name, titles(data("products").stream()
				.filter(p -> top.contains(p.get("prod_cate"))).collect(Collectors.toList()), "name"));
	}

	@Test
	public void aFailedNextPageOfPostsCanBeAskedForAgain() {
		Constants.isLogIn = true;
		Constants.mobileNumber = "zhangsan";
		// a reply with more posts than a page: 20 shown, the last of them the newest post
		BlogListParse ask = new BlogListParse("", "-1");
		BlogsParseEntity reply = (BlogsParseEntity) ask.parser(postXml(R.string.mainurl4, ask.getSendXML()));
		int posts = Integer.parseInt(reply.getCount());
		BlogInfo newest = reply.getBlogInfoList().get(0);
		List<BlogInfo> page = new ArrayList<BlogInfo>(Collections.nCopies(20, newest));
		reply.setBlogInfoList(page);
		reply.setCount("25");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("section", "5").putExtra("keyWord", "").putExtra("entity", reply);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, it).setup().get();
		// the posts, without the load-more footer
		ListAdapter posted = ((HeaderViewListAdapter) list(result).getAdapter()).getWrappedAdapter();
		assertEquals(20, posted.getCount());
		View more = result.findViewById(R.id.loadMoreButton);
		// The request fails while offline; no rows may be added and the button must stay usable.
		offline(() -> {
			more.performClick();
			waitForLoading();
		});
		assertEquals(20, posted.getCount());
		// once the network is back the same button brings the posts older than the 20th
		more.performClick();
		waitForLoading();
		// The next page holds posts older than the newest one, so all but that one, at most a
		// page: 30 posts give 20 + 20 = 40, 5 posts give 20 + 4 = 24.
		assertEquals(20 + Math.min(20, posts - 1), posted.getCount());
	}

	@Test
	public void aSectionMissingFromTheCategoryReply() {
		String all = postXml(R.string.mainurl3, new Search2_2_Parser().getSendXML());
		// without the news section, the company section's default category is still sent
		SearchActivity companies = withCategories("2", all.replaceFirst("<section_cate><section_id>1</section_id>.*?</section_cate>", ""));
		assertEquals(defaultCategory("2"), ((TextView) companies.findViewById(R.id.category)).getText().toString());
		assertEquals(defaultCategoryId("2"), search(companies).getIntent().getStringExtra("categoryID"));
		// without the supply/demand section, its search goes out with no category
		SearchActivity opportunities = withCategories("3", all.replaceFirst("<section_cate><section_id>3</section_id>.*?</section_cate>", ""));
		// A missing section sends an empty category id, not null.
		assertEquals("", search(opportunities).getIntent().getStringExtra("categoryID"));
	}

	@Test
	public void emptySearchLoginAndNoMatch() {
		// nothing entered: the product section's category is still unchosen
		SearchActivity search = open("6");
		// The product section has no default category, so an empty search shows a toast and starts
		// nothing.
		search.findViewById(R.id.searchbtn).performClick();
		assertEquals(search.getString(R.string.nosearch), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// the circle needs a login, then a keyword
		tab(search, "5");
		search.findViewById(R.id.searchbtn).performClick();
		// Logged out, searching the circle opens the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		Constants.isLogIn = true;
		// Cleared so the assertion below sees the toast from this second press, not the earlier
		// one with the same text.
		ShadowToast.reset();
		search.findViewById(R.id.searchbtn).performClick();
		assertEquals(search.getString(R.string.nosearch), ShadowToast.getTextOfLatestToast());

		// no match: one "no data" row that opens nothing
		tab(search, "2");
		((TextView) search.findViewById(R.id.key_endit)).setText("没有这样的企业");
		SearchResultActivity result = search(search);
		ListView list = (ListView) result.findViewById(R.id.list_view);
		assertEquals(1, list.getAdapter().getCount());
		// texts() ends every text with "|", so it is stripped to compare with the plain string.
		assertEquals(result.getString(R.string.nodata), texts(rowAt(result, 0)).replace("|", ""));
		list.performItemClick(rowAt(result, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- the app's screens

	/** The search screen as the main screen's search button opens it for a channel. */
	private static SearchActivity open(String channel) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		it.putExtra("mChannelList", channels());
		it.putExtra("channel", channel);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, it).setup().get();
		// the categories (portal2.3) have arrived when the loading box closes
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading box is taken right after setup, so a later dialog cannot replace it before
		// the wait.
		waitFor(() -> !loading.isShowing());
		return search;
	}

	/** The search screen for a channel, its category request (portal2.3) answered with this reply. */
	private static SearchActivity withCategories(String channel, String reply) {
		// A one-element array because the lambda cannot assign a local variable.
		SearchActivity[] search = { null };
		// Offline, the screen's own category request fails, and the reply is then fed to its
		// callback by hand.
		offline(() -> search[0] = open(channel));
		// Reads the private field "back" by reflection; renaming that field breaks this helper.
		NetTaskResultInterface back = ReflectionHelpers.getField(search[0], "back");
		back.netTaskResultInterface(new Search2_2_Parser().parser(reply));
		return search[0];
	}

	private static void tab(SearchActivity search, String sectionId) {
		search.findViewById(R.id.inner_layout).findViewWithTag(sectionId).performClick();
	}

	private static void chooseCategory(SearchActivity search, int index) {
		search.findViewById(R.id.category).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
	}

	/** Presses search and opens the result screen the search starts. */
	private static SearchResultActivity search(SearchActivity search) {
		search.findViewById(R.id.searchbtn).performClick();
		// The start comes after an async request; peek waits without consuming, and get then takes
		// it so later checks start empty.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent it = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(SearchResultActivity.class, it).setup().get();
	}

	private static ListView list(SearchResultActivity result) {
		return (ListView) result.findViewById(R.id.list_view);
	}

	/** The row shown for a position (the list is at its top). */
	private static View rowAt(SearchResultActivity result, int position) {
		ListView list = list(result);
		// getChildAt counts from the first drawn row, so only positions on screen give a row.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Drags the list up until its last row is drawn and no next page is coming, collecting the
	 * text of one view of every row drawn once no page is loading; then back to the top.
	 */
	private static List<String> scrollToEnd(SearchResultActivity result, int id) {
		ListView list = list(result);
		List<String> seen = new ArrayList<String>();
		// At most 40 drags, so a list that never reaches its end fails the comparison instead of
		// looping forever.
		for (int k = 0; k < 40; k++) {
			waitForLoading();
			for (int i = 0; i < list.getChildCount(); i++) {
				int position = list.getFirstVisiblePosition() + i;
				// Pads with nulls so each text lands at its adapter position; a row drawn again
				// overwrites the same slot.
				while (seen.size() <= position) {
					seen.add(null);
				}
				seen.set(position, ((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			}
			// Checked after the wait for loading, so a page asked for by the last drag is already
			// appended and the end is the real end.
			if (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1) {
				break;
			}
			drag(list, -list.getHeight() / 2);
		}
		// Back to the top so rowAt and tapRow see position 0 on screen.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		return seen;
	}

	/**
	 * The last row of the first page drawn twice with no view to reuse, as a list does: it shows its
	 * item, and the next page comes once.
	 */
	private static void assertLastRowAsksOnce(SearchResultActivity result, int id, List<String> all) {
		ListView list = list(result);
		assertEquals(20, list.getAdapter().getCount());
		// Two getView calls with no view to reuse, as a list makes when measuring; the next page
		// must still be asked for only once.
		for (int k = 0; k < 2; k++) {
			assertEquals(all.get(19), text(list.getAdapter().getView(19, null, list), id));
		}
		waitForLoading();
		// The second page adds up to 20 more rows.
		assertEquals(Math.min(40, all.size()), list.getAdapter().getCount());
	}

	/** Waits until no request is loading (the loading box is closed) and the list is redrawn. */
	private static void waitForLoading() {
		// Loops because a finished request can open another loading box right away.
		do {
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> loading == null || !loading.isShowing());
			shadowOf(Looper.getMainLooper()).idle();
		} while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps a row and returns the intent of the screen it opens (after any request it makes first). */
	private static Intent tapRow(SearchResultActivity result, int position, Class<?> screen) {
		ListView list = list(result);
		list.performItemClick(rowAt(result, position), position, 0);
		waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
		Intent it = shadowOf(result).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** A finger drag by dy pixels (negative is up), slow enough not to fling (a second a step). */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 5 pixels from the bottom when dragging up and from the top when dragging down, so
		// the whole drag stays inside the view.
		float x = view.getWidth() / 2f, y0 = dy < 0 ? view.getHeight() - 5 : 5, y = y0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			y = y0 + dy * i / 10f;
			// Ten moves one second apart keep the speed low, so the lift-off does not fling the
			// view a variable distance.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		// A view that is neither text nor a group adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- the stand-in's data

	private static List<Map<String, String>> categories(String section) {
		return rows("categories", "section", section);
	}

	private static String defaultCategory(String section) {
		// Fails with an exception if the section has no category marked default.
		return categories(section).stream().filter(c -> c.get("default").equals("yes")).findFirst().get().get("name");
	}

	private static List<String> titles(List<Map<String, String>> rows, String column) {
		return rows.stream().map(r -> r.get(column)).collect(Collectors.toList());
	}

	/** A category and all below it in the product tree. */
	private static List<String> productCategoryTree(String id) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		for (Map<String, String> c : data("product_categories")) {
			if (c.get("parent").equals(id)) {
				// Recurses through every child; a cycle in the parent links would never end.
				ids.addAll(productCategoryTree(c.get("id")));
			}
		}
		return ids;
	}

	/** yyyy-M-d as typed by the wheels to yyyy-MM-dd. */
	private static String day(String date) {
		String[] p = date.split("-");
		// Pads month and day: month "3" and day "7" become "03" and "07", so string order matches
		// date order.
		return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}
}
