/*
 * Builds a portal2.8 XML request body that carries a first-launch flag, phone number, model and
 * OS, and reads the server's result and msg replies into an mBaseEntity. The constructor stores
 * the four values, and getSendXML interpolates them into the request. myParser walks pull-parser
 * events until the document ends. Any exception while parsing is printed, and the method returns
 * null instead of a partly filled entity.
 */
package com.zalrorix.portals_package1376.parse.on_line_statistical;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.mBaseEntity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OnLineParse extends AbstractBaseParser {
	private String is_first;
	private String mobile_num;
	private String mobile_model;
	private String mobile_os;

	private final String result = "result";
	private final String msg = "msg";

	public OnLineParse(String is_first, String mobile_num,
			String mobile_model, String mobile_os) {
		this.is_first = is_first;
		this.mobile_num = mobile_num;
		this.mobile_model = mobile_model;
		this.mobile_os = mobile_os;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"2.0\">");
		builder.append("<mode>portal2.8</mode>");
		builder.append("<portal_id>" + Constants.companyId + "</portal_id>");
		builder.append("<is_first>" + is_first + "</is_first>");
		builder.append("<mobile_os>" + mobile_os + "</mobile_os>");
		builder.append("<mobile_num>");
		// Only mobile_num is guarded, so a null number becomes an empty element; the other fields
		// are concatenated directly, and a null among them renders as the text null.
		builder.append(mobile_num == null ? "" : mobile_num);
		builder.append("</mobile_num>");
		builder.append("<mobile_model>" + mobile_model + "</mobile_model>");
		builder.append("<from>android</from>");
		builder.append("</dns>");
		return builder.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		mBaseEntity tempEntity = new mBaseEntity();;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// This consumes the root start tag, so the root element never reaches the
					// START_TAG case below.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (result.equals(start_tag)) {
						// nextText leaves the parser on the matching END_TAG, and the
						// parser.next() at the bottom of the loop then moves past it.
						tempEntity.setResult(parser.nextText());
					} else if (msg.equals(start_tag)) {
						tempEntity.setMsg(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			tempEntity = null;
		}
		return tempEntity;
	}

}
