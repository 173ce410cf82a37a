/*
 * Builds the portal1.4 request for a paged listing of one section and parses the reply into a
 * SubSectionListEntity. The listing is filtered by keyword, category, VIP flag and a date range.
 * The constructor stores the filter values, getSendXML wraps them in a dns envelope whose portal
 * id comes from Constants.companyId, and myParser walks the response with an XmlPullParser. While
 * parsing, one list and one current entity per kind (info item, enterprise, exhibition, product)
 * are held in locals. A list opens on its start tag, entities are filled from their child elements
 * and appended on their end tag, and each finished list is handed to the result on the list's end
 * tag.
 */
package com.zalrorix.portals_package1376.parse.yellow1_4;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.search.Item;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal1.4   黄页/公司简介*/
public class YellowParse1_4 extends AbstractBaseParser {

    /**
     * Request filters, all kept as strings and written into the request unchanged except keyWord,
     * which is escaped first.
     */
    private String sectionId, pageNum, count, keyWord, categoryId, onlyVip;
    private String beginDate, endDate;

    public YellowParse1_4(String sectionId, String pageNum, String count, String keyWord, String categoryId, String onlyVip,
            String beginDate, String endDate) {
        this.sectionId = sectionId;
        this.pageNum = pageNum;
        this.count = count;
        this.keyWord = keyWord;
        this.categoryId = categoryId;
        this.onlyVip = onlyVip;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    /**
     * No canned reply is supplied for this request, so the method returns null.
     */
    @Override
    public String getBackTestXML() {
        return null;
    }

    /** 转义用户输入文本中的 XML 特殊字符；null 原样返回 */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the & inside the &lt; and &gt; entities
        // produced afterwards would be escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Assembles the whole request as one string in a fixed element order: mode, portal_id,
     * section_id, page_num, count, from, then keywords, category_id, onlyVip, beginDate and
     * endDate.
     */
    @Override
    public String getSendXML() {
        // The portal id is taken from Constants.companyId, not from a constructor argument.
        String portalId = "<portal_id>" + Constants.companyId + "</portal_id>";
        String sectionId = "<section_id>" + this.sectionId + "</section_id>";
        String pageNum = "<page_num>" + this.pageNum + "</page_num>";
        String count = "<count>" + this.count + "</count>";
        // A null keyword passes through escapeXml unchanged, and string concatenation then renders
        // it as the text null; the same holds for every other null field in this method.
        String keyWords = "<keywords>" + escapeXml(keyWord) + "</keywords>";
        String categoryId = "<category_id>" + this.categoryId + "</category_id>";
        String onlyVip = "<onlyVip>" + this.onlyVip + "</onlyVip>";
        String beginDate = "<beginDate>" + this.beginDate + "</beginDate>";
        String endDate = "<endDate>" + this.endDate + "</endDate>";

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<dns version=\"\">");
        sb.append("<mode>portal1.4</mode>");
        sb.append(portalId);
        sb.append(sectionId);
        sb.append(pageNum);
        sb.append(count);
        sb.append("<from>android</from>");
        sb.append(keyWords);
        sb.append(categoryId);
        sb.append(onlyVip);
        sb.append(beginDate);
        sb.append(endDate);
        sb.append("</dns>");

        return sb.toString();
    }

    /**
     * Element names matched against the response with equals, so the match is case-sensitive and
     * "Information", "Product" and "IsVip" must match the reply's capitalisation exactly.
     */
    private final String info_list      = "info_list";
    private final String Information    = "Information";
    private final String content        = "content";
    private final String page_flag      = "page_flag";
    private final String page_num       = "page_num";
    private final String enterprisePage_list = "enterprisePage_list";
    private final String enterprise     = "enterprise";
    private final String name           = "name";
    private final String id             = "id";
    private final String img_url        = "img_url";
    private final String intro          = "intro";
    private final String IsVip          = "IsVip";

    // 会展
    private final String exhibition_list = "exhibition_list";
    private final String exhibition      = "exhibition";
    private final String title           = "title";
    private final String datestr         = "date";
    private final String content_url     = "content_url";
    private final String comment_url     = "comment_url";

    // 产品
    private final String product_list    = "product_list";
    private final String product         = "Product";
    private final String price           = "price";
    private final String remark          = "remark";
    private final String enterpriseName  = "enterpriseName";

    /**
     * Walks the response one event at a time, filling a SubSectionListEntity. If a list element
     * never appears in the reply, its setter is never called. Any exception during the walk is
     * printed, and null is returned instead of a partly filled entity.
     */
    @Override
    public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
        SubSectionListEntity mSectionListEntity = new SubSectionListEntity();
        // The current-entity references double as context. Each is non-null only between its
        // element's start and end tag, which is how shared child names such as id, name, img_url
        // and title are routed to the right object.
        List<Item> itemList = null;
        Item mItem = null;
        List<Enterprise> enterpriseList = null;
        Enterprise mEnterprise = null;
        List<Exhibition> exhibitionList = null;
        Exhibition mExhibition = null;
        List<Product> productList = null;
        Product mProduct = null;

        try {
            
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                String start_tag = "",end_tag = "";
                switch (event) {
                case XmlPullParser.START_DOCUMENT:// 判断当前事件是否是文档开始事件
                    // nextTag moves to the root start tag, and the next() at the bottom of the
                    // loop then steps past it, so the root element itself is never dispatched.
                    parser.nextTag();
                    break;
                case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
                    start_tag=parser.getName();
                    // page_flag and page_num are copied straight into the result wherever they
                    // appear, regardless of nesting.
                    if(page_flag.equals(start_tag)){
                        // nextText leaves the parser on this element's end tag, and the next() at
                        // the bottom of the loop moves beyond it, so end tags of leaf elements
                        // read this way never reach the END_TAG branch.
                        mSectionListEntity.setPageFlag(parser.nextText());
                    }else if(page_num.equals(start_tag)){
                        mSectionListEntity.setPageNum(parser.nextText());
                    }
                    else if (info_list.equals(start_tag)) {// 判断开始标签元素是否是info_list
                        // A new list replaces any earlier one of the same kind; entities are added
                        // to it only at their own end tags below.
                        itemList = new ArrayList<Item>();
                    } else if (Information.equals(start_tag)) {// 判断开始标签元素是否是Information
                        mItem = new Item();
                    } else if (content.equals(start_tag)) {// 判断开始标签元素是否是content
                        if (mItem!=null) {
                            mItem.setContent(parser.nextText());
                        }
                    } else if (enterprisePage_list.equals(start_tag)) {// 判断开始标签元素是否是enterprisePage_list
                        enterpriseList = new ArrayList<Enterprise>();
                    } else if (enterprise.equals(start_tag)) {// 判断开始标签元素是否是enterprise
                        mEnterprise = new Enterprise();
                    } else if (name.equals(start_tag)) {// 判断开始标签元素是否是name
                        if (mEnterprise != null) {
                            mEnterprise.setName(parser.nextText());
                        }else if(mProduct != null){
                            mProduct.setProductName(parser.nextText());
                        }
                    } else if (id.equals(start_tag)) {// 判断开始标签元素是否是id
                        // The order of priority for id is enterprise, exhibition, info item,
                        // product. Example: for <exhibition><id>7</id>, any earlier enterprise was
                        // set back to null at its </enterprise>, so "7" reaches the exhibition
                        // through setId.
                        if (mEnterprise != null) {
                            mEnterprise.setId(parser.nextText());
                        }else if(mExhibition != null){
                            mExhibition.setId(parser.nextText());
                        }else if(mItem != null){
                            mItem.setId(parser.nextText());
                        }else if(mProduct != null){
                            mProduct.setProductId(parser.nextText());
                        }
                    } else if (img_url.equals(start_tag)) {// 判断开始标签元素是否是img_url
                        // img_url goes to an enterprise, then an info item, then a product;
                        // exhibitions take no image.
                        if (mEnterprise != null) {
                            mEnterprise.setImgUrl(parser.nextText());
                        }else if(mItem != null){
                            mItem.setImg_url(parser.nextText());
                        }else if(mProduct != null){
                            mProduct.setProductPic(parser.nextText());
                        }
                    } else if (intro.equals(start_tag)) {// 判断开始标签元素是否是intro
                        if (mEnterprise != null) {
                            mEnterprise.setIntro(parser.nextText());
                        }else if(mProduct != null){
                            mProduct.setProductIntro(parser.nextText());
                        }
                    } else if (IsVip.equals(start_tag)) {// 判断开始标签元素是否是IsVip
                        if (mEnterprise != null) {
                            mEnterprise.setIsVip(parser.nextText());
                        }else if(mProduct != null){
                            mProduct.setIsVip(parser.nextText());
                        }
                    }else if(exhibition_list.equals(start_tag)) {// 判断开始标签元素是否是exhibition_list
                        exhibitionList = new ArrayList<Exhibition>();
                    } else if (exhibition.equals(start_tag)) {// 判断开始标签元素是否是exhibition
                        mExhibition = new Exhibition();
                    }else if(title.equals(start_tag)) {//判断标签元素是否是  title
                        // title and the two url fields prefer an open exhibition over an open info
                        // item.
                        if (mExhibition!=null) {
                            mExhibition.setTitle(parser.nextText());
                        }else if(mItem != null){
                            mItem.setTitle(parser.nextText());
                        }
                    } else if (datestr.equals(start_tag)) { // 判断开始标签元素是否是 date
                        // date, price, remark and enterpriseName are written to the exhibition or
                        // product without a null check, so they must appear inside that element.
                        // Otherwise the resulting exception is caught below and the whole parse
                        // returns null.
                        mExhibition.setDate(parser.nextText());
                    }else if(content_url.equals(start_tag)){//判断开始标签元素是否是content_url
                        if(mExhibition != null){
                            mExhibition.setContentUrl(parser.nextText());
                        }else if(mItem != null){
                            mItem.setContent_url(parser.nextText());
                        }
                    }else if(comment_url.equals(start_tag)){//判断开始标签元素是否是comment_url
                        if(mExhibition != null){
                            mExhibition.setCommentUrl(parser.nextText());
                        }else if(mItem != null){
                            mItem.setComment_url(parser.nextText());
                        }
                    }else if(product_list.equals(start_tag)) {// 判断开始标签元素是否是product_list
                        productList = new ArrayList<Product>();
                    } else if (product.equals(start_tag)) {// 判断开始标签元素是否是Product
                        mProduct = new Product();
                    }else if(price.equals(start_tag)) {//判断标签元素是否是  price
                        mProduct.setProductPrice(parser.nextText());
                    } else if (remark.equals(start_tag)) { // 判断开始标签元素是否是 remark
                        mProduct.setProductRemark(parser.nextText());
                    }else if(enterpriseName.equals(start_tag)) {//判断标签元素是否是  enterpriseName
                        mProduct.setEnterpriseName(parser.nextText());
                    }
                    break;
                    
                // An entity's end tag appends it to its list and clears the reference, so later
                // shared child names no longer reach it. A list's end tag stores the list on the
                // result.
                case XmlPullParser.END_TAG:
                    end_tag =parser.getName();
                    if (enterprise.equals(end_tag)) {
                        enterpriseList.add(mEnterprise);
                        mEnterprise = null;
                    }else if(enterprisePage_list.equals(end_tag)){
                        mSectionListEntity.setEnterpriseList(enterpriseList);
                    }else if (exhibition.equals(end_tag)) {// 判断结束标签元素是否是exhibition
                        exhibitionList.add(mExhibition);
                        mExhibition = null;
                    } else if (exhibition_list.equals(end_tag)) {
                        // 判断结束标签元素是否是exhibition_list ,说明集合数据添加完毕
                        mSectionListEntity.setExhibitionList(exhibitionList);
                    }else if (Information.equals(end_tag)) {
                        itemList.add(mItem);
                        mItem = null;
                    } else if (info_list.equals(end_tag)) {
                        mSectionListEntity.setItemList(itemList);
                    }else if(product.equals(end_tag)){
                        productList.add(mProduct);
                        mProduct = null;
                    }else if(product_list.equals(end_tag)){
                        mSectionListEntity.setProductList(productList);
                    }
                default:
                    break;
                }

                // next() also yields TEXT and other events; these fall to default and are ignored.
                event = parser.next();// 进入下一个元素并触发相应事件
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including runtime exceptions from the setters, gives callers null
            // rather than partial data.
            mSectionListEntity = null;
        }
        return mSectionListEntity;
    }

}
