/*
 * Static helpers for storage paths, local bitmaps, thumbnail naming, a form-encoded HTTP POST,
 * logging, regex highlighting of links and @names, and string settings kept in a private
 * SharedPreferences file named SETTING_ZAKI. Most path getters follow one pattern: append fixed
 * folder names to the storage root, try mkdirs, and return the path with a trailing separator, or
 * an empty string when the folder still does not exist. getBmpNail builds on getRecvBmpPath and
 * getSendBmpPath, and filterLinkable builds on highlightContent and the two patterns.
 */
package com.zalrorix.portals_package1376.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zalrorix.framework.log.Debug;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * zaki项目通用的工具和方法
 * 
 */

public class ZakiUtil {

	/**
	 * 获取blog发送的图片存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getBlogBmpSendPath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// A separator is appended only when the root does not already end in one, so the joined
		// path never has a doubled separator.
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "portals_package1376" + File.separator + "blog"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			// mkdirs can fail without throwing, so existence is checked again, here and in the
			// other getters. An empty string tells callers the folder is unavailable, which
			// getBmpNail tests for.
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}

	/**
	 * 获取blog保存的图片存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getBlogBmpSavePath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "pictures"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}

	/**
	 * 获取头像存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getPortraitBmpPath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "portrait"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}

	/**
	 * 获取接收的图片存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getRecvBmpPath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "recvbmp"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}

	/**
	 * 获取发送的图片存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getSendBmpPath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "sendbmp"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}

	/**
	 * 获取语音存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getAudioPath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "audio"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}

	/**
	 * 获取最新版本apk存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getNewVersionPath() {
		String strSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "version"
				+ File.separator;
		String result = "";
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists()) {
				return "";
			}

		} catch (Exception e) {
			return result;
		}
		// Unlike the other getters, this returns a file path, the folder plus zaki.apk, or an
		// empty string when the folder cannot be made.
		result = strSDPath + "zaki.apk";
		return result;
	}

	/**
	 * 本地地址转换bitmap
	 * 
	 * @param 本地地址
	 * @return
	 */
	public static Bitmap getLocalBitmap(String strUrl) {
		Bitmap bitmap = null;
		try {
			// Returns null for a null or empty path, a missing file, an IOException, or data
			// BitmapFactory cannot decode.
			if (strUrl != null && !strUrl.equals("")) {
				File fileBmp = new File(strUrl);
				if (fileBmp.exists()) {
					FileInputStream fis = new FileInputStream(strUrl);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 获取缩略图本地地址
	 * 
	 * @param 原始图片地址
	 * @param true-接收路径，false-发送路径
	 * @return 返回缩略图地址
	 */
	public static String getBmpNail(String strUrl, boolean bReceived) {
		String result = "";
		// do/while(false) acts as a block that each break leaves early, so any failed check
		// returns the empty string.
		do {
			if (null == strUrl || strUrl.equals(""))
				break;
			int nPos = strUrl.lastIndexOf("/");
			// nPos <= 0 covers both a path with no slash and one whose only slash is the first
			// character.
			if (nPos <= 0)
				break;
			String strNailPath = "";
			if (bReceived)
				strNailPath = getRecvBmpPath();
			else
				strNailPath = getSendBmpPath();
			if (strNailPath.equals(""))
				break;
			String strNailFile = strUrl.substring(nPos + 1);
			if (null == strNailFile)
				strNailFile = "";
			if (strNailFile.equals(""))
				break;
			strNailFile = strNailFile.replace("_s.jpg", ".jpg").replace(
					".jpg", "_n.jpg");
			result = strNailPath + strNailFile;
		} while (false);
		return result;
	}

	/**
	 * HTTP请求主体
	 * 
	 * strUrl-URL地址 arrParamName-参数名称列表 arrParamValue-参数值列表
	 * 
	 * @return 服务器返回的字符串结果
	 */
	public static String postHttpContent(String strUrl,
			ArrayList<String> arrParamName, ArrayList<String> arrParamValue) {

		String result = "";
		do {
			// Names and values are paired by index, so both lists must be present and equally
			// long; otherwise no request is sent and an empty string is returned.
			if (null == arrParamName || null == arrParamValue
					|| arrParamValue.size() != arrParamName.size())
				break; // 进行参数个数验证

			try {
				HttpPost httpRequest = new HttpPost(strUrl);
				List<NameValuePair> listParames = new ArrayList<NameValuePair>();
				for (int i = 0; i < arrParamName.size(); i++) {
					listParames.add(new BasicNameValuePair(arrParamName.get(i),
							arrParamValue.get(i)));
				}

				// Four fixed fields are appended after the caller's parameters on every request:
				// portal_id, info_id and app_id from Constants, and term_type android.
				listParames.add(new BasicNameValuePair("portal_id",
						Constants.companyId));
				listParames.add(new BasicNameValuePair("info_id",
						Constants.info_id));
				listParames.add(new BasicNameValuePair("app_id",
						Constants.app_id));
				
				listParames.add(new BasicNameValuePair("term_type","android"));
				httpRequest.setEntity(new UrlEncodedFormEntity(listParames,
						"UTF-8"));

				// A new client is created per call. The body is read only for status 200; any
				// other status, or an exception, gives the empty string.
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null) {
						return result;
					}
					Debug.out(strResult);
					return strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
		return result;
	}

	/**
	 * 输出日志
	 * 
	 * @param strLog
	 */
	public static void log(String strLog) {
		try {
			System.out.println(strLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输出错误日志
	 * 
	 * @param e
	 */
	public static void error(Exception e) {
		// The trace is printed once to standard error, then captured through a StringWriter and
		// passed to log with a recvProcess: prefix, so it appears on both streams.
		e.printStackTrace();

		StringWriter sw = new StringWriter();

		PrintWriter pw = new PrintWriter(sw);

		e.printStackTrace(pw);

		log("recvProcess:" + sw.toString());
	}

	/**
	 * 标点符号
	 */
	private static String getPunctuation() {
		// Returns the body of a regex character class, already escaped for use inside brackets,
		// whose characters getAtPattern excludes from names.
		return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-"
				+ "\\u3011\\uFE30-\\uFFE5";
	}

	/**
	 * 匹配@用户名
	 */
	public static Pattern getAtPattern() {
		// Matches @ plus 1 to 20 characters that are not @, whitespace or a character from
		// getPunctuation, with 0-9 unioned into the class. Example: in "hi @tom, ok" it matches
		// "@tom", stopping at the comma.
		return Pattern
				.compile(String.format("@[[^@\\s%s]0-9]{1,20}",
						getPunctuation()));
	}

	/**
	 * 匹配网址
	 */
	public static Pattern getWebPattern() {
		return Pattern
				.compile("http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?");
	}

	/**
	 * 高亮显示网址和@用户名
	 */
	public static void highlightContent(Spannable span) {

		// Links are coloured first, then @names. Each match gets its own dark blue span, and
		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncoloured.
		Matcher matcherWet = getWebPattern().matcher(span);
		while (matcherWet.find()) {
			int nStart = matcherWet.start();
			int nEnd = matcherWet.end();
			ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color
					.argb(255, 0, 0, 0x99));
			span.setSpan(fgSpan, nStart, nEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher matcherAt = getAtPattern().matcher(span);
		while (matcherAt.find()) {
			int nStart = matcherAt.start();
			int nEnd = matcherAt.end();
			ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color
					.argb(255, 0, 0, 0x99));
			span.setSpan(fgSpan, nStart, nEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	/**
	 * 匹配表情符号
	 */
	public static Pattern getSmileyPattern() {
		// Non-greedy, so "[a]x[b]" yields two matches, "[a]" and "[b]", rather than one spanning
		// both.
		return Pattern.compile("\\[.*?\\]");
	}

	/**
	 * 过滤邮件内容
	 * 
	 * @param 邮件内容
	 * @return
	 */
	public static SpannableString filterLinkable(String strContent) {

		// The text is wrapped in a new SpannableString because highlightContent needs a Spannable
		// to attach spans to.
		SpannableString spBody = new SpannableString(strContent);
		ZakiUtil.highlightContent(spBody);
		return spBody;
	}

	/**
	 * 获取参数设置
	 * 
	 * @param key
	 * @return
	 */
	public static String getConfigInfo(Context context, String strKey) {
		SharedPreferences setting = context.getSharedPreferences("SETTING_ZAKI",
				Context.MODE_PRIVATE);
		// A missing key comes back as an empty string, never null, so callers cannot tell an unset
		// key from one stored as empty.
		String strValue = setting.getString(strKey, null);
		if (null == strValue)
			return "";
		return strValue;
	}

	/**
	 * 设置参数值
	 * 
	 * @param strKey
	 * @param strValue
	 */
	public static void setConfigInfo(Context context, String strKey, String strValue) {
		SharedPreferences setting = context.getSharedPreferences("SETTING_ZAKI",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(strKey, strValue);
		// commit writes the preferences to storage on the calling thread before returning.
		editor.commit();
	}

	/**
	 * 回执转换
	 * 
	 * @param receipt
	 * @return
	 */
	public static String parsePacketSendStatus(String receipt) {
		// Maps the four receipt codes DOT, SENT, DELIVERED and READ to fixed display strings, and
		// any other code to a default. receipt must be non-null, since equals is called on it.
		return receipt.equals("DOT") ? "\ufffd\ufffd"
				: receipt.equals("SENT") ? "\ufffd\ufffd\ufffd\ufffd"
						: receipt.equals("DELIVERED") ? "\ufffd\u0374\ufffd"
								: receipt.equals("READ") ? "\ufffd\u0476\ufffd" : "\ufffd\ufffd\ufffd\ufffd";
	}
	
	/**
	 * 获取blog缩略图存储路径,如果路径不存在则创建该目录
	 * 
	 * @return
	 */
	public static String getBlogBmpNailPath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "cloudmail" + File.separator + "blogNail"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}
	/**
	 * 获取blog缓存路径,如果路径不存在则创建该目录
	 * @return
	 */
	public static String getCachePath() {
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "Portals" + File.separator + "blogcache"
				+ File.separator;
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			if (!fileSDPah.exists())
				strSDPath = "";
		} catch (Exception e) {
			strSDPath = "";
		}
		return strSDPath;
	}
	/**
	 * 清空缓存文件
	 */
	public static void clearCachePath() {
		// Builds the same folder as getCachePath, creating it if needed, then scans only its top
		// level.
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!strSDPath.endsWith(File.separator)) {
			strSDPath += File.separator;
		}
		strSDPath = strSDPath + "Portals" + File.separator + "blogcache"	+ File.separator;
		
		// Any exception during the scan is swallowed, so the method never reports failure to the
		// caller.
		try {
			File fileSDPah = new File(strSDPath);
			if (!fileSDPah.exists()) {
				fileSDPah.mkdirs();
			}
			
			if (fileSDPah.exists()) {
				File fileRoot = new File(strSDPath);
				File[] filesDir = fileRoot.listFiles();
				for (int i=0; i < filesDir.length; i++)
				{
					File fileTemp = filesDir[i];
					if (fileTemp.isDirectory())
						continue;
					
					// 删除修改时间超过一天的缓存文件
					long tim = fileTemp.lastModified();
					// Age is counted in whole days by integer division. A file modified 30 hours
					// ago gives 108000 seconds / 86400 = 1 and is deleted; one modified 23 hours
					// ago gives 0 and is kept.
					int nDays = (int)((System.currentTimeMillis() - tim)/1000L/86400L);
					if (nDays > 0)
						fileTemp.delete();
				}
			}
		} catch (Exception e) {}
		
	}
}
