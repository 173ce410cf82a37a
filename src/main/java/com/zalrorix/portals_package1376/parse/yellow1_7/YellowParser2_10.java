/*
 * Requests an app's category list from a portal and turns the reply into a ChannelList. getSendXML
 * writes the stored ids into a version 2.0 portal2.10 request. myParser builds one Channel per
 * proCategory element and collects it in a Vector. It hands the Vector to the list only when
 * category_list closes, while app_name and soft_download_url go straight onto the list wherever
 * they appear.
 */
package com.zalrorix.portals_package1376.parse.yellow1_7;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.entity.channel.Channel;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParser2_10 extends AbstractBaseParser {
	private String portalId;
	private String enterpriseId;
	private final String SECTION = "section";
	private final String APPNAME = "app_name";
	private final String SOFT_DOWNLOAD_URL = "soft_download_url";

	public YellowParser2_10(String portalId, String enterpriseId) {
		super();
		this.portalId = portalId;
		this.enterpriseId = enterpriseId;
	}

	@Override
	public String getBackTestXML() {
		// Returns the same fixed sample reply as the 1.7 parser; it holds no proCategory or
		// category_list, so parsing it never calls setChannelVec.
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"1.8.1\">");
		builder.append("<dns version=\"\">");
		builder.append("<category>分类</category>");
		builder.append("<telephone>010-1234567</telephone>");
		builder.append("<address>样本省样本市样本路1号</address>");
		builder.append("<img_url></img_url>");
		builder.append("<content>样本企业</content>");
		builder.append("</dns>");
		builder.append("</dns>");
		return builder.toString();
	}

	@Override
	public String getSendXML() {
		String portalIdXml = "<portal_id>" + portalId + "</portal_id>";
		String enterpriseIdXml = "<enterprise_id>" + enterpriseId + "</enterprise_id>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"2.0\"><mode>portal2.10</mode>" + portalIdXml + enterpriseIdXml + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ChannelList bean = null;
		try {
			bean = new ChannelList();
			Vector<Channel> channelVec = new Vector<Channel>();
			// Holds the Channel being filled; it is created at each proCategory start and is not
			// cleared after being added. If a categoryId comes before the first proCategory start,
			// the code dereferences null, the exception is caught, and the method returns null.
			Channel channelData = null;
			int event_type = parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				switch (event_type) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if ("proCategory".equals(start_tag)) {
						channelData = new Channel();
					} else if ("categoryId".equals(start_tag)) {
						channelData.setSectionId(parser.nextText());
					} else if ("categoryName".equals(start_tag)) {
						channelData.setSectionName(parser.nextText());
					} else if (APPNAME.equals(start_tag)) {
						bean.setAppName(parser.nextText());
					} else if (SOFT_DOWNLOAD_URL.equals(start_tag)) {
						bean.setDownloadUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if ("proCategory".equals(end_tag)) {
						channelVec.add(channelData);
					} else if ("category_list".equals(end_tag)) {
						// Only this end tag publishes the collected channels; if category_list
						// never closes, the Vector built so far is dropped.
						bean.setChannelVec(channelVec);
					}
					break;
				}
				event_type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

}
