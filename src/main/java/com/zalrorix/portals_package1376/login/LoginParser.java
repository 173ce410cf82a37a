/*
 * Builds the XML request for a login or a registration and parses the server's reply into a
 * LoginResult. The constructors only store strings; getSendXML chooses the message by
 * loginOrRegist. "regist" sends mode 2.3 with username as tel and mobile on its own, and "login"
 * sends mode 2.4 with mobile as tel. Any other value yields an empty string. myParser walks the
 * pull-parser events and keeps the text of a result element.
 */
package com.zalrorix.portals_package1376.login;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登录
 * 
 *         LoginParser
 */
public class LoginParser extends AbstractBaseParser {

	private String mobile = "";
	private String username = "";
	private String password = "";
	private String infoId = "";
	private String appId = "";
	/**
	 * getSendXML calls equals on this value, so a null passed to a constructor makes it throw
	 * NullPointerException.
	 */
	private String loginOrRegist = "";

	/**
	 * 登录
	 * 
	 * @param mobile
	 *            手机号
	 * @param password
	 *            密码
	 * @param infoId
	 *            信息Id
	 * @param appid
	 *            应用id
	 */
	public LoginParser(String mobile, String password, String infoId, String appid, String loginOrRegist) {
		// This constructor leaves username empty, and only the regist message reads it.
		super();
		this.mobile = mobile;
		this.password = password;
		this.infoId = infoId;
		appId = appid;
		this.loginOrRegist = loginOrRegist;
	}

	/**
	 * 登录
	 * 
	 * @param mobile
	 *            手机号
	 * @param infoId
	 *            信息id
	 * @param appid
	 *            应用id
	 */
	public LoginParser(String mobile, String username, String password, String infoId, String appid, String loginOrRegist) {
		super();
		this.mobile = mobile;
		this.username = username;
		this.password = password;
		this.infoId = infoId;
		appId = appid;
		this.loginOrRegist = loginOrRegist;
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		LoginResult lr = new LoginResult();

		try {
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// nextTag jumps to the root element, and the next() at the loop's end moves
					// past it, so the START_TAG case never sees the root itself.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					start_tag = parser.getName();
					if ("result".equals(start_tag)) {
						// nextText consumes the element's text and stops on its end tag, so the
						// following next() carries on after it; if several result elements appear,
						// the last one wins.
						lr.setResult(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					parser.getName();
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while parsing turns into a null return instead of an exception, so
			// callers must check for null.
			lr = null;
		}
		return lr;
	}

	@Override
	public String getSendXML() {

		StringBuilder sb = new StringBuilder();
		if(loginOrRegist.equals("regist")){
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<dns>");
			sb.append("<mode>2.3</mode>");
			sb.append("<tel>" + escapeXml(username) + "</tel>");
			sb.append("<mobile>" + escapeXml(mobile) + "</mobile>");
			sb.append("<password>" + escapeXml(password) + "</password>");
			sb.append("<infoId>" + escapeXml(infoId) + "</infoId>");
			sb.append("<app_id>" + escapeXml(appId) + "</app_id>");
			sb.append("<portal_id>" + Constants.companyId + "</portal_id>");
			sb.append("</dns>");
		}else if(loginOrRegist.equals("login")){
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<dns>");
			sb.append("<mode>2.4</mode>");
			sb.append("<tel>" + escapeXml(mobile) + "</tel>");
			sb.append("<password>" + escapeXml(password) + "</password>");
			sb.append("<infoId>" + escapeXml(infoId) + "</infoId>");
			sb.append("<app_id>" + escapeXml(appId) + "</app_id>");
			sb.append("<portal_id>" + Constants.companyId + "</portal_id>");
			sb.append("</dns>");
		}
		return sb.toString();
	}

	// 转义XML特殊字符，null 按原拼接方式输出 "null"
	private static String escapeXml(String value) {
		// Null is written as the text "null", the same as plain string concatenation would
		// produce.
		if (value == null) {
			return "null";
		}
		// The ampersand is replaced first so the entities added by later replacements aren't
		// escaped twice: "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public String getBackTestXML() {
		// No canned test reply is offered.
		return null;
	}
}
