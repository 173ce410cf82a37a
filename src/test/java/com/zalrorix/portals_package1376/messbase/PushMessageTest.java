package com.zalrorix.portals_package1376.messbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.messbase.message.DatabaseManager;
import com.zalrorix.portals_package1376.messbase.message.contact.MessageInfo;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;

/** Push messages: receiving, the message list and a message (issue 14). */
public class PushMessageTest extends PortalTestBase {

	@Before
	public void loggedOutAfterTheGuide() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		Constants.password = "";
		MessageManager.messages.clear();
		prefs("isFristRun").edit().putBoolean("first", true).commit();
		// the device can play the app's sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void aMessageArrivesAfterLoginAndAfterTheAutomaticLogin() throws IOException {
		// wangfang has no kept messages; the one queued here is kept by the stand-in
		Map<String, String> wangfang = user("wangfang");
		PortalsActivity main = startMain();
		main.findViewById(R.id.logoin).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) login.findViewById(R.id.login_number)).setText(wangfang.get("mobile"));
		((EditText) login.findViewById(R.id.login_password)).setText("111111");
		((CheckBox) login.findViewById(R.id.check)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		waitFor(() -> main.findViewById(R.id.message).getVisibility() == View.VISIBLE);
		TextView count = (TextView) main.findViewById(R.id.msgNum);
		assertTrue(count.getVisibility() != View.VISIBLE);

		// a message sent to the user reaches the open session
		assertEquals(200, send("uid=" + wangfang.get("username") + "&text=" + enc("展会门票开始预订") + "&date=" + enc("2023-01-05 10:00")));
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("1", count.getText().toString());
		MediaPlayer sound = ReflectionHelpers.getField(login.msgManager, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		List<MessageInfo> stored = new DatabaseManager(main).getListMsg(0, 0);
		assertEquals(1, stored.size());
		assertEquals("展会门票开始预订", stored.get(0).getContent());
		assertEquals("2023-01-05 10:00", stored.get(0).getDatetime());

		// the next start logs in by itself, and the push server sends the kept message once
		Constants.isLogIn = false;
		MessageManager.messages.clear();
		ActivityController<PortalsActivity> nextScreen = Robolectric.buildActivity(PortalsActivity.class).setup();
		PortalsActivity next = nextScreen.get();
		waitFor(() -> next.findViewById(R.id.msgNum) != null && next.findViewById(R.id.msgNum).getVisibility() == View.VISIBLE);
		idleFor(1500);
		assertEquals("1", ((TextView) next.findViewById(R.id.msgNum)).getText().toString());
		assertEquals(2, new DatabaseManager(next).getListMsg(0, 0).size());
		assertEquals(ShadowMediaPlayer.State.STARTED,
				shadowOf((MediaPlayer) ReflectionHelpers.getField(next.msgManager, "mp")).getState());

		// once the message list was open, the main screen shows no count
		next.findViewById(R.id.message).performClick();
		nextScreen.pause();
		Robolectric.buildActivity(MessageBrowser.class, shadowOf(next).getNextStartedActivity()).setup();
		nextScreen.resume();
		assertTrue(next.findViewById(R.id.msgNum).getVisibility() != View.VISIBLE);
	}

	@Test
	public void theMessageListShowsTheStoredMessagesNewestFirst() {
		List<Map<String, String>> kept = kept();
		MessageBrowser browser = openMessages(kept.size());
		assertTrue(Constants.isReadMsg);
		assertTrue(MessageManager.messages.isEmpty());
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		assertEquals(kept.size(), list.getAdapter().getCount());
		for (int i = 0; i < kept.size(); i++) {
			Map<String, String> m = kept.get(kept.size() - 1 - i);
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(m.get("text"), ((TextView) row.findViewById(R.id.content)).getText().toString());
			assertEquals(m.get("date"), ((TextView) row.findViewById(R.id.time)).getText().toString());
			ImageView pic = (ImageView) row.findViewById(R.id.msgImg);
			if (m.get("picture").isEmpty()) {
				assertEquals(View.GONE, pic.getVisibility());
			} else {
				// the thumbnail comes from the stand-in (the row shows a placeholder until it is kept)
				File thumb = new File(Environment.getExternalStorageDirectory(), "portalphoto/messagesmall/" + name(m.get("picture")));
				waitFor(thumb::isFile);
				int at = i;
				waitFor(() -> shadowOf(((ImageView) list.getAdapter().getView(at, null, list).findViewById(R.id.msgImg))
						.getDrawable()).getCreatedFromResId() != R.drawable.newsicon);
			}
		}

		// long press, confirm: the newest goes
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除 " + kept.get(kept.size() - 1).get("text"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == kept.size() - 1);
		assertEquals(kept.get(0).get("text"), new DatabaseManager(browser).getListMsg(0, 0).get(kept.size() - 2).getContent());

		// the menu deletes all
		RoboMenu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		assertEquals("全部删除", menu.getItem(0).getTitle().toString());
		browser.onOptionsItemSelected(menu.getItem(0));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new DatabaseManager(browser).getListMsg(0, 0).isEmpty());
	}

	@Test
	public void readingAMessageShowsTimeTextAndTheFullPicture() {
		List<Map<String, String>> kept = kept();
		MessageBrowser browser = openMessages(kept.size());
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		int position = 0;
		while (kept.get(kept.size() - 1 - position).get("picture").isEmpty()) {
			position++;
		}
		Map<String, String> m = kept.get(kept.size() - 1 - position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Intent it = shadowOf(browser).getNextStartedActivity();
		MessageBrowserInfo info = Robolectric.buildActivity(MessageBrowserInfo.class, it).setup().get();
		assertEquals(m.get("date"), ((TextView) info.findViewById(R.id.time)).getText().toString());
		assertEquals(m.get("text"), ((TextView) info.findViewById(R.id.text)).getText().toString());
		ImageView img = (ImageView) info.findViewById(R.id.img);
		String full = name(m.get("picture")).replace("small", "original");
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& new File(Environment.getExternalStorageDirectory(), "portalphoto/messagebig/" + full).isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "portalphoto/messagebig/" + name(m.get("picture"))).exists());
	}

	// ------------------------------------------------------------------ helpers

	/** zhangsan's kept messages (push.tsv), in the order the push server sends them. */
	private static List<Map<String, String>> kept() {
		return data("push").stream().filter(r -> r.get("user").equals("zhangsan")).collect(Collectors.toList());
	}

	/** Starts the app with zhangsan remembered; his kept messages arrive; taps the message button. */
	private static MessageBrowser openMessages(int expected) {
		Map<String, String> zhangsan = user("zhangsan");
		prefs("portals_package1376_user").edit().putString("logintel", zhangsan.get("username"))
				.putString("loginpwd", zhangsan.get("password_md5")).putBoolean("isChecked", true).commit();
		PortalsActivity main = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.msgNum) != null
				&& String.valueOf(expected).equals(((TextView) main.findViewById(R.id.msgNum)).getText().toString()));
		main.findViewById(R.id.message).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageBrowser.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(MessageBrowser.class, it).setup().get();
	}

	/** POST http://<stand-in>/push/send, as the portal's back office would. */
	private static int send(String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://portal-server.example/push/send").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String name(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
