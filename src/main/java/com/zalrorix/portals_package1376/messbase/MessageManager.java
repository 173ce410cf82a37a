package com.zalrorix.portals_package1376.messbase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.messbase.message.DatabaseManager;
import com.zalrorix.portals_package1376.messbase.message.GetMessageInfo;
import com.zalrorix.portals_package1376.messbase.message.InstantMessage;
import com.zalrorix.portals_package1376.messbase.message.contact.MessageInfo;

import java.util.Vector;

public class MessageManager implements GetMessageInfo { 
	private InstantMessage mIM = null;
	private MediaPlayer mp = null;
	private ConnectivityManager mConnMgr;
	// 存储电话号码的文件名
	private String telNumFileName = "portals_package1376_user";
	// 传递本类的上下文
	private Activity activity = null;
	// 本次登录输入的电话号码
	private String inputTelNum = "";
	// 快速消息
	public static Vector<String[]> messages = new Vector<String[]>(3);

	public MessageManager(Activity activity) {
		pnr = new netStateReceiver();
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// on the application, so a push session opened from a screen that closes is still opened again
		activity.getApplicationContext().registerReceiver(pnr, filter);
		this.activity = activity;
		mp = MediaPlayer.create(activity, R.raw.sping);

	}

	public void unregisterReceiver() {
		// a push session opened here keeps its receiver after the screen is gone
		if (mIM == null) {
			this.activity.getApplicationContext().unregisterReceiver(pnr);
		}

	}

	/**
	 * 获取存储的电话号码
	 * 
	 * @throws Exception
	 */
	public String getTelNumInfo() throws Exception {
		return activity.getSharedPreferences(telNumFileName, Context.MODE_PRIVATE).getString("logintel", "");
	}

	@Override
	public void getMessageInfo_Login(String loginInfo) {
		if ("yes".equals(loginInfo)) {
			Constants.isLogIn = true;
			if (msgManagerView != null) {
				msgManagerView.Visible();
			}
		}
	}

	private netStateReceiver pnr = null;
	private IntentFilter filter = null;

	public class netStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo infoM = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device without a Wi-Fi or a mobile radio has no network info of that type.
			if ((info != null && info.isConnected()) || (infoM != null && infoM.isConnected())) {
				if (!"".equals(inputTelNum)) {
					if (mIM != null) {
						if (mIM.isConnectIM()) {
							mIM.leaveIM();
						}
						mIM.connectIM(inputTelNum, "");
					}
				}
			} else {
				if (mIM != null && mIM.isConnectIM()) {
					mIM.leaveIM();
				}
			}
		}
	}
	
	/**
	 * 保存消息到数据库
	 * @param messages
	 */
	private void saveMessageToDB(Vector messages) {
		String content;
		String[] contentParts;
		MessageInfo msg;
		for(int i = 0; i < messages.size(); i ++ ) {
			String[] message = (String[])messages.get(i);
			content = message[0];
			if("".equals(content)){
				continue;
			}
			msg = new MessageInfo();
			contentParts = content.split("###");
			if(contentParts.length == 2) {
				msg.setDatetime(contentParts[1]);
				msg.setContent(contentParts[0]);
				msg.setContent(contentParts[0]);
				msg.setImgUrl(message[1]);
				msg.setIsReaded("0");
			} else {
				msg.setContent(content);
				msg.setImgUrl(message[1]);
			}
			DatabaseManager myDBManager = new DatabaseManager(activity);
			myDBManager.saveMessage(msg);
			
		}
	}
	
	private void updateMessageNum(int num) {
		msgManagerView.Visible();
		msgManagerView.num(num);
	}

	/**
	 * 获取快速消息
	 */
	@Override
	public void getMessageInfo_GetMessage(Vector<String[]> messageVector) {
		synchronized (MessageManager.messages) {
			for (int i = 0; i < messageVector.size(); i++) {
				MessageManager.messages.add(messageVector.get(i));
			}
		}
		Constants.isReadMsg = false;
		saveMessageToDB(messageVector);
		updateMessageNum(messages.size());
		mp.start();
	}

	/**
	 * 登录快速消息服务
	 */
	public void InstantMessage(String loginTel) {
		String infoId = activity.getResources().getString(R.string.infoaddress);
		String appId = activity.getResources().getString(R.string.appid);
		mIM = new InstantMessage(this);
		inputTelNum = loginTel + infoId + appId;
		mIM.LoginIn(inputTelNum, "");
	}

	private static MsgManagerView msgManagerView = null;// static: the IM session started by LoginActivity updates the main screen
	
	public void setMsgManagerView(MsgManagerView msgManagerView) {
		this.msgManagerView = msgManagerView;
	}

	public MsgManagerView getMsgManagerView() {
		return msgManagerView;
	}

	
}
