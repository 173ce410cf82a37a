/*
 * Acts as a global holder for app-wide mutable state: screen size, login and account strings,
 * ad-visibility flags and server endpoint strings. It also defines numeric-looking result codes
 * that isException checks, and starts network requests. The two netWork overloads without a url
 * read the resource string mainurl3 and delegate to the matching overload that takes a url. The
 * boolean overloads build a new MyProgressDialog, store it in the static myProgressDialog field
 * and keep the latest task in the static netTask field. Every field is static, so any class that
 * reads or writes them sees the same values for the life of the process.
 */
package com.zalrorix.portals_package1376.constants;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Constants {
	/**
	 * Both default to 0 until a caller assigns them.
	 */
	public static int screenWidth;
	public static int screenHeigth;

	public static boolean isFull = false;
	public static boolean isTurn;
	/**
	 * These start empty and are plain static strings, so every reader sees whatever was assigned
	 * last.
	 */
	public static String mobileNumber = "";
	public static String password = "";
	public static String infoAddress = "";
	public static String companyId = "";

	/**
	 * 点击展会version标识
	 */
	public static String ExhibitionSection = "4";

	public static boolean isLogIn = false;

	// 是否阅读信件
	public static boolean isReadMsg = false;
	/* 版本 会员版18000 或 公招版9000 */
	public static final String MEMBER_VERSION_9000 = "member_9000";
	public static final String MEMBER_VERSION_18000 = "member_18000";
	/* 友好界面区分1或者2 */
	public static final String APP_STYLE = "1";


	/**
	 * Result codes are kept as strings so a returned value can be matched with isException, for
	 * example "13" for an IOException.
	 */
	public static final String MALFORMEDURLEXCEPTION = "10";
	public static final String PROTOCOLEXCEPTION = "11";
	public static final String UNSUPPORTEDENCODINGEXCEPTION = "12";
	public static final String IOEXCEPTION = "13";
	public static final String UNKNOWNHOSTEXCEPTION = "14";
	public static final String OTHEREXCEPTION = "15";
	public static final String PARSEREXCEPTION = "16";
	public static final String EXCEPTION = "18";

	/**
	 * Returns true when value equals one of seven codes: "10" through "15", or "18". For example
	 * "13" gives true and "99" gives false. A null value throws NullPointerException at the first
	 * equals call.
	 */
	public static boolean isException(String value) {
		if (value.equals(IOEXCEPTION) || value.equals(MALFORMEDURLEXCEPTION)
				|| value.equals(PROTOCOLEXCEPTION)
				|| value.equals(UNSUPPORTEDENCODINGEXCEPTION)
				|| value.equals(UNKNOWNHOSTEXCEPTION)
				|| value.equals(OTHEREXCEPTION) || value.equals(EXCEPTION)) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes the bytes as UTF-8 and then applies the same seven-code check as the String
	 * overload. For example the bytes 0x31 0x33 decode to "13" and return true.
	 */
	public static boolean isException(byte[] values) {
		String str = "";
		try {
			str = new String(values, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this false branch is not
			// reached in practice.
			return false;
		}
		if (str.equals(IOEXCEPTION) || str.equals(MALFORMEDURLEXCEPTION)
				|| str.equals(PROTOCOLEXCEPTION)
				|| str.equals(UNSUPPORTEDENCODINGEXCEPTION)
				|| str.equals(UNKNOWNHOSTEXCEPTION)
				|| str.equals(OTHEREXCEPTION) || str.equals(EXCEPTION)) {
			return true;
		}
		return false;
	}

	/**
	 * These boxed arrays hold the raw numbers 10 and 11, not the character strings that
	 * isException compares against.
	 */
	public static final Byte[] BYTE_MALFORMEDURLEXCEPTION = new Byte[] { 10 };
	public static final Byte[] BYTE_PROTOCOLEXCEPTION = new Byte[] { 11 };
	
	
	public static String textSize;
	
	/**
	 * These endpoints are not final, so code can reassign them at runtime. Every later request
	 * then uses the new value.
	 */
	public static String SERVER_IP_FEEDBACK = "http://push-server.example/pushmessage/cloudmail-feedback.php";
	public static String SERVER_IP_SENDMAIL = "http://push-server.example/pushmessage/cloudmail-sendmessage.php";
	public static String SERVER_IP_UPGRADE = "http://push-server.example/pushmessage/cloudmail-upgrade.php";
	public static String SERVER_IP_WAPMAIL = "http://push-server.example/pushmessage/cloudmail-wapmail.php";
	public static String SERVER_IP_PUSHMAIL = "http://push-server.example/pushmessage/cloudmail-verify.php";
	public static String SERVER_IP_UPLOADPIC = "http://push-server.example/pushmessage/cloudmail-picture.php";
	public static String SERVER_IP_DOWNLOADPORTRAIT = "http://push-server.example/portrait/";
	public static String SERVER_IP_UPLOADPORTRAIT = "http://push-server.example/pushmessage/cloudmail-portrait.php";
	public static String SERVER_IP_ASKPORTRAIT = "http://push-server.example/pushmessage/cloudmail-ask-portrait.php";
	public static String SERVER_IP_UPLOADAUDIO = "http://push-server.example/pushmessage/cloudmail-audio.php";
	public static String SERVER_IP_MANAGEMAILLIST = "http://push-server.example/pushmessage/cloudmail-maillist.php";	

	// 微博
	public static String SERVER_IP_BLOGLIST = "http://blog-server.example/easytalk/index.php?s=/Space/blogListMobile";
	public static String SERVER_IP_BLOGSEND = "http://blog-server.example/easytalk/index.php?s=/Space/sendBlog";
	public static String SERVER_IP_BLOGBUDDYLIST = "http://blog-server.example/easytalk/index.php?s=/Space/blogBuddyList";
	public static String SERVER_IP_COMMENTLIST = "http://blog-server.example/easytalk/index.php?s=/Space/commentList";
	public static String SERVER_IP_BLOGREDIRECT = "http://blog-server.example/easytalk/index.php?s=/Space/relayBlog";
	public static String SERVER_IP_BLOGCOMMENT = "http://blog-server.example/easytalk/index.php?s=/Space/commentBlog";
	public static String SERVER_IP_BLOGCOLLECT = "http://collect-server.example/weibo/index.php?s=/Space/collectBlog";
	public static String SERVER_IP_BLOGPICTURE = "http://blog-server.example/easytalk/index.php?s=/Space/uploadPicture";
	public static String SERVER_IP_BLOGATTACH = "http://blog-server.example/easytalk/Public/attachments";	

	public static String info_id = "";
	public static String app_id = "";

	public static boolean isShowAD_News = false;
	public static boolean isShowAD_Yellowpage = false;
	public static boolean isShowAD_Opportunity = false;
	public static boolean isShowAD_Exhibition = false;
	public static boolean isShowAD_Circle = false;
	public static boolean isShowAD_ProductPage = false;
	public static boolean isShowAD_OfficialSite = false;

	/**
	 * The boolean netWork overload overwrites this field each time it shows a loading dialog.
	 */
	public static MyProgressDialog myProgressDialog = null;

	// 微博bitmap处理个数
	public final static String preInfoNum = "20";

	/**
	 * Only the boolean netWork overload assigns this field; the overload that takes a dialog uses
	 * its own local task instead.
	 */
	private static NetTask netTask = null;

	public static String official_website = "";
	public static String shareUrl = "";

	/**
	 * Uses the resource string mainurl3 as the URL and shows the caller's dialog, if one is given,
	 * before the request starts.
	 */
	public static void netWork(NetTaskResultInterface ntri,
			AbstractBaseParser baseparser,
			MyProgressDialog myProgressDialog, Activity act) {
		netWork(act.getString(R.string.mainurl3), ntri, baseparser,
				myProgressDialog, act);
	}

	/**
	 * Shows the given dialog when it is non-null, then starts a new NetTask for the url. The task
	 * uses ntri and baseparser for the result.
	 */
	public static void netWork(String url, NetTaskResultInterface ntri,
			AbstractBaseParser baseparser,
			MyProgressDialog myProgressDialog, Activity act) {
		if (myProgressDialog != null) {
			myProgressDialog.showProgressDialog(null);
		}
		NetTask netTask = new NetTask(ntri, baseparser, act);
		netTask.execute(new String[] { url });
	}

	/**
	 * Same as the url overload with the boolean flag, but with the URL taken from the resource
	 * string mainurl3.
	 */
	public static void netWork(NetTaskResultInterface ntri,
			AbstractBaseParser baseparser, boolean isShowLoading,
			Activity act) {
		netWork(act.getString(R.string.mainurl3), ntri, baseparser,
				isShowLoading, act);
	}

	/**
	 * Reads the file at the given path and decodes it. It returns null when the file does not
	 * exist or when BitmapFactory cannot decode the data.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// An IOException from close is only logged, and the bitmap already decoded is still
			// returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * When isShowLoading is true, creates and shows a fresh loading dialog; either way it starts a
	 * new NetTask for the url and keeps it in netTask.
	 */
	public static void netWork(String url, NetTaskResultInterface ntri,
			AbstractBaseParser baseparser,
			boolean isShowLoading, Activity act) {
		if (isShowLoading) {

			// Each call replaces the static myProgressDialog reference with a new dialog that
			// shows the loading text.
			myProgressDialog = new MyProgressDialog(act,
					act.getString(R.string.loading));
			myProgressDialog.showProgressDialog(null);
		}
		if (netTask != null) {
			netTask = null;
		}
		netTask = new NetTask(ntri, baseparser, act);
		netTask.execute(new String[] { url });
	}

}
