/*
 * Builds a portal1.2 request and reads the XML reply into a YellowPageListEntity. getSendXML wraps
 * the portal, section and count values given to the constructor in a fixed dns envelope. myParser
 * walks the reply's pull events: an opening list or item tag creates a fresh object, child tags
 * fill the current item with their text, and closing tags append items and hand each finished list
 * to the entity. Categories, enterprises and exhibitions each keep their own current-item and list
 * variables for the length of that walk.
 */
package com.zalrorix.portals_package1376.parse.yellow1_2;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_2 extends AbstractBaseParser {
	private String portalId;
	private String sectionId;
	private String count;

	/**
	 * These element names are compared case-sensitively against the parser's current tag name.
	 */
	private final String defaultindex = "defaultIndex";
	private final String categoryList = "categoryList";
	private final String category = "category";
	private final String category_id = "category_id";
	private final String category_name = "category_name";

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

	public YellowParse1_2(String portalId, String sectionId, String count) {
		super();
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.count = count;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// Values go in as given, so portalId "12" yields <portal_id>12</portal_id>; the local
		// count shadows the field, hence this.count.
		String portal_id = "<portal_id>" + portalId + "</portal_id>";
		String section_id = "<section_id>" + sectionId + "</section_id>";
		String count = "<count>" + this.count + "</count>";
		StringBuilder sb = new StringBuilder();
		// The envelope order is mode portal1.2, then portal_id, section_id and count, closed by
		// from android.
		sb.append(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.2</mode>")
				.append(portal_id).append(section_id).append(count)
				.append("<from>android</from></dns>");
		return sb.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		YellowPageListEntity entity = new YellowPageListEntity();

		List<YellowCategory> mcategoryList = null;
		List<Enterprise> mEnterList = null;
		YellowCategory mCategory = null;
		Enterprise mEnterprise = null;

		List<Exhibition> mExhibitionList = null;
		Exhibition mExhibition = null;

		 try {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String start_tag;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// nextTag lands on the root element and the loop's next() then steps past it, so
				// the root's start tag never reaches the name checks.
				parser.nextTag();
				break;
			case XmlPullParser.START_TAG:
				start_tag = parser.getName();
				// nextText returns the element's text and leaves the parser on its closing tag,
				// which the loop's next() then skips, so leaf end tags never reach the END_TAG
				// branch.
				if (defaultindex.equals(start_tag)) {
					entity.setDefaultIndex(parser.nextText());
				} else if (categoryList.equals(start_tag)) {
					mcategoryList = new ArrayList<YellowCategory>();
				} else if (category.equals(start_tag)) {
					// Each category element gets a fresh object, which category_id and
					// category_name then fill.
					mCategory = new YellowCategory();
				} else if (category_id.equals(start_tag)) {
					mCategory.setCategoryId(parser.nextText());
				} else if (category_name.equals(start_tag)) {
					mCategory.setCategoryName(parser.nextText());
				}

				else if (page_flag.equals(start_tag)) {
					entity.setPageFlag(parser.nextText());
				} else if (page_num.equals(start_tag)) {
					entity.setPageNum(parser.nextText());
				}

				else if (enterprisePage_list.equals(start_tag)) {
					mEnterList = new ArrayList<Enterprise>();
				} else if (enterprise.equals(start_tag)) {
					mEnterprise = new Enterprise();
				} else if (name.equals(start_tag)) {
					mEnterprise.setName(parser.nextText());
				} else if (id.equals(start_tag)) {
					// "id" is used by both enterprises and exhibitions; an open exhibition takes it first
					if (null!=mExhibition) {
						// Because mExhibition is cleared at each </exhibition>, an id read outside
						// an exhibition falls through to the current enterprise, e.g.
						// <enterprise><id>5</id></enterprise> sets that enterprise's id to 5.
						mExhibition.setId(parser.nextText());
					}else if(null!=mEnterprise){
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
				if (category.equals(start_tag)) {
					// The finished category is appended and the reference cleared; ycList reaches
					// the entity only at </categoryList>, so a reply without that closing tag
					// leaves it null.
					mcategoryList.add(mCategory);
					mCategory = null;
				} else if (categoryList.equals(start_tag)) {
					entity.setYcList(mcategoryList);
				}

				else if (enterprise.equals(start_tag)) {
					mEnterList.add(mEnterprise);
				} else if (enterprisePage_list.equals(start_tag)) {
					entity.setEnterpriseList(mEnterList);
				}

				else if (exhibition.equals(start_tag)) {
					mExhibitionList.add(mExhibition);
					mExhibition = null;
				} else if (exhibition_list.equals(start_tag)) {
					entity.setExhibitionList(mExhibitionList);
				}

				break;
			}
			// next() rather than nextTag() visits every event, including text and whitespace,
			// which the switch simply passes over.
			eventType = parser.next();
		}
		 } catch (Exception e) {
		 // Any exception raised during the walk is caught here, so the caller gets null instead of
		 // a partly filled entity, and the declared exceptions do not escape from the loop.
		 e.printStackTrace();
		 entity=null;
		 }
		return entity;
	}

}
