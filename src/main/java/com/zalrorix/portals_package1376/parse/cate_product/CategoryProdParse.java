/*
 * Requests one page of products for a category (mode portal2.5) and parses the reply into a
 * CategoryProduct. The constructor stores the category id and page number, and getSendXML inserts
 * them unescaped alongside a fixed count of 20. myParser walks the pull-parser events, setting
 * page_num and page_flag on the entity and building a list of Product objects that is attached
 * when product_list closes. Any exception during parsing yields null.
 */
package com.zalrorix.portals_package1376.parse.cate_product;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CategoryProdParse extends AbstractBaseParser {


	private String categoryId;
	private String pageNum;
	
	public CategoryProdParse(String categoryId, String pageNum) {
		this.categoryId = categoryId;
		this.pageNum = pageNum;
	}

	/**
	 * Reply tag names, compared case-sensitively with equals, so the product element must be
	 * spelled "Product".
	 */
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";
	private final String product_list = "product_list";
	private final String product = "Product";
	private final String id = "id";
	private final String name = "name";
	private final String price = "price";
	private final String img_url = "img_url";
	private final String intro = "intro";
	private final String remark = "remark";
	private final String enterpriseName = "enterpriseName";
	private final String IsVip = "IsVip";
	
	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String company = "<portal_id>" + Constants.companyId + "</portal_id>";
		String categoryId = "<categoryId>" + this.categoryId
				+ "</categoryId>";
		String pageNum = "<page_num>" + this.pageNum + "</page_num>";
		// The page size requested is always 20.
		String countBackFromServer = "<count>" + 20 + "</count>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">"
				+ "<mode>portal2.5</mode>" 
				+ company
				+ categoryId
				+ pageNum
				+ countBackFromServer + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		CategoryProduct entity = new CategoryProduct();

		// Product here is the one from the yellow1_8 package, written fully qualified.
		List<com.zalrorix.portals_package1376.parse.yellow1_8.Product> list = null;
		com.zalrorix.portals_package1376.parse.yellow1_8.Product product = null;
		try {
			// 获取第一个事件
			int eventType = parser.getEventType(); 
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				switch (eventType) { 
				case XmlPullParser.START_DOCUMENT:
					// Moves to the root start tag; the following next() steps past it without
					// matching its name.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (page_num.equals(start_tag)) { 
						entity.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						entity.setPageFlag(parser.nextText());
					} else if (product_list.equals(start_tag)) {
						// Each product_list tag starts a new, empty list.
						list = new ArrayList<com.zalrorix.portals_package1376.parse.yellow1_8.Product>();
					} else if (this.product.equals(start_tag)) {
						// Each Product tag creates a new object, and the id, name, price and other
						// tags that follow fill this current one.
						product = new com.zalrorix.portals_package1376.parse.yellow1_8.Product();
					} else if (id.equals(start_tag)) {
						product.setProductId(parser.nextText());
					} else if (name.equals(start_tag)) {
						product.setProductName(parser.nextText());
					} else if (price.equals(start_tag)) {
						product.setProductPrice(parser.nextText());
					} else if (img_url.equals(start_tag)) {
						product.setProductPic(parser.nextText());
					} else if (intro.equals(start_tag)) {
						product.setProductIntro(parser.nextText());
					} else if (remark.equals(start_tag)) {
						product.setProductRemark(parser.nextText());
					} else if (enterpriseName.equals(start_tag)) {
						product.setEnterpriseName(parser.nextText());
					} else if (IsVip.equals(start_tag)) {
						product.setIsVip(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					start_tag = parser.getName(); 
					if (this.product.equals(start_tag)) {
						// A closing Product tag appends the current object and clears it.
						list.add(product);
						product = null;
					} else if (product_list.equals(start_tag)) {
						// The list is set only when product_list closes; a reply without it leaves
						// the product list unset.
						entity.setProductList(list);
					}
					break;
				}
				// 进入下一个元素并触发相应事件
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Errors are printed and swallowed; the caller receives null rather than an exception.
			e.printStackTrace();
			return null;
		}
		return entity;
	}

}
