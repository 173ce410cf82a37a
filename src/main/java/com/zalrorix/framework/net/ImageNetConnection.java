/*
 * Downloads a list of images on a background thread and reports each one to an
 * ImageNetResultInterface on the UI thread. doInBackground walks the id/URL rows in order. For
 * each row, checkURL splits the URL into scheme, host and path in shared fields, and net reads
 * those fields to fetch the bytes, trying up to three times. Each success goes through
 * publishProgress to onProgressUpdate and the success callback. The ids that failed are returned
 * to onPostExecute and sent to the fail callback.
 */
package com.zalrorix.framework.net;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.framework.log.Debug;
import com.zalrorix.portals_package1376.R;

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

public class ImageNetConnection extends AsyncTask<String, Object, String[]> {
	private String mainURL = "";
	private String subURL = "";
	/**
	 * Each row holds an image id at index 0 and its URL at index 1.
	 */
	private String [][] mImages = null;
	private ImageNetResultInterface nwri = null;
	private Context mContext = null;
	/**
	 * When true, a null result shows a dialog instead of calling the fail callback.
	 */
	private boolean isShowError = false;
	private final String NETSTYLE_ERROR = "error";// 无服务
	private final String NETSTYLE_NORMAL = "normal";// 正常网络
	private final String NETSTYLE_CMWAP = "cmwap";
	private String NetStyle = "";// 网络类型
	/**
	 * Host used in place of the real server on a cmwap network; the real host then goes in the
	 * X-Online-Host header.
	 */
	private String cmwap = "10.0.0.172";
	private final String HTTP_HEAD = "http://";
	private final int HTTP_HEAD_LENGTH = 7;
	private final String HTTPS_HEAD = "https://";
	/**
	 * Scheme of the current image, reset by checkURL for each URL and prepended by net when not on
	 * cmwap.
	 */
	private String head = HTTP_HEAD;

	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only ImageClass values from doInBackground reach the success callback, once per
		// downloaded image, on the UI thread.
		if(values[0] instanceof ImageClass){
			ImageClass ic = (ImageClass) values[0];
			nwri.imageNetResultSuccessInterface(ic.id, ic.bytes);
		}
	}
	public ImageNetConnection(String [][] images,ImageNetResultInterface back,Context context,boolean isShowError){
		mImages = images;
		nwri = back;
		mContext = context;
		this.isShowError = isShowError;
	}

	/**
	 * 根据URL返回服务器地址
	 * 
	 * @param url
	 */
	private void checkURL(String url) {
		if (null != url && !"".equals(url)) {
			head = HTTP_HEAD;
			if(url.length() > HTTP_HEAD_LENGTH){
				if(HTTP_HEAD.equals(url.substring(0, HTTP_HEAD_LENGTH))){
					
					url = url.substring(HTTP_HEAD_LENGTH,url.length());
				}else if(url.startsWith(HTTPS_HEAD)){
					head = HTTPS_HEAD;
					url = url.substring(HTTPS_HEAD.length());
				}
			}
			
			int poisition = url.indexOf("/");
			if(poisition == -1){
				poisition = url.length();
			}
			this.mainURL = url.substring(0, poisition);
			this.subURL = url.substring(poisition, url.length());
			
		}
	}

	/**
	 * 判断手机网络环境（有网 or 无网，有网后 cmwap or 正常网络）
	 */
	private void checkNet() {
		// NetStyle becomes error with no available active network, cmwap when a MOBILE network's
		// extra info contains "cmwap", and normal otherwise; net calls this before every attempt.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
		if (netWrokInfo == null      // 无网络
				|| !netWrokInfo.isAvailable()) {
			NetStyle = NETSTYLE_ERROR;
		} else {
			// 获取可用的网络
			if(netWrokInfo.getTypeName().indexOf("MOBILE") != -1// 有网
					&& netWrokInfo.getExtraInfo() != null
					&& netWrokInfo.getExtraInfo().indexOf("cmwap") != -1){
				NetStyle = NETSTYLE_CMWAP;// 移动有网
			}else{
				NetStyle = NETSTYLE_NORMAL;
			}
		}
	}
	protected void onPostExecute(String[] ids) {
		super.onPostExecute(ids);
		// A null result shows the dialog only when isShowError is set; any non-null array, empty
		// when every image loaded, goes to the fail callback.
		if(ids == null){
			if(isShowError){
				String message = mContext.getResources().getString(R.string.downloadimageerror);
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setMessage(message);
				dlg.setPositiveButton(R.string.ok, null);
				dlg.show();
			}else{
				nwri.imageNetResultFailInterface(ids);
			}
		}else{
			nwri.imageNetResultFailInterface(ids);
		}
	}
	protected String[] doInBackground(String... params) {
		ArrayList<String> errorids = new ArrayList<String>(3);
		// An attempt fails when net returns null or no bytes. Example: with three rows where only
		// the second fails all three tries, the result is an array holding just the second id.
		for(int i = 0;i<mImages.length;i++){
			// Must run before net, which reads the head, mainURL and subURL set here.
			checkURL(mImages[i][1]);
			byte [] bytes = net();//开始连接
			if(bytes == null || bytes.length == 0){//再次连接
				bytes = net();
				if(bytes == null || bytes.length == 0){//第三次次连接
					bytes = net();
				}
			}
			if(!(bytes == null || bytes.length == 0)){
				ImageClass ic = new ImageClass();
				ic.id = mImages[i][0];
				ic.bytes = bytes;
				publishProgress(ic);//返回数据
			}else{
				errorids.add(mImages[i][0]);
			}
		}
		
		String [] strs = new String[errorids.size()];
		errorids.toArray(strs);
		return strs;
	}
	/**
	 * Returns the whole response body, or null when any caught exception ends the attempt.
	 */
	private byte [] net(){
    	String sUrl = "";
		URL url = null;
		HttpURLConnection conn = null;
		BufferedWriter output = null;
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		 
        try {
        	checkNet();
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				sUrl = HTTP_HEAD + cmwap + subURL;
			} else {
				sUrl = head + mainURL + subURL;
			}
			
			Debug.out("image url = " + sUrl);
			url = new URL(sUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				conn.setRequestProperty("X-Online-Host", mainURL);
			}
			conn.setDoInput(true);
			conn.connect();
			int readCount;
			input = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[256];
			// Reads 256-byte chunks until read returns -1; an empty body gives an empty array,
			// which doInBackground counts as a failure.
			while ((readCount = input.read(buff)) >= 0) {
				baos.write(buff, 0, readCount);
			}
			return baos.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
            e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		} finally {
			// Runs whether the download returned or threw, so the streams are closed on both
			// paths.
			if (baos != null) {
				try {
					baos.close();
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
		
		return null;
    }
	
	/**
	 * Carries one id and its bytes from the background loop to onProgressUpdate.
	 */
	private class ImageClass{
		private String id = "";
		private byte[] bytes = null;
	}
}
