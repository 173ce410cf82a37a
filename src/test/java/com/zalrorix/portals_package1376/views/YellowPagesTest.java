/*
 * Robolectric tests that drive the yellow-pages screens: the channel "2" company list with its
 * paging and category buttons, a company's detail with dialling, map, sharing and favourites, its
 * product lists, the single-company map and the nearby search. Each test builds the screens, waits
 * with waitFor until a network reply has filled a view, and compares what is shown with rows read
 * from the named data tables. Expected order and counts always come from those rows, so the tests
 * hold for any data set that meets the size checks they assert. @Before sets the company id,
 * clears the static position fix and switches on real spinner selection; @After undoes the
 * property and closes the store.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.map.OverItemT;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.views.sonviews.AroundMapActivity;
import com.zalrorix.portals_package1376.views.sonviews.CompanyMapActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreSunActivity;
import com.zalrorix.portals_package1376.views.sonviews.ProductIntro;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivitySon;

/** Yellow pages: the company list (channel 2), a company's detail, its products and the maps. */
public class YellowPagesTest extends PortalTestBase {

	@Test
	public void browseCompaniesByCategoryPageByPageAndOpenOne() {
		PortalsActivity main = startMain();
		tab(main, "2").performClick();
		// A lone row is the status row, so more than one row means companies have arrived.
		waitFor(() -> companyList(main) != null && companyList(main).getAdapter().getCount() > 1);
		ListView list = companyList(main);
		List<Map<String, String>> expected = companies(defaultCategoryId("2"));
		// The first reply holds one page of 20 companies.
		assertEquals(20, list.getAdapter().getCount());
		// (the last row of a page also asks for the next page: below)
		for (int i = 0; i < 19; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected.get(i).get("name"), text(row, R.id.company_name));
			assertEquals(expected.get(i).get("intro"), text(row, R.id.content));
			// The VIP badge must be visible exactly when the column is "yes"; any other value, or
			// none, expects it hidden.
			assertEquals("yes".equals(expected.get(i).get("vip")), row.findViewById(R.id.isvipid).getVisibility() == View.VISIBLE);
		}
		// scrolling to the last row asks for the next page; on the last page it is a plain row
		list.setSelection(19);
		// The wait only ends once the adapter holds every company of the default category.
		waitFor(() -> list.getAdapter().getCount() == expected.size());
		View last = list.getAdapter().getView(expected.size() - 1, null, list);
		assertEquals(expected.get(expected.size() - 1).get("name"), text(last, R.id.company_name));

		// another category's button lists that category
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.inner_layout);
		List<Map<String, String>> categories = rows("categories", "section", "2");
		// One button per category row of section 2, in the same order as the rows.
		assertEquals(categories.size(), buttons.getChildCount());
		assertEquals(categories.get(1).get("name"), ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		List<Map<String, String>> other = companies(categories.get(1).get("id"));
		waitFor(() -> list.getAdapter().getCount() == other.size());
		assertEquals(other.get(0).get("name"), text(list.getAdapter().getView(0, null, list), R.id.company_name));

		// a tap loads the company and opens its detail
		shadowOf(main).clearNextStartedActivities();
		// Taps the second row (position 1); the detail screen starts only once that company's
		// reply is back, hence the wait below.
		list.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(YelloPageActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the parsed company as a serializable extra rather than
		// loading it again.
		EnterpriseIntro intro = (EnterpriseIntro) detail.getSerializableExtra("enterpriseIntro");
		assertEquals(other.get(1).get("name"), intro.getEnterpriseName());
		assertEquals(other.get(1).get("id"), intro.getEnterpriseId());
	}

	@Test
	public void theLastRowOfAPageIsShownAndAsksOnceForTheNextPage() {
		PortalsActivity main = startMain();
		tab(main, "2").performClick();
		waitFor(() -> companyList(main) != null && companyList(main).getAdapter().getCount() > 1);
		ListView list = companyList(main);
		List<Map<String, String>> expected = companies(defaultCategoryId("2"));
		// Precondition: without a second page the duplicate-request check below would prove
		// nothing.
		assertTrue("more than a page (20)", expected.size() > 20);
		// the list draws its last row without a view to recycle, and draws it again before the reply
		for (int i = 0; i < 2; i++) {
			// Both draws reach the last row of the page, so both may trigger a request; with 35
			// companies a second request would leave 20 + 15 + 15 = 50 rows instead of 35.
			View last = list.getAdapter().getView(19, null, list);
			assertEquals(expected.get(19).get("name"), text(last, R.id.company_name));
		}
		waitFor(() -> list.getAdapter().getCount() == expected.size());
		// Gives any second reply time to arrive before the count is checked.
		idleFor(300);
		assertEquals("the next page once", expected.size(), list.getAdapter().getCount());
		assertEquals(expected.get(20).get("name"), text(list.getAdapter().getView(20, null, list), R.id.company_name));
	}

	@Test
	public void comingBackToTheCompaniesWithTheirDataKeepsOneSetOfCategoryButtons() {
		PortalsActivity main = startMain();
		tab(main, "2").performClick();
		waitFor(() -> companyList(main) != null && companyList(main).getAdapter().getCount() > 1);
		ListView list = companyList(main);
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.inner_layout);
		List<Map<String, String>> categories = rows("categories", "section", "2");
		buttons.getChildAt(1).performClick();
		List<Map<String, String>> other = companies(categories.get(1).get("id"));
		waitFor(() -> list.getAdapter().getCount() == other.size());

		// the page shown again with the home reply (portal1.2), as the main screen shows it with its data
		YellowParse1_2 home = new YellowParse1_2(Constants.companyId, "2", "");
		// Reads the main screen's private company page to feed it the home reply directly.
		CompanyPage page = ReflectionHelpers.getField(main, "mYellowPage");
		// Builds the portal1.2 request for this company and channel "2", posts its XML to
		// mainurl3, parses the reply and hands it to the page as the main screen would.
		page.loadView((YellowPageListEntity) home.parser(postXml(R.string.mainurl3, home.getSendXML())));
		// The buttons are rebuilt, not appended, so their count stays one per category.
		assertEquals(categories.size(), buttons.getChildCount());
		// White text marks the selected button: loading the home data selects the first category
		// again and leaves the second unselected.
		assertEquals(Color.WHITE, ((TextView) buttons.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) buttons.getChildAt(1)).getCurrentTextColor());
		// A list draws no children until measured and laid out, so getChildAt(0) would be null
		// without these two calls.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The list is back to the default category's first page of 20.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(companies(defaultCategoryId("2")).get(0).get("name"), text(list.getChildAt(0), R.id.company_name));
	}

	@Test
	public void companyDetailDialsMapsSharesStoresAndListsProductsByCategory() {
		Map<String, String> c = row("companies", "id", "1");
		YelloPageActivity detail = detail("1");
		assertEquals(c.get("name"), text(detail, R.id.companyName));
		// The detail shows the name of the company's category, looked up by the id in the company
		// row.
		assertEquals(row("categories", "id", c.get("category")).get("name"), text(detail, R.id.categroy));
		assertEquals(c.get("tel"), text(detail, R.id.tel));
		assertEquals(c.get("address"), text(detail, R.id.address));
		ImageView logo = (ImageView) detail.findViewById(R.id.img);
		// the logo is downloaded, kept on the SD card and shown
		File cached = new File(Environment.getExternalStorageDirectory(), "portals_package1376/enterprise/" + c.get("logo"));
		// Passes only when the cached file exists and the shown bitmap is pixel-equal to that file
		// decoded.
		waitFor(() -> cached.exists() && ((BitmapDrawable) logo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(cached.getPath())));

		detail.findViewById(R.id.tel).performClick();
		// getNextStartedActivity also removes the intent, so each click below is checked against
		// its own intent.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + c.get("tel"), dial.getDataString());

		detail.findViewById(R.id.address).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(CompanyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(c.get("lat"), ((EnterpriseIntro) map.getSerializableExtra("enterpriseIntro")).getLat());

		detail.findViewById(R.id.company_intro_button).performClick();
		YelloPageActivitySon intro = start(detail, YelloPageActivitySon.class);
		assertEquals(c.get("content"), text(intro, R.id.intro));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.introlayout).getVisibility());

		detail.findViewById(R.id.company_share_button).performClick();
		// Sharing goes through a chooser, which wraps the real send intent in EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(c.get("name")));

		// the favourite button stores the company in the local store and takes it out again
		Button favourite = (Button) detail.findViewById(R.id.collection);
		assertEquals(detail.getString(R.string.collectionstr), favourite.getText().toString());
		favourite.performClick();
		assertEquals(detail.getString(R.string.collectionedstr), favourite.getText().toString());
		assertEquals(List.of(c.get("name")), storedCompanies(detail));
		// A freshly opened detail for the same company reads the store, so its button already
		// shows the stored state.
		assertEquals(detail.getString(R.string.collectionedstr), text(detail("1"), R.id.collection));
		favourite.performClick();
		assertEquals(detail.getString(R.string.collectionstr), favourite.getText().toString());
		// The second click removes the row, leaving the store empty.
		assertEquals(List.of(), storedCompanies(detail));

		// products: the company's own categories (portal2.10), then a category's products (portal1.8)
		detail.findViewById(R.id.company_project_button).performClick();
		YelloPageActivitySon categories = waitStart(detail, YelloPageActivitySon.class);
		ListView cateList = (ListView) categories.findViewById(R.id.listview);
		// The company's own product categories, in table order, are what portal2.10 is expected to
		// return.
		List<Map<String, String>> cates = rows("company_categories", "enterprise_id", "1");
		assertEquals(cates.size(), cateList.getAdapter().getCount());
		for (int i = 0; i < cates.size(); i++) {
			assertEquals(cates.get(i).get("cate_name"), text(cateList.getAdapter().getView(i, null, cateList), R.id.text));
		}
		// Opening the first category asks portal1.8 for its products.
		cateList.performItemClick(null, 0, 0);
		YelloPageActivitySon products = waitStart(categories, YelloPageActivitySon.class);
		ListView prodList = (ListView) products.findViewById(R.id.listview);
		List<Map<String, String>> prods = rows("products", "ent_cate", cates.get(0).get("cate_id"));
		// Precondition: three pages are needed to see both a second and a last page load.
		assertTrue("more than two pages (20 each)", prods.size() > 40);
		assertEquals(20, prodList.getAdapter().getCount());
		for (int i = 0; i < 20; i++) {
			View row = prodList.getAdapter().getView(i, null, prodList);
			assertEquals(prods.get(i).get("name"), text(row, R.id.produ_name));
			assertEquals(prods.get(i).get("price"), text(row, R.id.produ_price));
		}
		// coming to rest at the end loads the next page, at the end of that page the one after; after the last page nothing more
		scrollToTheEnd(prodList);
		waitFor(() -> prodList.getAdapter().getCount() == 40);
		assertEquals(prods.get(20).get("name"), text(prodList.getAdapter().getView(20, null, prodList), R.id.produ_name));
		scrollToTheEnd(prodList);
		// The third and last page holds the rest, so the count becomes the full product count.
		waitFor(() -> prodList.getAdapter().getCount() == prods.size());
		assertEquals(prods.get(40).get("name"), text(prodList.getAdapter().getView(40, null, prodList), R.id.produ_name));
		// After the last page, coming to rest at the end must request nothing: the count stays the
		// same after the idle wait.
		scrollToTheEnd(prodList);
		idleFor(300);
		assertEquals(prods.size(), prodList.getAdapter().getCount());
		prodList.performItemClick(null, 1, 1);
		ProductIntro product = start(products, ProductIntro.class);
		assertEquals(prods.get(1).get("name"), text(product, R.id.name));
	}

	@Test
	public void aCompanyWithoutItsOwnCategoriesListsItsProductsAtOnce() {
		// portal1.8 straight away, no portal2.10
		Map<String, String> plain = null;
		for (Map<String, String> c : data("companies")) {
			if (!"yes".equals(c.get("is_cate")) && !rows("products", "enterprise_id", c.get("id")).isEmpty()) {
				plain = c;
				break;
			}
		}
		YelloPageActivity other = detail(plain.get("id"));
		other.findViewById(R.id.company_project_button).performClick();
		YelloPageActivitySon direct = waitStart(other, YelloPageActivitySon.class);
		// The title is the product-list title, not the categories title.
		assertEquals(direct.getString(R.string.title_str_cpxm), text(direct, R.id.titlestr));
		ListView directList = (ListView) direct.findViewById(R.id.listview);
		List<Map<String, String>> own = rows("products", "enterprise_id", plain.get("id"));
		assertEquals(own.size(), directList.getAdapter().getCount());
		for (int i = 0; i < own.size(); i++) {
			assertEquals(own.get(i).get("name"), text(directList.getAdapter().getView(i, null, directList), R.id.produ_name));
		}
	}

	@Test
	public void aCompanyOnTheMapIsOneMarkerWithItsName() {
		Map<String, String> c = row("companies", "id", "2");
		YelloPageActivity detail = detail("2");
		detail.findViewById(R.id.address).performClick();
		CompanyMapActivity screen = start(detail, CompanyMapActivity.class);
		assertEquals(screen.getString(R.string.title_str_qydt), text(screen, R.id.titlestr));
		MapView map = (MapView) screen.findViewById(R.id.bmapView);
		// The map carries its markers as an OverItemT overlay; one company gives one marker.
		OverItemT markers = markers(map);
		assertEquals(1, markers.size());
		GeoPoint at = markers.getItem(0).getPoint();
		// Marker coordinates are in micro-degrees, so e6 converts the table's degrees the same
		// way.
		assertEquals(e6(c.get("lat")), at.getLatitudeE6());
		assertEquals(e6(c.get("lng")), at.getLongitudeE6());
		// The map is zoomed to level 16 and centred on the company.
		assertEquals(16, map.getController().getZoom());
		assertEquals(at, map.getController().getCenter());
		TextView pop = (TextView) map.findViewById(R.id.poptext);
		// The pop-up's container is shown at once, with the company's name.
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		assertEquals(c.get("name"), pop.getText().toString());
	}

	@Test
	public void theCompanyMapBackFromAnotherScreenIsStillOneMarkerWithItsName() {
		Map<String, String> c = row("companies", "id", "2");
		YelloPageActivity detail = detail("2");
		detail.findViewById(R.id.address).performClick();
		// Builds the map screen from the intent the detail just started.
		ActivityController<CompanyMapActivity> screen = Robolectric.buildActivity(CompanyMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		// Runs the lifecycle of leaving for another screen and coming back, so the marker layer is
		// rebuilt on restart.
		screen.pause().stop().restart().start().resume();
		MapView map = (MapView) screen.get().findViewById(R.id.bmapView);
		OverItemT markers = markers(map);
		assertEquals(1, markers.size());
		// After the restart, tapping the only marker must still show the company's name.
		tap(markers, 0);
		assertEquals(c.get("name"), text(map, R.id.poptext));
	}

	@Test
	public void previousAndNextOnAMapWithoutMarkersDoNothing() {
		// A plain host activity is enough to build the overlay outside any map screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		OverItemT empty = new OverItemT(host.getResources().getDrawable(R.drawable.targetposition), host,
				host.getLayoutInflater().inflate(R.layout.popview, null));
		// With zero markers, asking to show position 0 or 1 must neither throw nor add a marker.
		empty.setShowPosition(0);
		empty.setShowPosition(1);
		assertEquals(0, empty.size());
	}

	@Test
	public void nearbyCompaniesAsAListFilteredByDistanceAndCategoryAndOnTheMap() {
		MoreSunActivity more = yellowPagesInMore();
		// The "more" screen shows the nearby button for the yellow-pages channel.
		assertEquals(View.VISIBLE, more.findViewById(R.id.nearbybtn).getVisibility());
		more.findViewById(R.id.nearbybtn).performClick();
		AroundMapActivity around = start(more, AroundMapActivity.class);
		assertEquals(around.getString(R.string.nearby), text(around, R.id.titlestr));
		Spinner range = (Spinner) around.findViewById(R.id.orderby_range);
		Spinner type = (Spinner) around.findViewById(R.id.orderby_type);
		List<Map<String, String>> categories = rows("categories", "section", "2");
		// The category spinner has one entry per category of section 2.
		assertEquals(categories.size(), type.getCount());
		// the position fix sends the search with the distance and category shown
		later(500);
		waitFor(() -> nearbyList(around) != null);
		// The first search uses the spinners' initial selections.
		assertNearby(around, range, type);

		ListView before = nearbyList(around);
		// Each search reply installs a new list view, so a change of instance below is the sign
		// that the reply has come.
		range.setSelection(range.getCount() - 1);
		waitFor(() -> nearbyList(around) != null && nearbyList(around) != before);
		ListView wider = nearbyList(around);
		type.setSelection(1);
		waitFor(() -> nearbyList(around) != null && nearbyList(around) != wider);
		// Checks the last range entry together with the second category.
		List<Map<String, String>> shown = assertNearby(around, range, type);
		assertTrue(shown.size() > 1);

		// the map: a marker for each, the first one's name in the pop-up; another marker's pop-up opens that company
		Button mode = (Button) around.findViewById(R.id.orderby_mode);
		mode.performClick();
		// While the map is showing, the mode button's label offers the list instead.
		assertEquals("列表", mode.getText().toString());
		MapView map = (MapView) around.findViewById(R.id.bmapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		OverItemT markers = markers(map);
		// One marker per listed company, in the same order as the list.
		assertEquals(shown.size(), markers.size());
		for (int i = 0; i < shown.size(); i++) {
			assertEquals(e6(shown.get(i).get("lat")), markers.getItem(i).getPoint().getLatitudeE6());
			assertEquals(e6(shown.get(i).get("lng")), markers.getItem(i).getPoint().getLongitudeE6());
		}
		TextView pop = (TextView) map.findViewById(R.id.poptext);
		assertEquals(shown.get(0).get("name"), pop.getText().toString());
		// Tapping a marker moves the pop-up to that company's name; tapping the pop-up opens its
		// detail.
		tap(markers, 1);
		assertEquals(shown.get(1).get("name"), pop.getText().toString());
		pop.performClick();
		YelloPageActivity detail = waitStart(around, YelloPageActivity.class);
		assertEquals(shown.get(1).get("name"), text(detail, R.id.companyName));

		// another category chosen on the map: the markers and the pop-up are the new companies'
		ListView mapped = nearbyList(around);
		// The same overlay instance is updated in place, so markers and pop still refer to the
		// live objects after the new search.
		type.setSelection(0);
		waitFor(() -> nearbyList(around) != null && nearbyList(around) != mapped);
		List<Map<String, String>> now = assertNearby(around, range, type);
		assertTrue(now.size() > 1);
		assertEquals(now.size(), markers.size());
		assertEquals(now.get(0).get("name"), pop.getText().toString());
		tap(markers, now.size() - 1);
		pop.performClick();
		assertEquals(now.get(now.size() - 1).get("name"), text(waitStart(around, YelloPageActivity.class), R.id.companyName));
		// a category with no company this near: no markers, and the pop-up left from before opens nothing
		ListView some = nearbyList(around);
		// The third category is expected to have no company within the chosen range.
		type.setSelection(2);
		waitFor(() -> nearbyList(around) != null && nearbyList(around) != some);
		assertEquals(0, markers.size());
		// The pop-up still shows an old name, but with no markers a click must start no screen.
		pop.performClick();
		idleFor(300);
		assertNull(shadowOf(around).getNextStartedActivity());

		// keys other than back are left to the system; back closes the screen with result 1
		assertFalse(around.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(around.isFinishing());
		assertTrue(around.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(around.isFinishing());
		// Back both finishes the screen and sets result code 1.
		assertEquals(1, shadowOf(around).getResultCode());
	}

	@Test
	public void aNearbyCompanyWithoutAPositionHasNoMarkerAndTheOthersKeepTheirNames() {
		MoreSunActivity more = yellowPagesInMore();
		more.findViewById(R.id.nearbybtn).performClick();
		AroundMapActivity around = start(more, AroundMapActivity.class);
		later(500);
		waitFor(() -> nearbyList(around) != null);
		around.findViewById(R.id.orderby_mode).performClick();
		MapView map = (MapView) around.findViewById(R.id.bmapView);
		// The screen's private list of found companies, the source for both the list and the
		// markers.
		List<Enterprise> found = ReflectionHelpers.getField(around, "enterpriseList");
		assertTrue(found.size() > 1);
		// A company with a name but no coordinates.
		Enterprise nowhere = new Enterprise();
		nowhere.setName("no position");
		List<Enterprise> shown = new ArrayList<Enterprise>(found);
		// Put first, so any index shift from skipping it would show up in the marker names.
		shown.add(0, nowhere);

		ReflectionHelpers.setField(around, "enterpriseList", shown);
		OverItemT markers = markers(map);
		markers.setEnterpriseList(shown);
		// The company without a position gets no marker, so the count is that of the others.
		assertEquals(found.size(), markers.size());
		TextView pop = (TextView) map.findViewById(R.id.poptext);
		// The first marker's pop-up shows the first located company, not the one without a
		// position.
		assertEquals(found.get(0).getName(), pop.getText().toString());
		tap(markers, 1);
		assertEquals(found.get(1).getName(), pop.getText().toString());
		pop.performClick();
		// The pop-up opens the company whose marker was tapped, not the one at the same index in
		// the full list.
		assertEquals(found.get(1).getName(), text(waitStart(around, YelloPageActivity.class), R.id.companyName));
	}

	@Test
	public void aFailedLoadShowsTheRetryRowAndNoPositionFindsNothingNearby() {
		// An array slot lets the lambda hand the activity back out.
		MoreSunActivity[] more = { null };
		// The screen is built while the network is off, so its first load fails and shows the
		// retry row.
		offline(() -> {
			more[0] = Robolectric.buildActivity(MoreSunActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreSunActivity.class).putExtra("id", 2)).setup().get();
			waitFor(() -> more[0].findViewById(R.id.nodatatext).getVisibility() == View.VISIBLE);
		});
		assertEquals(more[0].getString(R.string.neterror2), text(more[0], R.id.nodatatext));
		// Tapping the retry row, now online, loads the companies and hides the row.
		more[0].findViewById(R.id.nodatatext).performClick();
		waitFor(() -> companyList(more[0]) != null && companyList(more[0]).getAdapter().getCount() > 1);
		assertEquals(View.GONE, more[0].findViewById(R.id.nodatatext).getVisibility());

		// no position fix: the screen says so, and the search finds nothing
		System.setProperty("map.lat", "");
		try {
			more[0].findViewById(R.id.nearbybtn).performClick();
			AroundMapActivity around = start(more[0], AroundMapActivity.class);
			later(500);
			waitFor(() -> nearbyList(around) != null);
			assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
			ListView list = nearbyList(around);
			// With no fix the nearby list holds a single no-data row.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(around.getString(R.string.no_listdata), text(list.getAdapter().getView(0, null, list), R.id.nodatatext));
		} finally {
			System.clearProperty("map.lat");
		}
	}

	// ---------------------------------------------------------------- helpers

	@Before
	public void portal() {
		// Every request below is made for the company id taken from the app's resources.
		Constants.companyId = RuntimeEnvironment.getApplication().getString(R.string.companyid);
		// the last position fix is kept in statics
		AroundMapActivity.lat = "";
		AroundMapActivity.lng = "";
		// spinners tell their listener of a selection after layout, with the selected row, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void closeStore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Closes the local store that the favourite tests write to.
		closeDb();
	}

	/** The company's detail screen, opened with what portal1.7 returns, as the app opens it. */
	private static YelloPageActivity detail(String id) {
		// A throwaway activity gives NetTask a context to run in.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BaseEntity[] got = { null };
		// Runs the portal1.7 request for this company against mainurl3; the callback stores the
		// parsed entity.
		new NetTask(e -> got[0] = e, new YellowParser1_7(Constants.companyId, id), host).execute(host.getString(R.string.mainurl3));
		waitFor(() -> got[0] != null);
		// Opens the detail screen with the parsed company as its extra, the same way a list tap
		// does.
		Intent it = new Intent(host, YelloPageActivity.class).putExtra("enterpriseIntro", got[0]);
		return Robolectric.buildActivity(YelloPageActivity.class, it).setup().get();
	}

	/** Runs the activity that from starts once its request has come back. */
	private static <T extends Activity> T waitStart(Activity from, Class<T> type) {
		// The started intent only appears after the screen's request returns, so it must be waited
		// for before it is run.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(from, type);
	}

	private static List<String> storedCompanies(Activity a) {
		List<String> names = new ArrayList<String>();
		// Reads every stored company and returns their names in the store's order.
		for (EnterpriseIntro e : new DbProvider<EnterpriseIntro>(a, EnterpriseIntro.class).findAll()) {
			names.add(e.getEnterpriseName());
		}
		return names;
	}

	/** The yellow pages as the "more" screen shows them (channel 2), loaded. */
	private static MoreSunActivity yellowPagesInMore() {
		// id 2 selects the yellow-pages channel on the "more" screen.
		MoreSunActivity more = Robolectric.buildActivity(MoreSunActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MoreSunActivity.class).putExtra("id", 2)).setup().get();
		waitFor(() -> companyList(more) != null && companyList(more).getAdapter().getCount() > 1);
		return more;
	}

	/** The company list once the yellow pages show and their list is filled in. */
	private static ListView companyList(Activity a) {
		// The category-button layout exists only once the yellow pages are shown; returning null
		// until the adapter is set lets waitFor poll without throwing.
		ListView list = a.findViewById(R.id.inner_layout) == null ? null : (ListView) a.findViewById(R.id.listview);
		return list == null || list.getAdapter() == null ? null : list;
	}

	private static ListView nearbyList(AroundMapActivity a) {
		// The nearby list sits inside the bmapList container.
		ListView list = (ListView) a.findViewById(R.id.bmapList).findViewById(R.id.listview);
		return list == null || list.getAdapter() == null ? null : list;
	}

	private static OverItemT markers(MapView map) {
		// Returns the first OverItemT among the overlays; a map without one fails the test.
		for (Object o : map.getOverlays()) {
			if (o instanceof OverItemT) {
				return (OverItemT) o;
			}
		}
		throw new AssertionError("no markers");
	}

	/** Checks the nearby list against the companies of the chosen category within the chosen distance, nearest first. */
	private static List<Map<String, String>> assertNearby(AroundMapActivity around, Spinner range, Spinner type) {
		// Keeps only digits and dots of the range label, so a label such as "5 km" gives 5.0.
		double km = Double.parseDouble(range.getSelectedItem().toString().replaceAll("[^0-9.]", ""));
		// The category spinner's positions follow the table order of section 2's categories.
		String category = rows("categories", "section", "2").get(type.getSelectedItemPosition()).get("id");
		// The fixed point that the expected distances are measured from.
		double lat = 39.9, lng = 116.4;
		List<Map<String, String>> near = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : companies(category)) {
			// The range limit is inclusive: a company at exactly the limit is listed.
			if (km(lat, lng, c) <= km) {
				near.add(c);
			}
		}
		// Nearest first; List.sort is stable, so companies at equal distance keep table order.
		near.sort(Comparator.comparingDouble(c -> km(lat, lng, c)));
		ListView list = nearbyList(around);
		assertEquals(near.size(), list.getAdapter().getCount());
		for (int i = 0; i < near.size(); i++) {
			assertEquals(near.get(i).get("name"), text(list.getAdapter().getView(i, null, list), R.id.company_name));
		}
		return near;
	}

	/**
	 * Great-circle (haversine) distance in km on a sphere of radius 6371 km; 0.01 degrees of
	 * latitude gives about 1.11 km.
	 */
	private static double km(double lat, double lng, Map<String, String> c) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(c.get("lat")));
		double dl = Math.toRadians(Double.parseDouble(c.get("lng")) - lng);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** What the map does when marker i is tapped. */
	private static void tap(OverItemT markers, int i) {
		try {
			// onTap(int) is declared in ItemizedOverlay and not public, so it is called by
			// reflection, as a real tap on marker i would.
			Method onTap = ItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
			onTap.setAccessible(true);
			onTap.invoke(markers, i);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure fails the test instead of passing silently.
			throw new AssertionError(e);
		}
	}

	private static int e6(String degrees) {
		// The cast truncates toward zero rather than rounding.
		return (int) (Double.valueOf(degrees) * 1.0e6);
	}

	/** What the list does when it comes to rest with its last row on screen. */
	private static void scrollToTheEnd(ListView list) {
		// Reads the list's private scroll listener to call it directly.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		// Reports the last five rows as visible: with n = 20 the first visible row is 15 and rows
		// 15 to 19 are shown.
		l.onScroll(list, n - 5, 5, n);
		// The next page is requested when the list comes to rest, so the idle state must follow
		// the scroll.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static List<Map<String, String>> companies(String category) {
		// Companies of one category, in table order.
		return rows("companies", "category", category);
	}
}
