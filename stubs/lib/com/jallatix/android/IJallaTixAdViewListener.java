/*
 * Stand-in for the JallaTix ad SDK: callbacks of JallaTixAdBanner; each gets the banner.
 */
package com.jallatix.android;

public interface IJallaTixAdViewListener {

	void onJallaTixAdViewUpdate(Object adView);

	void onJallaTixAdViewShow(Object adView);

	void onJallaTixAdViewHide(Object adView);

	void onJallaTixAdViewError(Object adView);

	void onJallaTixAdViewClick(Object adView);
}
