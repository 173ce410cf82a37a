/*
 * Shows one screen holding a login form and a registration form, swapping which is visible, and
 * sends either one to the server as an asynchronous request. Both forms are checked locally first,
 * and the password is MD5-hashed before it goes into a LoginParser. A NetTask then runs against
 * the shared url, with the progress dialog open. The shared callback hands the LoginResult to
 * handleLogin, which uses isFromLogin to read it as a registration or a login reply. On success it
 * fills the static login state in Constants, calls handleFromLogin and finishes. A separate dialog
 * handles a forgotten password by composing a text message.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.utils.MD5Util;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.login.LoginParser;
import com.zalrorix.portals_package1376.login.LoginResult;
import com.zalrorix.portals_package1376.views.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {
	private EditText numberEdit;
	private EditText passwordEdit;
	private View login_frame;
	private View regist_frame;
	private View mMainView;// 根视图
	/**
	 * Read from resources in onCreate; login and registration requests both post to this same
	 * address.
	 */
	private String url = "";
	/**
	 * True exactly while the registration form is visible. It controls the back button, the back
	 * key and how handleLogin reads the server reply.
	 */
	private boolean isFromLogin = false;
	/**
	 * Created on the first request and reused after that; the back callback closes it whatever the
	 * reply is.
	 */
	private MyProgressDialog myProgressDialog;

	// 注册界面的控件
	private EditText registUserName;
	private EditText registNumberEdit;
	private EditText registPasswordEdit;

	private EditText verifypwd;// 确认密码

	/**
	 * Name of the private preferences file that setSharedPreferenceWithNameAndPwd writes to.
	 */
	private final String REMEMBERNAME = "portals_package1376_user";

	/**
	 * Read only after a successful login, to pick the flag that is stored along with the number
	 * and hashed password.
	 */
	private CheckBox checkBox;// 自动登录

	/**
	 * 登录，注册页面的点击事件监听器
	 */
	private OnClickListener clickInPW = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The login, register, forgot-password and in-register submit views all share this
			// listener, so the view id alone decides the action.
			switch (v.getId()) {

			case R.id.forget_pwd:
				forgetPwd();
				break;
			case R.id.regist_btn:
				switchToRegist();
				break;
			case R.id.login_btn:
				login();
				break;
			case R.id.regist_btn_inregist:
				regist();
				break;
			default:
				break;

			}
		}

	};

	/**
	 * 返回解析处理
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Any other entity type, or null, is ignored. The progress dialog below is still
			// closed, so a failed request does not leave it spinning.
			if (myBaseEntity != null && myBaseEntity instanceof LoginResult) {
				LoginResult entity = (LoginResult) myBaseEntity;
				handleLogin(entity);

			}
			myProgressDialog.closeProgressDialog();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is kept because the back button and the title are looked up through it rather
		// than through one of the two frames.
		mMainView = getLayoutInflater().inflate(R.layout.login, null);
		setContentView(mMainView);
		url = getString(R.string.loginurl);
		// Each frame has to be assigned before its init method runs, because those methods look up
		// their children inside the frame.
		login_frame = findViewById(R.id.login_frame);
		initLoginView();
		regist_frame = findViewById(R.id.regist_frame);
		initRegistView();

	}

	/**
	 * 初始化登录界面布局
	 */
	private void initLoginView() {
		Button back = (Button) mMainView.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the registration form, back returns to the login form instead of closing the
				// activity.
				if (isFromLogin) {
					switchToLogin();
				} else {
					finish();
				}
			}

		});
		((TextView) mMainView.findViewById(R.id.titlestr))
				.setText(getString(R.string.user_login));

		numberEdit = (EditText) login_frame.findViewById(R.id.login_number);
		numberEdit.setHintTextColor(getResources().getColor(
				R.color.pwhintfontcolor));
		passwordEdit = (EditText) login_frame.findViewById(R.id.login_password);
		passwordEdit.setHintTextColor(getResources().getColor(
				R.color.pwhintfontcolor));
		checkBox = (CheckBox) login_frame.findViewById(R.id.check);

		((Button) login_frame.findViewById(R.id.login_btn))
				.setOnClickListener(clickInPW);

		login_frame.findViewById(R.id.regist_btn).setOnClickListener(clickInPW);
		((TextView) login_frame.findViewById(R.id.forget_pwd))
				.setOnClickListener(clickInPW);

	}

	/**
	 * 初始化注册界面布局
	 */
	private void initRegistView() {

		registUserName = (EditText) regist_frame
				.findViewById(R.id.regist_username);
		registUserName.setHintTextColor(getResources().getColor(
				R.color.pwhintfontcolor));
		registNumberEdit = (EditText) regist_frame
				.findViewById(R.id.regist_number);
		registNumberEdit.setHintTextColor(getResources().getColor(
				R.color.pwhintfontcolor));
		registPasswordEdit = (EditText) regist_frame
				.findViewById(R.id.regist_password);
		registPasswordEdit.setHintTextColor(getResources().getColor(
				R.color.pwhintfontcolor));
		verifypwd = (EditText) regist_frame.findViewById(R.id.regist_password2);
		verifypwd.setHintTextColor(getResources().getColor(
				R.color.pwhintfontcolor));

		regist_frame.findViewById(R.id.regist_btn_inregist).setOnClickListener(
				clickInPW);

	}

	/**
	 * 忘记密码
	 */
	private void forgetPwd() {
		final View mView = getLayoutInflater().inflate(R.layout.forget_pwd,
				null);
		// The dialog is built fresh on each tap, so the fields start empty every time.
		final Dialog dlg = new Dialog(this, R.style.reset_pwd);
		final EditText pwd = (EditText) mView.findViewById(R.id.new_login_pass);
		final EditText confirmPwd = (EditText) mView
				.findViewById(R.id.new_login_pass2);
		final EditText userNameEdit = (EditText) mView.findViewById(R.id.username);
		Button mButton = (Button) mView.findViewById(R.id.ok);
		Button mCancel = (Button) mView.findViewById(R.id.cancel);

		mButton.setOnClickListener(new View.OnClickListener() {// 确定修改密码

					@Override
					public void onClick(View v) {

						String pwdString = pwd.getText().toString().trim();// 新密码
						String confirmPwdString = confirmPwd.getText().toString().trim();// 确认密码
						String userName = userNameEdit.getText().toString().trim();// 用户名
						if (userName.equals("")) {
							Toast.makeText(LoginActivity.this, "请填写用户名", Toast.LENGTH_SHORT)
									.show();
						} else if (pwdString.matches("^[A-Za-z0-9]{6,10}$")) {
							if (pwdString.equals(confirmPwdString)) {
								// With a new password of "abc123" and a username of "tom", the
								// body reads "moapp 1 abc123 : <id> : mh<id>_tom", where <id> is
								// the appenterpriseId string.
								String content = "moapp 1 "
										+ pwdString
										+ " : "
										+ getString(R.string.appenterpriseId)
										+ " : mh"
										+ getString(R.string.appenterpriseId)
										+ "_" + userName;// 发送短信的内容
								// Opens the system message composer prefilled with the fixed
								// address and body. The message is not sent from here, and the
								// dialog stays open behind it.
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.putExtra("address", "12114");
								intent.putExtra("sms_body", content);
								intent.setType("vnd.android-dir/mms-sms");
								startActivity(intent);
							} else {
								Toast.makeText(LoginActivity.this, "两次输入的密码不一致",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LoginActivity.this, "密码格式不正确", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		// 取消修改密码
		mCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Together with setCanceledOnTouchOutside below, this closes the dialog
						// without taking any other action.
						dlg.cancel();
					}
				});
		dlg.setContentView(mView);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * 切换到注册布局
	 */
	private void switchToRegist() {

		((TextView) mMainView.findViewById(R.id.titlestr))
				.setText(getString(R.string.user_regist));
		// Set before the frames are toggled, so that a reply arriving after this point is read as
		// a registration reply.
		isFromLogin = true;
		if (login_frame != null) {
			login_frame.setVisibility(View.GONE);
		}
		if (regist_frame != null) {
			regist_frame.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 切换到登录布局
	 */
	private void switchToLogin() {
		// Cleared here, so any later server reply is read as a login reply.
		isFromLogin = false;
		((TextView) mMainView.findViewById(R.id.titlestr))
				.setText(getString(R.string.login));
		if (login_frame != null) {
			login_frame.setVisibility(View.VISIBLE);
		}
		if (regist_frame != null) {
			regist_frame.setVisibility(View.GONE);
		}

	}

	/**
	 * 手机号码正则表达式匹配
	 * 
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 14, 15 or 18. For example "13812345678"
		// matches, while "17012345678" and "1381234567" do not.
		Pattern p = Pattern.compile("^(13[0-9]|14[0-9]|15[0-9]|18[0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	/**
	 * 登陆异步请求
	 */
	private void login() {

		String number = numberEdit.getText().toString().trim();
		// Both values are trimmed, so input made only of spaces counts as empty.
		if (("").equals(number)
				|| ("".equals(passwordEdit.getText().toString().trim()))) {
			Toast.makeText(this, R.string.enter_phone_password,
					Toast.LENGTH_SHORT).show();
		} else {
			String pass = passwordEdit.getText().toString().trim();
			// The trimmed password must be 6 to 15 characters long, so "12345" is rejected and
			// "123456" goes through.
			if (pass.length() < 6 || pass.length() > 15) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.passlengthlimitstr),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String appId = getString(R.string.appid);
			String infoId = getString(R.string.infoaddress);
			// Only the MD5 of the password is sent; "login" is the action string that sets this
			// request apart from registration.
			LoginParser baseParse = new LoginParser(number,
					MD5Util.StringToMD5(pass), infoId, appId, "login");
			// The reply comes back through the back field, which passes it to handleLogin.
			NetTask task = new NetTask(back, baseParse, this);
			if (myProgressDialog == null) {
				myProgressDialog = new MyProgressDialog(this,
						getString(R.string.loading));
			}
			// The task is handed to the dialog before it starts, so the dialog is showing for the
			// whole request.
			myProgressDialog.showProgressDialog(task);
			task.execute(url);
		}
	}

	/**
	 * 对用户名，和密码进行判断，并异步访问服务器进行注册
	 */
	private void regist() {
		String number = registNumberEdit.getText().toString().trim();
		String username = registUserName.getText().toString().trim();// 用户名
		String passWordstr = registPasswordEdit.getText().toString().trim();// 密码
		// The checks run in order and stop at the first failure: username present and no longer
		// than 10 characters, then number and password present, then a valid mobile number, then
		// password length, then a matching confirmation.
		if ("".equals(username)) {
			Toast.makeText(this, R.string.enter_phone_username,
					Toast.LENGTH_SHORT).show();
		} else if (username.length() > 10) {
			Toast.makeText(this, R.string.enter_phone_username2,
					Toast.LENGTH_SHORT).show();
		} else if (("").equals(number)
				|| ("".equals(registPasswordEdit.getText().toString().trim()))) {
			Toast.makeText(this, R.string.enter_phone_password,
					Toast.LENGTH_SHORT).show();
		} else {

			if (!isMobileNO(number)) {
				Toast.makeText(this, R.string.mobile_pre, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (passWordstr.length() < 6 || passWordstr.length() > 15) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.passlengthlimitstr),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// This compares the raw trimmed texts of the two password fields. Only the first
				// one is hashed and sent.
				if (!registPasswordEdit.getText().toString().trim()
						.equals(verifypwd.getText().toString().trim())) {
					Toast.makeText(this, R.string.two_pass_different,
							Toast.LENGTH_SHORT).show();
				} else {
					String appId = getString(R.string.appid);
					String infoId = getString(R.string.infoaddress);
					// This uses the constructor that also takes the username, with the action
					// "regist". The reply reaches the same handleLogin as a login reply does.
					LoginParser baseParse = new LoginParser(number, username,
							MD5Util.StringToMD5(passWordstr), infoId, appId,
							"regist");
					NetTask task = new NetTask(back, baseParse, this);
					if (myProgressDialog == null) {
						myProgressDialog = new MyProgressDialog(this,
								getString(R.string.loading));
					}
					myProgressDialog.showProgressDialog(task);
					task.execute(url);
				}
			}
		}
	}

	/**
	 * 处理登录或注册的返回结果
	 * 
	 * @param login
	 */
	private void handleLogin(LoginResult login) {
		String result = login.getResult();
		// A null result shows nothing. Any value the branches below do not list is also ignored
		// without a message.
		if (result != null && isFromLogin) {
			if (result.equals("true")) {
				// On registration success, the number and hashed password are read from the
				// registration fields. Nothing is written to preferences on this path.
				Constants.mobileNumber = registNumberEdit.getText().toString()
						.trim();
				Constants.password = MD5Util.StringToMD5(registPasswordEdit
						.getText().toString().trim());
				Constants.isLogIn = true;
				handleFromLogin();
				finish();
			} else if (result.equals("false")) {
				String message = getString(R.string.login_false);
				showDialog(message);
			} else if (result.equals("no")) {
				String message = getString(R.string.login_no);
				showDialog(message);
			}
		} else if (result != null) {
			if (result.equals("true")) {
				// The fields are read again at reply time, so edits made while the request was
				// running would end up in the stored values.
				String loginName = numberEdit.getText().toString().trim();
				String loginPass = MD5Util.StringToMD5(passwordEdit.getText()
						.toString().trim());
				Constants.mobileNumber = loginName;
				Constants.password = loginPass;
				Constants.isLogIn = true;
				// Both branches store the number and hashed password; only the isChecked flag
				// differs between them.
				if (checkBox.isChecked()) {
					// 记住用户名和密码
					setSharedPreferenceWithNameAndPwd(loginName, loginPass,
							true);
				} else {
					// 不记住用户名和密码
					setSharedPreferenceWithNameAndPwd(loginName, loginPass,
							false);
				}
				handleFromLogin();
				finish();
			} else if (result.equals("false")) {
				String message = getString(R.string.login_false);
				showDialog(message);
			} else if (result.equals("1")) {
				String message = getString(R.string.login_no_mobile);
				showDialog(message);
			} else if (result.equals("2")) {
				String message = getString(R.string.login_no_pass);
				showDialog(message);
			} else if (result.equals("3")) {
				String message = getString(R.string.login_pass_error);
				showDialog(message);
			}
		}

	}

	/**
	 * 对话框
	 * 
	 * @param message
	 */
	private void showDialog(String message) {
		// A null listener on the OK button means tapping it just closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.dialogtip)
				.setMessage(message).setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * 记住登录信息
	 * 
	 * @param logintel
	 * @param loginpwd
	 */
	@SuppressWarnings("deprecation")
	private void setSharedPreferenceWithNameAndPwd(String logintel,
			String loginpwd, boolean isChecked) {

		SharedPreferences sharedPreferences = getSharedPreferences(
				REMEMBERNAME, MODE_PRIVATE);
		// commit writes all three keys synchronously in a single step, replacing any values saved
		// before.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("logintel", logintel);
		editor.putString("loginpwd", loginpwd);
		editor.putBoolean("isChecked", isChecked);
		editor.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is intercepted, and only on the registration form; it
		// switches to the login form and consumes the key. Every other key goes to the superclass.
		if (event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromLogin) {
				switchToLogin();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
