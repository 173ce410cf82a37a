/*
 * Stand-in for the JallaTix ad SDK: the banner view. It fetches no ad; it shows a plain "AD"
 * placeholder, reports onJallaTixAdViewShow once attached to a window, and on a click reports
 * onJallaTixAdViewClick and opens JallaTixActivity (type "web") on the landing page named by
 * the system property jallatix.landing (default http://ad-server.example/landing.html).
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JallaTixAdBanner extends LinearLayout {

	private IJallaTixAdViewListener listener;
	private int refreshInterval;
	private int animeType;

	/** The last two arguments are passed null by the app and are not used. */
	public JallaTixAdBanner(Context context, String publisherId, Object extra1, Object extra2) {
		super(context);
		TextView placeholder = new TextView(context);
		placeholder.setText("AD");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.DKGRAY);
		placeholder.setGravity(Gravity.CENTER);
		addView(placeholder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLandingPage();
			}
		});
	}

	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.listener = listener;
	}

	public void setAdRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void setAnimeType(int type) {
		animeType = type;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onJallaTixAdViewShow(this);
		}
	}

	private void openLandingPage() {
		if (listener != null) {
			listener.onJallaTixAdViewClick(this);
		}
		Context context = getContext();
		Intent intent = new Intent(context, JallaTixActivity.class);
		intent.putExtra("type", "web");
		intent.putExtra("lpg", System.getProperty("jallatix.landing", "http://ad-server.example/landing.html"));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
