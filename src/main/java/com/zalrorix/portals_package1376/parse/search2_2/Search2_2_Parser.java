/*
 * Requests the portal2.3 section and category data, sending only the portal id, and builds a
 * Search_Section_Entity from the reply. The parser keeps one open Section, one open category list
 * and one open Category at a time. Start tags create them, leaf tags fill them through nextText,
 * and end tags hand each finished object to its parent and clear the slot. The collected section
 * list is set on the entity only when the dns end tag arrives. Any exception is printed and null
 * is returned.
 */
package com.zalrorix.portals_package1376.parse.search2_2;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Search2_2_Parser extends AbstractBaseParser {

    @Override
    public String getBackTestXML() {
        return null;
    }

    @Override
    public String getSendXML() {
        String portal_id = "<portal_id>" + Constants.companyId + "</portal_id>";
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">" + "<mode>portal2.3</mode>" + portal_id + "<from>android</from>"
        		+ "</dns>");
    }

    private final String SECTION_CATE = "section_cate";
    private final String DEFAULTINDEX = "defaultIndex";
    private final String SECTION_ID = "section_id";
    private final String CATEGORYLIST = "categoryList";
    private final String CATEGORY = "category";
    private final String CATEGORY_ID = "category_id";
    private final String CATEGORY_NAME = "category_name";

    @Override
    public BaseEntity myParser(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Created before the loop, so a reply without a dns end tag still yields an entity, just
        // one whose section list was never set.
        Search_Section_Entity mEntity = new Search_Section_Entity();
        int eventType;
        List<Section> sectionList = new ArrayList<Section>();
        Section mSection = null;
        List<Category> categoryList = null;
        Category category = null;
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
                        if (SECTION_CATE.equals(start_tag)) {
                            // Nesting is assumed to run section_cate, then categoryList, then
                            // category; a category outside a categoryList leaves categoryList
                            // null, so the add on its end tag throws and the whole result becomes
                            // null.
                            mSection = new Section();

                        } else if (DEFAULTINDEX.equals(start_tag)) {
                            mSection.setDefaultIndex(parser.nextText());

                        } else if (SECTION_ID.equals(start_tag)) {
                            mSection.setSectionId(parser.nextText());

                        } else if (CATEGORYLIST.equals(start_tag)) {
                            categoryList = new ArrayList<Category>();

                        } else if (CATEGORY.equals(start_tag)) {
                            category = new Category();

                        } else if (CATEGORY_ID.equals(start_tag)) {
                            category.setCategoryId(parser.nextText());

                        } else if (CATEGORY_NAME.equals(start_tag)) {
                            category.setCategoryName(parser.nextText());

                        }
                        break;

                    case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
                        start_tag = parser.getName();
                        if (CATEGORY.equals(start_tag)) {
                            categoryList.add(category);
                            // Clearing the slot after the hand-off means a stray category_id
                            // outside a category throws instead of overwriting a Category already
                            // stored in the list.
                            category = null;
                        } else if (CATEGORYLIST.equals(start_tag)) {
                            mSection.setCategoryList(categoryList);
                            categoryList = null;
                        } else if (SECTION_CATE.equals(start_tag)) {
                            sectionList.add(mSection);
                            mSection = null;
                        } else if ("dns".equals(start_tag)) {
                            // Example: two section_cate blocks with three categories each give a
                            // list of two Sections, each holding its own three-item category list,
                            // set here once.
                            mEntity.setSectionList(sectionList);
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
