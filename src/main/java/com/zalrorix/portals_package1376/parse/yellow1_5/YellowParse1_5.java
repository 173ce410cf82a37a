/*
 * Sends a portal1.5 request carrying a section id, a target id, the sender's mobile number and a
 * message text, and parses the server's reply into a MyAskCommentEntity. getSendXML builds the dns
 * envelope from the constructor values and escapes only the two user-entered fields. myParser then
 * copies the result and msg elements from the reply.
 */
package com.zalrorix.portals_package1376.parse.yellow1_5;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YellowParse1_5 extends AbstractBaseParser
{

    /**
     * The portal id is supplied by the caller and written into the request as given.
     */
    private String portalId;
    private String sectionId;
    private String id;
    private String mobileNum, content;// 留言人的手机号/留言内容或者问题内容

    public YellowParse1_5(String portalId,String sectionId,String id,String mobileNum,String content){
        this.portalId = portalId;
        this.sectionId= sectionId;
        this.id = id;
        this.mobileNum = mobileNum;
        this.content = content;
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
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped again. Example: "x & <y>" becomes "x &amp; &lt;y&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public String getSendXML()
    {
        String portalId = "<portal_id>" + this.portalId + "</portal_id>";
        String sectionId = "<section_id>" + this.sectionId + "</section_id>";
        String id = "<id>" + this.id + "</id>";
        String mobileNum = "<mobile_num>" + escapeXml(this.mobileNum) + "</mobile_num>";
        String content = "<content>" + escapeXml(this.content) + "</content>";
        // Elements are appended in the order mode, portal_id, section_id, id, mobile_num, content,
        // from. A null field appears as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<dns version=\"\">");
        sb.append("<mode>portal1.5</mode>");
        sb.append(portalId);
        sb.append(sectionId);
        sb.append(id);
        sb.append(mobileNum);
        sb.append(content);
        sb.append("<from>android</from>");
        sb.append("</dns>");
        return sb.toString();
    }

    /**
     * Matches result and msg by name anywhere in the document and ignores all other elements. Any
     * exception during the walk is printed, and null is returned.
     */
    @Override
    public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        MyAskCommentEntity mEntity = new MyAskCommentEntity();
        try
        {

            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT)
            {
            	String start_tag = "",end_tag = "";
                switch (event)
                {
                case XmlPullParser.START_DOCUMENT:// 判断当前事件是否是文档开始事件
                    // nextTag positions on the root start tag, and the loop's next() steps past
                    // it, so the root element is never examined.
                    parser.nextTag();
                    break;
                case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
                	start_tag = parser.getName();
                    if(start_tag.equals("result")){
                        // nextText leaves the parser on the element's end tag. If result or msg
                        // appears again later, the later value overwrites the earlier one.
                        mEntity.setResult(parser.nextText());
                    } else if(start_tag.equals("msg")){
                        mEntity.setMsg(parser.nextText());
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
