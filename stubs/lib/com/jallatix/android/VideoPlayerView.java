/*
 * Stand-in for the JallaTix ad SDK: the video view of the "vad" mode of JallaTixActivity, a
 * plain VideoView that holds a VideoPlayerListener bound to the activity.
 */
package com.jallatix.android;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {

	private VideoPlayerListener playerListener;

	public VideoPlayerView(Context context) {
		super(context);
	}

	/** null drops the listener and with it the reference to the activity. */
	public void setPlayerListener(VideoPlayerListener listener) {
		playerListener = listener;
	}

	public static class VideoPlayerListener {

		private final JallaTixActivity activity;

		public VideoPlayerListener(JallaTixActivity activity) {
			this.activity = activity;
		}
	}
}
