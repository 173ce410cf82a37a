/*
 * Sends a portal1.6 share request built from the constructor's values plus the portal id and
 * Constants.mobileNumber, and reads back a ShareResult. myParser only fills result, msg and url
 * from their text. It needs no END_TAG case because no object has to be closed. Any exception is
 * printed and null is returned.
 */
package com.zalrorix.portals_package1376.parse.share;

import android.text.TextUtils;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareParse extends AbstractBaseParser {

	private String contentType;// 分享内容类型
	private String weiboType;
	private String contentId;// 内容Id
	private String content;// 文本内容
	private String picUrl;// 图片地址

	public ShareParse(String contentType, String weiboType, String contentId,
			String content, String picUrl) {
		this.contentType = contentType;
		this.weiboType = weiboType;
		this.contentId = contentId;
		this.content = content;
		this.picUrl = picUrl;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns version=\"\">");
		sb.append("<mode>portal1.6</mode>");
		sb.append("<portal_id>" + Constants.companyId + "</portal_id>");
		// The user's text is escaped so it cannot break the request XML; the other values are
		// concatenated as they are, and a null field is sent as the text "null".
		sb.append("<content_type>" + this.contentType + "</content_type>");
		sb.append("<content_id>" + this.contentId + "</content_id>");
		sb.append("<weibo_type>" + this.weiboType + "</weibo_type>");
		sb.append("<content>" + (this.content == null ? null : TextUtils.htmlEncode(this.content)) + "</content>");
		sb.append("<identify>");
		// identify is read from Constants, not from the constructor, so it reflects whatever value
		// is there at the moment getSendXML runs.
		sb.append(Constants.mobileNumber);
		sb.append("</identify>");
		sb.append("<pic>" + this.picUrl + "</pic>");
		sb.append("<from>android</from>");
		sb.append("</dns>");
		return sb.toString();
	}

	/**
	 * These tag names are matched at any depth, so a repeated element of the same name overwrites
	 * the earlier value, and the last one read wins.
	 */
	private final String result = "result";
	private final String msg = "msg";
	private final String url = "url";

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ShareResult mEntity = null;
		try {
			mEntity = new ShareResult();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
					// nextTag skips to the root start tag, and the loop's next() then passes it,
					// so the root is never tested against result, msg or url.
					parser.nextTag();
					break;

				case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
					start_tag = parser.getName();
					if (result.equals(start_tag)) {
						mEntity.setResult(parser.nextText());
					} else if (msg.equals(start_tag)) {
						mEntity.setMsg(parser.nextText());
					} else if (url.equals(start_tag)) {
						mEntity.setUrl(parser.nextText());
					}
					break;
				}
				eventType = parser.next();// 进入下一个元素并触发相应事件
			}
		} catch (Exception e) {
			e.printStackTrace();
			mEntity = null;
		}
		return mEntity;
	}

}
