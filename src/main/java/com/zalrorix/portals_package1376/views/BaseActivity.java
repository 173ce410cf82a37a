/*
 * Base activity for the app's screens that creates a MessageManager in onCreate, and in onDestroy
 * unregisters it and any SMS receiver a subclass has set. Its login helpers read a saved phone
 * number and password from private preferences and send them through NetTask; the back callback
 * hands the result to handleLogin. On success handleLogin copies the saved values into the static
 * Constants fields, then shows a toast, sends a login broadcast and starts instant messaging. The
 * other known result codes each show a toast.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.login.LoginParser;
import com.zalrorix.portals_package1376.login.LoginResult;
import com.zalrorix.portals_package1376.messbase.MessageManager;
import com.zalrorix.portals_package1376.messbase.MsgManagerView;
import com.zalrorix.portals_package1376.sms.MessageIntercepted_SMSreceiver;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;

/**
 * 说明：SubBaseActivity父类
 */
public class BaseActivity extends Activity{
	/**
	 * Created in onCreate; handleFromLogin calls it, so login handling must not run before
	 * onCreate.
	 */
	public MessageManager msgManager= null;
	public MsgManagerView msgManagerView= null;
	private final String REMEMBERNAME = "portals_package1376_user";
	/**
	 * Left null here; a subclass that sets it gets it unregistered in onDestroy.
	 */
	public MessageIntercepted_SMSreceiver SMSreceiver = null;
	private MyProgressDialog myProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgManager = new MessageManager(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps subclasses that never set a receiver from calling
		// unregisterReceiver.
		if(SMSreceiver != null){
			unregisterReceiver(SMSreceiver);
		}
		if(msgManager != null){
			msgManager.unregisterReceiver();
		}
	}
	public void showLoginTipDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialogtip);
		// The positive button closes this tip and opens the login screen; the negative button has
		// a null listener, so it only dismisses the dialog.
		dialog.setMessage(R.string.pleaselogin).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					showInputPassWordDialog();
				}
			}).setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * 打开登陆界面
	 */
	public void showInputPassWordDialog(){
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}
	/**
	 * LoginActivity登陆后处理
	 */
	public void handleFromLogin(){
		Toast.makeText(this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
		sendBroadCast();
		// The id joins a prefix, the company id and the mobile number, e.g. companyId "12" and
		// mobileNumber "555" give "mh12_555"; Constants.mobileNumber must be set before this call.
		msgManager.InstantMessage("mh"+Constants.companyId+"_"+Constants.mobileNumber);
	}
	
	/**
	 * Null and non-LoginResult entities are ignored, so a failed request shows nothing to the
	 * user.
	 */
	private final NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null && myBaseEntity instanceof LoginResult) {
				LoginResult entity = (LoginResult) myBaseEntity;
				handleLogin(entity);
			}
		}

	};
	
	/**
	 * Returns true once the request has been started, not when login succeeds; it returns false
	 * when the remember flag is unset or building the request throws.
	 */
	public boolean autoLogin(){
		if(haveTelNum()){
			try{
				String number = getTelNumInfo();
				String pass = getTelNumPass();
				String appId = getString(R.string.appid);
				String infoId = getString(R.string.infoaddress);
				LoginParser baseParse = new LoginParser(number, pass, infoId, appId, "login");
				NetTask task = new NetTask(back, baseParse, this);
				String url = getString(R.string.loginurl);
				task.execute(url);
				return true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * The "isChecked" flag in the preferences file decides whether saved credentials are used; if
	 * the flag is absent the result is false.
	 */
	private boolean haveTelNum(){
		SharedPreferences preferences = getSharedPreferences(REMEMBERNAME, MODE_PRIVATE);
		return preferences.getBoolean("isChecked", false);
	}
	
	private String getTelNumInfo() throws Exception{
		SharedPreferences preferences = getSharedPreferences(REMEMBERNAME, MODE_PRIVATE);
		// Returns an empty string when no number has been saved.
		return preferences.getString("logintel", "");
	}
	
	private String getTelNumPass() throws Exception{
		SharedPreferences preferences = getSharedPreferences(REMEMBERNAME, MODE_PRIVATE);
		return preferences.getString("loginpwd", "");
	}
	
	/**
	 * Dispatches on the result string; a null result or an unlisted code does nothing.
	 */
	private void handleLogin(LoginResult login){
		String result = login.getResult();
		if (result != null) {
			if (result.equals("true")) {
				try {
					// The values come from the preferences, not from the LoginResult.
					Constants.mobileNumber = getTelNumInfo();
					Constants.password = getTelNumPass();
					Constants.isLogIn = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// handleFromLogin starts the push login (a second one here delivered every message twice)
				handleFromLogin();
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
	 * Shows a short toast rather than a dialog.
	 */
	private void showDialog(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	private void sendBroadCast(){
		Intent intent = new Intent();
		// Other components can react to a completed login through this action string.
		intent.setAction("cn.com.dns.login.broadcast");
		sendBroadcast(intent);
	}
}
