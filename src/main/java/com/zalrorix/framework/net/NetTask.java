/*
 * Posts request text built by an AbstractBaseParser to a server on a background thread and passes
 * the parsed BaseEntity to a NetTaskResultInterface on the UI thread. doInBackground splits the
 * URL given to execute into host and path, then calls net up to three times. net sends the POST
 * and returns the UTF-8 reply or "error". The parser turns the reply into the result. mainURL,
 * subURL and NetStyle are fields set by one step and read by the next.
 */
package com.zalrorix.framework.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.parser.AbstractBaseParser;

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

public class NetTask extends AsyncTask<String, String, BaseEntity> {
	private String mainURL = "";
	private String subURL = "";
	private NetTaskResultInterface nwri = null;
	private AbstractBaseParser mBaseParse = null;
	private Activity mActivity = null;
	private final String NETSTYLE_ERROR = "error";// 无服务
	private final String NETSTYLE_NORMAL = "normal";// 正常网络
	private final String NETSTYLE_CMWAP = "cmwap";
	private String NetStyle = "";// 网络类型
	/**
	 * Used as the host instead of the real server on a cmwap network; the real host is sent in
	 * X-Online-Host.
	 */
	private String cmwap = "10.0.0.172";
	public NetTask(NetTaskResultInterface back,AbstractBaseParser baseParse,Activity activity) {
		nwri = back;
		mBaseParse = baseParse;
		mActivity = activity;
	}

	/**
	 * 根据URL返回服务器地址
	 * 
	 * @param url
	 */
	private void checkURL(String url) {
		if (null != url && !"".equals(url)) {
			int poisition = url.indexOf("/");
			this.mainURL = url.substring(0, poisition);
			this.subURL = url.substring(poisition, url.length());
		}
	}
	
	/**
	 * 判断手机网络环境（有网 or 无网，有网后 cmwap or 正常网络）
	 */
	private void checkNet(){
		// Same rule as the image downloader, but the type name is lower-cased before looking for
		// "mobile".
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
		if(netWrokInfo == null      // 无网络
				|| !netWrokInfo.isAvailable()){
			NetStyle = NETSTYLE_ERROR;
		} else {
			if (netWrokInfo != null && netWrokInfo.isAvailable()) {
				if (netWrokInfo.getTypeName().toLowerCase().indexOf("mobile") != -1
						&& netWrokInfo.getExtraInfo() != null
						&& netWrokInfo.getExtraInfo().indexOf("cmwap") != -1) {
					NetStyle = NETSTYLE_CMWAP;// 移动有网
				} else {
					NetStyle = NETSTYLE_NORMAL;
				}
			}
		}
	}
	@Override
	protected void onPostExecute(BaseEntity result) {// 结束
		super.onPostExecute(result);
		// result is null when the final reply was exactly "error", otherwise whatever the parser
		// returned.
		nwri.netTaskResultInterface(result);
	}

	@Override
	protected BaseEntity doInBackground(String... params) {// 开始
		// Only the first execute argument is used, and it must be set before net reads mainURL and
		// subURL.
		checkURL(params[0]);
		String sendtext = mBaseParse.getSendXML();
		String returns = net(sendtext);//开始连接
		// A reply that is null, empty or contains "error" anywhere is retried, up to three
		// attempts in all. A reply that still contains "error" after three tries is parsed anyway;
		// only one equal to "error" gives null.
		if(returns == null || ("").equals(returns) || (returns.indexOf("error")!=-1)){//连接失败
			returns = net(sendtext);//再次连接
			if(returns==null || ("").equals(returns) || (returns.indexOf("error")!=-1))
				returns = net(sendtext);//第三次次连接
		}
		if("error".equals(returns)){
			return null;
		}
		return mBaseParse.parser(returns);
	}

    /**
     * Returns the reply decoded as UTF-8, or the string "error" when a URL, protocol, encoding or
     * IO exception is caught, which doInBackground treats as failure.
     */
    private String net(String sendtext) {
    	String sUrl = "";

		URL url = null;
		HttpURLConnection conn = null;
		BufferedWriter output = null;
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		 
        try {
        	checkNet();
			// On cmwap the URL becomes the cmwap host plus the original path, and the real host
			// travels in X-Online-Host.
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				sUrl = "http://" + cmwap + subURL;
			} else {
				sUrl = "http://" + mainURL + subURL;
			}
			
			url = new URL(sUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				conn.setRequestProperty("X-Online-Host", mainURL);
			}
			conn.setDoInput(true);
			// Output must be enabled before connect so the parser's text can be written as the
			// POST body.
			conn.setDoOutput(true);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/html");

			conn.setConnectTimeout(60000); // 设置超时的时间
			conn.setReadTimeout(60000); // 设置接缩的超时
			conn.connect();
			output = new BufferedWriter(new OutputStreamWriter(conn
					.getOutputStream(),"UTF-8"));
			output.write(sendtext);

			Debug.out(sendtext);
			// Flushing and closing the writer before getInputStream sends the whole body before
			// the reply is read.
			output.flush();
			output.close();
			int readCount;
			input = conn.getInputStream();
			baos = new ByteArrayOutputStream();

			byte[] buff = new byte[256];
			while ((readCount = input.read(buff)) >= 0) {
				baos.write(buff, 0, readCount);
			}
			byte[] data = baos.toByteArray();
			baos.close();
			// Decoding only after the whole stream is read keeps a multibyte UTF-8 character that
			// spans two 256-byte chunks intact.
			String returnMsg = new String(data,"UTF-8");
			input.close();

			Debug.out(returnMsg);
			return returnMsg;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "error";
		} catch (ProtocolException e) {
            e.printStackTrace();
            return "error";
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "error";
		} catch (IOException e) {
            e.printStackTrace();
            return "error";
		} finally {
			// Covers the exception paths, where the closes above were skipped; on success these
			// streams were already closed once.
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
    }
}
