/*
 * Stand-in for the JallaTix ad SDK: the download service. It downloads nothing; it keeps the
 * "ExtraData" bundle of the last start (e.g. action 5 = save image, lpg = its URL) in
 * lastExtraData and stops.
 */
package com.jallatix.android;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class JallaTixApkService extends Service {

	/** The "ExtraData" bundle of the most recent start, null before any. */
	public static Bundle lastExtraData = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			lastExtraData = intent.getBundleExtra("ExtraData");
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
