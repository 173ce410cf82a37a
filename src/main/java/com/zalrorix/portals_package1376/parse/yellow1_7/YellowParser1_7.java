/*
 * Builds the request that asks a portal for one enterprise's profile, and turns the reply into a
 * single EnterpriseIntro. The constructor stores the portal and enterprise ids that getSendXML
 * writes into a portal1.7 request. myParser walks the pull-parser events and fills one field for
 * each recognised element from that element's text. getBackTestXML supplies a fixed sample reply.
 */
package com.zalrorix.portals_package1376.parse.yellow1_7;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParser1_7 extends AbstractBaseParser {
	private String portalId;
	private String enterpriseId;
	private final String enterName="enterName";
	private final String category="category";
	private final String telephone="telephone";
	private final String address="address";
	private final String img_url="img_url";
	private final String content="content";
	private final String lng = "lng";
	private final String lat = "lat";
	private final String is_cate = "is_cate";
	public YellowParser1_7(String portalId,String enterpriseId) {
		super();
		this.portalId = portalId;
		this.enterpriseId = enterpriseId;
	}

	@Override
	public String getBackTestXML() {
		// Returns a fixed sample reply with category, telephone, address, an empty img_url and
		// content inside two nested dns elements; it has no enterName, lng, lat or is_cate, so
		// parsing it never calls those setters.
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
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.7</mode>" + portalIdXml + enterpriseIdXml + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		EnterpriseIntro entbean = new EnterpriseIntro();
		// The id comes from the constructor, not from the reply, so it is set even when the reply
		// holds no matching elements.
		entbean.setEnterpriseId(enterpriseId);
		try {
			// nextTag below moves onto the root start tag, and the next() at the end of that pass
			// steps past it, so the root element never reaches the START_TAG case.
			int event_type = parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				switch (event_type) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (enterName.equals(start_tag)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// which the following next() skips; a repeated element overwrites the
						// earlier value.
						entbean.setEnterpriseName(parser.nextText());					
					} else if (category.equals(start_tag)) {
						entbean.setCategory(parser.nextText());				
					} else if (telephone.equals(start_tag)) {
						entbean.setTelephone(parser.nextText());						
					}else if (address.equals(start_tag)) {
						entbean.setAddress(parser.nextText());						
					} else if (img_url.equals(start_tag)) {
						entbean.setImgUrl(parser.nextText());						
					}else if (content.equals(start_tag)) {
						entbean.setContent(parser.nextText());					
					}else if (lng.equals(start_tag)) {
						entbean.setLng(parser.nextText());
					}else if (lat.equals(start_tag)) {
						entbean.setLat(parser.nextText());
					}else if (is_cate.equals(start_tag)) {
						entbean.setIs_cate(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event_type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during the walk is printed and makes the method return null, so callers
			// get null rather than a partly filled bean.
			entbean = null;
		}
		return entbean;
	}
}
