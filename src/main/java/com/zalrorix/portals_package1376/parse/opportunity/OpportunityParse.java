/*
 * Builds a request for a page of listings and turns the reply into an Opportunity holding paging
 * fields plus a Vector of OpportunityItem. The constructor that is used sets port to 1.3 or 1.4,
 * and getSendXML uses that to pick the request layout. myParser keeps the current list and current
 * item as local state across pull events. It fills the current item from its child tags, appends
 * the item when its gongqiu tag closes, and attaches the list to the entity when gongqiu_list
 * closes. Any exception discards the whole result and returns null.
 */
package com.zalrorix.portals_package1376.parse.opportunity;

import android.text.TextUtils;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.entity.opportunity.Opportunity;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpportunityParse extends AbstractBaseParser {

	private String portalId;
	private String sectionId;
	private String count;
	private String categoryId;
	private String pageNum;
	/**
	 * Nothing in this class assigns date again, so the 1.4 request always sends an empty date
	 * element.
	 */
	private String date = "";
	private String keywords;
	private String onlyVip;
	/**
	 * Holds the protocol mode, which is fixed by the constructor chosen; getSendXML branches on
	 * it.
	 */
	private String port;

	private final String defaultindex = "defaultIndex";
	private final String gongqiu_list = "gongqiu_list";
	private final String gongqiu = "gongqiu";
	private final String page_flag = "page_flag";
	private final String page_num = "page_num";
	private final String id = "id";
	private final String content = "content";
	private final String belong_id = "belong_id";
	private final String company = "company";
	private final String img_url = "img_url";
	private final String content_url = "content_url";
	private final String comment_url = "comment_url";
	private final String IsVip = "IsVip";

	public OpportunityParse(String portalId, String sectionId, String count,
			String categoryId, String pageNum) {
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.count = count;
		this.categoryId = categoryId;
		this.pageNum = pageNum;
		// The shorter constructor leaves keywords and onlyVip null, but the 1.3 layout never reads
		// them.
		this.port = "1.3";
	}

	public OpportunityParse(String portalId, String sectionId, String count,
			String categoryId, String pageNum, String keywords,
			String onlyVip) {
		this.portalId = portalId;
		this.sectionId = sectionId;
		this.count = count;
		this.categoryId = categoryId;
		this.pageNum = pageNum;
		this.keywords = keywords;
		this.onlyVip = onlyVip;
		this.port = "1.4";
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		StringBuilder builder = new StringBuilder();
		// Any port other than 1.3 falls through to the 1.4 layout.
		if (port.equals("1.3")) {
			builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">");
			builder.append("<mode>portal1.3</mode>");
			builder.append("<portal_id>" + portalId + "</portal_id>");
			builder.append("<section_id>" + sectionId + "</section_id>");
			builder.append("<category_id>" + categoryId + "</category_id>");
			builder.append("<count>" + count + "</count>");
			builder.append("<page_num>" + pageNum + "</page_num>");
			builder.append("<from>android</from>");
			builder.append("</dns>");
		} else {
			builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">");
			builder.append("<mode>portal1.4</mode>");
			builder.append("<portal_id>" + portalId + "</portal_id>");
			builder.append("<section_id>" + sectionId + "</section_id>");
			// In this layout page_num comes before count, and the 1.4 request adds the search,
			// VIP-filter and date elements.
			builder.append("<page_num>" + pageNum + "</page_num>");
			builder.append("<count>" + count + "</count>");
			builder.append("<from>android</from>");
			// user-typed search text is escaped so it cannot break the request XML
			builder.append("<keywords>" + (keywords == null ? null : TextUtils.htmlEncode(keywords)) + "</keywords>");
			builder.append("<category_id>" + categoryId + "</category_id>");
			builder.append("<onlyVip>" + onlyVip + "</onlyVip>");

			builder.append("<date>" + date + "</date>");
			builder.append("</dns>");
		}
		return builder.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		Opportunity entity = new Opportunity();
		Vector<OpportunityItem> mOpportunityList = null;
		OpportunityItem mItem = null;

		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Skips to the root start tag, so the root element itself is never matched
					// against the tag names below.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (defaultindex.equals(start_tag)) {
						entity.setDefaultIndex(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPage_flag(parser.nextText());
					} else if (page_num.equals(start_tag)) {
						entity.setPage_num(parser.nextText());
					} else if (gongqiu_list.equals(start_tag)) {
						// Each gongqiu_list start creates a fresh list, so if the reply holds a
						// second list it replaces the first.
						mOpportunityList = new Vector<OpportunityItem>();
					} else if (gongqiu.equals(start_tag)) {
						// The field tags that follow write into this item; a field tag such as id
						// that arrives before any gongqiu leaves mItem null, and the resulting
						// exception fails the parse.
						mItem = new OpportunityItem();
					} else if (id.equals(start_tag)) {
						mItem.setId(parser.nextText());
					} else if (content.equals(start_tag)) {
						mItem.setContent(parser.nextText());
					} else if (belong_id.equals(start_tag)) {
						mItem.setBelong_id(parser.nextText());
					} else if (company.equals(start_tag)) {
						mItem.setCompany(parser.nextText());
					} else if (img_url.equals(start_tag)) {
						mItem.setImg_url(parser.nextText());
					} else if (content_url.equals(start_tag)) {
						mItem.setContent_url(parser.nextText());
					} else if (comment_url.equals(start_tag)) {
						mItem.setComment_url(parser.nextText());
					} else if (IsVip.equals(start_tag)) {
						mItem.setIsVip(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (gongqiu.equals(end_tag)) {
						// Relies on gongqiu_list having opened first; an item outside a list makes
						// mOpportunityList null and fails the whole parse.
						mOpportunityList.add(mItem);
					} else if (gongqiu_list.equals(end_tag)) {
						// The list is attached only when its closing tag is seen; a reply without
						// gongqiu_list leaves the entity's list unset.
						entity.setmOpportunityList(mOpportunityList);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The caller gets null rather than an entity holding only the paging fields read so
			// far.
			entity = null;
		}
		return entity;
	}

}
