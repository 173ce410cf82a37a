/*
 * Builds a portal1.3 request for one category page and reads the XML reply into a
 * SubSectionListEntity holding paging fields, an enterprise list and an exhibition list.
 * getSendXML places the five constructor values in a fixed dns envelope. myParser walks the pull
 * events: opening list or item tags create fresh objects, child tags fill the current item with
 * their text, and closing tags append items and pass each finished list to the entity.
 */
package com.zalrorix.portals_package1376.parse.yellow1_3;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_3 extends AbstractBaseParser {
	private String portalId;
	private String sectionId;
	private String categoryId;
	private String pageNum;
	private String count;

	private final String page_flag = "page_flag";
	private final String page_num = "page_num";

	private final String enterprisePage_list = "enterprisePage_list";
	private final String enterprise = "enterprise";
	private final String name = "name";
	private final String id = "id";
	private final String img_url = "img_url";
	private final String intro = "intro";
	private final String IsVip = "IsVip";

	private final String exhibition_list = "exhibition_list";
	private final String exhibition = "exhibition";
	private final String title = "title";
	private final String date = "date";
	private final String content_url = "content_url";
	private final String comment_url = "comment_url";

	public YellowParse1_3(String portalId, String sectionId, String categoryId,
			String pageNum, String count) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.categoryId = categoryId;
		this.pageNum = pageNum;
		this.count = count;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portal_id = "<portal_id>" + portalId + "</portal_id>";
		String section_id = "<section_id>" + sectionId + "</section_id>";
		// Values go in as given, e.g. categoryId "7" and pageNum "2" yield
		// <category_id>7</category_id><page_num>2</page_num>; the locals pageNum and count shadow
		// the fields, hence the this. reads.
		String category_id = "<category_id>" + categoryId + "</category_id>";
		String pageNum = "<page_num>" + this.pageNum + "</page_num>";
		String count = "<count>" + this.count + "</count>";
		StringBuilder sb = new StringBuilder();
		// The envelope order is mode portal1.3, then portal_id, section_id, category_id, page_num
		// and count, and finally from android.
		sb.append(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.3</mode>")
				.append(portal_id).append(section_id).append(category_id)
				.append(pageNum).append(count)
				.append("<from>android</from></dns>");
		return sb.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		SubSectionListEntity entity = new SubSectionListEntity();

		List<Enterprise> mEnterList = null;
		Enterprise mEnterprise = null;

		List<Exhibition> mExhibitionList = null;
		Exhibition mExhibition = null;

		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// nextTag lands on the root element and the loop's next() steps past it, so
					// the root's start tag is never matched.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					start_tag = parser.getName();
					if (page_flag.equals(start_tag)) {
						// nextText leaves the parser on this element's closing tag, which the
						// next() call then passes, so leaf end tags never reach the END_TAG
						// branch.
						entity.setPageFlag(parser.nextText());
					} else if (page_num.equals(start_tag)) {
						entity.setPageNum(parser.nextText());
					}

					else if (enterprisePage_list.equals(start_tag)) {
						mEnterList = new ArrayList<Enterprise>();
					} else if (enterprise.equals(start_tag)) {
						// The name, img_url, intro and IsVip tags write into the most recently
						// opened enterprise.
						mEnterprise = new Enterprise();
					} else if (name.equals(start_tag)) {
						mEnterprise.setName(parser.nextText());
					} else if (id.equals(start_tag)) {
						// "id" is used by both enterprises and exhibitions; an open exhibition takes it first
						if (null != mExhibition) {
							mExhibition.setId(parser.nextText());
						} else if (null != mEnterprise) {
							// With no exhibition open, for example before the exhibition_list, an
							// id goes to the current enterprise.
							mEnterprise.setId(parser.nextText());
						}
					} else if (img_url.equals(start_tag)) {
						mEnterprise.setImgUrl(parser.nextText());
					} else if (intro.equals(start_tag)) {
						mEnterprise.setIntro(parser.nextText());
					} else if (IsVip.equals(start_tag)) {
						mEnterprise.setIsVip(parser.nextText());
					}

					else if (exhibition_list.equals(start_tag)) {
						mExhibitionList = new ArrayList<Exhibition>();
					} else if (exhibition.equals(start_tag)) {
						mExhibition = new Exhibition();
					} else if (title.equals(start_tag)) {
						mExhibition.setTitle(parser.nextText());
					} else if (date.equals(start_tag)) {
						mExhibition.setDate(parser.nextText());
					} else if (content_url.equals(start_tag)) {
						mExhibition.setContentUrl(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mExhibition.setCommentUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					start_tag = parser.getName();
					if (enterprise.equals(start_tag)) {
						// The enterprise joins the list here, but the list reaches the entity only
						// at </enterprisePage_list>, so a reply without that tag never passes it
						// on.
						mEnterList.add(mEnterprise);
					} else if (enterprisePage_list.equals(start_tag)) {
						entity.setEnterpriseList(mEnterList);
					}

					else if (exhibition.equals(start_tag)) {
						mExhibitionList.add(mExhibition);
						// Clearing the exhibition lets later id tags route to the current
						// enterprise again.
						mExhibition = null;
					} else if (exhibition_list.equals(start_tag)) {
						entity.setExhibitionList(mExhibitionList);
					}

					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any exception during the walk is caught, the trace is printed, and null is returned
			// in place of a partial entity.
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
}
