/*
 * Robolectric tests of the ad SDK as the app uses it. The first test checks the main screen's
 * banner: its visibility on each channel follows that channel's ad_lable string, closing it hides
 * it on that channel only, and the circle tab retagged 5 opens LoginActivity until the user is
 * logged in. The second follows a banner click into JallaTixActivity's web page, its long-press
 * menu, options menu and full-screen view. The rest drive the video ad: the countdown, the
 * back-key dialog, and the play report sent to JallaTixTrackModule, or no report when the video
 * stops, fails or is too short. The @Before method resets login state and the pushed-action list,
 * which the report tests count on.
 */
package com.zalrorix.portals_package1376;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixActivity;
import com.jallatix.android.JallaTixApkService;
import com.jallatix.android.JallaTixTrackModule;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;

/** The ad SDK: the banner of the main screen, its landing page and the video ad. */
public class AdsTest extends PortalTestBase {

	/**
	 * The video path the Intent carries as lpg; the test expects the player to receive it
	 * unchanged.
	 */
	private static final String VIDEO = "http://ad-server.example/ad.mp4";

	@Before
	public void loggedOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		// The track module is a shared instance, so its pushed actions are cleared to let each
		// test count only its own reports.
		JallaTixTrackModule.getInstance().getPushedActions().clear();
	}

	@Test
	public void theBannerShowsWhereItsLabelSaysShowAndClosesForOneChannel() {
		PortalsActivity main = startMain();
		View banner = main.findViewById(R.id.bannerlayout);
		View tabs = main.findViewById(R.id.tabview);
		// it shows once the banner reports that it is shown
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		for (String channel : new String[] { "1", "2", "3", "4" }) {
			tabs.findViewWithTag(channel).performClick();
			// The channel is the failure message. A channel whose label reads "show" must show the
			// banner; any other label hides it.
			assertEquals(channel, shown(label(channel)), banner.getVisibility());
		}

		// closed on one channel, it stays closed there only
		tabs.findViewWithTag("2").performClick();
		main.findViewById(R.id.bannerclose).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// Back on channel 1 the banner shows again, and on 2 it is still gone, so the close is
		// remembered per channel.
		tabs.findViewWithTag("1").performClick();
		assertEquals(View.VISIBLE, banner.getVisibility());
		tabs.findViewWithTag("2").performClick();
		assertEquals(View.GONE, banner.getVisibility());

		// the circle (label "hide"): raw/info puts it under "more"; a tab retagged "5" stands for a
		// build that puts it among the tabs, opened after logging in
		tabs.findViewWithTag("1").performClick();
		View circle = tabs.findViewWithTag("4");
		circle.setTag("5");
		circle.performClick();
		// Logged out, the click starts LoginActivity instead of switching channels, so the banner
		// of channel 1 stays.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// logged in, as LoginActivity leaves it when it returns
		Constants.mobileNumber = data("users").get(0).get("username");
		Constants.isLogIn = true;
		// The result is CANCELED, yet the circle then opens, so the expectation rests on
		// Constants.isLogIn rather than on the result code.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals("hide", label("5"));
		assertEquals(View.GONE, banner.getVisibility());
		tabs.findViewWithTag("1").performClick();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// the channels' pages finish loading here, not in the next test
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void aBannerClickOpensTheLandingPage() throws IOException {
		PortalsActivity main = startMain();
		waitFor(() -> main.findViewById(R.id.bannerlayout).getVisibility() == View.VISIBLE);
		((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(JallaTixActivity.class.getName(), open.getComponent().getClassName());
		JallaTixActivity ad = Robolectric.buildActivity(JallaTixActivity.class, open).setup().get();
		WebView web = (WebView) content(ad);
		ShadowWebView page = shadowOf(web);
		// The system property jallatix.landing can replace the expected landing address.
		String landing = System.getProperty("jallatix.landing", "http://ad-server.example/landing.html");
		assertEquals(landing, page.getLastLoadedUrl());

		// the stand-in serves the page; a long press on a link offers nothing, on its picture "save"
		String html = get(landing);
		String img = first(html, "<img src=\"([^\"]+)\"");
		String link = first(html, "href=\"([^\"]+)\"");
		// A long press on a link must open no dialog, so the latest dialog stays the same object.
		Dialog before = ShadowDialog.getLatestDialog();
		page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
		ad.openContextMenu(web);
		assertSame(before, ShadowDialog.getLatestDialog());
		page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
		ad.openContextMenu(web);
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(img, menu.getTitle().toString());
		assertEquals("保存图片", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
		menu.clickOnItem(0);
		// Saving starts JallaTixApkService with an ExtraData bundle that names the image as lpg.
		Intent save = shadowOf(ad).getNextStartedService();
		assertEquals(JallaTixApkService.class.getName(), save.getComponent().getClassName());
		Bundle extra = save.getBundleExtra("ExtraData");
		assertEquals(5, extra.getInt("action"));
		assertEquals(img, extra.getString("lpg"));

		// the options menu: back and forward through the pages seen (the engine keeps them), close
		Menu options = optionsMenu(ad);
		assertEquals("[后退, 前进, 关闭]", titles(options));
		// Item ids 0, 1 and 2 are back, forward and close, in menu order. With two history
		// entries, back lands on the first and forward on the second.
		page.pushEntryToHistory(landing);
		page.pushEntryToHistory(link);
		options.performIdentifierAction(0, 0);
		assertEquals(landing, web.getUrl());
		options.performIdentifierAction(1, 0);
		assertEquals(link, web.getUrl());

		// a full-screen view of the page (e.g. its video) is closed by back before the screen
		View full = new View(ad);
		boolean[] hidden = { false };
		page.getWebChromeClient().onShowCustomView(full, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertNotNull(full.getParent());
		// Back first removes the full-screen view and reports it hidden without finishing; only
		// the close item then finishes the screen.
		back(ad);
		assertNull(full.getParent());
		assertTrue(hidden[0]);
		assertFalse(ad.isFinishing());
		options.performIdentifierAction(2, 0);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void theVideoAdCountsDownAsksOnBackAndReportsTheEnd() {
		// Built straight from videoAd(), without the main screen. Its content is a group holding
		// the VideoView at 0 and the countdown text at 1.
		JallaTixActivity ad = Robolectric.buildActivity(JallaTixActivity.class, videoAd()).setup().get();
		ViewGroup cover = (ViewGroup) content(ad);
		VideoView video = (VideoView) cover.getChildAt(0);
		TextView left = (TextView) cover.getChildAt(1);
		ShadowVideoView player = shadowOf(video);
		assertEquals(VIDEO, player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// a 30.5 s video, 12.4 s of it played
		player.setDuration(30500);
		// The countdown shows whole seconds left, truncated: 30500 ms reads 30, and after seeking
		// to 12400 the remaining 18100 ms read 18.
		waitFor(() -> "30 秒".equals(left.getText().toString()));
		video.seekTo(12400);
		waitFor(() -> "18 秒".equals(left.getText().toString()));

		// back before the end pauses and asks; "go on" resumes where it was
		back(ad);
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("取消播放?", shadowOf(ask).getTitle().toString());
		click(ask, DialogInterface.BUTTON_NEGATIVE, "继续播放");
		assertFalse(ask.isShowing());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Resuming keeps the position reached before back.
		assertEquals(12400, video.getCurrentPosition());

		// at the end the play report goes to the track module
		video.seekTo(30500);
		// The completion listener is called directly after seeking to the duration.
		player.getOnCompletionListener().onCompletion(null);
		List<Pair<Integer, JallaTixAction>> pushed = JallaTixTrackModule.getInstance().getPushedActions();
		assertEquals(1, pushed.size());
		assertEquals(2009, (int) pushed.get(0).first);
		Bundle report = pushed.get(0).second.params;
		Intent it = videoAd();
		// The report copies the Intent's group id, ad id, token and pid under its own key names.
		assertEquals(it.getStringExtra("adgroupid"), report.getString("AdGroupID"));
		assertEquals(it.getStringExtra("adid"), report.getString("AdID"));
		assertEquals(it.getStringExtra("token"), report.getString("Token"));
		assertEquals(it.getStringExtra("pid"), report.getString("pid"));
		assertEquals("2", report.getString("ve"));
		assertEquals("30", report.getString("ct"));
		assertEquals("30", report.getString("wt"));
		// Completing does not close the screen.
		assertFalse(ad.isFinishing());
	}

	@Test
	public void theVideoAdsMenuBackAndForwardLeaveTheVideoPlaying() {
		JallaTixActivity ad = Robolectric.buildActivity(JallaTixActivity.class, videoAd()).setup().get();
		VideoView video = (VideoView) ((ViewGroup) content(ad)).getChildAt(0);
		Menu options = optionsMenu(ad);
		assertEquals("[后退, 前进, 关闭]", titles(options));
		options.performIdentifierAction(0, 0);
		options.performIdentifierAction(1, 0);
		// Back and forward leave the video in its START state and the screen open.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertFalse(ad.isFinishing());
		options.performIdentifierAction(2, 0);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void aStoppedFailedOrEmptyVideoSendsNoReport() {
		// "stop" closes the screen
		JallaTixActivity ad = Robolectric.buildActivity(JallaTixActivity.class, videoAd()).setup().get();
		VideoView video = (VideoView) ((ViewGroup) content(ad)).getChildAt(0);
		shadowOf(video).setDuration(30000);
		video.seekTo(5000);
		back(ad);
		// The positive button stops the video and finishes the screen.
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE, "不再播放");
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertTrue(ad.isFinishing());

		// a video that fails ends without a report; back then closes the screen without asking
		ad = Robolectric.buildActivity(JallaTixActivity.class, videoAd()).setup().get();
		video = (VideoView) ((ViewGroup) content(ad)).getChildAt(0);
		shadowOf(video).setDuration(30000);
		// the player calls the completion listener after an error that its listener leaves unhandled
		assertFalse(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Dialog before = ShadowDialog.getLatestDialog();
		back(ad);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ad.isFinishing());

		// a video under a second long reports nothing either
		ad = Robolectric.buildActivity(JallaTixActivity.class, videoAd()).setup().get();
		video = (VideoView) ((ViewGroup) content(ad)).getChildAt(0);
		shadowOf(video).setDuration(900);
		shadowOf(video).getOnCompletionListener().onCompletion(null);

		// Counted after all three screens. Since @Before emptied the list, zero means none of them
		// reported.
		assertEquals(0, JallaTixTrackModule.getInstance().getPushedActions().size());
	}

	// ---------------------------------------------------------------- helpers

	private static String label(String channel) {
		// Reads the string resource named ad_lable plus the channel, e.g. ad_lable2 for channel
		// "2", from the app package.
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		return res.getString(res.getIdentifier("ad_lable" + channel, "string", RuntimeEnvironment.getApplication().getPackageName()));
	}

	private static int shown(String label) {
		// Only the exact label "show" expects a visible banner.
		return label.equals("show") ? View.VISIBLE : View.GONE;
	}

	/** A video ad's Intent, with the extras JallaTixActivity reads; the publisher is the app's. */
	private static Intent videoAd() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), JallaTixActivity.class);
		it.putExtra("type", "vad");
		it.putExtra("lpg", VIDEO);
		it.putExtra("pid", RuntimeEnvironment.getApplication().getString(R.string.jallatix_publishID));
		it.putExtra("adid", "501");
		it.putExtra("adgroupid", "50");
		it.putExtra("token", "t-501");
		return it;
	}

	private static View content(Activity a) {
		// The first child of android.R.id.content is the view the activity set as its content.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void back(Activity a) {
		// Both down and up are sent, as a real key press makes them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void click(AlertDialog dialog, int which, String text) {
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Running the main looper's queued work lets the button's effects, such as dismissal or
		// finishing, take place before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu as the menu key opens it. */
	private static Menu optionsMenu(Activity a) {
		View decor = a.getWindow().getDecorView();
		// Down and up on the decor view open the options menu, which the shadow then returns.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		return shadowOf(a).getOptionsMenu();
	}

	private static String titles(Menu menu) {
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle());
		}
		// List.toString gives the "[a, b, c]" form the tests compare against.
		return titles.toString();
	}

	private static String first(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// The pattern is the failure message when nothing matches; group 1 is the captured text.
		assertTrue(regex, m.find());
		return m.group(1);
	}
}
