/*
 * Requests one page of an enterprise's products in a category and parses the reply into a
 * ProductListEntity. The constructor stores the ids, page number and count that getSendXML writes
 * into a portal1.8 request. myParser creates the list on product_list and builds one Product per
 * product element. It appends each Product when its element closes and attaches the list to the
 * entity when product_list closes. page_num and page_flag are copied onto the entity directly.
 */
package com.zalrorix.portals_package1376.parse.yellow1_8;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_8 extends AbstractBaseParser {
	private String portalId;
	private String enterpriseId;
	private String category_id;
	private String pageNum;
	private String count;

	private final String product_list = "product_list";
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";

	private final String product = "product";
	private final String product_id = "product_id";
	private final String product_name = "product_name";
	private final String product_pic = "product_pic";
	private final String product_intro = "product_intro";
	private final String product_remark = "product_remark";
	private final String product_price = "product_price";

	public YellowParse1_8(String portalId, String enterpriseId,
			String category_id, String pageNum, String count) {
		super();
		this.portalId = portalId;
		this.enterpriseId = enterpriseId;
		this.category_id = category_id;
		this.pageNum = pageNum;
		this.count = count;
	}

	@Override
	public String getBackTestXML() {

		// No sample reply is offered for this request.
		return null;
	}

	@Override
	public String getSendXML() {
		String portalIdXml = "<portal_id>" + portalId + "</portal_id>";
		String enterpriseIdXml = "<enterprise_id>" + enterpriseId + "</enterprise_id>";
		String categoryIdXml = "<category_id>" + category_id + "</category_id>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String countXml = "<count>" + count + "</count>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"1.8.1\"><mode>portal1.8</mode>" + portalIdXml + enterpriseIdXml + categoryIdXml + pageNumXml + countXml + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ProductListEntity listBean = new ProductListEntity();
		List<Product> productList = null;
		Product product = null;
		try {
			int event_type = parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				switch (event_type) {
				case XmlPullParser.START_DOCUMENT:
					// nextTag lands on the root start tag, which the next() at the end of this
					// pass skips, so the root element is never matched below.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (product_list.equals(start_tag)) {
						productList = new ArrayList<Product>();
					} else if (page_num.equals(start_tag)) {
						listBean.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						listBean.setPageFlag(parser.nextText());
					} else if (this.product.equals(start_tag)) {
						product = new Product();
					} else if (product_id.equals(start_tag)) {
						// Child fields assume a product start was seen; a product_id outside a
						// product element dereferences null, and the catch turns the whole result
						// into null.
						product.setProductId(parser.nextText());
					} else if (product_name.equals(start_tag)) {
						product.setProductName(parser.nextText());
					} else if (product_pic.equals(start_tag)) {
						product.setProductPic(parser.nextText());
					} else if (product_intro.equals(start_tag)) {
						product.setProductIntro(parser.nextText());
					} else if (product_remark.equals(start_tag)) {
						product.setProductRemark(parser.nextText());
					} else if (product_price.equals(start_tag)) {
						product.setProductPrice(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (this.product.equals(end_tag)) {
						productList.add(product);
						// Clearing the reference makes a stray field after a product closes fail,
						// instead of overwriting the product already in the list.
						product = null;

					} else if (product_list.equals(end_tag)) {
						// A product that closes before any product_list start hits a null list,
						// and the method returns null; if product_list never closes, the collected
						// products are not attached.
						listBean.setProductList(productList);
					}
					break;
				}
				event_type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			listBean = null;
		}
		return listBean;
	}
}
