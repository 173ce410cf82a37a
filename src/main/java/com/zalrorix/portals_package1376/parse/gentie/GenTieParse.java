/*
 * Builds a portal2.7 comment-list request for one page and turns the XML reply into an
 * EntityGenTies. The constructor stores the four values that getSendXML splices into the request.
 * myParser then walks the reply with a pull parser, keeping one open EntityGenTie and one open
 * Vector as it goes. Each evaluation element becomes an item that is appended at its end tag, and
 * the list is attached to the result only at the closing evaluation_list tag. Any exception during
 * the walk makes the method return null rather than a partial result.
 */
package com.zalrorix.portals_package1376.parse.gentie;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GenTieParse extends AbstractBaseParser {

    private String portalId = null;
    private String paramId = null;
    private String pageNum = null;
    private String sectionId = null;

    /**
     * Argument order differs from field order: the first argument is the section id and the second
     * is the portal id.
     */
    public GenTieParse(String sid, String pid, String paramid, String pageNum) {
        super();
        this.portalId = pid;
        this.paramId = paramid;
        this.pageNum = pageNum;
        this.sectionId = sid;
    }

    @Override
    public String getBackTestXML() {
        return null;
    }

    @Override
    public String getSendXML() {
        // Values go in without escaping, and a null field prints as the word null; for example,
        // portalId "7" gives <portal_id>7</portal_id>.
        String portal_id = "<portal_id>" + portalId + "</portal_id>";
        String section_id = "<section_id>" + sectionId + "</section_id>";
        String param_id = "<param_id>" + paramId + "</param_id>";
        String page_num = "<page_num>" + pageNum + "</page_num>";
        String sendxml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"1.8.1\"><mode>portal2.7</mode>" + portal_id + section_id + param_id + page_num + "<from>android</from></dns>";

        return sendxml;
    }

    @Override
    public BaseEntity myParser(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        EntityGenTies entityGT = new EntityGenTies();
        Vector<EntityGenTie> mGentieVec = null;
        EntityGenTie mGenTie = null;
        try {
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String pname = null;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Moves to the root start tag, and the next() at the bottom of the loop
                        // then steps past it, so the root element's own START_TAG is never matched
                        // below.
                        pullParser.nextTag();
                        break;
                    case XmlPullParser.START_TAG:
                        pname = pullParser.getName();
                        if ("evaluation_list".equals(pname)) {
                            mGentieVec = new Vector<EntityGenTie>();
                        } else if ("page_num".equals(pname)) {
                            // nextText leaves the parser on this element's end tag, and the loop's
                            // next() moves past it, so leaf tags like page_num never reach the
                            // END_TAG case.
                            entityGT.setPage_num(pullParser.nextText());
                        } else if ("page_flag".equals(pname)) {
                            entityGT.setPage_flag(pullParser.nextText());
                        } else if ("evaluation".equals(pname)) {
                            mGenTie = new EntityGenTie();
                        } else if ("comment_id".equals(pname)) {
                            mGenTie.setComment_id(pullParser.nextText());
                        } else if ("user_id".equals(pname)) {
                            mGenTie.setUser_id(pullParser.nextText());
                        } else if ("user_name".equals(pname)) {
                            mGenTie.setUser_name(pullParser.nextText());
                        } else if ("pub_date".equals(pname)) {
                            mGenTie.setPub_date(pullParser.nextText());
                        } else if ("pub_content".equals(pname)) {
                            mGenTie.setPub_content(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        pname = pullParser.getName();
                        if ("evaluation".equals(pname)) {

                            // The item is added only at its closing tag, after all its fields are
                            // set, and the reference is cleared so the next evaluation starts with
                            // a fresh object.
                            mGentieVec.add(mGenTie);
                            mGenTie = null;
                        } else if ("evaluation_list".equals(pname)) {
                            entityGT.setGenTies(mGentieVec);
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            entityGT = null;
        }
        return entityGT;
    }

}
