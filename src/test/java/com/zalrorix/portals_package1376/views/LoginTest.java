/*
 * Drives the login screen, its register form, the forgotten-password dialog, the remembered login
 * at start-up and the log-out on the More screen through Robolectric. Assertions read toasts,
 * dialog messages, started intents, the static login fields in Constants and the saved
 * preferences. Each test begins from what the @Before method sets: logged out, no messages, and
 * true under "first" in the isFristRun preferences. Server replies arrive asynchronously, so the
 * tests poll with waitFor and then read the latest toast or alert dialog. Helpers at the end open
 * screens the way a tap on the main screen would, and fill the form fields.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.framework.utils.MD5Util;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.login.LoginManager;
import com.zalrorix.portals_package1376.login.LoginParser;
import com.zalrorix.portals_package1376.login.LoginResult;
import com.zalrorix.portals_package1376.messbase.MessageManager;
import com.zalrorix.portals_package1376.utils.Base64;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;

/** Log in, register, forgotten password, automatic login and log out. */
public class LoginTest extends PortalTestBase {

	/** lisi's password; users.tsv keeps only its MD5. */
	private static final String PASSWORD = "654321";

	/**
	 * The users row returned by user("lisi"), loaded again before each test; its mobile and
	 * password_md5 columns fill the forms and serve as the expected values.
	 */
	private Map<String, String> lisi;

	@Before
	public void loggedOutAfterTheGuide() {
		// Constants holds the login in static fields shared by every screen and every test, so
		// they are cleared here; without this, a login from an earlier test would carry into the
		// next one.
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		Constants.password = "";
		// The static message list is emptied for the same reason, so no message from an earlier
		// test is left over.
		MessageManager.messages.clear();
		// commit() writes synchronously, so the value is stored before the activities built in the
		// test read it.
		prefs("isFristRun").edit().putBoolean("first", true).commit();
		lisi = user("lisi");
	}

	@Test
	public void logInFromTheMainScreen() {
		// Checks the fixture first: the constant password must hash to the stored MD5, or every
		// login assertion below would fail because of the data rather than the code.
		assertEquals(lisi.get("password_md5"), MD5Util.StringToMD5(PASSWORD));
		PortalsActivity main = startLoggedOut();
		LoginActivity login = openLogin(main);
		assertEquals("用户登录", text(login, R.id.titlestr));
		type(login, R.id.login_number, lisi.get("mobile"));
		type(login, R.id.login_password, PASSWORD);
		((CheckBox) login.findViewById(R.id.check)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();

		// The login reply comes back asynchronously, so the test waits for the screen to finish
		// instead of asserting at once.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The main screen's swap from the login button to the message button is also awaited,
		// since it can happen after the login screen closes.
		waitFor(() -> main.findViewById(R.id.logoin).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());
		assertTrue(Constants.isLogIn);
		assertEquals(lisi.get("mobile"), Constants.mobileNumber);
		SharedPreferences remembered = prefs("portals_package1376_user");
		assertEquals(lisi.get("mobile"), remembered.getString("logintel", null));
		// Only the MD5 of the password is remembered, never the typed text.
		assertEquals(lisi.get("password_md5"), remembered.getString("loginpwd", null));
		assertTrue(remembered.getBoolean("isChecked", false));
	}

	@Test
	public void loginRefusals() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入手机号码和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_number, lisi.get("mobile"));
		// "12345" has 5 characters and "1234567890123456" has 16, one below and one above the 6 to
		// 15 range the toast names, so both bounds are tried.
		for (String tooShortOrLong : new String[] { "12345", "1234567890123456" }) {
			type(login, R.id.login_password, tooShortOrLong);
			login.findViewById(R.id.login_btn).performClick();
			assertEquals("密码长度应为6到15位", ShadowToast.getTextOfLatestToast());
		}
		// A correct number with a wrong password passes the local checks, and the refusal arrives
		// as the server's dialog rather than as a toast.
		type(login, R.id.login_password, PASSWORD + "0");
		assertEquals("密码不正确，请重新输入", replyTo(login, R.id.login_btn));
		// A well-formed number that is expected to be unregistered gets a different refusal from
		// the server.
		type(login, R.id.login_number, "13600000001");
		assertEquals("该手机号码尚未注册", replyTo(login, R.id.login_btn));
		// Neither refusal logs in or closes the login screen.
		assertFalse(Constants.isLogIn);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerLogsTheNewUserIn() {
		PortalsActivity main = startLoggedOut();
		LoginActivity login = openLogin(main);
		// The same activity switches to its register form; no other screen is started.
		login.findViewById(R.id.regist_btn).performClick();
		assertEquals("用户注册", text(login, R.id.titlestr));
		assertEquals(View.VISIBLE, login.findViewById(R.id.regist_frame).getVisibility());
		// The arguments are the name, the number, the password and its repeat.
		fill(login, "zhaoliu", "13600136000", "abc123", "abc123");
		login.findViewById(R.id.regist_btn_inregist).performClick();

		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Constants.isLogIn);
		// logged in under the number, as a login with it would be
		assertEquals("13600136000", Constants.mobileNumber);
		// The password is kept as its MD5, the same form a remembered login stores.
		assertEquals(MD5Util.StringToMD5("abc123"), Constants.password);
		waitFor(() -> main.findViewById(R.id.message).getVisibility() == View.VISIBLE);

		// the stand-in now knows the name
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.regist_btn).performClick();
		fill(again, "zhaoliu", "13600136001", "abc123", "abc123");
		// Registering the same name again with a different number is refused, which shows the
		// first registration reached the server.
		assertEquals("该用户名或手机号码已被注册", replyTo(again, R.id.regist_btn_inregist));
	}

	@Test
	public void registerRefusals() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_btn).performClick();
		// Each case refills all four fields and reads the toast, so the order of the checks shows:
		// an empty name is reported before the empty number and passwords.
		assertEquals("请输入用户名", refusal(login, "", "", "", ""));
		// "abcdefghijk" has 11 characters, one over the limit of 10 that the toast names.
		assertEquals("用户名不能超过10个字", refusal(login, "abcdefghijk", "", "", ""));
		assertEquals("请输入手机号码和密码", refusal(login, "xiaoming", "13600136002", "", ""));
		// A number beginning with 12 instead of 13 is refused even though both passwords are valid
		// and match.
		assertEquals("请输入正确的手机号码", refusal(login, "xiaoming", "12600136002", "abc123", "abc123"));
		assertEquals("密码长度应为6到15位", refusal(login, "xiaoming", "13600136002", "abc12", "abc12"));
		assertEquals("两次输入的密码不一致", refusal(login, "xiaoming", "13600136002", "abc123", "abc124"));
		// An existing user's name with a fresh number passes every local check and is refused by
		// the server's dialog.
		Map<String, String> zhangsan = user("zhangsan");
		fill(login, zhangsan.get("username"), "13600136002", "abc123", "abc123");
		assertEquals("该用户名或手机号码已被注册", replyTo(login, R.id.regist_btn_inregist));
		assertFalse(Constants.isLogIn);

		// back leaves the register form first
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_frame).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.regist_frame).getVisibility());
		// A back press on the register form does not close the activity.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordSendsTheSms() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		// The forgotten-password link opens a dialog, not a screen, so its fields are looked up on
		// the dialog itself.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.username)).setText("zhangsan");
		// "abc12" is too short, "abc_123" contains an underscore and "abcdefghijk" has 11
		// characters; each one gets the same format toast.
		for (String bad : new String[] { "abc12", "abc_123", "abcdefghijk" }) {
			((EditText) dialog.findViewById(R.id.new_login_pass)).setText(bad);
			((EditText) dialog.findViewById(R.id.new_login_pass2)).setText(bad);
			dialog.findViewById(R.id.ok).performClick();
			assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		}
		((EditText) dialog.findViewById(R.id.new_login_pass)).setText("abc123");
		((EditText) dialog.findViewById(R.id.new_login_pass2)).setText("abc124");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// No SMS intent is started while any check fails.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		((EditText) dialog.findViewById(R.id.new_login_pass2)).setText("abc123");
		dialog.findViewById(R.id.ok).performClick();
		// Valid input hands the request to the SMS app with a view intent instead of calling the
		// server.
		Intent sms = shadowOf(login).getNextStartedActivity();
		String company = portal("company_id");
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("12114", sms.getStringExtra("address"));
		// For a company id C, the expected body is "moapp 1 abc123 : C : mhC_zhangsan": the new
		// password, then the company id, then the user name prefixed with mh and C.
		assertEquals("moapp 1 abc123 : " + company + " : mh" + company + "_zhangsan", sms.getStringExtra("sms_body"));

		// Cancel only closes the dialog.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rememberedLoginLogsInWhileLoading() {
		// The remembered mobile, MD5 and ticked box are stored before the main screen is built, so
		// it starts logging in on its own.
		prefs("portals_package1376_user").edit().putString("logintel", lisi.get("mobile"))
				.putString("loginpwd", lisi.get("password_md5")).putBoolean("isChecked", true).commit();
		// The start time lets the test show below that the login ended before the 15-second mark.
		long start = System.currentTimeMillis();
		PortalsActivity main = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		// the reply may already have swapped the screens: look at the loading screen itself
		View loading = ReflectionHelpers.getField(main, "loadingView");
		// The progress bar shows while the remembered login is under way.
		assertEquals(View.VISIBLE, loading.findViewById(R.id.progressBar1).getVisibility());

		// The view with the login button is not found until loading has ended.
		waitFor(() -> main.findViewById(R.id.logoin) != null);
		assertTrue("the login broadcast, not the 15 s timer", System.currentTimeMillis() - start < 15000);
		assertTrue(Constants.isLogIn);
		assertEquals(lisi.get("mobile"), Constants.mobileNumber);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.logoin).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());
	}

	@Test
	public void aLoginKeptByTheLoginManagerHoldsNoPasswordAndStillLogsIn() {
		Application app = RuntimeEnvironment.getApplication();
		LoginManager kept = new LoginManager(app, 0);
		// saveUserInfo is given the plain password; the stored "password" value, once
		// Base64-decoded, must not contain it.
		kept.saveUserInfo(lisi.get("mobile"), PASSWORD, true, true);
		assertFalse(Base64.decode(prefs("db").getString("password", "")).contains(PASSWORD));

		// loadUserInfo returns the number and the value kept in place of the password; sending
		// those as a login still gets "true" from the server, so the kept value works for logging
		// in.
		String[] info = kept.loadUserInfo();
		LoginParser login = new LoginParser(info[0], info[1], app.getString(R.string.infoaddress), app.getString(R.string.appid), "login");
		assertEquals("true", ((LoginResult) login.parser(postXml(R.string.loginurl, login.getSendXML()))).getResult());
	}

	@Test
	public void logOutFromTheMoreScreen() {
		PortalsActivity main = startLoggedOut();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabview);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		MoreActivity logged = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		// Built from the intent the last tab started; while logged out, the log-out row is hidden.
		assertEquals("shown only when logged in", View.GONE, logged.findViewById(R.id.logoutlayout).getVisibility());

		// logged in by the remembered login, the main screen shows the message button
		prefs("portals_package1376_user").edit().putString("logintel", lisi.get("mobile"))
				.putString("loginpwd", lisi.get("password_md5")).putBoolean("isChecked", true).commit();
		// A second main screen logs in from the remembered preferences, and the test waits until
		// its message button shows.
		ActivityController<PortalsActivity> again = Robolectric.buildActivity(PortalsActivity.class).setup();
		waitFor(() -> again.get().findViewById(R.id.message) != null
				&& again.get().findViewById(R.id.message).getVisibility() == View.VISIBLE);
		// Paused here and resumed after the log-out, so the final checks see this screen as it
		// looks on coming back to it.
		again.pause();
		// Built again from the same intent now that the login is set, so the log-out row is
		// visible.
		MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		View logout = screen.findViewById(R.id.logoutlayout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录么？", shadowOf(confirm).getMessage().toString());
		// Only the positive button of the confirmation dialog logs out; the static login fields
		// are then emptied.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row is hidden once the log-out has finished, so its visibility is awaited.
		waitFor(() -> logout.getVisibility() == View.GONE);
		assertFalse(Constants.isLogIn);
		assertEquals("", Constants.mobileNumber);
		assertEquals("", Constants.password);

		// back on the main screen, the login button shows again
		again.resume();
		assertEquals(View.VISIBLE, again.get().findViewById(R.id.logoin).getVisibility());
		assertTrue(again.get().findViewById(R.id.message).getVisibility() != View.VISIBLE);
	}

	// ------------------------------------------------------------------ helpers

	/** The main screen, whose loading screen showed no login under way. */
	private static PortalsActivity startLoggedOut() {
		// With nothing remembered, the loading screen's progress bar is not visible, meaning no
		// login was started; the field is read by reflection because the main screen may already
		// have replaced that view.
		PortalsActivity main = startMain();
		View loading = ReflectionHelpers.getField(main, "loadingView");
		assertTrue(loading.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		return main;
	}

	/**
	 * Taps the main screen's login button, which must be visible, and builds LoginActivity from
	 * the intent it started, so the screen gets the extras the main screen sent.
	 */
	private static LoginActivity openLogin(PortalsActivity main) {
		View button = main.findViewById(R.id.logoin);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, it).setup().get();
	}

	/**
	 * Writes all four register fields; an empty string clears a value left over from the previous
	 * case on the same activity.
	 */
	private static void fill(LoginActivity login, String name, String number, String pass, String pass2) {
		type(login, R.id.regist_username, name);
		type(login, R.id.regist_number, number);
		type(login, R.id.regist_password, pass);
		type(login, R.id.regist_password2, pass2);
	}

	/** Fills the register form, taps register and returns the toast it gave. */
	private static String refusal(LoginActivity login, String name, String number, String pass, String pass2) {
		fill(login, name, number, pass, pass2);
		// The reset makes the method return null, rather than an earlier case's toast, when a tap
		// gives no toast.
		ShadowToast.reset();
		login.findViewById(R.id.regist_btn_inregist).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the button and returns the message of the dialog the server's reply brings. */
	private static String replyTo(LoginActivity login, int button) {
		// The reset keeps an earlier reply's dialog from being taken for this one.
		ShadowAlertDialog.reset();
		login.findViewById(button).performClick();
		// The progress dialog shown while the request runs is also an AlertDialog, so the wait
		// continues until the reply's dialog replaces it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/**
	 * Looks up a key in the portal table and returns its value column, for example company_id for
	 * the SMS body.
	 */
	private static String portal(String key) {
		return row("portal", "key", key).get("value");
	}
}
