package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.view.View;
import android.webkit.WebView;

import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreSunActivity;

/** The official site (channel 7): the section_url of raw/info in the page's WebView. */
public class OfficialSiteTest extends PortalTestBase {

	@Test
	public void viewTheOfficialSiteAndMoveAboutInIt() throws IOException {
		// the More screen, started with the Intent the main screen builds for its More tab
		MoreActivity more = openMore();
		// The More screen's row for channel 7 is looked up by the view id 7, the channel number.
		more.findViewById(7).performClick();
		MoreSunActivity sun = start(more, MoreSunActivity.class);
		WebView web = (WebView) sun.findViewById(R.id.wv);
		ShadowWebView page = shadowOf(web);
		String site = sectionUrl();
		assertEquals(site, page.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// the stand-in serves the page; a link on it opens in the same view
		String html = get(site);
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(link.find());
		String next = link.group(1);
		// A true return means the client loaded the link itself, which the next assertion checks.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, page.getLastLoadedUrl());

		// back, forward and refresh act on the view's history (which the real engine keeps)
		page.pushEntryToHistory(site);
		page.pushEntryToHistory(next);
		sun.findViewById(R.id.l).performClick();
		assertEquals(site, web.getUrl());
		sun.findViewById(R.id.l).performClick();
		// The second back click lands on the first entry, where there is nowhere left to go. So
		// goBack still counts one call.
		assertEquals(1, page.getGoBackInvocations());
		sun.findViewById(R.id.r).performClick();
		assertEquals(next, web.getUrl());
		sun.findViewById(R.id.r).performClick();
		assertEquals(1, page.getGoForwardInvocations());
		sun.findViewById(R.id.refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
	}

	@Test
	public void asAMainTabTheSearchButtonHidesAndClosingTheAdStaysClosed() {
		PortalsActivity main = startMain();
		// raw/info lists channel 7 after the first four, so no tab of this build is channel 7; a tab
		// retagged "7" stands for a build whose raw/info puts it among them, for which the main
		// screen takes channel 7's address as it builds the tabs
		Constants.official_website = sectionUrl();
		// Tag "4" is a tab that exists in this build; it is retagged so its click takes the
		// channel 7 path.
		View tab = main.findViewById(R.id.tabview).findViewWithTag("4");
		tab.setTag("7");
		tab.performClick();
		View search = main.findViewById(R.id.search);
		assertEquals(View.GONE, search.getVisibility());
		WebView web = (WebView) main.findViewById(R.id.view).findViewById(R.id.wv);
		assertNotNull(web);
		assertEquals(sectionUrl(), shadowOf(web).getLastLoadedUrl());
		View banner = main.findViewById(R.id.bannerlayout);
		// The banner appears asynchronously, so the test waits for it before closing it.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);

		main.findViewById(R.id.bannerclose).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tag).getVisibility());

		// other channels keep their ad and the search button; channel 7 stays without the ad
		main.findViewById(R.id.tabview).findViewWithTag("1").performClick();
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		tab.performClick();
		assertEquals(View.GONE, search.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(sectionUrl(), shadowOf(web).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- helpers

	/** Channel 7's section_url in raw/info. */
	private static String sectionUrl() {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.info)) {
			String info = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// DOTALL lets the lazy .*? run across line breaks, so this takes the first section_url
			// after channel 7's section_id. raw/info must therefore list that url after the id and
			// before any later entry's url.
			Matcher m = Pattern.compile("<section_id>7</section_id>.*?<section_url>(.*?)</section_url>", Pattern.DOTALL).matcher(info);
			assertTrue(m.find());
			return m.group(1);
		} catch (IOException e) {
			// This lets the helper be called without a throws clause; a read failure fails the
			// test.
			throw new AssertionError(e);
		}
	}
}
