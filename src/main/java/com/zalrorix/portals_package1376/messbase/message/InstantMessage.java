/*
 * Client front end for a push connection. The constructor resets GlobalData and creates a Handler,
 * also registered as the main Handler, and LoginIn or connectIM start a CommThread that reports to
 * it. The Handler receives what 1 with an incoming InPacket, what 2 with an OutPacket to send, and
 * what 3 when the connection fails. Incoming Login packets become a yes or no callback, while
 * Message and Picture packets are Base64-decoded, passed to the callback and queued per user in
 * GlobalData. leaveIM stops the thread.
 */
package com.zalrorix.portals_package1376.messbase.message;

import android.os.Handler;
import android.os.Message;

import com.zalrorix.portals_package1376.messbase.message.comm.CommThread;
import com.zalrorix.portals_package1376.messbase.message.packet.InPacket;
import com.zalrorix.portals_package1376.messbase.message.packet.OutPacket;
import com.zalrorix.portals_package1376.messbase.message.util.Base64;

import java.util.Vector;

public class InstantMessage {

	private String mUserName = "";
	private String mPassWord = "";
	
	private GetMessageInfo mGMI = null;
	
	private Handler gHandler = null;
	private final String SERVER_IP = System.getProperty("push.server", "203.0.113.10");
	private final int SERVER_PORT = 9088;
	private CommThread gCommThread = null;
	
	/**
	 * One Vector is reused: it is cleared and refilled with a single [text, url] pair before each
	 * callback, so a listener that keeps the reference sees it change.
	 */
	private Vector<String[]> messages = new Vector<String[]>(3);

	public InstantMessage(GetMessageInfo gmi) {
		mGMI = gmi;
		initMessage();
	}

	private void initMessage() {
		GlobalData.initData();

		// The no-argument Handler binds to the Looper of the constructing thread, so callbacks run
		// on that thread and the object must be built on a thread that has a Looper.
		gHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					InPacket inPacket = (InPacket) msg.obj;
					handleRecvPacket(inPacket);
				} else if (msg.what == 2) {
					OutPacket outPacket = (OutPacket) msg.obj;
					handleSendPacket(outPacket);
				} else if (msg.what == 3) {
					// the comm thread could not connect or lost the connection
					mGMI.getMessageInfo_Login("no");
				}
			}
		};

		GlobalData.setMainHandler(gHandler);
	}
	
	public void LoginIn(String userName, String passWord) {
		GlobalData.setMyInfo(userName, passWord);
		startComm(userName, passWord);
	}
	
	public void connectIM(String userName, String passWord) {
		startComm(userName, passWord);
	}

	public boolean isConnectIM() {
		return (gCommThread != null && gCommThread.isAlive());
	}

	public void leaveIM() {
		stopComm();
	}

	private void handleSendPacket(OutPacket outPacket) {
		// Content is Base64-encoded here, on the Handler thread, before the packet enters the
		// CommThread send queue; with no thread, the packet is dropped.
		outPacket.setCnt(Base64.encode(outPacket.getCnt()));
		if (gCommThread != null) {
			gCommThread.send(outPacket);
		}
	}

	private void handleRecvPacket(InPacket inPacket) {
		if (inPacket.getCmd().equals("Login")) {
			// An Err of "0" means success; any other value is reported as "no".
			if (!inPacket.getErr().equals("0")) {
				mGMI.getMessageInfo_Login("no");
			} else {
				mGMI.getMessageInfo_Login("yes");
			}
		} else if (inPacket.getCmd().equals("Message")) {
			if (inPacket.getType().equals("M")) {
				String strUID = inPacket.getUID();
				if (strUID.equals("")) {
					return;
				}
				try {
					messages.clear();
					// Decoding errors are swallowed, which skips the callback, but the packet is
					// still queued below.
					inPacket.setCnt(Base64.decode(inPacket.getCnt()));
					inPacket.setCnt(inPacket.getCnt().replace("\r", ""));
					String[] message = { inPacket.getCnt().replace("\r", ""), "" };
					messages.add(message);
					mGMI.getMessageInfo_GetMessage(messages);
				} catch (Exception ex) {
				}
				GlobalData.addPacket(inPacket);
				// The per-user Handler gets an empty what 1 message, so it must fetch the packet
				// itself through GlobalData.getPacket.
				Handler handler = GlobalData.getHandler(strUID);
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		} else if (inPacket.getCmd().equals("Picture")) {
			if (inPacket.getType().equals("M")) {
				String strUID = inPacket.getUID();
				if (strUID.equals("")) {
					return;
				}
				try {
					messages.clear();
					inPacket.setCnt(Base64.decode(inPacket.getCnt()));
					inPacket.setCnt(inPacket.getCnt().replace("\r", ""));
					String[] message = { inPacket.getCnt().replace("\r", ""), inPacket.getUrl() };
					messages.add(message);
					mGMI.getMessageInfo_GetMessage(messages);
				} catch (Exception ex) {
				}
				GlobalData.addPacket(inPacket);
				Handler handler = GlobalData.getHandler(strUID);
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}
	}

	private void startComm(String strUID, String strPwd) {
		try {
			gCommThread = new CommThread(gHandler, SERVER_IP, SERVER_PORT,
					strUID, strPwd);
			gCommThread.start();
		} catch (Exception ex) {
		}
	}

	private void stopComm() {
		if (gCommThread != null) {
			try {
				gCommThread.setStop();
				// setStop only raises a flag, so the caller polls up to three times with 200 ms
				// sleeps, blocking for at most about 600 ms. It then interrupts the thread whether
				// or not the thread has ended.
				int nTimeCount = 0;
				// wait briefly for the thread to finish on its own
				while (true) {
					if (!gCommThread.isAlive()) {
						break;
					}

					Thread.sleep(200);
					nTimeCount++;
					if (nTimeCount > 2) {
						break;
					}
				}

				gCommThread.interrupt();
			} catch (Exception ex) {
			}

			gCommThread = null;
		}
	}
	
}
