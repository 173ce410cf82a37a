/*
 * Builds the request that posts one comment for a portal, section and item, and reads the reply's
 * result and msg into a Comment2. getSendXML lays out the ids, the mobile number and the
 * HTML-escaped comment text in a fixed order. myParser scans the reply's start tags and copies the
 * text of those two elements. Any exception while parsing returns null instead of a partly filled
 * entity.
 */
package com.zalrorix.portals_package1376.parse.comment;

import android.text.TextUtils;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.entity.comment.Comment2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommentParse extends AbstractBaseParser {

	/**
	 * Reply element names that myParser matches exactly.
	 */
	private final String result = "result";

	private final String msg = "msg";


	private String portalId;
	private String sectionId;
	private String id;
	private String content;
	private String telNumber;
	
	/**
	 * content carries the comment text that goes into the content element.
	 */
	public CommentParse(String portalId,String sectionId,String id,String content,String telNumber){
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.id = id;
		this.content = content;
		this.telNumber = telNumber;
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
		sb.append("<mode>portal1.5</mode>");
		sb.append("<portal_id>");
		// The ids and the mobile number go in unescaped; only the content is encoded.
		sb.append(portalId);
		sb.append("</portal_id>");
		sb.append("<section_id>");
		sb.append(sectionId);
		sb.append("</section_id>");
		sb.append("<id>");
		sb.append(id);
		sb.append("</id>");
		sb.append("<mobile_num>");
		sb.append(telNumber);
		sb.append("</mobile_num>");
		sb.append("<content>");
		// the comment text is user input and must not break the XML
		sb.append(content == null ? null : TextUtils.htmlEncode(content));
		sb.append("</content>");
		sb.append("<from>android</from>");
		sb.append("</dns>");

		return sb.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		Comment2 mEntity =null;
		try {
			mEntity = new Comment2();

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Jumps to the root start tag, and the next() below then moves past it.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String mStartTag = parser.getName();
					if (result.equals(mStartTag)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag; if result appears twice, the last one wins.
						mEntity.setResult(parser.nextText());
					}  else if (msg.equals(mStartTag)) {
						mEntity.setMsg(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mEntity = null;
		}
		return mEntity;
	}
}
