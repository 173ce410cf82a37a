/*
 * Requests one page of comments on an enterprise and parses the reply into a CommentListEntity.
 * getSendXML writes the stored ids and paging values into a portal1.9 request. myParser starts the
 * list on evaluation_list and builds one Evaluation per evaluation element, appending it at its
 * end tag. The list is attached when evaluation_list closes, and page_num and page_flag are set
 * directly on the entity.
 */
package com.zalrorix.portals_package1376.parse.yellow1_9;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_9 extends AbstractBaseParser {
	private String portalId;
	private String enterpriseId;
	private String pageNum;
	private String count;

	private final String evaluation_list = "evaluation_list";
	private final String page_num = "page_num";
	private final String page_flag = "page_flag";

	private final String evaluation = "evaluation";
	private final String user_id = "user_id";
	private final String user_name = "user_name";
	private final String pub_date = "pub_date";
	private final String pub_content = "pub_content";

	public YellowParse1_9(String portalId, String enterpriseId, String pageNum,
			String count) {
		super();
		this.portalId = portalId;
		this.enterpriseId = enterpriseId;
		this.pageNum = pageNum;
		this.count = count;
	}

	@Override
	public String getBackTestXML() {

		return null;
	}

	@Override
	public String getSendXML() {
		String portalIdXml = "<portal_id>" + portalId + "</portal_id>";
		String enterpriseIdXml = "<enterprise_id>" + enterpriseId + "</enterprise_id>";
		String pageNumXml = "<page_num>" + pageNum + "</page_num>";
		String countXml = "<count>" + count + "</count>";
		// Element order is portal_id, enterprise_id, from, then page_num and count, so the paging
		// values follow the from element.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.9</mode>" + portalIdXml + enterpriseIdXml + "<from>android</from>" + pageNumXml + countXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		CommentListEntity bean = new CommentListEntity();
		List<Evaluation> evaList = null;
		Evaluation evaBean = null;
		try {
			int event_type = parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				switch (event_type) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (evaluation_list.equals(start_tag)) {
						evaList = new ArrayList<Evaluation>();
					} else if (page_num.equals(start_tag)) {
						bean.setPageNum(parser.nextText());
					} else if (page_flag.equals(start_tag)) {
						bean.setPageFlag(parser.nextText());
					} else if (evaluation.equals(start_tag)) {
						evaBean = new Evaluation();
					} else if (user_id.equals(start_tag)) {
						// nextText leaves the parser on this field's end tag, which next() then
						// steps over, so field end tags never reach the END_TAG case.
						evaBean.setUserId(parser.nextText());
					} else if (user_name.equals(start_tag)) {
						evaBean.setUserName(parser.nextText());
					} else if (pub_date.equals(start_tag)) {
						evaBean.setPubDate(parser.nextText());
					} else if (pub_content.equals(start_tag)) {
						evaBean.setPubContent(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (evaluation.equals(end_tag)) {
						evaList.add(evaBean);
						// Reset so that each evaluation start must create a fresh bean; a user
						// field outside an evaluation then throws, and the catch returns null
						// instead of editing a bean already in the list.
						evaBean = null;

					} else if (evaluation_list.equals(end_tag)) {
						bean.setEvaList(evaList);
					}
					break;
				}
				event_type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an evaluation closing before evaluation_list opened, is
			// printed and yields null rather than a partial page.
			bean = null;
		}
		return bean;
	}
}
