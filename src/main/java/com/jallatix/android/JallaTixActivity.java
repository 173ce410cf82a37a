/*
 * Hosts either a web page or a full-screen video ad, chosen by the intent's "type" extra. The two
 * web branches show a custom web view with a WebChromeHelper; only the default branch registers
 * the image "save" context menu, which hands the image URL to JallaTixApkService. The video branch
 * centres a VideoPlayerView over a bottom label that a Timer refreshes through the main-thread
 * handler. Pressing back before the clip ends pauses it and opens a confirmation dialog; seekTime
 * and dialogShowing carry that state through pause, resume and instance-state saves. A clean
 * completion pushes a tracking action, and onDestroy releases the player through
 * onVideoViewDestroy.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class JallaTixActivity extends Activity {
	
	/**
	 * Shared match-parent size used for the video branch's root layout.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * Static, so shared by every instance; reset to false when the video branch starts and on
	 * teardown.
	 */
	private static boolean isVideoReady = false;
	/**
	 * Static flag set by ErrorListener and read then cleared by CompletionListener, so one error
	 * suppresses the next completion report.
	 */
	static boolean isVideoError = false;
	static boolean isConfigChanged = false;
	
	/**
	 * TextView.setTextSize(float) takes scaled pixels, so the countdown is 16sp.
	 */
	private static int textSize = 16;

	private JallaTixWebView webView;
	private WebChromeHelper chromeHelper;
	
	private Dialog dialog;
	private RelativeLayout coverLayout;
	VideoPlayerView videoView;
	private TextView timeView = null;
	
	/**
	 * In the video branch this holds the "lpg" extra and is passed to the player as the video
	 * path.
	 */
	private String landingPageUrl = "";
	String token, customData, adId, adGroupId, publisherId;
	//视频总时长(单位:秒)
	private int totalSeconds = 0;
	//视频是否播放完毕
	private boolean hasCompleted = false;
	/**
	 * Playback position in milliseconds from getCurrentPosition, restored from "seek_time" after
	 * recreation.
	 */
	private int seekTime = 0;
	/**
	 * True from a back press during playback until a dialog button or cancel; onCreate uses it to
	 * decide between resuming at seekTime paused and restarting from 0.
	 */
	private boolean dialogShowing = false;
	private Timer progressTimer = null;
	
	/**
	 * Created on the main thread with the activity, so runnables posted from the Timer thread run
	 * where views may be touched.
	 */
	final Handler handler = new Handler();
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any setContentView call, which is why these
		// come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
		Intent intent = getIntent();
		// Callers must supply "type"; without it equals is called on null and onCreate throws.
		String type = intent.getStringExtra("type");
		if(type.equals("baidu")) {
			webView = new BaiduWebView(this, intent);
			chromeHelper = new WebChromeHelper(this);
			webView.setWebChromeClient(chromeHelper);
			setContentView(webView);
		} else if (type.equals("vad")) {
			// Recovers position and dialog state saved by onSaveInstanceState when the activity is
			// recreated.
			if (savedInstanceState != null) {
				seekTime = savedInstanceState.getInt("seek_time");
				dialogShowing = savedInstanceState.getBoolean("dialog_showing");
			}
			coverLayout = new RelativeLayout(this);
			coverLayout.setLayoutParams(COVER_SCREEN_PARAMS);
			setContentView(coverLayout);
			isVideoReady = false;
			landingPageUrl = intent.getStringExtra("lpg");
			publisherId = intent.getStringExtra("pid");
			adId = intent.getStringExtra("adid");
			adGroupId = intent.getStringExtra("adgroupid");
			token = intent.getStringExtra("token");
			// Optional; when absent customData stays null and the tracking code leaves it out.
			if (intent.hasExtra("customdata"))
				customData = intent.getStringExtra("customdata");
			coverLayout.removeAllViews();
			
			coverLayout.setBackgroundColor(Color.BLACK);
			if (videoView == null && timeView == null) {
				videoView = new VideoPlayerView(this);
				videoView.setOnPreparedListener(new PreparedListener());
				videoView.setMediaController(new MediaController(this));
				videoView.setOnCompletionListener(new CompletionListener());
				videoView.setOnErrorListener(new ErrorListener());
				videoView.setPlayerListener(new VideoPlayerView.VideoPlayerListener(this));
				
				videoView.setVideoPath(landingPageUrl);
				RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoView.setLayoutParams(videoParams);
				
				totalSeconds = videoView.getDuration()/1000;
				timeView = new TextView(this);
				timeView.setTextSize(textSize);
				timeView.setTypeface(Typeface.create("default", Typeface.BOLD), Typeface.BOLD);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				timeView.setLayoutParams(textParams);
			}
			
			videoView.requestFocus();
			// If the confirmation was up before recreation, the player only seeks so the user
			// decides whether playback continues.
			if (dialogShowing)
				videoView.seekTo(seekTime);
			else {
				videoView.seekTo(0);
				videoView.start();
			}
			// Cancels any earlier ticker so only one Timer posts updates.
			if (progressTimer != null)
				progressTimer.cancel();
			progressTimer = new Timer();
			// First tick after 500 ms, then every 100 ms, each posting updateTimeTask to the
			// handler.
			progressTimer.schedule(new ProgressTickTask(), 500, 100);
			coverLayout.addView(videoView);
			// Added after the video so the countdown label is drawn on top of it.
			coverLayout.addView(timeView);
		} else {
			webView = new DefaultWebView(this, intent);
			chromeHelper = new WebChromeHelper(this);
			webView.setWebChromeClient(chromeHelper);
			registerForContextMenu(webView);
			setContentView(webView);
		}
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    // Only web views get a menu, and only the default branch registers one.
	    if (v instanceof WebView) {
	        WebView webview = (WebView) v;
	        WebView.HitTestResult result = webview.getHitTestResult();
	        // Links, phone numbers and other hit types fall to the default case and get no items
	        // of their own.
	        if (result == null) {
	            return;
	        }
	        int type = result.getType();
	        // No menu for unknown hits or edit fields
	        if (type == WebView.HitTestResult.UNKNOWN_TYPE ||
	            type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
	            return;
	        }

	        String url = result.getExtra();

	        // Create the base menu
	        switch (type) {
	            case WebView.HitTestResult.IMAGE_TYPE:
	            	 if (type == WebView.HitTestResult.IMAGE_TYPE) {
	            		 // Setting the title of the context menu
	            		 menu.setHeaderTitle(url);
	            	 }
	            	 // The item starts JallaTixApkService with action 5 and the image URL as
	            	 // "lpg".
	            	 menu.add(0, 0, 0, "保存图片").setOnMenuItemClickListener(new ApkDownloadClickListener(this, url));
	                break;
	            default:
	                break;
	        }
	        super.onCreateContextMenu(menu, v, menuInfo);
	    }
	}
	
	final class ApkDownloadClickListener implements MenuItem.OnMenuItemClickListener {
		private final Activity activity;
		private final String extra;

		public ApkDownloadClickListener(Activity activity, String extra) {
			this.activity = activity;
			this.extra = extra;
		}

		@Override
		public final boolean onMenuItemClick(MenuItem item) {
			try {
				Intent intent = new Intent(activity, JallaTixApkService.class);
				Bundle extraData = new Bundle();
				extraData.putInt("action", 5);
				extraData.putString("lpg", extra);
				intent.putExtra("ExtraData", extraData);
				activity.startService(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
		
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a full-screen custom view from the chrome helper, then handles the
		// video, otherwise falls to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chromeHelper != null && chromeHelper.isCustomViewShowing()) {
				chromeHelper.onHideCustomView();
				return true;
			} else if (videoView != null) {
				//视频播放没有完成, 取消弹出Dialog
				if (!hasCompleted) {
					//获取当前播放时间
					seekTime = videoView.getCurrentPosition();
					//暂停视频
					videoView.pause();
					//显示Dialog
					dialogShowing = true;
					// dialogShowing is set before this call so onCreateDialog builds the dialog
					// instead of returning the cached one.
					showDialog(0);
					return true;
				//用户按返回键退出
				} else if (videoView.isPlaying()) {
					videoView.stopPlayback();
					videoView.clearFocus();
					if (progressTimer != null)
						progressTimer.cancel();
					finish();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isConfigChanged = true;
	}
	
	/**
	 * 销毁视频播放控件
	 */
	protected final void onVideoViewDestroy() {
		// Stops the ticker first so no further ticks are queued while the views are released; any
		// exception here is swallowed.
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
				
			if (videoView != null) {
				videoView.destroyDrawingCache();
				videoView.setPlayerListener(null);
				videoView = null;
			}
			if (timeView != null) {
				timeView.destroyDrawingCache();
				timeView = null;
			}
			// Resets the static flags so a later instance starts without a stale error.
			isVideoReady = false;
			isVideoError = false;
			if (coverLayout != null) {
				coverLayout.removeAllViews();
				coverLayout = null;
			}
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
		//暂停视频播放
		if (videoView != null && videoView.isPlaying()) {
			seekTime = videoView.getCurrentPosition();
			videoView.pause();
		}
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the video branch writes state; the web branches add nothing to the bundle.
		if (videoView != null) {
			seekTime = videoView.getCurrentPosition();
			outState.putBoolean("dialog_showing", dialogShowing);
			outState.putInt("seek_time", seekTime);
			if (videoView.isPlaying())
				videoView.pause();
		}
	}

	@Override
	protected final Dialog onCreateDialog(int id) {
		// Without a pending back press this returns the last built dialog, which may be null.
		if(!dialogShowing){
			return this.dialog;
		}
			
		switch(id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
			.setTitle("取消播放?").setMessage("视频未播放完毕,是否要取消播放视频?")
			//"继续播放"按钮
			.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					videoView.seekTo(seekTime);
					videoView.requestFocus();
					videoView.start();
					dialogShowing = false;
				}
			})
			//"不再播放"按钮
			.setPositiveButton("不再播放", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					videoView.stopPlayback();
					videoView.clearFocus();
					finish();
				}
			}).create();
			//取消Dialog时,设置回到"继续播放"状态
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					videoView.seekTo(seekTime);
					videoView.requestFocus();
					videoView.start();
					dialogShowing = false;
				}
			});
			dialog.show();
			dialogShowing = true;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Runs after the framework teardown so the player, timer and layout are always released.
		onVideoViewDestroy();
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		// A zero seekTime means nothing was saved, so a fresh start is left alone; for example a
		// saved 12000 ms seeks to 12 s and plays unless the confirmation dialog is visible.
		if (videoView != null && seekTime > 0) {
			videoView.seekTo(seekTime);
			if (!dialogShowing || dialog == null || !dialog.isShowing())
				videoView.start();
		}
	}
	
	final class PreparedListener implements MediaPlayer.OnPreparedListener {
		
		@Override
		public final void onPrepared(MediaPlayer mp) {
		}
	}
	
	final class ErrorListener implements MediaPlayer.OnErrorListener {
		
		private JallaTixActivity activity;
		
		public ErrorListener() {
			super();
			this.activity = JallaTixActivity.this;
		}

		@Override
		public final boolean onError(MediaPlayer mp, int what, int extra) {
			// Marks the clip finished so back exits, and stops the ticker; returning false makes
			// MediaPlayer call the completion listener, which then skips the report because
			// isVideoError is set.
			isVideoError = true;
			hasCompleted = true;
			if (progressTimer != null)
				progressTimer.cancel();
			return false;
		}
	}
	
	final class CompletionListener implements MediaPlayer.OnCompletionListener {
		
		private JallaTixActivity activity;
		
		public CompletionListener() {
			super();
			this.activity = JallaTixActivity.this;
		}

		@Override
		public final void onCompletion(MediaPlayer mp) {
			
			if (!isVideoError) {
				// Whole seconds of duration; a clip shorter than 1000 ms gives 0 and sends no
				// report.
				int totalTimePlayed = activity.videoView.getDuration()/1000;
				//总播放时间大于0时, 记录播放时间
				if (totalTimePlayed != 0) {
					JallaTixAction action1 = new JallaTixAction();
					action1.params.putString("AdGroupID", activity.adGroupId);
					action1.params.putString("AdID", activity.adId);
					action1.params.putString("Token", activity.token);
					if (activity.customData != null)
						action1.params.putString("CustomData", activity.customData);
					//播放结束
					action1.params.putString("ve", "2");
					//播放时间
					action1.params.putString("ct", String.valueOf(activity.videoView.getCurrentPosition()/1000));
					//总时间
					action1.params.putString("wt", String.valueOf(totalTimePlayed));
					action1.params.putString("pid", activity.publisherId);
					//记录视频播放时间
					JallaTixTrackModule.getInstance().pushJallaTixAction(2009, action1);
					JallaTixAction action2 = new JallaTixAction();
					action2.params.putString("EventType", String.valueOf(2));
					action2.params.putString("Token", activity.token);
					action2.params.putString("AdID", activity.adId);
					action2.params.putString("AdGroupID", activity.adGroupId);
					action2.params.putString("Tag", "");
					if (activity.customData != null)
						action2.params.putString("CustomData", activity.customData);
					action2.params.putString("PublisherID", activity.publisherId);
				}
			}
			// Clears the error flag so the next completion is reported normally.
			isVideoError = false;
			hasCompleted = true;
		}
	}
	
	final class ProgressTickTask extends TimerTask {
		private JallaTixActivity activity;
		
		public ProgressTickTask() {
			super();
			this.activity = JallaTixActivity.this;
		}

		@Override
		public final void run() {
			// Runs on the Timer's own thread, so it only posts the label update to the main-thread
			// handler.
			handler.post(updateTimeTask);
		}
	}
	
	final Runnable updateTimeTask = new Runnable() {
		@Override
		public final void run() {
			if (timeView != null) {
				int timeRemaining = 0;
				if (videoView != null) {
					// Example: duration 30000 and position 12500 give 17500 / 1000 = 17, shown as
					// "17 秒"; negative results are clamped to 0.
					timeRemaining = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
					if (timeRemaining < 0)
						timeRemaining = 0;
				}
				timeView.setText(timeRemaining + " 秒");
			}
		}
	};
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Icons come from the app's assets; if any file fails to open, the items added so far
			// stay and the rest are skipped.
			menu.add(0, 0, 0, "后退").setIcon(Drawable.createFromStream(getAssets().open("jallatix/back.png"), null));
			menu.add(0, 1, 0, "前进").setIcon(Drawable.createFromStream(getAssets().open("jallatix/foward.png"), null));
			menu.add(0, 2, 0, "关闭").setIcon(Drawable.createFromStream(getAssets().open("jallatix/close.png"), null));
			return super.onCreateOptionsMenu(menu);
		} catch (IOException e) {

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
		// Ids 0 to 2 match the back, forward and close items added in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 0:
			// The video mode has no web view: back and forward do nothing there.
			if (webView != null)
				webView.goBack();
			break;
		case 1:
			if (webView != null)
				webView.goForward();
			break;
		case 2:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
    }
}
