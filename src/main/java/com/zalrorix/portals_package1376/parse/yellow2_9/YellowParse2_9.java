/*
 * Builds the request for one page of enterprise listings near a point and turns the reply into a
 * YellowPageListEntity. The five constructor values are kept in fields and written into the
 * request by getSendXML. myParser then reads the reply as a stream of pull events, building one
 * Enterprise per enterprise element and collecting them into the list stored on the entity.
 */
package com.zalrorix.portals_package1376.parse.yellow2_9;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse2_9 extends AbstractBaseParser {

	private String portalId = null;
	private String lng = null;
	private String lat = null;
	private String distance = null;
	private String enter_type = null;

	private final String enterprisePage_list = "enterprisePage_list";
	private final String enterprise = "enterprise";
	private final String name = "name";
	private final String id = "id";
	private final String img_url = "img_url";
	private final String intro = "intro";
	private final String IsVip = "IsVip";



	public YellowParse2_9(String portalId, String lng, String lat,
			String distance, String enter_type) {
		super();
		this.portalId = portalId;
		this.lng = lng;
		this.lat = lat;
		this.distance = distance;
		this.enter_type = enter_type;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	/**
	 * Each value goes into its own element, in the fixed order portal_id, lng, lat, distance,
	 * enter_type, inside a dns root with mode portal2.9. Values are concatenated as they are, so a
	 * null field appears as the text null.
	 */
	@Override
	public String getSendXML() {
		 String portalIds = "<portal_id>" + portalId + "</portal_id>";
		 String lngs = "<lng>" + lng + "</lng>";
		 String lats = "<lat>" + lat + "</lat>";
		 String distances = "<distance>" + distance + "</distance>";
		 String enter_types = "<enter_type>" + enter_type + "</enter_type>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"2.0\">" + "<mode>portal2.9</mode>" + portalIds + lngs + lats+distances+enter_types + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser xmlParse)
			throws XmlPullParserException, IOException {
		List<Enterprise> mEnterList = null;
		Enterprise mEnterprise = null;
 		YellowPageListEntity entity = new YellowPageListEntity();
		try {
			// The START_DOCUMENT case moves to the root start tag with nextTag, and the loop's
			// next call then steps past it, so the root element itself is never dispatched.
			for (int event = xmlParse.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParse.next()) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					xmlParse.nextTag();
					break;
				case XmlPullParser.START_TAG:
					final String start_tag = xmlParse.getName();
					if (enterprisePage_list.equals(start_tag)) {
						mEnterList = new ArrayList<Enterprise>();
					} else if (enterprise.equals(start_tag)) {
						mEnterprise = new Enterprise();
					} else if (name.equals(start_tag)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// which the following next call skips; these child end tags never reach
						// the END_TAG case.
						mEnterprise.setName(xmlParse.nextText());
					} else if (id.equals(start_tag)) {
						mEnterprise.setId(xmlParse.nextText());
					} else if (img_url.equals(start_tag)) {
						mEnterprise.setImgUrl(xmlParse.nextText());
					} else if (intro.equals(start_tag)) {
						mEnterprise.setIntro(xmlParse.nextText());
					} else if (IsVip.equals(start_tag)) {
						mEnterprise.setIsVip(xmlParse.nextText());
					}else if("lng".equals(start_tag)){
						mEnterprise.setLng(xmlParse.nextText());
					}else if("lat".equals(start_tag)){
						mEnterprise.setLat(xmlParse.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					final String end_tag = xmlParse.getName();
					if (enterprise.equals(end_tag)) {
						// An enterprise is added only when its end tag arrives, after all its
						// child fields have been set.
						mEnterList.add(mEnterprise);
						
					} else if (enterprisePage_list.equals(end_tag)) {
						// If the reply has no enterprisePage_list element, the entity is returned
						// without a list ever being set.
						entity.setEnterpriseList(mEnterList);
						
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
 			e.printStackTrace();
 			// Any exception while reading, including a malformed reply, makes the method return
 			// null instead of a partly filled entity.
 			entity = null;
		}
		return entity;
	}
}
