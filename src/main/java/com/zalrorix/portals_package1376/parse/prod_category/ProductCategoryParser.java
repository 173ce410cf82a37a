/*
 * Requests the product categories for one category ID in portal2.4 mode and parses the reply into
 * a ProductCateEntity. getSendXML embeds the fixed company ID and the stored categoryId. myParser
 * then builds a list of ProCategory from pull events: it creates a list on category_list, starts
 * an item on each proCategory, fills its ID, name and sub-section, and appends the item when that
 * tag closes. Any exception discards the result and returns null.
 */
package com.zalrorix.portals_package1376.parse.prod_category;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductCategoryParser extends AbstractBaseParser {
	
	private String categoryId;

	private final String category_list = "category_list";
	private final String proCategory = "proCategory";
	/**
	 * Holds the reply tag name categoryId, which is kept apart from the categoryId field that is
	 * sent in the request.
	 */
	private final String category_Id = "categoryId";
	private final String categoryName = "categoryName";
	private final String sub_section = "sub_section";

	public ProductCategoryParser(String categoryId) {
		this.categoryId = categoryId;
	}


	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalId = "<portal_id>" + Constants.companyId + "</portal_id>";
        String categoryid = "<categoryId>" + categoryId + "</categoryId>";
        String mode = "<mode>portal2.4</mode>";
        // Unlike the other requests, this one carries no from element.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">" + mode
                + portalId + categoryid + "</dns>";
        return xml;
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ProductCateEntity entity = new ProductCateEntity();
		List<ProCategory> proCategoryList = null;
		ProCategory mProCategory = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (category_list.equals(start_tag)) {
						proCategoryList = new ArrayList<ProCategory>();
					} else if (proCategory.equals(start_tag)) {
						mProCategory = new ProCategory();
					} else if (category_Id.equals(start_tag)) {
						mProCategory.setCategoryId(parser.nextText());
					} else if (categoryName.equals(start_tag)) {
						mProCategory.setCategoryName(parser.nextText());
					} else if(sub_section.equals(start_tag)){
						mProCategory.setSubSection(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (proCategory.equals(end_tag)) {
						proCategoryList.add(mProCategory);
						// Clearing the current item after it is appended means that a field tag
						// appearing outside a proCategory throws, instead of overwriting an item
						// already in the list.
						mProCategory = null;
					} else if (category_list.equals(end_tag)) {
						// The list reaches the entity only when category_list closes, so a reply
						// without it leaves getProCategoryList returning null.
						entity.setProCategoryList(proCategoryList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure anywhere, including a proCategory that closes without a surrounding
			// category_list, returns null instead of a partial list.
			entity = null;
		}
		return entity;
	}

	
}
