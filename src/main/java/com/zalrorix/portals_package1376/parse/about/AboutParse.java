/*
 * Builds the request XML for the about query and turns the reply into an AboutParseEntity holding
 * a logo URL and a list of contact name/value pairs. getSendXML supplies the request body, and
 * myParser walks the pull-parser events, keeping the current list and pair in locals until their
 * end tags attach them. Any exception while parsing is printed and makes myParser return null
 * rather than a partial entity.
 */
package com.zalrorix.portals_package1376.parse.about;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 关于该app的解析
 * 
 * 
 */
public class AboutParse extends AbstractBaseParser {

	// 回传测试的xml的内容
	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String ID = "<portal_id>" + Constants.companyId + "</portal_id>";

		// The mode string is sent exactly as written inside the mode element, and the dns version
		// attribute is left empty.
		String mode = "portal2.6";

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<dns version=\"\"><mode>" + mode + "</mode>")
				.append(ID).append("<from>android</from></dns>");
		return strBuff.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		AboutParseEntity mAboutParseEntity = new AboutParseEntity();
		try {
			List<AboutNameValue> nameValueList = null;
			AboutNameValue nameValue = null;
			int eventType;

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
				// If parsing starts before the root, nextTag moves onto the root start tag and the
				// next() at the bottom then steps past it, so the root element itself is never
				// matched.
				case XmlPullParser.START_DOCUMENT: {
					parser.nextTag();
					break;
				}
				case XmlPullParser.START_TAG: {
					start_tag = parser.getName();

					if (logo_url.equals(start_tag)) {
						mAboutParseEntity.setLogoUrl(parser.nextText());
					} else if (contact_info_list.equals(start_tag)) {
						nameValueList = new ArrayList<AboutNameValue>();
					} else if (contact_info.equals(start_tag)) {
						// A name or value tag outside a contact_info finds nameValue null, so its
						// setter throws and the catch turns the whole result into null.
						nameValue = new AboutNameValue();
					} else if (name.equals(start_tag)) {
						nameValue.setName(parser.nextText());
					} else if (value.equals(start_tag)) {
						nameValue.setValue(parser.nextText());
					}
					break;
				}
				case XmlPullParser.END_TAG:
					start_tag = parser.getName();
					if (contact_info.equals(start_tag)) {
						nameValueList.add(nameValue);
						nameValue=null;
					} else if (contact_info_list.equals(start_tag)) {
						mAboutParseEntity.setNameValueList(nameValueList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mAboutParseEntity=null;
		}
		return mAboutParseEntity;
	}

	private final String logo_url = "logo_url";

	private final String contact_info_list = "contact_info_list";
	private final String contact_info = "contact_info";
	private final String name = "name";
	private final String value = "value";

}
