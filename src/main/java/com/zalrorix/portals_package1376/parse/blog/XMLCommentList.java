/*
 * Parses a comment list reply held in a string and appends one BlogInfo per comment element to the
 * list the caller passes in, filling only the author picture, user name, nickname, content and
 * post time. Existing list entries are kept. An exception stops parsing after its stack trace is
 * printed, leaving in place the comments appended so far.
 */
package com.zalrorix.portals_package1376.parse.blog;

import com.zalrorix.portals_package1376.entity.share.BlogInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XMLCommentList.java 评论列表
 */
public class XMLCommentList {

	public void parser(String Result, ArrayList<BlogInfo> blogComments) {
		try {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			ByteArrayInputStream in = new ByteArrayInputStream(
					Result.getBytes());
			InputStreamReader reader = new InputStreamReader(in);
			parser.setInput(reader);

			BlogInfo mBlogInfo = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					start_tag = parser.getName();
					// A comment start tag opens a new BlogInfo; child tags outside a comment find
					// mBlogInfo null and end parsing through the catch.
					if (comment.equals(start_tag)) {
						mBlogInfo = new BlogInfo();
					} else if (user_head.equals(start_tag)) {
						mBlogInfo.setUserPic(parser.nextText());
					} else if (nick_name.equals(start_tag)) {
						mBlogInfo.setNickName(parser.nextText());
					} else if (user_name.equals(start_tag)) {
						mBlogInfo.setUserName(parser.nextText());
					} else if (content_body.equals(start_tag)) {
						mBlogInfo.setContent(parser.nextText());
					} else if (post_time.equals(start_tag)) {
						mBlogInfo.setPublishDate(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					start_tag = parser.getName();
					if (comment.equals(start_tag)) {
						// For example, two comment elements add two entries, each appended only
						// when its end tag is reached.
						blogComments.add(mBlogInfo);
						mBlogInfo = null;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final String comment = "comment";
	private final String user_name = "user_name";
	private final String user_head = "user_head";
	private final String nick_name = "nick_name";
	private final String post_time = "post_time";

	private final String content_body = "content_body";
}
