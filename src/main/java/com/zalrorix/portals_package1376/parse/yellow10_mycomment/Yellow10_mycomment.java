/*
 * getSendXML sends portal2.0 with the portal id, mobile number, page number and page size given to
 * the constructor, and myParser turns the reply into a MyCommentEntity. Each evaluation element
 * becomes an Evaluation filled from its leaf tags and is added to the open list on its end tag.
 * That list is set on the entity when evaluation_list closes, while page_num and page_flag go
 * directly onto the entity. Any exception while parsing is printed, and null is returned instead
 * of a partial entity.
 */
package com.zalrorix.portals_package1376.parse.yellow10_mycomment;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.parse.yellow1_9.Evaluation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的点评接口
 */

public class Yellow10_mycomment extends AbstractBaseParser {

    private String portalId;// 企业Id
    private String mobileNum; // 手机号码
    private String pageNum;// 页数
    private String count;// 每页条数

    public Yellow10_mycomment(String portalId, String mobileNum, String pageNum,
            String count) {
        this.portalId = portalId;
        this.mobileNum = mobileNum;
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
        String mobile_num = "<mobile_num>" + mobileNum + "</mobile_num>";
        String page_num = "<page_num>" + pageNum + "</page_num>";
        // The local count shadows the field, hence this.count; all four values are concatenated
        // unescaped, so a null one is sent as the text null.
        String count = "<count>" + this.count + "</count>";

        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">" + "<mode>portal2.0</mode>" + portal_id
                + mobile_num + "<from>android</from>" + page_num + count + "</dns>");
    }

    private final String evaluation_list = "evaluation_list";
    private final String page_num = "page_num";
    private final String page_flag = "page_flag";
    private final String evaluation = "evaluation";
    private final String pub_date = "pub_date";
    private final String pub_content = "pub_content";
    private final String com_title = "com_title";
    private final String section_id = "section_id";
    private final String id = "id";
    private final String content_url = "content_url";
    private final String comment_url = "comment_url";

    @Override
    public BaseEntity myParser(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Built before the loop, so a reply without evaluation_list still returns an entity whose
        // evaluation list was never set.
        MyCommentEntity mEntity = new MyCommentEntity();
        int eventType;
        List<Evaluation> mEvaluations = null;
        Evaluation mEvaluation = null;
        try {
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String start_tag;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
                        parser.nextTag();
                        break;

                    case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
                        start_tag = parser.getName();
                        if (evaluation_list.equals(start_tag)) {
                            mEvaluations = new ArrayList<Evaluation>();

                        } else if (page_num.equals(start_tag)) {
                            // page_num is matched wherever it appears; because nextText consumes
                            // through the end tag, the END_TAG case never sees leaf elements like
                            // this one.
                            mEntity.setPageNum(parser.nextText());

                        } else if (page_flag.equals(start_tag)) {
                            mEntity.setPageFlag(parser.nextText());

                        } else if (evaluation.equals(start_tag)) {
                            // An evaluation outside an evaluation_list leaves mEvaluations null,
                            // so the add on its end tag throws and the catch returns null for the
                            // whole reply.
                            mEvaluation = new Evaluation();

                        } else if (pub_date.equals(start_tag)) {
                            mEvaluation.setPubDate(parser.nextText());

                        } else if (pub_content.equals(start_tag)) {
                            mEvaluation.setPubContent(parser.nextText());

                        } else if (com_title.equals(start_tag)) {
                            mEvaluation.setComTitle(parser.nextText());

                        } else if (section_id.equals(start_tag)) {
                            mEvaluation.setSectionID(parser.nextText());

                        } else if (id.equals(start_tag)) {
                            mEvaluation.setId(parser.nextText());

                        } else if (content_url.equals(start_tag)) {
                            mEvaluation.setContent_url(parser.nextText());

                        } else if (comment_url.equals(start_tag)) {
                            mEvaluation.setComment_url(parser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
                        start_tag = parser.getName();
                        if (evaluation.equals(start_tag)) {
                            mEvaluations.add(mEvaluation);
                            // Resetting to null means a pub_date or id tag outside an evaluation
                            // throws instead of altering the Evaluation already added to the list.
                            mEvaluation = null;
                        } else if (evaluation_list.equals(start_tag)) {
                            // Example: an evaluation_list with page_num 2 and three evaluation
                            // blocks yields an entity whose page number text is "2" and whose list
                            // holds three Evaluations in document order.
                            mEntity.setEvaluationList(mEvaluations);
                        }
                        break;
                }
                eventType = parser.next();// 进入下一个元素并触发相应事件
            }
        } catch (Exception e) {
            e.printStackTrace();
            mEntity = null;
        }
        return mEntity;
    }

}
