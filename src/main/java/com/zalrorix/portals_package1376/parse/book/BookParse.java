/*
 * Sends an order-style request (mode portal2.11) built from the product id, user name, product_sum
 * and remark passed to the constructor. It parses the reply's result and msg into an mBaseEntity.
 * The constructor stores the four values and getSendXML reads them.
 */
package com.zalrorix.portals_package1376.parse.book;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.mBaseEntity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookParse extends AbstractBaseParser {

	private String productId;
	private String user_name;
	private String product_sum;
	private String remark;

	public BookParse(String productId, String user_name, String product_sum,
			String remark) {
		this.productId = productId;
		this.user_name = user_name;
		this.product_sum = product_sum;
		this.remark = remark;
	}

	// Escapes XML special characters in user-supplied text
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Ampersands go first so the entities added for < and > are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// The portal id comes from Constants and is not escaped; only the four constructor values
		// pass through escapeXml.
		String portalId = "<portal_id>" + Constants.companyId + "</portal_id>";
		String productId = "<product_id>" + escapeXml(this.productId) + "</product_id>";
		String user_name = "<user_name>" + escapeXml(this.user_name) + "</user_name>";
		String product_sum = "<product_sum>" + escapeXml(this.product_sum)
				+ "</product_sum>";
		String remark = "<remark>" + escapeXml(this.remark) + "</remark>";
		// This request declares dns version "2.0".
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"2.0\">"
				+ "<mode>portal2.11</mode>"
				+ portalId
				+ productId
				+ user_name
				+ product_sum
				+ remark
				+ "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		mBaseEntity entity = new mBaseEntity();
		try {
			// 获取第一个事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only START_DOCUMENT and START_TAG are handled; other events fall through to
				// next().
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Jumps to the root start tag, which the following next() then skips.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if ("result".equals(start_tag)) {
						entity.setResult(parser.nextText());
					} else if ("msg".equals(start_tag)) {
						entity.setMsg(parser.nextText());
					}
					break;
				}
				// 进入下一个元素并触发相应事件
				eventType = parser.next();
			}
		} catch (Exception e) {
			// On any parsing error the stack trace is printed and null is returned.
			e.printStackTrace();
			return null;
		}
		return entity;
	}

}
