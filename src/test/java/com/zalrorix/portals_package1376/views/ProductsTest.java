/*
 * Exercises the product channel (More entry 6) from the category tree down to booking a product.
 * Expected values come from the product_categories and products tables through data(), and the
 * helpers at the end rebuild the tree: categories lists a parent's children, products gathers a
 * category's products including those of every category below it, and largest and
 * leafWithMostProducts pick the category whose list needs a second page. Each screen is reached by
 * starting the activity from the Intent the previous screen issued, in the order the app opens
 * them. Login is static in Constants and is reset before each test.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;
import com.zalrorix.portals_package1376.views.sonviews.BookActivity;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreSunActivity;
import com.zalrorix.portals_package1376.views.sonviews.ProductIntro;
import com.zalrorix.portals_package1376.views.sonviews.ProductListActivity;
import com.zalrorix.portals_package1376.views.sonviews.SubProductCategory;

/** Products (channel 6): the category tree, a category's products, a product and its booking. */
public class ProductsTest extends PortalTestBase {

	/**
	 * The login fields are static and shared by all tests, so each test starts logged out.
	 */
	@Before
	public void loggedOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	@Test
	public void browseCategoriesDownToALeafAndBackUp() {
		MoreSunActivity page = productChannel();
		// Top-level categories are those whose parent is the empty string.
		List<Map<String, String>> top = categories("");
		ListView topList = (ListView) page.findViewById(R.id.listview);
		assertEquals(top.size(), topList.getAdapter().getCount());
		for (int i = 0; i < top.size(); i++) {
			assertEquals(top.get(i).get("name"), text(topList.getAdapter().getView(i, null, topList), R.id.text));
		}

		// a category with sub-categories opens the next level
		Map<String, String> parent = withChildren(top);
		// The click starts SubProductCategory; start builds that activity from the Intent the page
		// issued.
		topList.performItemClick(null, top.indexOf(parent), 0);
		SubProductCategory sub = start(page, SubProductCategory.class);
		List<Map<String, String>> children = categories(parent.get("id"));
		ListView cats = (ListView) sub.findViewById(R.id.listview);
		// Sub-categories load in the background, so the test polls until the count matches.
		waitFor(() -> cats.getAdapter().getCount() == children.size());
		assertEquals(parent.get("name"), text(sub.getWindow().getDecorView(), R.id.subcategory));
		for (int i = 0; i < children.size(); i++) {
			assertEquals(children.get(i).get("name"), text(cats.getAdapter().getView(i, null, cats), R.id.text));
		}

		// a leaf shows its products in the same screen, 20 a page, the last row asking for the next
		Map<String, String> leaf = largest(children);
		// The chosen leaf must hold more than one page of 20 products, or the paging steps below
		// prove nothing.
		List<Map<String, String>> products = products(leaf.get("id"));
		assertTrue(products.size() > 20);
		cats.performItemClick(null, children.indexOf(leaf), 0);
		ListView prods = (ListView) sub.findViewById(R.id.product_list_view);
		// 21 is the first page of 20 plus a trailing loading row.
		waitFor(() -> prods.getAdapter().getCount() == 21);
		assertEquals(View.GONE, cats.getVisibility());
		assertEquals(View.VISIBLE, prods.getVisibility());
		assertEquals(products.get(0).get("name"), text(prods.getAdapter().getView(0, null, prods), R.id.prod_name));
		// the extra last row shows it is loading, however often it is drawn, and opens nothing
		for (int k = 0; k < 2; k++) {
			assertEquals(sub.getString(R.string.loading), text(prods.getAdapter().getView(20, null, prods), R.id.nodatatext));
		}
		// A tap on the loading row starts no activity.
		prods.performItemClick(null, 20, 0);
		assertNull(shadowOf(sub).getNextStartedActivity());
		waitFor(() -> prods.getAdapter().getCount() == products.size());
		// The count must still equal products.size() after 500 ms of idling, so no rows were
		// appended beyond the second page.
		idleFor(500);
		assertEquals("the next page once", products.size(), prods.getAdapter().getCount());
		// Rows from 20 on are the second page, in data order.
		for (int i = 20; i < products.size(); i++) {
			assertEquals(products.get(i).get("name"), text(prods.getAdapter().getView(i, null, prods), R.id.prod_name));
		}

		// back (key or button) goes up one level, to the categories; home leaves
		sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key returns to the category list inside the same activity.
		assertEquals(View.VISIBLE, cats.getVisibility());
		assertEquals(View.GONE, prods.getVisibility());
		// Picks the first child, or the second when the leaf is the first; this needs at least two
		// children.
		Map<String, String> other = children.get(children.indexOf(leaf) == 0 ? 1 : 0);
		cats.performItemClick(null, children.indexOf(other), 0);
		// Opening another category replaces the product rows rather than adding to them.
		waitFor(() -> prods.getAdapter().getCount() == products(other.get("id")).size());
		assertEquals(products(other.get("id")).get(0).get("name"), text(prods.getAdapter().getView(0, null, prods), R.id.prod_name));
		// The back button behaves like the back key and keeps the activity; only home_back
		// finishes it.
		sub.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, cats.getVisibility());
		assertFalse(sub.isFinishing());
		sub.findViewById(R.id.home_back).performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void aLeafCategoryListsItsProductsAndATapOpensOne() {
		MoreSunActivity page = productChannel();
		List<Map<String, String>> top = categories("");
		// The loop keeps the last top-level category without sub-categories; if there were none,
		// leaf stays null.
		Map<String, String> leaf = null;
		for (Map<String, String> c : top) {
			if (categories(c.get("id")).isEmpty()) {
				leaf = c;
			}
		}
		ListView topList = (ListView) page.findViewById(R.id.listview);
		topList.performItemClick(null, top.indexOf(leaf), 0);
		// A leaf at top level opens ProductListActivity directly instead of SubProductCategory.
		ProductListActivity screen = start(page, ProductListActivity.class);
		List<Map<String, String>> products = products(leaf.get("id"));
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == products.size());
		for (int i = 0; i < products.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			Map<String, String> p = products.get(i);
			assertEquals(p.get("name"), text(row, R.id.prod_name));
			assertEquals(company(p.get("enterprise_id")), text(row, R.id.comp_name));
			assertEquals("yes".equals(p.get("vip")), row.findViewById(R.id.isvipid).getVisibility() == View.VISIBLE);
		}

		list.performItemClick(null, 1, 0);
		Intent intro = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductIntro.class.getName(), intro.getComponent().getClassName());
		// ProductIntro gets the whole product list plus the tapped position, here 1.
		assertEquals(1, intro.getIntExtra("position", -1));
		ArrayList<Product> sent = intro.getParcelableArrayListExtra("productList");
		assertEquals(products.size(), sent.size());
		assertEquals(products.get(1).get("id"), sent.get(1).getProductId());
	}

	@Test
	public void aCategoryListPagesUntilTheLastPage() {
		// the Intent ProductPage builds for a leaf; no top-level leaf of the stand-in's data has more
		// than a page of products, so it is given a category (with its sub-categories) that has
		String category = categories("").get(0).get("id");
		List<Map<String, String>> products = products(category);
		// Built directly with only the categoryId extra; products(category) includes the products
		// of its sub-categories.
		ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().setClassName("com.zalrorix.portals_package1376", ProductListActivity.class.getName())
						.putExtra("categoryId", category)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// 21 is 20 products plus the loading row.
		waitFor(() -> list.getAdapter().getCount() == 21);
		// the extra last row shows it is loading, however often it is drawn, and opens nothing
		for (int k = 0; k < 2; k++) {
			assertEquals(screen.getString(R.string.loading), text(list.getAdapter().getView(20, null, list), R.id.nodatatext));
		}
		list.performItemClick(null, 20, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		waitFor(() -> list.getAdapter().getCount() == products.size());
		idleFor(500);
		assertEquals("the next page once", products.size(), list.getAdapter().getCount());
		View last = list.getAdapter().getView(products.size() - 1, null, list);
		assertEquals(products.get(products.size() - 1).get("name"), text(last, R.id.prod_name));
	}

	@Test
	public void aProductShowsInTheGalleryOnePerSwipe() {
		// Opens the third product of the leaf with most products.
		ProductIntro intro = openProduct(2);
		List<Map<String, String>> products = products(leafWithMostProducts().get("id"));
		assertShows(intro, products.get(2));
		Gallery gallery = gallery(intro);
		assertEquals(2, gallery.getSelectedItemPosition());
		LinearLayout dots = (LinearLayout) intro.findViewById(R.id.pointLayout);
		// One dot per product in the list ProductIntro was given, the 20 of the first page.
		assertEquals(20, dots.getChildCount());
		later(500);
		assertEquals(R.drawable.pointed, drawable(dots.getChildAt(2)));

		// a leftward swipe, longer than half a product, moves on by exactly one product
		fling(gallery, 300, 10);
		// Moving from x 300 to 10 is a leftward swipe of 290 px, which must advance the selection
		// from 2 to 3.
		waitFor(() -> gallery.getSelectedItemPosition() == 3);
		assertShows(intro, products.get(3));
		later(500);
		assertEquals(R.drawable.pointed, drawable(dots.getChildAt(3)));
		assertEquals(R.drawable.point, drawable(dots.getChildAt(2)));
		// The opposite swipe must move back to product 2.
		fling(gallery, 10, 300);
		waitFor(() -> gallery.getSelectedItemPosition() == 2);

		// the picture is the stand-in's image of that product
		Product shown = intro.getIntent().<Product>getParcelableArrayListExtra("productList").get(2);
		// The expected picture is decoded from the product's picture bytes; only sizes are
		// compared, as the two bitmaps are separate objects.
		byte[] png = bytes(shown.getProductPic());
		Bitmap expected = BitmapFactory.decodeByteArray(png, 0, png.length);
		// picture returns null while a resource placeholder shows, so the test waits for a bitmap
		// of the expected width.
		waitFor(() -> picture(gallery) != null && picture(gallery).getWidth() == expected.getWidth());
		assertEquals(expected.getHeight(), picture(gallery).getHeight());
	}

	@Test
	public void swipingOnKeepsOnlyTheShownProductsNeighboursPictures() {
		ProductIntro intro = openProduct(0);
		Gallery gallery = gallery(intro);
		// Six swipes move from product 0 to 6, each waiting for the selection and a loaded
		// picture.
		for (int i = 1; i <= 6; i++) {
			fling(gallery, 300, 10);
			int at = i;
			waitFor(() -> gallery.getSelectedItemPosition() == at && picture(gallery) != null);
		}
		// photoCache is private and read by reflection; at product 6 every key must lie between 5
		// and 7.
		Map<Integer, Bitmap> kept = ReflectionHelpers.getField(intro, "photoCache");
		for (int p : kept.keySet()) {
			assertTrue("picture " + p + " kept at product 6", p >= 5 && p <= 7);
		}
	}

	@Test
	public void bookAProduct() {
		// Logs in as the first users row before opening the product.
		Constants.isLogIn = true;
		Constants.mobileNumber = data("users").get(0).get("mobile");
		ProductIntro intro = openProduct(0);
		Map<String, String> product = products(leafWithMostProducts().get("id")).get(0);
		intro.findViewById(R.id.book).performClick();
		BookActivity book = start(intro, BookActivity.class);
		// BookActivity gets the product's id as productId.
		assertEquals(product.get("id"), book.getIntent().getStringExtra("productId"));
		((EditText) book.findViewById(R.id.book_count)).setText("3");
		((EditText) book.findViewById(R.id.book_remark)).setText("周五前送到");
		book.findViewById(R.id.book).performClick();
		// The result dialog comes after the server answers; resultDialog finds it by its msg view.
		waitFor(() -> resultDialog() != null);
		Dialog result = resultDialog();
		assertEquals(book.getString(R.string.book_succ), text(result.getWindow().getDecorView(), R.id.titlestr));
		// For a count of "3" the message starts with "预订成功：", the product name and " 3件".
		assertTrue(text(result.getWindow().getDecorView(), R.id.msg).startsWith("预订成功：" + product.get("name") + " 3件"));
		result.findViewById(R.id.ok).performClick();
		// OK on the result dialog finishes the booking screen.
		assertTrue(book.isFinishing());
	}

	@Test
	public void bookingRules() {
		// logged out, the book button opens the login screen
		ProductIntro intro = openProduct(0);
		intro.findViewById(R.id.book).performClick();
		// Logged out, the book button starts LoginActivity instead of BookActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// an empty count is refused with its message, a count the server rejects shows its message
		Constants.isLogIn = true;
		Constants.mobileNumber = data("users").get(0).get("mobile");
		intro.findViewById(R.id.book).performClick();
		BookActivity book = start(intro, BookActivity.class);
		book.findViewById(R.id.book).performClick();
		// An empty count is refused locally with the book_count_ toast and no result dialog.
		assertEquals(book.getString(R.string.book_count_), ShadowToast.getTextOfLatestToast());
		assertNull(resultDialog());
		((EditText) book.findViewById(R.id.book_count)).setText("0");
		// A count of "0" passes the local check; the server refuses it and the failure dialog
		// shows the server's message.
		book.findViewById(R.id.book).performClick();
		waitFor(() -> resultDialog() != null);
		Dialog result = resultDialog();
		assertEquals(book.getString(R.string.book_fail), text(result.getWindow().getDecorView(), R.id.titlestr));
		assertEquals("请填写正确的预订数量", text(result.getWindow().getDecorView(), R.id.msg));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The product channel as the More screen opens it. The More screen is started with the Intent
	 * the main screen builds for its More tab (the channel list read from raw/info); the main
	 * screen itself is left out, as its news pictures are still loading in the background then.
	 */
	private static MoreSunActivity productChannel() {
		// View id 6 on the More screen is the product channel's entry.
		MoreActivity more = openMore();
		more.findViewById(6).performClick();
		MoreSunActivity page = start(more, MoreSunActivity.class);
		// Waits until the top list holds every top-level category and at least one row with a text
		// view has been laid out.
		waitFor(() -> page.findViewById(R.id.listview) != null
				&& ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount() == categories("").size()
				&& page.findViewById(R.id.text) != null);
		return page;
	}

	/** The product screen for a product of the leaf with most products, as SubProductCategory opens it. */
	private static ProductIntro openProduct(int position) {
		MoreSunActivity page = productChannel();
		List<Map<String, String>> top = categories("");
		Map<String, String> parent = withChildren(top);
		((ListView) page.findViewById(R.id.listview)).performItemClick(null, top.indexOf(parent), 0);
		SubProductCategory sub = start(page, SubProductCategory.class);
		List<Map<String, String>> children = categories(parent.get("id"));
		ListView cats = (ListView) sub.findViewById(R.id.listview);
		waitFor(() -> cats.getAdapter().getCount() == children.size());
		cats.performItemClick(null, children.indexOf(leafWithMostProducts()), 0);
		ListView prods = (ListView) sub.findViewById(R.id.product_list_view);
		// Waits for the first page before tapping, so position must be below 20.
		waitFor(() -> prods.getAdapter().getCount() == 21);
		prods.performItemClick(null, position, 0);
		return start(sub, ProductIntro.class);
	}

	/** BookActivity's result dialog, once shown. */
	private static Dialog resultDialog() {
		// Returns the first showing dialog that has a msg view, or null when none does.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.msg) != null) {
				return d;
			}
		}
		return null;
	}

	private static void assertShows(Activity intro, Map<String, String> p) {
		View root = intro.getWindow().getDecorView();
		assertEquals(p.get("name"), text(root, R.id.name));
		assertEquals(p.get("price"), text(root, R.id.price));
		assertEquals(p.get("intro"), text(root, R.id.content));
		assertEquals(p.get("remark"), text(root, R.id.remark));
	}

	private static Gallery gallery(Activity intro) {
		// The gallery is the first child of gallery_frame.
		return (Gallery) ((ViewGroup) intro.findViewById(R.id.gallery_frame)).getChildAt(0);
	}

	/** A quick finger swipe from fromX to toX; the clock then runs past the gallery's scroll animation. */
	private static void fling(View v, float fromX, float toX) {
		// Events start at the current uptime: one down, five moves 10 ms apart and an up at 50 ms;
		// for 300 to 10 the moves land at 242, 184, 126, 68 and 10.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 50, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
		// Advancing the clock by one second lets the gallery's scroll animation finish.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	/** The bitmap shown for the gallery's selected product, or null while it shows a resource. */
	private static Bitmap picture(Gallery gallery) {
		View item = gallery.getSelectedView();
		Drawable d = item == null ? null : ((ImageView) item.findViewById(R.id.img)).getDrawable();
		// A drawable made from a resource id above zero is the placeholder, so only a decoded
		// bitmap is returned.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0 ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static int drawable(View dot) {
		// The dot's resource id is compared with R.drawable.pointed or R.drawable.point.
		return shadowOf(((ImageView) dot).getDrawable()).getCreatedFromResId();
	}

	private static List<Map<String, String>> categories(String parent) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : data("product_categories")) {
			// A parent of "" marks a top-level category.
			if (c.get("parent").equals(parent)) {
				rows.add(c);
			}
		}
		return rows;
	}

	private static Map<String, String> withChildren(List<Map<String, String>> cats) {
		for (Map<String, String> c : cats) {
			if (!categories(c.get("id")).isEmpty()) {
				return c;
			}
		}
		// Fails the test when no category in the list has children.
		throw new AssertionError("no category with sub-categories");
	}

	private static Map<String, String> largest(List<Map<String, String>> cats) {
		// Starts at the first category and replaces it only on a strictly larger count, so ties
		// keep the earlier one; an empty list throws.
		Map<String, String> best = cats.get(0);
		for (Map<String, String> c : cats) {
			if (products(c.get("id")).size() > products(best.get("id")).size()) {
				best = c;
			}
		}
		return best;
	}

	private static Map<String, String> leafWithMostProducts() {
		// Takes the first top-level category with children and the child with most products, the
		// same one openProduct taps.
		return largest(categories(withChildren(categories("")).get("id")));
	}

	/** The products of a category and the categories below it, in the stand-in's order. */
	private static List<Map<String, String>> products(String category) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : data("products")) {
			String c = p.get("prod_cate");
			// Walks up the parent chain until it reaches category or the root "": a product in C
			// under B under A is kept for products("A") after C, B, A, and dropped for any
			// category off that chain.
			while (!c.isEmpty() && !c.equals(category)) {
				c = parentOf(c);
			}
			if (!c.isEmpty()) {
				rows.add(p);
			}
		}
		return rows;
	}

	private static String parentOf(String id) {
		for (Map<String, String> c : data("product_categories")) {
			if (c.get("id").equals(id)) {
				return c.get("parent");
			}
		}
		// An id with no row ends the walk as if at the root.
		return "";
	}
}
