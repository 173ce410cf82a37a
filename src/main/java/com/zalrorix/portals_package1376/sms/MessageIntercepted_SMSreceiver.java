package com.zalrorix.portals_package1376.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 短信拦截接收器。Nothing registers it yet; BaseActivity only unregisters it when set.
 */
public class MessageIntercepted_SMSreceiver extends BroadcastReceiver {
	/**
	 * Does nothing with the broadcast, so registering it would change no behaviour.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
