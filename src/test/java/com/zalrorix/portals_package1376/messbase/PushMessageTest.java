package com.zalrorix.portals_package1376.messbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.messbase.message.DatabaseManager;
import com.zalrorix.portals_package1376.messbase.message.GetMessageInfo;
import com.zalrorix.portals_package1376.messbase.message.InstantMessage;
import com.zalrorix.portals_package1376.messbase.message.comm.CommThread;
import com.zalrorix.portals_package1376.messbase.message.contact.MessageInfo;
import com.zalrorix.portals_package1376.messbase.message.packet.InPacket;
import com.zalrorix.portals_package1376.messbase.message.packet.OutPacket;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;

import stubserver.StubServer;

/** Push messages: receiving, the message list and a message. */
public class PushMessageTest extends PortalTestBase {

	/**
	 * Constants' login fields and MessageManager.messages are static, so they are reset here and
	 * no test inherits an earlier test's login or pending messages.
	 */
	@Before
	public void loggedOutAfterTheGuide() throws IOException {
		StubServer.restorePush();
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		Constants.password = "";
		MessageManager.messages.clear();
		// Every test sees first=true in the isFristRun preferences, including tests that build
		// PortalsActivity directly rather than through startMain.
		prefs("isFristRun").edit().putBoolean("first", true).commit();
		// the device can play the app's sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void aMessageArrivesAfterLoginAndAfterTheAutomaticLogin() throws IOException {
		// wangfang has no kept messages; the one sent here reaches her open session
		Map<String, String> wangfang = user("wangfang");
		// wangfang logs in on the login screen rather than through remembered preferences. The
		// helper returns only after that screen finishes and the message button shows.
		PortalsActivity main = startMain();
		LoginActivity login = logInOnTheLoginScreen(main, wangfang).get();
		TextView count = (TextView) main.findViewById(R.id.msgNum);
		// No message has arrived yet, so the count view must not be visible before the send.
		assertTrue(count.getVisibility() != View.VISIBLE);

		// a message sent to the user reaches the open session
		assertEquals(200, send("uid=" + wangfang.get("username") + "&text=" + enc("展会门票开始预订") + "&date=" + enc("2023-01-05 10:00")));
		// The count changes only when the push result is posted to the main looper, which waitFor
		// keeps running.
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("1", count.getText().toString());
		// mp is the MediaPlayer of the login screen's msgManager. STARTED shows the arrival sound
		// played, which the media info provider set in @Before allows.
		MediaPlayer sound = ReflectionHelpers.getField(login.msgManager, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		// These tests read the whole stored list through getListMsg(0, 0). The date shows the
		// stored row takes the sent date field.
		List<MessageInfo> stored = new DatabaseManager(main).getListMsg(0, 0);
		assertEquals(1, stored.size());
		assertEquals("展会门票开始预订", stored.get(0).getContent());
		assertEquals("2023-01-05 10:00", stored.get(0).getDatetime());

		// the app ends, and its push session with it; the next start logs in by itself, and the message does not come again
		((InstantMessage) ReflectionHelpers.getField(login.msgManager, "mIM")).leaveIM();
		// isLogIn and the pending messages are cleared by hand so the new PortalsActivity must log
		// in again by itself and count from zero.
		Constants.isLogIn = false;
		MessageManager.messages.clear();
		ActivityController<PortalsActivity> nextScreen = Robolectric.buildActivity(PortalsActivity.class).setup();
		PortalsActivity next = nextScreen.get();
		waitFor(() -> next.findViewById(R.id.message) != null && next.findViewById(R.id.message).getVisibility() == View.VISIBLE);
		// 1.5 s of real time with the looper running gives a repeated delivery time to arrive. The
		// stored total staying at 1 shows the first message did not come again.
		idleFor(1500);
		assertEquals(1, new DatabaseManager(next).getListMsg(0, 0).size());
		assertEquals(200, send("uid=" + wangfang.get("username") + "&text=" + enc("展位分配结果已公布")));
		waitFor(() -> next.findViewById(R.id.msgNum).getVisibility() == View.VISIBLE);
		// The count is 1, not 2, because pending messages were cleared before the restart. The
		// database still holds both messages.
		assertEquals("1", ((TextView) next.findViewById(R.id.msgNum)).getText().toString());
		assertEquals(2, new DatabaseManager(next).getListMsg(0, 0).size());
		assertEquals(ShadowMediaPlayer.State.STARTED,
				shadowOf((MediaPlayer) ReflectionHelpers.getField(next.msgManager, "mp")).getState());

		// once the message list was open, the main screen shows no count
		next.findViewById(R.id.message).performClick();
		// Pausing and resuming the main screen around building MessageBrowser matches another
		// screen covering it. The resume is where the hidden count is checked.
		nextScreen.pause();
		Robolectric.buildActivity(MessageBrowser.class, shadowOf(next).getNextStartedActivity()).setup();
		nextScreen.resume();
		assertTrue(next.findViewById(R.id.msgNum).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aWifiOnlyDeviceLeavesThePushSessionWithoutWifiAndOpensItAgainWhenWifiReturns() throws IOException {
		// lisi is remembered and logs in by himself; a message sent to him shows that his session is open
		Map<String, String> lisi = remember("lisi");
		// There is no startMain and no login screen here. The remembered login makes this
		// PortalsActivity log in by itself, and the message being stored proves the session is
		// open.
		PortalsActivity main = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		assertEquals(200, send("uid=" + lisi.get("username") + "&text=" + enc("设备到货通知")));
		waitFor(() -> stored(main).contains("设备到货通知"));

		// the device has no mobile radio; Wi-Fi goes: the push session is left
		NetworkInfo wifi = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The Wi-Fi info captured just above is kept to restore later. Passing null leaves no
		// active network, no mobile network and a disconnected Wi-Fi entry, and then broadcasts
		// the change.
		wifi(main, null);
		assertFalse(((InstantMessage) ReflectionHelpers.getField(main.msgManager, "mIM")).isConnectIM());

		// Wi-Fi returns: the session is opened again and a new message reaches it
		Constants.isLogIn = false;
		// isLogIn was cleared just before, so the waitFor below passes only once the reconnect has
		// logged in again.
		wifi(main, wifi);
		waitFor(() -> Constants.isLogIn);
		assertEquals(200, send("uid=" + lisi.get("username") + "&text=" + enc("展位确认通知")));
		waitFor(() -> stored(main).contains("展位确认通知"));
	}

	@Test
	public void aSessionOpenedOnTheLoginScreenIsOpenedAgainWhenTheNetworkReturnsAfterTheScreenClosed() throws IOException {
		Map<String, String> wangfang = user("wangfang");
		PortalsActivity main = startMain();
		ActivityController<LoginActivity> screen = logInOnTheLoginScreen(main, wangfang);
		// The login screen is taken through pause, stop and destroy before the network drops, so
		// the reconnect cannot depend on that screen being alive. Its msgManager's InstantMessage
		// is still read afterwards.
		screen.pause().stop().destroy();
		InstantMessage session = ReflectionHelpers.getField(screen.get().msgManager, "mIM");
		NetworkInfo wifi = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		wifi(main, null);
		assertFalse(session.isConnectIM());
		Constants.isLogIn = false;
		// As in the Wi-Fi-only test, isLogIn is cleared before Wi-Fi returns so the waitFor below
		// shows a fresh login, and a new message proves the session works.
		wifi(main, wifi);
		waitFor(() -> Constants.isLogIn);
		assertEquals(200, send("uid=" + wangfang.get("username") + "&text=" + enc("参展商名录已发布")));
		waitFor(() -> stored(main).contains("参展商名录已发布"));
	}

	@Test
	public void keptMessagesArriveOnceNotAgainWhenTheSessionIsOpenedAgainOrAtTheNextStart() {
		// kept counts zhangsan's rows in push.tsv, which his automatic login receives.
		int kept = kept().size();
		remember("zhangsan");
		PortalsActivity main = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		waitFor(() -> stored(main).size() == kept);
		// A connectivity broadcast with the network unchanged, then a second start, both give the
		// session a chance to fetch the kept messages again. After both, plus 1.5 s, the total
		// must still equal kept.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Constants.isLogIn = false;
		PortalsActivity next = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		waitFor(() -> Constants.isLogIn);
		idleFor(1500);
		assertEquals(kept, stored(next).size());
	}

	@Test
	public void aRowBoundAfterTheFirstDownloadEndedStillGetsItsThumbnail() throws InterruptedException {
		// Saves one message for each kept row that has a picture. Its content is the picture's
		// file name, so each row's content text names the thumbnail file that row should get.
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		for (Map<String, String> m : kept()) {
			if (!m.get("picture").isEmpty()) {
				MessageInfo info = new MessageInfo();
				info.setContent(name(m.get("picture")));
				info.setDatetime(m.get("date"));
				info.setImgUrl(m.get("picture"));
				db.saveMessage(info);
			}
		}
		// the rows are bound one at a time, as a scrolled list binds them (no layout pass binds them all at once)
		MessageBrowser browser = Robolectric.buildActivity(MessageBrowser.class).create().get();
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		File dir = new File(Environment.getExternalStorageDirectory(), "portalphoto/messagesmall");
		// The first thumbnail file is polled by sleeping for up to 500 × 20 ms = 10 s without
		// running the main looper. That lets the download finish while its completion stays
		// unposted on the main thread.
		File first = new File(dir, text(list.getAdapter().getView(0, null, list), R.id.content));
		for (int i = 0; i < 500 && !first.isFile(); i++) {
			Thread.sleep(20);
		}
		// the download's loop has ended, and the main thread has not yet heard
		Thread.sleep(300);
		// RUNNING shows the adapter's multiDown task has not completed on the main thread yet.
		// Binding row 1 now checks its thumbnail is still downloaded, and waitFor then runs the
		// looper until the file exists.
		assertEquals(AsyncTask.Status.RUNNING, ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(list.getAdapter(), "multiDown")).getStatus());
		File second = new File(dir, text(list.getAdapter().getView(1, null, list), R.id.content));
		waitFor(second::isFile);
	}

	@Test
	public void theMessageListShowsTheStoredMessagesNewestFirst() {
		List<Map<String, String>> kept = kept();
		// openMessages returns only after the main screen's count equals kept.size(), so every
		// kept message is stored before the list opens.
		MessageBrowser browser = openMessages(kept.size());
		// Opening the list sets isReadMsg and empties the pending messages.
		assertTrue(Constants.isReadMsg);
		assertTrue(MessageManager.messages.isEmpty());
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		assertEquals(kept.size(), list.getAdapter().getCount());
		for (int i = 0; i < kept.size(); i++) {
			// Row i shows kept[size − 1 − i], reversing file order so the newest is first. For
			// example, with 4 kept rows, row 0 shows the fourth.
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
				// There are two waits: first for the file on external storage, then for a freshly
				// bound row whose drawable no longer comes from newsicon. at copies i because the
				// lambda needs an effectively final value.
				waitFor(thumb::isFile);
				int at = i;
				waitFor(() -> shadowOf(((ImageView) list.getAdapter().getView(at, null, list).findViewById(R.id.msgImg))
						.getDrawable()).getCreatedFromResId() != R.drawable.newsicon);
			}
		}

		// long press, confirm: the newest goes
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Position 0 is the newest message, kept's last row, so the confirmation names its text.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除 " + kept.get(kept.size() - 1).get("text"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == kept.size() - 1);
		// After the delete, size − 1 rows remain, newest first. Their last index, size − 2, must
		// hold the oldest kept message.
		assertEquals(kept.get(0).get("text"), new DatabaseManager(browser).getListMsg(0, 0).get(kept.size() - 2).getContent());

		// the menu deletes all
		RoboMenu menu = new RoboMenu(browser);
		// RoboMenu stands in for the options menu that the screen fills. Item 0 is the delete-all
		// entry, and the count is checked at once with no waiting.
		browser.onCreateOptionsMenu(menu);
		assertEquals("全部删除", menu.getItem(0).getTitle().toString());
		browser.onOptionsItemSelected(menu.getItem(0));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new DatabaseManager(browser).getListMsg(0, 0).isEmpty());
	}

	@Test
	public void aLongPressOnAMessageOnlyAsksToDeleteIt() {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		for (String text : new String[] { "欢迎使用行业门户客户端", "展位图已更新" }) {
			MessageInfo m = new MessageInfo();
			m.setContent(text);
			m.setDatetime("2022-12-29 08:00");
			m.setImgUrl("");
			db.saveMessage(m);
		}
		MessageBrowser browser = Robolectric.buildActivity(MessageBrowser.class).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		// An explicit measure and layout at 480 × 800 give the list child views with real bounds,
		// so the touch lands on row 0's centre.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper's clock advances past the tap timeout plus the long-press timeout plus
		// 100 ms while the finger is down. This fires the long press before UP.
		later(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// Both messages share one date. Row 0 shows the one saved second, and no activity may have
		// started from the same gesture.
		assertEquals("确定删除 展位图已更新", shadowOf(confirm).getMessage().toString());
		assertNull("the message did not open", shadowOf(browser).getNextStartedActivity());
	}

	@Test
	public void aPictureAddressWithoutAPathFailsAloneAndTheOtherPicturesArrive() {
		String picture = kept().stream().filter(m -> !m.get("picture").isEmpty()).findFirst().get().get("picture");
		FileManager files = new FileManager("portalphoto/messagesmall");
		List<NetTask> tasks = new ArrayList<NetTask>();
		// The first task's URL is a host with no path, and the second is a real kept picture. Each
		// task's tag is the file name used in the checks below.
		tasks.add(new NewsImageBack("nopath.png", "http://portal-server.example", null, files));
		tasks.add(new NewsImageBack(name(picture), picture, null, files));
		List<Object> arrived = new ArrayList<Object>();
		List<Object> failed = new ArrayList<Object>();
		boolean[] over = { false };
		new MultiNetConnection(new MultiNetResultInterface() {
			@Override
			public void NetResultSuccessInterface(NetTask task) {
				arrived.add(task.getTag());
			}

			@Override
			public void NetResultOverInterface(List<NetTask> failNetTask) {
				for (NetTask t : failNetTask) {
					failed.add(t.getTag());
				}
				over[0] = true;
			}
		}, tasks, RuntimeEnvironment.getApplication()).execute("");
		waitFor(() -> over[0]);
		assertEquals(List.of(name(picture)), arrived);
		assertEquals(List.of("nopath.png"), failed);
	}

	@Test
	public void readingAMessageShowsTimeTextAndTheFullPicture() {
		List<Map<String, String>> kept = kept();
		MessageBrowser browser = openMessages(kept.size());
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		int position = 0;
		// This finds the first list position whose message has a picture, using the mapping from
		// position p to kept[size − 1 − p].
		while (kept.get(kept.size() - 1 - position).get("picture").isEmpty()) {
			position++;
		}
		Map<String, String> m = kept.get(kept.size() - 1 - position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Intent it = shadowOf(browser).getNextStartedActivity();
		// MessageBrowserInfo is built from the Intent the row click started, as the system would
		// start it.
		MessageBrowserInfo info = Robolectric.buildActivity(MessageBrowserInfo.class, it).setup().get();
		assertEquals(m.get("date"), ((TextView) info.findViewById(R.id.time)).getText().toString());
		assertEquals(m.get("text"), ((TextView) info.findViewById(R.id.text)).getText().toString());
		ImageView img = (ImageView) info.findViewById(R.id.img);
		// The full picture's file name is the thumbnail's name with "small" replaced by
		// "original", kept under messagebig. For example, a_small.jpg would become a_original.jpg.
		String full = name(m.get("picture")).replace("small", "original");
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& new File(Environment.getExternalStorageDirectory(), "portalphoto/messagebig/" + full).isFile());
		// No file with the thumbnail's name may appear in messagebig.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "portalphoto/messagebig/" + name(m.get("picture"))).exists());
	}

	@Test
	public void aPacketWhoseEndClosesAReadArrivesAndSoDoesTheNext() throws Exception {
		try (ServerSocket server = pushStandIn()) {
			List<InPacket> got = new ArrayList<InPacket>();
			// CommThread connects to the test's own port with a user id and an empty password. Its
			// first frame is read and dropped before any reply is written.
			CommThread comm = new CommThread(received(got, null), stubAddress(), server.getLocalPort(), "mh1376_lisi", "");
			comm.start();
			try (Socket s = server.accept()) {
				readFrame(s);
				OutputStream out = s.getOutputStream();
				// the first read ends right after the login reply's terminator; its extra "\n" comes later
				out.write("Cmd: Login\r\nUID: mh1376_lisi\r\nErr: 0\r\n.\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				// The 600 ms pause keeps the login frame's closing "\n" out of the first read.
				// That byte then arrives first in the next write, followed by a full Message
				// frame.
				Thread.sleep(600);
				out.write("\nCmd: Message\r\nUID: mh1376_lisi\r\nType: M\r\nCnt: aGk=\r\n.\r\n\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				// Packets reach got through the handler from received on the main looper, which
				// waitFor keeps running.
				waitFor(() -> got.size() == 2);
				assertEquals("Login", got.get(0).getCmd());
				assertEquals("0", got.get(0).getErr());
				assertEquals("Message", got.get(1).getCmd());
				assertEquals("aGk=", got.get(1).getCnt());
			} finally {
				comm.setStop();
			}
		}
	}

	@Test
	public void aLongPacketIsSentWhole() throws Exception {
		try (ServerSocket server = pushStandIn()) {
			CommThread comm = new CommThread(received(new ArrayList<InPacket>(), null), stubAddress(), server.getLocalPort(), "mh1376_lisi", "");
			comm.start();
			try (Socket s = server.accept()) {
				readFrame(s);
				// "展会" repeated 2000 times is 4000 characters, 12000 UTF-8 bytes and 16000 Base64
				// characters. The frame read back must hold every one of them for the decoded text
				// to match.
				String text = "展会".repeat(2000);
				OutPacket packet = new OutPacket();
				packet.setCmd("Message");
				packet.setUID("mh1376_lisi");
				packet.setCnt(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
				assertTrue(comm.send(packet));
				String frame = readFrame(s);
				// Cnt's value runs from just after "Cnt: " to the next CRLF in the frame.
				String cnt = frame.substring(frame.indexOf("Cnt: ") + 5, frame.indexOf("\r\n", frame.indexOf("Cnt: ")));
				assertEquals(text, new String(Base64.getDecoder().decode(cnt), StandardCharsets.UTF_8));
			} finally {
				comm.setStop();
			}
		}
	}

	@Test
	public void aClosedConnectionTakesNoMorePackets() throws Exception {
		try (ServerSocket server = pushStandIn()) {
			CommThread comm = new CommThread(received(new ArrayList<InPacket>(), null), stubAddress(), server.getLocalPort(), "mh1376_lisi", "");
			comm.start();
			// Closing the accepted socket right after the first frame ends the connection under
			// the thread.
			try (Socket s = server.accept()) {
				readFrame(s);
			}
			// The thread gets up to 5 s to end, and a send afterwards must return false.
			comm.join(5000);
			assertFalse(comm.isAlive());
			OutPacket packet = new OutPacket();
			packet.setCmd("Message");
			assertFalse(comm.send(packet));
		}
	}

	@Test
	public void aRefusedConnectionIsReportedAndTheThreadEnds() throws Exception {
		int port;
		// The port is taken and released at once, so the connection below is refused.
		try (ServerSocket gone = pushStandIn()) {
			port = gone.getLocalPort();
		}
		List<Integer> codes = new ArrayList<Integer>();
		CommThread comm = new CommThread(received(new ArrayList<InPacket>(), codes), stubAddress(), port, "mh1376_lisi", "");
		comm.start();
		try {
			// The test waits until the handler has received a message whose what is 3, then gives
			// the thread up to 5 s to end. setStop runs in finally either way.
			waitFor(() -> codes.contains(3));
			comm.join(5000);
			assertFalse(comm.isAlive());
		} finally {
			comm.setStop();
		}
	}

	@Test
	public void aPushServerThatCannotBeReachedEndsTheLoginWithNo() {
		String server = System.getProperty("push.server");
		// push.server points at a name in the reserved .invalid domain, which never resolves. The
		// old value is put back in finally.
		System.setProperty("push.server", "push-server.invalid");
		try {
			List<String> logins = new ArrayList<String>();
			InstantMessage im = new InstantMessage(new GetMessageInfo() {
				@Override
				public void getMessageInfo_GetMessage(Vector<String[]> messages) {
				}

				@Override
				public void getMessageInfo_Login(String isSuccess) {
					logins.add(isSuccess);
				}
			});
			im.LoginIn("mh1376_lisi", "");
			waitFor(() -> !logins.isEmpty());
			// The only login report from LoginIn must be "no".
			assertEquals(List.of("no"), logins);
		} finally {
			System.setProperty("push.server", server);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** zhangsan's kept messages (push.tsv), in the order the push server sends them. */
	private static List<Map<String, String>> kept() {
		// Rows are filtered to zhangsan and kept in push.tsv file order.
		return data("push").stream().filter(r -> r.get("user").equals("zhangsan")).collect(Collectors.toList());
	}

	/** Starts the app with zhangsan remembered; his kept messages arrive; taps the message button. */
	private static MessageBrowser openMessages(int expected) {
		remember("zhangsan");
		PortalsActivity main = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		// The wait continues until msgNum shows exactly the expected count; for example, expected
		// 3 waits for the text "3".
		waitFor(() -> main.findViewById(R.id.msgNum) != null
				&& String.valueOf(expected).equals(((TextView) main.findViewById(R.id.msgNum)).getText().toString()));
		main.findViewById(R.id.message).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageBrowser.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(MessageBrowser.class, it).setup().get();
	}

	/** The login screen from the main screen's login button: the user (password 111111) logs in there and it closes. */
	private static ActivityController<LoginActivity> logInOnTheLoginScreen(PortalsActivity main, Map<String, String> user) {
		// The login button's id is logoin. The next started Intent is turned into a set-up
		// LoginActivity controller.
		main.findViewById(R.id.logoin).performClick();
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.login_number)).setText(user.get("mobile"));
		((EditText) login.findViewById(R.id.login_password)).setText("111111");
		((CheckBox) login.findViewById(R.id.check)).setChecked(true);
		// Number, password and the remember box are all set before the tap, so the login is also
		// remembered.
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// The message button showing on the main screen marks the session as open, not just the
		// login screen closing.
		waitFor(() -> main.findViewById(R.id.message).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** Wi-Fi goes (null) or comes back on a device without a mobile radio, and the app hears of it. */
	private static void wifi(Context context, NetworkInfo wifi) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// A null mobile entry models a device without a mobile radio. When wifi is null, TYPE_WIFI
		// gets a DISCONNECTED NetworkInfo rather than null.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi != null ? wifi : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// idle delivers the CONNECTIVITY_ACTION broadcast to the app's receivers on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's login, remembered as the login screen keeps it: the app logs in by itself at start. */
	private static Map<String, String> remember(String username) {
		Map<String, String> u = user(username);
		// logintel is given the username column and loginpwd the stored MD5 password. isChecked
		// marks the login as remembered.
		prefs("portals_package1376_user").edit().putString("logintel", u.get("username"))
				.putString("loginpwd", u.get("password_md5")).putBoolean("isChecked", true).commit();
		return u;
	}

	/** POST http://<stand-in>/push/send, as the portal's back office would. */
	private static int send(String form) throws IOException {
		// The back office's send call posts a form with uid, text and an optional date, and only
		// the response code is read.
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
		// Encoding with UTF-8 lets the Chinese text survive as a form value.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String name(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The contents of the messages kept on the device. */
	private static List<String> stored(Context context) {
		return new DatabaseManager(context).getListMsg(0, 0).stream().map(MessageInfo::getContent).collect(Collectors.toList());
	}

	private static String stubAddress() {
		return System.getProperty("stub.address");
	}

	/** A push server of the test's own, on a free port of the stand-in's address. */
	private static ServerSocket pushStandIn() throws IOException {
		// Port 0 picks a free port, and a backlog of 1 covers the one CommThread connection.
		return new ServerSocket(0, 1, InetAddress.getByName(stubAddress()));
	}

	/** A handler on the main looper that keeps the packets (what 1) and the message codes it gets. */
	private static Handler received(List<InPacket> packets, List<Integer> codes) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// codes may be null when a test only wants packets. Every what is recorded, but
				// only what 1 carries an InPacket in obj.
				if (codes != null) {
					codes.add(msg.what);
				}
				if (msg.what == 1) {
					packets.add((InPacket) msg.obj);
				}
			}
		};
	}

	/** The next frame the app sent, up to its "." line and the extra "\n". */
	private static String readFrame(Socket s) throws IOException {
		// A 10 s read timeout makes a silent app fail the test instead of hanging it.
		s.setSoTimeout(10000);
		InputStream in = s.getInputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		String end = "";
		while (!end.equals("\r\n.\r\n\n")) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("closed after " + frame);
			}
			frame.write(b);
			// end keeps at most the last six characters read. The new string is end's last up to 5
			// characters plus the new byte, so it can equal the six-character terminator. Each
			// byte is cast to char alone, which works for the ASCII terminator, and the frame is
			// decoded as UTF-8 only at the end.
			end = (end + (char) b).substring(Math.max(0, end.length() - 5));
		}
		return frame.toString(StandardCharsets.UTF_8);
	}
}
