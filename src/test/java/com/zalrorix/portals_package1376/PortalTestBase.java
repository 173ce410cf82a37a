package com.zalrorix.portals_package1376;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import stubserver.StubServer;

/** Host set-up for the app's tests: the stand-in servers run and the device is on Wi-Fi. */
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
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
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
			for (String line : Files.readAllLines(Paths.get("stubs/server/data", table + ".tsv"), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.isEmpty()) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				if (head == null) {
					head = cells;
					continue;
				}
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < head.length; i++) {
					row.put(head[i], i < cells.length ? cells[i] : "");
				}
				rows.add(row);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return rows;
	}
}
