/*
 * Builds the channel-list request for one portal and reads the server's reply into a ChannelList.
 * getSendXML puts the portal id into a request with a fixed mode. myParser then walks the reply's
 * pull events: it creates a Channel at each section start, fills it from the id, name and url
 * elements, and collects finished channels into a vector. That vector is attached to the list when
 * section_list closes, while the app name and download url elements go straight onto the list.
 */
package com.zalrorix.portals_package1376.parse.channel;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.entity.channel.Channel;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelParse extends AbstractBaseParser {
	private final String ID = "section_id";
	private final String NAME = "section_name";
	private final String URL = "section_url";
	private final String SECTION_LIST = "section_list";
	private final String SECTION = "section";
	private final String APPNAME = "app_name";
	private final String SOFT_DOWNLOAD_URL = "soft_download_url";
	private String portal_id;
	public ChannelParse(String portal_id){
		super();
		this.portal_id=portal_id;
	}
	@Override
	public String getBackTestXML() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<dns version=\"\">"
				+ "<mode>portal1.1</mode>"
				+ "<section_list>"
				+ "<section><sectionId></sectionId><sectionName>行业</sectionName> </section>"
				+ "<section><sectionId></sectionId><sectionName>行业</sectionName> </section>"
				+ "<section><sectionId></sectionId><sectionName>行业</sectionName> </section>"
				+ "<section><sectionId></sectionId><sectionName>行业</sectionName> </section>"
				+ "<section><sectionId></sectionId><sectionName>行业</sectionName> </section>"
				+ "<section_list></section_list>" + "</dns>";

	}	
	@Override
	public String getSendXML() {	
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns version=\"\">");
		sb.append("<mode>portal1.1</mode>");
		// The id is inserted as given, without escaping, and a null id becomes the text null.
		sb.append("<portal_id>" + portal_id + "</portal_id>");
		sb.append("<from>android</from>");
		sb.append("</dns>");
		return sb.toString();
		
	}
	@SuppressWarnings("unchecked")
	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ChannelList channelList = null;
		try {
		channelList = new ChannelList();
		Vector<Channel> mChannelVec = new Vector<Channel>();
		Channel mChannel = null;
		String mStartTag = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// nextTag jumps to the root start tag, and the next() at the bottom of the loop then
			// steps past it, so the root element itself is never matched.
			case XmlPullParser.START_DOCUMENT:
				parser.nextTag();
				break;
			case XmlPullParser.START_TAG:
				mStartTag = parser.getName();
				if (SECTION.equals(mStartTag)) {
					mChannel = new Channel();
				} else if (ID.equals(mStartTag)) {
					// nextText leaves the parser on this element's end tag, which the following
					// next() steps over, so field end tags never reach the END_TAG case. A field
					// element outside any section finds mChannel null, and the resulting exception
					// is caught below, which makes the whole result null.
					mChannel.setSectionId(parser.nextText());
				} else if (NAME.equals(mStartTag)) {
					mChannel.setSectionName(parser.nextText()); 
				} else if (URL.equals(mStartTag)) {
					mChannel.setSection_url(parser.nextText());
				}else if (APPNAME.equals(mStartTag)) {
					channelList.setAppName(parser.nextText());
				}else if (SOFT_DOWNLOAD_URL.equals(mStartTag)) {
					channelList.setDownloadUrl(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				mStartTag = parser.getName();
				if (SECTION.equals(mStartTag)) {
					mChannelVec.add(mChannel);
				} else if (SECTION_LIST.equals(mStartTag)) {
					// Channels are attached only here, so a reply without a closing section_list
					// yields a list whose channel vector was never set.
					channelList.setChannelVec(mChannelVec);
				}
				break;
			}
			eventType = parser.next();
		}
		} catch (Exception e) {
			e.printStackTrace();
			channelList = null;
		}
		return channelList;
	}
}
