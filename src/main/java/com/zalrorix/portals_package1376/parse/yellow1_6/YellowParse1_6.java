/*
 * Sends a request built from a content type and id, a weibo type, message text, an identify value
 * and a pic value, and parses the reply's result, msg and url into a WeiBoParseEntity. getSendXML
 * builds the dns envelope from the constructor fields and escapes only the content text. myParser
 * then walks the reply element by element.
 */
package com.zalrorix.portals_package1376.parse.yellow1_6;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_6 extends AbstractBaseParser
{

    /**
     * All values are stored as given; only content is escaped when the request is built.
     */
    private String portalId,contentType, contentId, weiboType, content, identify, pic;

    public YellowParse1_6(String portalId,String contentType,String contentId,String weiboType,String content,String identify,String pic){
        this.portalId = portalId;
        this.contentType = contentType;
        this.contentId   = contentId;
        this.weiboType   = weiboType;
        this.content = content;
        this.identify = identify;
        this.pic = pic;
    }
    
    @Override
    public String getBackTestXML()
    {
        return null;
    }

    /** 转义用户输入文本中的 XML 特殊字符；null 原样返回 */
    private static String escapeXml(String text)
    {
        if (text == null)
        {
            return null;
        }
        // The ampersand is replaced first so the &lt; and &gt; entities are not escaped a second
        // time. Example: "1<2 & 3" becomes "1&lt;2 &amp; 3".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public String getSendXML()
    {
        // Elements are appended in the order mode, portal_id, content_type, content_id,
        // weibo_type, content, identify, pic. A null field appears as the text null.
        String portalId = "<portal_id>" + this.portalId + "</portal_id>";
        String contentType = "<content_type>" + this.contentType + "</content_type>";
        String contentId = "<content_id>" + this.contentId + "</content_id>";
        String weiboType = "<weibo_type>" + this.weiboType + "</weibo_type>";
        String content = "<content>" + escapeXml(this.content) + "</content>";
        String identify = "<identify>" + this.identify + "</identify>";
        String pic = "<pic>" + this.pic + "</pic>";
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<dns version=\"\">");
        sb.append("<mode>portal1.4</mode>");
        sb.append(portalId);
        sb.append(contentType);
        sb.append(contentId);
        sb.append(weiboType);
        sb.append(content);
        sb.append(identify);
        sb.append(pic);
        sb.append("</dns>");
        return sb.toString();
    }

    /**
     * Reply element names, compared with equals and so matched case-sensitively.
     */
    private final String result = "result";
    private final String msg = "msg";
    private final String url = "url";
    /**
     * Copies result, msg and url wherever they occur, and a repeated element overwrites the
     * earlier value. Any exception during the walk is printed, and null is returned instead of a
     * partly filled entity.
     */
    @Override
    public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        WeiBoParseEntity mEntity = new WeiBoParseEntity();
        try
        {

            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT)
            {
            	String start_tag = "",end_tag = "";
                switch (event)
                {
                case XmlPullParser.START_DOCUMENT:// 判断当前事件是否是文档开始事件
                    // nextTag moves to the root start tag, and the next() at the bottom of the
                    // loop steps past it, so the root element is never matched.
                    parser.nextTag();
                    break;
                case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
                	start_tag = parser.getName();
                    if(this.result.equals(start_tag)){
                        mEntity.setResult(parser.nextText());
                    } else if(this.msg.equals(start_tag)){
                        mEntity.setMsg(parser.nextText());
                    }else if(this.url.equals(start_tag)){
                        // nextText leaves the parser on the end tag, so the end tags of these
                        // three elements never reach the END_TAG branch.
                        mEntity.setUrl(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:// 判断当前事件是否是标签元素结束事件
                	end_tag = parser.getName();
                default:
                    break;
                }
                event = parser.next();// 进入下一个元素并触发相应事件
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mEntity = null;
        }

        return mEntity;
    }

}
