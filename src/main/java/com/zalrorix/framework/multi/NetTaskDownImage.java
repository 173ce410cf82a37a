/*
 * Downloads a list of images one after another on a background thread, handing each bitmap to a
 * callback as it finishes and the failed ids at the end. doInBackground walks rows of {id, url},
 * and checkURL splits each url into the head, mainURL and subURL fields that net then reads, so
 * checkURL must run before net for each row. net checks connectivity, fetches the bytes and
 * decodes them, and is tried up to three times per row. Each result goes through publishProgress
 * to onProgressUpdate, and onPostExecute passes the failed ids to the fail callback.
 */
package com.zalrorix.framework.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 网络多图片下载 无序
 */
public class NetTaskDownImage extends AsyncTask<String, Object, String[]> {
	/**
	 * Pairs a row id with its downloaded bitmap, which is null when every attempt failed, so both
	 * values travel to onProgressUpdate as one progress value.
	 */
	private class ImageClass {
		private String id = "";
		private Bitmap bitmap = null;
	}

	/**
	 * 定义HTTP常量
	 */
	private final int HTTP_HEAD_LENGTH = 7;
	private final String HTTP_HEAD = "http://";
	private final String HTTPS_HEAD = "https://";
	/**
	 * Scheme used to rebuild the url in net; checkURL resets it to http for each non-empty url and
	 * switches it to https only when that prefix is found.
	 */
	private String head = HTTP_HEAD;

	/**
	 * Each row holds the id at index 0 and the url at index 1.
	 */
	private String[][] mImages = null;
	private String mainURL = "";
	private String subURL = "";

	private NetTaskDownImageResultInterface nwri = null;
	private Context mContext = null;
	/**
	 * 请求是否需要显示错误
	 */
	private boolean isShowError = false;

	/**
	 * 定义网络连接类型
	 */
	// 没有连接网络类型
	private String NetStyle = "";
	private final String NETSTYLE_ERROR = "error";
	// 联网正常网络类型
	private final String NETSTYLE_NORMAL = "normal";
	// 联网使用移动网类型
	private final String NETSTYLE_CMWAP = "cmwap";
	// 联网使用移动网代理
	private String cmwap = "10.0.0.172";

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Each processed row produces a progress value, so the success callback runs for failed
		// rows as well, with a null bitmap.
		if (values[0] instanceof ImageClass) {
			ImageClass ic = (ImageClass) values[0];
			nwri.netTaskDownImageSuccessInterface(ic.id, ic.bitmap);
		}
	}

	public NetTaskDownImage(String[][] images,
			NetTaskDownImageResultInterface back, Context context,
			boolean isShowError) {
		this.mImages = images;
		this.nwri = back;
		this.mContext = context;
		this.isShowError = isShowError;
	}

	private void checkURL(String url) {
		if (url == null || "".equals(url))
			return;
		// 过滤请求地址前缀
		head = HTTP_HEAD;
		// The length check keeps substring(0, 7) in range; a url with neither prefix keeps head as
		// http and is split as it stands.
		if (url.length() > HTTP_HEAD_LENGTH) {
			if (HTTP_HEAD.equals(url.substring(0, HTTP_HEAD_LENGTH))) {
				url = url.substring(HTTP_HEAD_LENGTH, url.length());
			} else if (url.startsWith(HTTPS_HEAD)) {
				head = HTTPS_HEAD;
				url = url.substring(HTTPS_HEAD.length());
			}
		}
		// The first slash separates host from path; with no slash, as in "a.com", the whole string
		// is the host and subURL becomes "".
		int poisition = url.indexOf("/");
		if (poisition == -1) {
			poisition = url.length();
		}
		mainURL = url.substring(0, poisition);
		subURL = url.substring(poisition, url.length());
	}

	/**
	 * 检查当前的网络类型
	 */
	private void checkNet() {
		// NetStyle is recomputed here before every attempt in net, so a network change between
		// retries is picked up.
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(mContext.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
		if (netWrokInfo == null || !netWrokInfo.isAvailable()) {
			NetStyle = NETSTYLE_ERROR;
		} else {
			/**
			 * 网络连接正常 需要判断联网的实际情况
			 */
			if ((netWrokInfo.getTypeName().indexOf("MOBILE") != -1)
					&& netWrokInfo.getExtraInfo() != null
					&& (netWrokInfo.getExtraInfo().indexOf(NETSTYLE_CMWAP) != -1)) {
				NetStyle = NETSTYLE_CMWAP;
			} else {
				NetStyle = NETSTYLE_NORMAL;
			}
		}
	}

	@Override
	protected void onPostExecute(String[] ids) {
		super.onPostExecute(ids);
		// doInBackground always returns an array, possibly empty, so the else branch runs, and the
		// fail callback gets an empty array when every image succeeded.
		if (ids == null) {
			if (!isShowError)
				nwri.netTaskDownImageFailInterface(ids);
		} else {
			nwri.netTaskDownImageFailInterface(ids);
		}
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Collects the ids whose bitmap was still null after all three attempts.
		ArrayList<String> errorids = new ArrayList<String>(3);
		for (int i = 0; i < mImages.length; i++) {
			// Each row is {id, url}: the url of this row is the one downloaded.
			checkURL(mImages[i][1]);
			// Up to three attempts in total, stopping at the first non-null bitmap.
			Bitmap bitmap = net();
			if (bitmap == null) {
				bitmap = net();// 再试一次
				if (bitmap == null) {
					bitmap = net();// 再试一次
				}
			}
			if (bitmap == null) {
				errorids.add(mImages[i][0]);
			}
			ImageClass ic = new ImageClass();
			ic.id = mImages[i][0];
			ic.bitmap = bitmap;
			// Delivered to onProgressUpdate on the UI thread while the loop goes on with the next
			// row.
			publishProgress(ic);
		}
		return errorids.toArray(new String[errorids.size()]);
	}

	private Bitmap net() {
		Bitmap resultBitmap = null;
		HttpURLConnection httpConnection = null;
		BufferedWriter output = null;
		InputStream input = null;
		ByteArrayOutputStream responseBuf = null;
		try {
			checkNet();
			String openurl;
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				openurl = HTTP_HEAD + cmwap + subURL;
			} else {
				openurl = head + mainURL + subURL;
			}
			URL url = new URL(openurl);
			httpConnection = (HttpURLConnection) url.openConnection();
			/**
			 * 如果联网使用移动网络，需要设置联网参数
			 */
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				httpConnection.setRequestProperty("X-Online-Host", mainURL);
			}
			httpConnection.setDoInput(true);
			httpConnection.connect();
			input = httpConnection.getInputStream();
			responseBuf = new ByteArrayOutputStream();
			byte[] ch = new byte[256];
			int len = 0;
			// Reads 256-byte chunks until read returns -1 at end of stream.
			while ((len = input.read(ch)) >= 0) {
				responseBuf.write(ch, 0, len);
			}
			byte[] temp = responseBuf.toByteArray();
			// decodeByteArray yields null for bytes that are not a decodable image, and
			// doInBackground counts that null as a failed attempt.
			resultBitmap = BitmapFactory
					.decodeByteArray(temp, 0, temp.length);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (responseBuf != null) {
				try {
					responseBuf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultBitmap;
	}
}
