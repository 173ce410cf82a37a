/*
 * Builds the portal1.4 request XML, which carries only the portal id and the stored count, and
 * turns the pull-parser reply into an ItemList. myParser walks the event stream once: a zixun
 * start tag opens a new Item, its child tags fill it through nextText, and the zixun end tag
 * appends it to a Vector. That Vector is attached to the list when zixun_list closes, while
 * page_flag and page_num go straight onto the list. Any exception while parsing is printed, and
 * null is returned instead of a partial list.
 */
package com.zalrorix.portals_package1376.parse.search;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.search.Item;
import com.zalrorix.portals_package1376.entity.search.ItemList;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchParse extends AbstractBaseParser {

	private String count;// 条数

	/**
	 * Only count is kept; weibotype and identify are accepted but never stored or sent.
	 */
	public SearchParse(String weibotype, String count, String identify) {
		this.count = count;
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
		sb.append("<mode>portal1.4</mode>");
		sb.append("<portal_id>");
		sb.append(Constants.companyId);
		sb.append("</portal_id>");
		sb.append("<sectionId>");
		// sectionId, page_num, keywords, category_id, onlyVip and date are always sent as empty
		// elements, so this request carries no paging or filter values.
		sb.append("");
		sb.append("</sectionId>");
		sb.append("<page_num>");
		sb.append("");
		sb.append("</page_num>");
		sb.append("<count>");
		// count goes into the count element unescaped, so it must already be valid XML text.
		sb.append(count);
		sb.append("</count>");
		sb.append("<from>android</from>");
		sb.append("<keywords>");
		sb.append("");
		sb.append("</keywords>");
		sb.append("<category_id>");
		sb.append("");
		sb.append("</category_id>");
		sb.append("<onlyVip>");
		sb.append("");
		sb.append("</onlyVip>");
		sb.append("<date>");
		sb.append("");
		sb.append("</date>");
		sb.append("</dns>");
		return sb.toString();
	}

	private final String LISTINFO = "listInfo";
	private final String PAGE_FLAG = "page_flag";
	private final String PAGE_NUM = "page_num";
	private final String ID = "id";
	private final String DNS = "dns";
	private final String ZIXUN_LIST = "zixun_list";
	private final String ZIXUN = "zixun";
	private final String TITLE = "title";
	private final String CONTENT = "content";
	private final String IMG_URL = "img_url";
	private final String CONTENT_URL = "content_url";
	private final String COMMENT_URL = "comment_url";

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ItemList mItemList = null;
		try {
			Vector<Item> mItemVector = new Vector<Item>();
			mItemList = new ItemList();
			Item mItem = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
					// nextTag moves onto the root start tag, and the next() at the loop end then
					// steps past it, so the root element itself never reaches the START_TAG case.
					parser.nextTag();
					break;

				case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
					start_tag = parser.getName();
					if (PAGE_FLAG.equals(start_tag)) {
						// nextText leaves the parser on this element's end tag, and the loop's
						// next() moves beyond it, so the END_TAG case only ever sees container
						// tags such as zixun and zixun_list.
						mItemList.setPage_Flag(parser.nextText());
					} else if (PAGE_NUM.equals(start_tag)) {
						mItemList.setPage_Num(parser.nextText());
					} else if (ZIXUN.equals(start_tag)) {
						mItem = new Item();
					} else if (ID.equals(start_tag)) {
						// id and the fields below assume an open zixun; before the first zixun,
						// mItem is null, the call throws, and the catch makes the whole result
						// null.
						mItem.setId(parser.nextText());
					} else if (TITLE.equals(start_tag)) {
						mItem.setTitle(parser.nextText());
					} else if (CONTENT.equals(start_tag)) {
						mItem.setContent(parser.nextText());
					} else if (IMG_URL.equals(start_tag)) {
						mItem.setImg_url(parser.nextText());
					} else if (CONTENT_URL.equals(start_tag)) {
						mItem.setContent_url(parser.nextText());
					} else if (COMMENT_URL.equals(start_tag)) {
						mItem.setComment_url(parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
					start_tag = parser.getName();
					if (ZIXUN.equals(start_tag)) {
						mItemVector.add(mItem);
					} else if (ZIXUN_LIST.equals(start_tag)) {
						// If the reply has no zixun_list element, the collected items are never
						// attached to the list.
						mItemList.setIndustryNewsVec(mItemVector);
					}
					break;
				}
				eventType = parser.next();// 进入下一个元素并触发相应事件
			}
		} catch (Exception e) {
			e.printStackTrace();
			mItemList = null;
		}
		return mItemList;
	}
}
