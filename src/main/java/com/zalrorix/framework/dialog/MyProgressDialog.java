package com.zalrorix.framework.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络等待提示框。The constructor only keeps the context and message, so it may run in field
 * initialisers before onCreate; the ProgressDialog is built on the first showProgressDialog.
 */
public class MyProgressDialog {
	private Context mContext = null;
	private String mMessage = "";
	private ProgressDialog mDialog = null;
	private AsyncTask<?, ?, ?> mTask = null;

	public MyProgressDialog(Context context, String message) {
		mContext = context;
		mMessage = message;
	}

	/**
	 * 显示提示框。Cancelling the dialog (back key) cancels the given task, if any.
	 */
	public void showProgressDialog(AsyncTask<?, ?, ?> task) {
		// Replaced on every call. The cancel listener below is built only once and reads this
		// field, so it always cancels the latest task.
		mTask = task;
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mMessage);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTask != null) {
						mTask.cancel(true);
					}
				}
			});
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 关闭提示框。May be called from any thread; does nothing when no dialog is showing.
	 */
	public void closeProgressDialog() {
		// Off the main thread, this call is posted to the main looper and returns at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
				}
			});
			return;
		}
		// Dropped so the dismissed dialog no longer holds the task.
		mTask = null;
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The window is already gone (activity finished).
			}
		}
	}
}
