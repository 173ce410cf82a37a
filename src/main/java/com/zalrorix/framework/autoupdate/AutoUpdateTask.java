/*
 * Runs an update check in the background: it posts the parser's request XML to a URL and hands the
 * parsed reply, or an ErrorCode, to a callback on the UI thread. doInBackground splits the URL
 * into host and path, and net then picks a direct or proxied route from the current network state,
 * sends the body and reads the whole reply as UTF-8. net reports failures as error-code strings,
 * which doInBackground retries and then wraps in ErrorCode. checkURL and checkNet fill the host,
 * path and network-style fields before net reads them.
 */
package com.zalrorix.framework.autoupdate;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.entity.ErrorCode;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class AutoUpdateTask extends AsyncTask<String, String, BaseEntity> {

	private NetTaskResultInterface nwri = null;
	private AbstractBaseParser mBaseParse = null;
	private Activity mActivity = null;
	private boolean isAutoCheck = false;
	private final int HTTP_HEAD_LENGTH = 7;
	private final String HTTP_HEAD = "http://";
	public AutoUpdateTask(NetTaskResultInterface nwri,AbstractBaseParser base,Activity act,boolean isautocheck){
		this.nwri = nwri;
		mBaseParse = base;
		mActivity = act;
		isAutoCheck = isautocheck;
	}
	
	@Override
	protected void onPostExecute(BaseEntity result) {
		super.onPostExecute(result);
		// For a manual check, any network-failure ErrorCode is replaced by an ErrorCode with an
		// empty code; automatic checks pass the result on unchanged.
		if(!isAutoCheck){
			if(result instanceof ErrorCode && isException(((ErrorCode)result).getErrorCode())){
				nwri.netTaskResultInterface(new ErrorCode(""));
			}else{
				nwri.netTaskResultInterface(result);
			}
		}else{
				nwri.netTaskResultInterface(result);
		}
	}

	
	private final String NETSTYLE_ERROR = "error";
	private final String NETSTYLE_NORMAL = "normal";
	private final String NETSTYLE_CMWAP = "cmwap";
	private String NetStyle = "";
	private String mainURL = "";
	private String subURL = "";
	private String cmwap = "10.0.0.172";
	private void checkURL(String url){
		if(url != null && !"".equals(url)){
			if(url.length() > HTTP_HEAD_LENGTH && HTTP_HEAD.equals(url.substring(0, HTTP_HEAD_LENGTH))){
				url = url.substring(HTTP_HEAD_LENGTH, url.length());
			}
			int poisition = url.indexOf("/");
			mainURL = url.substring(0,poisition);
			subURL = url.substring(poisition,url.length());
		}
	}
	
	private void checkNet() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(mActivity.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
		if (netWrokInfo == null || !netWrokInfo.isAvailable()) {
			NetStyle = NETSTYLE_ERROR;
		} else {
			// A mobile network whose extra info contains cmwap sends net down the proxy route.
			if (netWrokInfo.getTypeName().indexOf("MOBILE") != -1
					&& netWrokInfo.getExtraInfo() != null
					&& netWrokInfo.getExtraInfo().indexOf("cmwap") != -1) {
				NetStyle = NETSTYLE_CMWAP;
			} else {
				NetStyle = NETSTYLE_NORMAL;
			}
		}
	}
	
	private boolean isException(String string){
		// True for the five network-failure codes net can return; OTHEREXCEPTION, which net uses
		// for an empty reply, is not among them, so it is neither retried nor wrapped in
		// ErrorCode.
		return string.equals(Constants.IOEXCEPTION) || string.equals(Constants.MALFORMEDURLEXCEPTION)
				|| string.equals(Constants.PROTOCOLEXCEPTION) || string.equals(Constants.UNSUPPORTEDENCODINGEXCEPTION)
				|| string.equals(Constants.UNKNOWNHOSTEXCEPTION);
	}
	
	@Override
	protected BaseEntity doInBackground(String... url) {
		checkURL(url[0]);
		// The request is sent up to three times and stops as soon as a reply is not one of the
		// failure codes.
		String sendtext = mBaseParse.getSendXML();
		String backString = net(sendtext);
		if(isException(backString)){
			backString = net(sendtext);
			if(isException(backString)){
				backString = net(sendtext);
			}
		}
		if(isException(backString)){
			return new ErrorCode(backString);
		}
		return mBaseParse.parser(backString);
	}

	private String net(String sendtext){
		String text = "";
		BufferedWriter output = null;
		InputStream input = null;
		ByteArrayOutputStream buf = null;
		try {
			Debug.out(sendtext);
			checkNet();
			
			URL url = null;
			// On the proxy route, the URL targets the fixed proxy address with the original path,
			// and the real host is sent in the X-Online-Host header.
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				url = new URL(HTTP_HEAD + cmwap + subURL);
			} else {
				url = new URL(HTTP_HEAD + mainURL + subURL);
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				conn.setRequestProperty("X-Online-Host", mainURL);
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/html");
			// Each attempt can wait 60 seconds to connect and 60 seconds per read, so three
			// failing attempts can take several minutes.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);

			conn.connect();
			// 向服务器输出文本
			output = new BufferedWriter(new OutputStreamWriter(conn
					.getOutputStream(), "UTF-8"));
			output.write(sendtext);
			output.flush();
			output.close();

			// 读取响应
			input = conn.getInputStream();
			buf = new ByteArrayOutputStream();
			byte[] ch = new byte[256];
			int len;
			// Reads in 256-byte chunks until end of stream, collecting the whole body before
			// decoding it as UTF-8.
			while ((len = input.read(ch)) >= 0) {
				buf.write(ch, 0, len);
			}
			byte[] bt = buf.toByteArray();
			buf.close();
			text = new String(bt, "UTF-8");
			Debug.out(text);
			input.close();

			if (text == null || "".equals(text)) {
				text = Constants.OTHEREXCEPTION;
			}
		} catch (MalformedURLException e) {
			text = Constants.MALFORMEDURLEXCEPTION;
			e.printStackTrace();
		} catch (ProtocolException e) {
			text = Constants.PROTOCOLEXCEPTION;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			text = Constants.UNSUPPORTEDENCODINGEXCEPTION;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException maps to UNKNOWNHOSTEXCEPTION only when the filter string contains
			// the exception's lowercased text; otherwise it maps to IOEXCEPTION.
			if (HTTP_UNKNOWHOST_ERROR_FILTER.indexOf(e.toString()
					.toLowerCase()) != -1) {
				text = Constants.UNKNOWNHOSTEXCEPTION;
			} else {
				text = Constants.IOEXCEPTION;
			}
		} finally {
			// The streams are closed again here so that a failure partway through still releases
			// them; repeat closes after the normal path have no effect on these streams.
			if (buf != null) {
				try {
					buf.close();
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
		return text;
	}
	
	private final String HTTP_UNKNOWHOST_ERROR_FILTER = "unknowhost";

}
