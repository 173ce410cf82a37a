package com.zalrorix.portals_package1376;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.Db4oHelper;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.parse.channel.ChannelParse;
import com.zalrorix.portals_package1376.utils.Utils;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;

import stubserver.StubServer;

/** Host set-up for the app's tests (the stand-in servers run and the device is on Wi-Fi) and the helpers they share. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

	@BeforeClass
	public static void startStandIns() {
		StubServer.start();
	}

	@Before
	public void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance leaves the type name unset; this makes getTypeName() return "WIFI" as it
		// does for a real Wi-Fi connection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// This is set before every test, so every activity a test builds starts with an active
		// Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void waitFor(BooleanSupplier done) {
		// The limit is in wall-clock time because the work waited for runs on real threads: 20 s,
		// then the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Results posted by background tasks run only when the looper is idled; without this a
			// condition that depends on them never turns true.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The rows of one of the stand-in's data files, stubs/server/data/<table>.tsv, by column name. */
	public static List<Map<String, String>> data(String table) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] head = null;
		try {
			// The path is relative to the working directory. Lines starting with "#" and empty
			// lines are skipped, and the first remaining line is the header.
			for (String line : Files.readAllLines(Paths.get("stubs/server/data", table + ".tsv"), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.isEmpty()) {
					continue;
				}
				// The limit of -1 keeps trailing empty cells: "a\t\t" gives ["a", "", ""], where
				// split without it gives ["a"] and the last columns would be lost.
				String[] cells = line.split("\t", -1);
				if (head == null) {
					head = cells;
					continue;
				}
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < head.length; i++) {
					// Short lines are padded with "" so every row has every header key; cells
					// beyond the header are dropped.
					row.put(head[i], i < cells.length ? cells[i] : "");
				}
				rows.add(row);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return rows;
	}

	/** The main screen: PortalsActivity started, through the guide when it shows, until the tabs are up. */
	public static PortalsActivity startMain() {
		PortalsActivity main = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		// startBtn exists only while the guide shows; without the guide the tabs come up directly.
		if (main.findViewById(R.id.startBtn) != null) {
			main.findViewById(R.id.startBtn).performClick();
		}
		// The tabs count as up once the tab tagged "8" exists.
		waitFor(() -> tab(main, "8") != null);
		return main;
	}

	/** The main screen's tab of this section id (its tag), or null while the tabs are not up. */
	public static View tab(PortalsActivity main, String section) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabview);
		for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
			if (section.equals(tabs.getChildAt(i).getTag())) {
				return tabs.getChildAt(i);
			}
		}
		return null;
	}

	/** The main screen page's list once it has rows (an adapter), else null. */
	public static ListView list(PortalsActivity main) {
		View page = main.findViewById(R.id.view);
		View list = page == null ? null : page.findViewById(R.id.listview);
		// The list counts only once its adapter is set, so waitFor keeps running until rows can be
		// read.
		return list instanceof ListView && ((ListView) list).getAdapter() != null ? (ListView) list : null;
	}

	/** A new main screen, its tab of this section, and a tap on the row at this position: the screen the tap starts. */
	public static <T extends Activity> T openDetail(String section, int position, Class<T> screen) {
		PortalsActivity main = startMain();
		tab(main, section).performClick();
		waitFor(() -> list(main) != null);
		// This drops the intents started so far, so the intent read below is the one the tap
		// started.
		shadowOf(main).clearNextStartedActivities();
		list(main).performItemClick(null, position, position);
		// The activity is built from the intent the tap started, as the system would build it.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The channels of raw/info, as the main screen reads them. */
	public static ChannelList channels() {
		Context app = RuntimeEnvironment.getApplication();
		return (ChannelList) new ChannelParse(null).parser(Utils.inputStream2String(app.getResources().openRawResource(R.raw.info)));
	}

	/** The More screen as the main screen's last tab starts it: with the channels of raw/info. */
	public static MoreActivity openMore() {
		Context app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class).putExtra("mChannelList", channels())).setup().get();
	}

	/** The activity that from started last, started as the system would. */
	public static <T extends Activity> T start(Activity from, Class<T> type) {
		// This consumes the started intent, so a second call does not see it again; the class
		// check gives a clear failure instead of building the wrong screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The text of the TextView with this id below root. */
	public static String text(View root, int id) {
		// Fails with ClassCastException if the view is not a TextView, and with
		// NullPointerException if there is none.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id on the activity's screen. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A horizontal swipe over the view (dx < 0: to the left). */
	public static void fling(View v, int dx) {
		// All three events share the down time t, so they form one gesture. With dx = -300, x goes
		// 200, 50, -100 over 20 ms while y stays 50.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
	}

	/**
	 * Calls a method the page's JavaScript calls on an object the screen adds to the WebView, on a thread
	 * of its own as the WebView does, then runs what it posted to the main looper.
	 */
	public static void bridge(WebView web, String name, Object... args) throws Exception {
		Object target = shadowOf(web).getJavascriptInterface(name);
		for (Method m : target.getClass().getMethods()) {
			// Methods are matched by name and argument count only. Wrong argument types make
			// invoke fail, and that failure is rethrown below as an AssertionError.
			if (m.getName().equals("clickMethod") && m.getParameterCount() == args.length) {
				// getMethods returns only public methods, but the object's class itself may not be
				// public, and a call from here would then be refused with IllegalAccessException.
				m.setAccessible(true);
				Throwable[] failed = new Throwable[1];
				// The call runs on a thread of its own, as the WebView makes it, so code that
				// posts to the main thread is taken down that path and not run inline.
				Thread call = new Thread(() -> {
					try {
						m.invoke(target, args);
					} catch (Throwable e) {
						failed[0] = e;
					}
				});
				call.start();
				// The join comes first, so everything the call posted is already queued when the
				// looper is idled below; the join also makes failed[0] visible here.
				call.join();
				if (failed[0] != null) {
					throw new AssertionError(failed[0]);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no clickMethod on " + name);
	}

	/**
	 * A link to another page of the shown site opens in the view, a link to another site in the browser
	 * and leaves the view where it was.
	 */
	public static void linksToOtherSitesOpenInTheBrowser(Activity detail, WebView web, String otherPage) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, otherPage);
		assertEquals(otherPage, shadowOf(web).getLastLoadedUrl());
		shadowOf(detail).clearNextStartedActivities();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());
		assertEquals(otherPage, shadowOf(web).getLastLoadedUrl());
	}

	/** Runs the main looper for this long in real time (work on other threads goes on meanwhile). */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// This waits through waitFor so the main looper keeps running meanwhile. A wait of 20000
		// ms or more fails with "timed out".
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lets the main looper's clock run on by this much (what is posted for then runs). */
	public static void later(long millis) {
		// This advances the looper's own clock and runs what falls due. No real time passes,
		// unlike idleFor above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the steps while the network is down: every connection goes to a port that refuses it. */
	public static void offline(Runnable steps) {
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("stub.address"), 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			steps.run();
		} finally {
			// The default selector is JVM-wide, so it is put back even when a step fails;
			// otherwise later tests would stay offline.
			ProxySelector.setDefault(normal);
		}
	}

	/** The body the stand-in serves for a GET of the URL (a page, a picture); the reply must be 200. */
	public static byte[] bytes(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// A reply other than 200 fails here, before the body is read.
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The page the stand-in serves for a GET of the URL, as UTF-8 text. */
	public static String get(String url) {
		return new String(bytes(url), StandardCharsets.UTF_8);
	}

	/** Posts XML to an interface (a res string without scheme: mainurl3, mainurl4, loginurl) as the app's NetTask does; the reply. */
	public static String postXml(int address, String xml) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + RuntimeEnvironment.getApplication().getString(address)).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("content-type", "text/html");
			try (OutputStream out = c.getOutputStream()) {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
			}
			// A reply status of 400 or more makes getInputStream throw, and the test fails.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** How many of this process's open files are the file at this path (Linux: /proc/self/fd). */
	public static int openFiles(String path) {
		int n = 0;
		try {
			// fd links point at resolved paths, so the path is resolved too; a file that does not
			// exist fails the test.
			Path file = Paths.get(path).toRealPath();
			// listFiles returns null where /proc/self/fd does not exist, and the loop then throws
			// NullPointerException.
			for (File fd : new File("/proc/self/fd").listFiles()) {
				try {
					if (file.equals(Files.readSymbolicLink(fd.toPath()))) {
						n++;
					}
				} catch (IOException e) {
					// closed meanwhile
				}
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return n;
	}

	/** The app's shared preferences of this name. */
	public static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** Closes the db4o container (one for all kept classes), which outlives a test otherwise. */
	public static void closeDb() {
		new Db4oHelper<Object>(RuntimeEnvironment.getApplication(), Object.class).close();
	}

	/** Logged in as the app's login leaves it, as a user of users.tsv: the number typed, the password's MD5. */
	public static void logIn(String username) {
		Map<String, String> u = user(username);
		// These Constants fields are static, so the login lasts into later tests until one resets
		// them.
		Constants.mobileNumber = u.get("mobile");
		Constants.password = u.get("password_md5");
		Constants.isLogIn = true;
	}

	/** The rows of a data file with this value in the column, in file order. */
	public static List<Map<String, String>> rows(String table, String column, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : data(table)) {
			// A row without the column never matches; a null value throws NullPointerException.
			if (value.equals(r.get(column))) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** The first row of a data file with this value in the column. */
	public static Map<String, String> row(String table, String column, String value) {
		List<Map<String, String>> rows = rows(table, column, value);
		if (rows.isEmpty()) {
			throw new AssertionError(table + " " + value);
		}
		return rows.get(0);
	}

	/** The id of a section's default category in categories.tsv. */
	public static String defaultCategoryId(String section) {
		for (Map<String, String> c : rows("categories", "section", section)) {
			// Only the exact value "yes" counts, and the first such row in file order wins.
			if ("yes".equals(c.get("default"))) {
				return c.get("id");
			}
		}
		throw new AssertionError("no default category in section " + section);
	}

	/** The user of users.tsv with this username. */
	public static Map<String, String> user(String username) {
		return row("users", "username", username);
	}

	/** A user's nickname in users.tsv (the name itself for one not there). */
	public static String nick(String username) {
		List<Map<String, String>> u = rows("users", "username", username);
		return u.isEmpty() ? username : u.get(0).get("nickname");
	}

	/** A company's name in companies.tsv ("" for an unknown id). */
	public static String company(String id) {
		List<Map<String, String>> c = rows("companies", "id", id);
		return c.isEmpty() ? "" : c.get(0).get("name");
	}

	/** The rows as the stand-in lists them: newest date first, then lower id (a sorted copy). */
	public static List<Map<String, String>> newest(List<Map<String, String>> rows) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		// Dates compare as strings, so the order holds only while every date has the same
		// zero-padded form, such as "2023-01-05 10:00". The reversal covers the date alone, and
		// ties go to the lower id by number, so "9" comes before "10". A non-numeric id fails with
		// NumberFormatException.
		sorted.sort(Comparator.comparing((Map<String, String> r) -> r.get("date")).reversed()
				.thenComparing(r -> Integer.valueOf(r.get("id"))));
		return sorted;
	}
}
