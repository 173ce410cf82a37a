/*
 * Builds one of three portal request messages for industry news and parses the reply into an
 * IndustryNews entity. The constructor that was used fixes the port value, and getSendXML uses
 * that value alone to choose the mode and the request fields. myParser walks the reply with a pull
 * parser and fills three lists: categories, advertising enterprises and news items. Each item is
 * built while its element is open and appended at its end tag, and each list is attached to the
 * entity at its own closing tag. Any exception in the walk is printed, and the result is null.
 */
package com.zalrorix.portals_package1376.parse.industrynews;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.entity.industrynews.AdvisementItem;
import com.zalrorix.portals_package1376.entity.industrynews.CategoryItem;
import com.zalrorix.portals_package1376.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 行业快讯的解析类
 */
public class IndustryNewsParse extends AbstractBaseParser {

    // 区分服务端的xml条目
    private final String defaultindex = "defaultIndex";
    /**
     * Tag names are compared with equals, so case counts: IsVip and Information must match the
     * reply's capitalization exactly.
     */
    private final String categoryList = "categoryList";// 栏目
    private final String category = "category";
    private final String category_id = "category_id";// 栏目id
    private final String category_name = "category_name";// 栏目名称
    private final String advisementList = "advisementList";// 广告
    /**
     * Each enterprise element opens one advertisement item, which its name, enter_id, adviseUrl,
     * adviseTitle, IsVip and webUrl children then fill.
     */
    private final String enterprise = "enterprise";
    private final String name = "name";// 公司名称
    private final String enter_id = "enter_id";// 企业id
    private final String adviseUrl = "adviseUrl";// 图片地址
    private final String adviseTitle = "adviseTitle";// 广告标题
    private final String IsVip = "IsVip";// 是否为vip
    private final String page_flag = "page_flag";// 是否有下一页
    private final String page_num = "page_num";// 页码
    private final String info_list = "info_list";// 列表
    /**
     * Each Information element opens one news item, filled by its id, title, content and URL
     * children until its end tag.
     */
    private final String Information = "Information";
    private final String id = "id";// 新闻id
    private final String title = "title";// 标题
    private final String content = "content";// 内容
    private final String img_url = "img_url";// 图片地址
    private final String content_url = "content_url";// 内容地址
    private final String comment_url = "comment_url";// 评论链接地址

    private String portalId;
    private String sectionId;
    private String categoryId;
    private String pageNum;
    /**
     * Only the constructors set this, to "1.2", "1.3" or "1.4", and getSendXML reads it to pick
     * the request layout.
     */
    private String port;
    private String count;
    private String keywords;// 关键字
    private String onlyVip;
    private String date;// 日期

    /**
     * This is the minimal form: it sends mode portal1.2 with portal, section and count only, and
     * the category, page, keyword, VIP and date fields stay null.
     */
    public IndustryNewsParse(String portalId, String sectionId, String count) {
        super();
        this.portalId = portalId;
        this.sectionId = sectionId;
        this.count = count;
        this.port = "1.2";
    }

    /**
     * Adds a category and a page number, which selects the portal1.3 request.
     */
    public IndustryNewsParse(String portalId, String sectionId, String count,
                             String categoryId, String pageNum) {
        super();
        this.portalId = portalId;
        this.sectionId = sectionId;
        this.count = count;
        this.categoryId = categoryId;
        this.pageNum = pageNum;
        this.port = "1.3";
    }

    /**
     * This is the full search form for portal1.4, and keywords is the only value escaped before
     * sending.
     */
    public IndustryNewsParse(String portalId, String sectionId, String count,
                             String categoryId, String pageNum, String keywords, String onlyVip,
                             String date) {
        super();
        this.portalId = portalId;
        this.sectionId = sectionId;
        this.count = count;
        this.categoryId = categoryId;
        this.pageNum = pageNum;
        this.keywords = keywords;
        this.onlyVip = onlyVip;
        this.date = date;
        this.port = "1.4";
    }

    @Override
    public String getBackTestXML() {
        return null;
    }

    @Override
    public String getSendXML() {
        // Example: new IndustryNewsParse("5", "9", "10") has port "1.2", so the result is the
        // portal1.2 message with
        // <portal_id>5</portal_id><section_id>9</section_id><count>10</count> and from set to
        // android.
        StringBuilder sendxml = new StringBuilder();
        if (port.equals("1.3")) {
            sendxml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">");
            sendxml.append("<mode>portal1.3</mode>");
            sendxml.append("<portal_id>" + this.portalId + "</portal_id>");
            sendxml.append("<section_id>" + this.sectionId + "</section_id>");
            sendxml.append("<category_id>" + this.categoryId + "</category_id>");
            sendxml.append("<count>" + this.count + "</count>");
            sendxml.append("<page_num>" + this.pageNum + "</page_num>");
            sendxml.append("<from>" + "android" + "</from>");
            sendxml.append("</dns>");
        } else if (port.equals("1.2")) {
            sendxml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">");
            sendxml.append("<mode>portal1.2</mode>");
            sendxml.append("<portal_id>" + this.portalId + "</portal_id>");
            sendxml.append("<section_id>" + this.sectionId + "</section_id>");
            sendxml.append("<count>" + this.count + "</count>");
            sendxml.append("<from>" + "android" + "</from>");
            sendxml.append("</dns>");
        } else {
            sendxml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">");
            sendxml.append("<mode>portal1.4</mode>");
            sendxml.append("<portal_id>" + this.portalId + "</portal_id>");
            sendxml.append("<section_id>" + this.sectionId + "</section_id>");
            sendxml.append("<page_num>" + this.pageNum + "</page_num>");
            sendxml.append("<count>" + this.count + "</count>");
            sendxml.append("<from>" + "android" + "</from>");
            sendxml.append("<keywords>" + escapeXml(this.keywords) + "</keywords>");
            sendxml.append("<category_id>" + this.categoryId + "</category_id>");
            sendxml.append("<onlyVip>" + this.onlyVip + "</onlyVip>");
            sendxml.append("<date>" + this.date + "</date>");
            sendxml.append("</dns>");
        }
        return sendxml.toString();
    }

    // 转义关键字中的xml特殊字符
    private static String escapeXml(String value) {
        // String.valueOf makes a null keyword into "null" instead of throwing. Example: "a<b&c"
        // becomes "a&lt;b&amp;c". Quotes are left as they are, which is enough for element text.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public BaseEntity myParser(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        IndustryNews entityIN = new IndustryNews();
        Vector<CategoryItem> mcategoryList = null;
        Vector<AdvisementItem> mAdvisementList = null;
        Vector<InformationItem> mInfoList = null;
        CategoryItem mCategory = null;
        InformationItem mItem = null;
        AdvisementItem mAd = null;
        try {
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String pname = null;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Jumps to the root start tag, which the next() at the end of the loop
                        // then skips, so the root element itself is never matched.
                        pullParser.nextTag();
                        break;
                    case XmlPullParser.START_TAG:
                        pname = pullParser.getName();
                        if (defaultindex.equals(pname)) {
                            // nextText consumes the element's text and stops on its end tag, and
                            // the loop's next() moves past that tag, so only container and item
                            // tags reach the END_TAG case.
                            entityIN.setDefaultIndex(pullParser.nextText());
                        } else if (categoryList.equals(pname)) {
                            mcategoryList = new Vector<CategoryItem>();
                        } else if (category.equals(pname)) {
                            mCategory = new CategoryItem();
                        } else if (category_id.equals(pname)) {
                            // Category fields write into whichever item the last category tag
                            // created, so they must appear inside a category element.
                            mCategory.setCategory_id(pullParser.nextText());
                        } else if (category_name.equals(pname)) {
                            mCategory.setCategory_name(pullParser.nextText());
                        } else if (advisementList.equals(pname)) {
                            mAdvisementList = new Vector<AdvisementItem>();
                        } else if (enterprise.equals(pname)) {
                            mAd = new AdvisementItem();
                        } else if (name.equals(pname)) {
                            // These six fields go to the current advertisement item, which the
                            // most recent enterprise tag opened.
                            mAd.setName(pullParser.nextText());
                        } else if (enter_id.equals(pname)) {
                            mAd.setId(pullParser.nextText());
                        } else if (adviseUrl.equals(pname)) {
                            mAd.setAdviseUrl(pullParser.nextText());
                        } else if (adviseTitle.equals(pname)) {
                            mAd.setAdviseTitle(pullParser.nextText());
                        } else if (IsVip.equals(pname)) {
                            mAd.setIsVip(pullParser.nextText());
                        } else if ("webUrl".equals(pname)) {
                            mAd.setWebUrl(pullParser.nextText());
                        } else if (page_flag.equals(pname)) {
                            entityIN.setPage_flag(pullParser.nextText());
                        } else if (page_num.equals(pname)) {
                            entityIN.setPage_num(pullParser.nextText());
                        } else if (info_list.equals(pname)) {
                            mInfoList = new Vector<InformationItem>();
                        } else if (Information.equals(pname)) {
                            mItem = new InformationItem();
                        } else if (id.equals(pname)) {
                            // The id, title, content and the two URLs fill the current news item,
                            // which the most recent Information tag created.
                            mItem.setId(pullParser.nextText());
                        } else if (title.equals(pname)) {
                            mItem.setTitle(pullParser.nextText());
                        } else if (content.equals(pname)) {
                            mItem.setContent(pullParser.nextText());
                        } else if (img_url.equals(pname)) {
                            mItem.setImg_url(pullParser.nextText());
                        } else if (content_url.equals(pname)) {
                            mItem.setContent_url(pullParser.nextText());
                        } else if (comment_url.equals(pname)) {
                            mItem.setComment_url(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        pname = pullParser.getName();
                        if (category.equals(pname)) {
                            // Appending at the end tag means the category is complete when added,
                            // and clearing the reference keeps a later category field from writing
                            // into it.
                            mcategoryList.add(mCategory);
                            mCategory = null;
                        } else if (categoryList.equals(pname)) {
                            // Each list is attached only at its closing tag, so a reply that lacks
                            // a list, or stops inside one, leaves that entity field unset.
                            entityIN.setCategoryList(mcategoryList);
                        } else if (enterprise.equals(pname)) {
                            // The advertisement and news references are not cleared here, unlike
                            // categories; each is replaced when the next enterprise or Information
                            // tag opens.
                            mAdvisementList.add(mAd);
                        } else if (advisementList.equals(pname)) {
                            entityIN.setAdvisementList(mAdvisementList);
                        } else if (Information.equals(pname)) {
                            mInfoList.add(mItem);
                        } else if (info_list.equals(pname)) {
                            entityIN.setInfo_list(mInfoList);
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // This catch covers both parser errors and null-reference errors from field tags
            // outside their wrapper element, and any of them makes the whole result null rather
            // than partial.
            e.printStackTrace();
            entityIN = null;
        }
        return entityIN;
    }
}
